package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FocusWrapperPolicy.
 */
public class FocusException extends RuntimeException {
}
