package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetComparisonDialog, CalendarPanel.
 */
public class ComponentException extends RuntimeException {
}
