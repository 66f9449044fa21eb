package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ToggleCell.
 */
public class ToggleException extends RuntimeException {
}
