package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ContrChangeRange.
 */
public class ContrChangeException extends RuntimeException {
}
