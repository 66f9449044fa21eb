/*
 * Swing Action whose actionPerformed ignores every event it receives.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NoOpAction extends AbstractAction {

	public NoOpAction() {
	}

	public void actionPerformed(ActionEvent event) {
		return;
	}

}
