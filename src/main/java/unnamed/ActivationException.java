package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ActivationManager.
 */
public class ActivationException extends RuntimeException {
}
