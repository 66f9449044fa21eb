/*
 * Unchecked exception with no members; SummarySheetBuilder returns null from getSheet on catching
 * it.
 */
package unnamed;

public class EmptyMarkerExceptionR extends RuntimeException {
}
