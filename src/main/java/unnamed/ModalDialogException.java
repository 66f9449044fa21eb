package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FontSelection.
 */
public class ModalDialogException extends RuntimeException {
}
