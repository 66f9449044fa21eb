package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in PrintButtonBar.
 */
public class ButtonException3 extends RuntimeException {
}
