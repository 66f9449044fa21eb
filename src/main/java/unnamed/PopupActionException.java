package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in GlobalPopupMenu.
 */
public class PopupActionException extends RuntimeException {
}
