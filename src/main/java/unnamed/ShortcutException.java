package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ShortcutManager.
 */
public class ShortcutException extends RuntimeException {
}
