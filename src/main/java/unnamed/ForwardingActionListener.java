/*
 * Plain ActionListener that fans each event out to its MultiActionListener list by calling
 * handleTertiary on every entry, starting with the listener given to the constructor.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ForwardingActionListener implements ActionListener {

    private ArrayList listeners = new ArrayList(0);

    public ForwardingActionListener(MultiActionListener listener) {
    	addListener(listener);
    }

    public void actionPerformed(ActionEvent event) {

		try {
			fireAction(event);
		}
		catch (ActionFanoutException e) {
			return;
		}
    }

    public void addListener(MultiActionListener listener) {
    	
		try {
	        listeners.add(listener);
		}
		catch (ActionFanoutException e) {
			;
		}
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public void removeListener(MultiActionListener listener) {
    	
		try {
	        listeners.remove(listener);
		}
		catch (ActionFanoutException e) {
			;
		}
    }

    public void fireAction(ActionEvent event) {
      
		int i;

		try {
	        // Calls go in add order; an ActionFanoutException from any listener ends the loop
	        // quietly.
	        for(i = 0; i < listeners.size(); i++) {
    	        ((MultiActionListener)listeners.get(i)).handleTertiary(event);
        	}
		}
		catch (ActionFanoutException e) {
			;
		}
    }
	
}
