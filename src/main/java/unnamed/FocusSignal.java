package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in UpperCaseLimitField.
 */
public class FocusSignal extends RuntimeException {
}
