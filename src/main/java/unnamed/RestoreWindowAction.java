package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Action class constructed to handle the restore menu item click
 */
public class RestoreWindowAction extends FrameAction {
	private JMenuItem menuItem = new JMenuItem();

	public RestoreWindowAction(JMenuItem parent) {
		super();
		// Replaces the item created by the field initializer.
		this.menuItem = parent;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Un-maximizes the selected frame if maximized, otherwise iconifies it if iconifiable.
			super.performAction(FrameAction.ACTION_RESTORE_OR_MINIMIZE);
		} catch (RestoreActionException e1) {
			
		}
		
	}
}
