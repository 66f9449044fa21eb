package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ViewModeSensitiveAction.
 */
public class ViewModeException extends RuntimeException {
}
