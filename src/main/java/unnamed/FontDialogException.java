package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FontDialog.
 */
public class FontDialogException extends RuntimeException {
}
