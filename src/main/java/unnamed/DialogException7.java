package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CalendarDialog.
 */
public class DialogException7 extends RuntimeException {
}
