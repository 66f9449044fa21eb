package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ApplicationInstanceManager, BudgetComparisonDialog, ProgressDialog.
 */
public class UiException extends RuntimeException {
}
