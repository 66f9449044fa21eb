/*
 * Unchecked exception, without message or cause, that FringeContribPool's methods catch.
 */
package unnamed;

public class PoolGuardException extends RuntimeException {
    public PoolGuardException() {
        super();
    }
}
