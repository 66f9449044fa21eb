package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in LineItemData.
 */
public class FieldAccessException extends RuntimeException {
}
