/*
 * Unchecked exception with no state; SummaryReportSheet.buildSheet returns false on catching it.
 */
package unnamed;

public class SummarySheetException extends RuntimeException {
}
