package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in LineItem.
 */
public class RecordException3 extends RuntimeException {
}
