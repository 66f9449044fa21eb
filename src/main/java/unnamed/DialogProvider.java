/*
 * Interface for objects that can hand out a Swing JDialog on request.
 */
package unnamed;

import javax.swing.JDialog;

public interface DialogProvider {
	public JDialog getDialog();
	
}
