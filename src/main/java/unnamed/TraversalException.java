package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in NodeEnumerator.
 */
public class TraversalException extends RuntimeException {
}
