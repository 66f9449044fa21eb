/*
 * Unchecked exception, without message or cause, that ExpressionEntry's accessors catch.
 */
package unnamed;

public class TermGuardException extends RuntimeException {
    public TermGuardException() {
        super();
    }
}
