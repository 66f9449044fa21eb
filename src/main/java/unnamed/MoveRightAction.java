package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Action class constructed to handle the move to the right menu item click
 */
public class MoveRightAction extends FrameAction {
	private JMenuItem menuItem = new JMenuItem();

	public MoveRightAction(JMenuItem menuItem) {
		super();
		// Replaces the item created by the field initializer.
		this.menuItem = menuItem;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Moves the selected frame 25 px right unless it would reach the main frame's right
			// margin.
			super.performAction(FrameAction.ACTION_MOVE_RIGHT);
		} catch (MoveRightException e1) {
			
		}
		
	}
}
