package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in RowListModel.
 */
public class ModelStateException extends RuntimeException {
}
