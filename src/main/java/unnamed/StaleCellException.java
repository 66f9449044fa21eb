package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in SpreadsheetCell.
 */
public class StaleCellException extends RuntimeException {
}
