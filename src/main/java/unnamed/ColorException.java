package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetingTheme.
 */
public class ColorException extends RuntimeException {
}
