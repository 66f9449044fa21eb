package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in DetailInsertEdit.
 */
public class RedoException extends RuntimeException {
}
