package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in TextItem.
 */
public class TextException extends RuntimeException {
}
