package unnamed;

/**
 * Unchecked exception that {@link PercentOperator} catches, returning {@code null}.
 *
 */
public class PercentAbortException extends RuntimeException {
    /**
     * Caught by PercentOperator.evaluate, which then returns null as its result.
     */
    public PercentAbortException() {
    }
}
