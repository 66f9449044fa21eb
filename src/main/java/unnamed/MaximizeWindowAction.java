package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Action class constructed to handle the maximize menu item click
 */
public class MaximizeWindowAction extends FrameAction {
	private JMenuItem menuItem = new JMenuItem();

	public MaximizeWindowAction(JMenuItem menuItem) {
		super();
		this.menuItem = menuItem;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Acts on the selected inner frame when there is one, and only if it is maximizable.
			super.performAction(FrameAction.ACTION_MAXIMIZE);
		} catch (WindowActionException e1) {
			
		}
		
	}
}
