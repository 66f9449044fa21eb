package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ReplaceConfirmDialog.
 */
public class ConfirmActionException extends RuntimeException {
}
