/*
 * Swing action that relays each actionPerformed event to its ActionFiredListener list, seeded with
 * the constructor's listener; callers may add or remove more later.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class ForwardingAction extends AbstractAction {

	private ArrayList listeners = new ArrayList(0);

	public ForwardingAction(ActionFiredListener listener) {
		addListener(listener);
	}

	public void actionPerformed(ActionEvent event) {

		try {
			fireAction(event);
		}
		catch (ForwardingActionException e) {
			return;
		}
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice per event.
	 */
	public void addListener(ActionFiredListener listener) {
		
		try {
			listeners.add(listener);
		}
		catch (ForwardingActionException e) {
			;
		}
	}

	public void removeListener(ActionFiredListener listener) {
		
		try {
			listeners.remove(listener);
		}
		catch (ForwardingActionException e) {
			;
		}
	}

	public void fireAction(ActionEvent event) {

		int i;

		try {
			// Listeners run in the order they were added; a ForwardingActionException from one of
			// them ends the loop and the rest are skipped.
			for(i = 0; i < listeners.size(); i++)
				((ActionFiredListener) listeners.get(i)).onActionFired(event);
		}
		catch (ForwardingActionException e) {
			;
		}
	}

}
