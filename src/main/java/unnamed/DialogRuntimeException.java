package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FringeSetup.
 */
public class DialogRuntimeException extends RuntimeException {
}
