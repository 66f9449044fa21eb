package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetComparisonFrame.
 */
public class SheetException3 extends RuntimeException {
}
