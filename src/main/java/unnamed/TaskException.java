package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetComparisonDialog.
 */
public class TaskException extends RuntimeException {
}
