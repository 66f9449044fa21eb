/*
 * Callback contract that receives a ValidatingFileChooser and answers with a boolean accept
 * decision.
 */
package unnamed;

public interface ChooserListener {
	public boolean accept(ValidatingFileChooser sender);
}
