package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ToggleEvent.
 */
public class ToggleEventException extends RuntimeException {
}
