/*
 * Unchecked exception with no message or cause, built only without arguments.
 */
package unnamed;

public class BudgetGuardException extends RuntimeException {
    public BudgetGuardException() {
        super();
    }
}
