package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetSheetFrame.
 */
public class SheetFrameException extends RuntimeException {
}
