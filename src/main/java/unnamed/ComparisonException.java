package unnamed;

/**
 * Unchecked exception that {@link ComparisonOperator} catches, returning {@code null}.
 *
 */
public class ComparisonException extends RuntimeException {
    /**
     * Caught by ComparisonOperator.evaluate, which then returns null as its result.
     */
    public ComparisonException() {
    }
}
