package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FontChooserPanel, SelectableComboBox.
 */
public class ComboException extends RuntimeException {
}
