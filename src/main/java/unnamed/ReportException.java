/*
 * Unchecked exception with an empty constructor; it carries no message or cause.
 */
package unnamed;

public class ReportException extends RuntimeException {
    public ReportException() {
        super();
    }
}
