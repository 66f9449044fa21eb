package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ResettableTitle.
 */
public class ResetException extends RuntimeException {
}
