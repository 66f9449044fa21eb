package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in DialogButtonPanel.
 */
public class ButtonException2 extends RuntimeException {
}
