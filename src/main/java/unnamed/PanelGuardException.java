/*
 * Declares an unchecked exception with no message; LabeledPanel.setLabelText catches and ignores
 * it.
 */
package unnamed;

public class PanelGuardException extends RuntimeException { }
