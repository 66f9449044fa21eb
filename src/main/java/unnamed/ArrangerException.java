package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in MdiArranger.
 */
public class ArrangerException extends RuntimeException {
}
