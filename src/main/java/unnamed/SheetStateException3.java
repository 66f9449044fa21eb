/*
 * Unchecked exception that CellRange2 catches in order to return 0, false or null.
 */
package unnamed;

public class SheetStateException3 extends RuntimeException {
}
