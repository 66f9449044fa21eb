/*
 * Unchecked exception with no message, caught and discarded by ReportLine's setters.
 */
package unnamed;

public class ReportLineException extends RuntimeException {

    public ReportLineException() {
    }
}
