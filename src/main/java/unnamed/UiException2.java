package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetSummaryPanel, SelectionDialog.
 */
public class UiException2 extends RuntimeException {
}
