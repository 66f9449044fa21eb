package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ArraySerializer.
 */
public class ArrayException extends RuntimeException {
}
