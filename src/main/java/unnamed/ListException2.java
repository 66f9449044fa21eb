package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FontSettings.
 */
public class ListException2 extends RuntimeException {
}
