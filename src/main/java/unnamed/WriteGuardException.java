/*
 * Unchecked exception, without message or cause, that ExpressionStream's methods catch.
 */
package unnamed;

public class WriteGuardException extends RuntimeException {
    public WriteGuardException() {
        super();
    }
}
