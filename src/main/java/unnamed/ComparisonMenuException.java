package unnamed;

/**
 * Generated exception for Budgeting type.
 */
@SuppressWarnings("serial")
public class ComparisonMenuException extends RuntimeException {
}
