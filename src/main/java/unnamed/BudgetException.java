package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ApplyGroupDialog, BudgetInfo, SheetFrame.
 */
public class BudgetException extends RuntimeException {
}
