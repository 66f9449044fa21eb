package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Action class constructed to handle the move up menu item click
 */
public class MoveUpAction extends FrameAction {
	private JMenuItem menuItem = new JMenuItem();

	public MoveUpAction(JMenuItem menuItem) {
		super();
		// Replaces the item created by the field initializer.
		this.menuItem = menuItem;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Moves the selected frame 25 px up while more than 25 px of it stays below the top.
			super.performAction(FrameAction.ACTION_MOVE_UP);
		} catch (MoveUpException e1) {
			
		}
		
	}
}
