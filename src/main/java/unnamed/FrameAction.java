package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 * An AbstractAction applied to Window menu items
 */
public abstract class FrameAction extends AbstractAction {
	/**
	 * applyAction treats every value above ACTION_MAXIMIZE as a move, so move constants must stay
	 * above 2.
	 */
	public static final short ACTION_RESTORE_OR_MINIMIZE = 1;
	public static final short ACTION_MAXIMIZE = 2;
	public static final short ACTION_MOVE_RIGHT = 3;
	public static final short ACTION_MOVE_LEFT = 4;
	public static final short ACTION_MOVE_DOWN = 5;
	public static final short ACTION_MOVE_UP = 6;

	/**
	 * Step in pixels for every move, also used as the margin at each edge.
	 */
	private static final short MOVEMENT_AMOUNT = 25;


	/**
	 * A vetoed maximize or iconify is dropped and the frame stays as it was. With no selected
	 * frame, nothing happens.
	 */
	public void performAction(short value) {
		try {
			JInternalFrame frame = BudgetAppState.getInstance().getDesktopPane().getSelectedFrame();
			if(frame != null) {
				if(frame instanceof BudgetInternalFrame) { // nested frames: prefer the selected inner frame
					JInternalFrame subFrame = ((BudgetInternalFrame)frame).getDesktop().getSelectedFrame();
					if(subFrame != null) { // an inner frame is selected, act on it
						applyAction(value, subFrame);
					} else { // otherwise act on the outer frame
						applyAction(value, frame);
					}
				} else {
					applyAction(value, frame);
				}
	
			}
		} catch (PropertyVetoException e) {
			
		}
	}

	public void applyAction(short value, JInternalFrame frame) throws PropertyVetoException {
		try {
			if(value == ACTION_RESTORE_OR_MINIMIZE) {
				// Restore a maximized window, otherwise minimize it
				if(frame.isMaximum()) {
					frame.setMaximum(false);
				} else if(frame.isIconifiable()) {
					frame.setIcon(true);
				}
	
			// Maximize window
			} else if(value == ACTION_MAXIMIZE) {
				if(frame.isMaximizable()) {
					frame.setMaximum(true);
				}
	
			// Move window directionally
			} else if (value > ACTION_MAXIMIZE && !frame.isMaximum()) {
				// Get current location
				Point p = frame.getLocation();
				// Bounds come from the main frame's size. Maximized frames are never moved.
				Dimension current = BudgetAppState.getInstance().getMainFrame().getSize();
	
				// Move right
				if(value == ACTION_MOVE_RIGHT) {
					// Only move if below maximum
					double newX = p.getX()+MOVEMENT_AMOUNT;
					// With a main frame 800 px wide, moving right stops once x would reach 775.
					if(newX < (current.width-MOVEMENT_AMOUNT)) { 
						p.setLocation( newX, p.getY() );
					}
	
				// Move left
				} else if(value == ACTION_MOVE_LEFT) {
					// Only move if above minimum
					double newX = p.getX()-MOVEMENT_AMOUNT;
					// Keeps more than 25 px of the frame on screen: for a frame 300 px wide, x
					// must stay above -275.
					if(newX > (MOVEMENT_AMOUNT - frame.getSize().width)) {
						p.setLocation( newX, p.getY() );
					}
	
				// Move down
				} else if(value == ACTION_MOVE_DOWN) {
					// only move if below maximum
					double newY = p.getY()+MOVEMENT_AMOUNT;
					if(newY < (current.height-MOVEMENT_AMOUNT)) {
						p.setLocation( p.getX(), newY );
					}
	
				// Move up
				} else if(value == ACTION_MOVE_UP) {
					// Only move if above minimum
					double newY = p.getY()-MOVEMENT_AMOUNT;
					if(newY > (MOVEMENT_AMOUNT - frame.getSize().height)) {
						p.setLocation( p.getX(), newY );
					}
				}
				// Also called when no move was allowed, with the unchanged location.
				frame.setLocation( p );
			}
		} catch(FrameActionException e) {
			// error ignore
		}
	}
}
