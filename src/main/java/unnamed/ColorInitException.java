package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in Colors.
 */
public class ColorInitException extends RuntimeException {
}
