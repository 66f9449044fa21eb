/*
 * Unchecked exception with no members; RowRangeLens catches it when delegating to its source
 * table.
 */
package unnamed;

public class RowAccessException extends java.lang.RuntimeException {
}
