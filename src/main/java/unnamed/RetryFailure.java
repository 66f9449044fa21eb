package unnamed;

/**
 * Unchecked exception type with no fields or constructors of its own.
 */
public class RetryFailure extends RuntimeException {
}
