/*
 * Unchecked exception with no message; MissingAccountsReport catches and discards it while
 * building its sheet.
 */
package unnamed;

public class ReportBuildException extends RuntimeException {

    public ReportBuildException() {
    }
}
