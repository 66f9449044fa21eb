package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetSummaryPanel.
 */
public class DataException4 extends RuntimeException {
}
