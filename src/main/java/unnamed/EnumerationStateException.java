package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in NodeEnumerator2.
 */
public class EnumerationStateException extends RuntimeException {
}
