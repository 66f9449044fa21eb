package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in SheetGrid.
 */
public class GridIndexException extends RuntimeException {
}
