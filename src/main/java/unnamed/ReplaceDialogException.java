package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ReplaceConfirmDialog.
 */
public class ReplaceDialogException extends RuntimeException {
}
