/*
 * Unchecked exception with no state; DetailReportSheet.buildSheet returns false on catching it.
 */
package unnamed;

public class DetailSheetException extends RuntimeException {
}
