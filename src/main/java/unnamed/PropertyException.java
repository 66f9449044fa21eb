package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in EPProperties.
 */
public class PropertyException extends RuntimeException {
}
