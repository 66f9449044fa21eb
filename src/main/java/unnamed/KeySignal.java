package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in MaxLengthKeyListener.
 */
public class KeySignal extends RuntimeException {
}
