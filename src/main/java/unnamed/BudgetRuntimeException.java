package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ExcludedAmountView, MainToolBar.
 */
public class BudgetRuntimeException extends RuntimeException {
}
