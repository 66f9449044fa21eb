/*
 * Unchecked exception declaring no members; most SheetTableLens.CellLens methods catch it and
 * return 0 or null.
 */
package unnamed;

public class TableLensException extends RuntimeException {
}
