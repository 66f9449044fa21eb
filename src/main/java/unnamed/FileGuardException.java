/*
 * Unchecked exception, without message or cause, that BudgetFile's methods catch.
 */
package unnamed;

public class FileGuardException extends RuntimeException {
    public FileGuardException() {
        super();
    }
}
