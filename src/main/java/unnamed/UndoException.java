package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in DetailDeleteEdit.
 */
public class UndoException extends RuntimeException {
}
