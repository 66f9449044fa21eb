package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in AllItemsEnumerator.
 */
public class EnumerationStateException extends RuntimeException {
}
