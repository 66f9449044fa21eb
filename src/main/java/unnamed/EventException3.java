package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ModelEvent.
 */
public class EventException3 extends RuntimeException {
}
