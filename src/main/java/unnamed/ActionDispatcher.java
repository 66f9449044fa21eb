package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Utility for dispatching admittance of action events from a given source (containing component of some sort) on to a
 * list of listeners.
 */
public class ActionDispatcher implements ActionListener {

    // Instance data:
    private ArrayList listeners = new ArrayList(0);

    /**
     * Creates an instance with a designated secondary action listener.
     *
     * @param initial The initial secondary action listener.
     */
    public ActionDispatcher(MultiActionListener initial) {
        super();
        // The initial listener is stored as given, null included.
        this.addListener(initial);
    }

    /**
     * Responds to the raw action event. Dispatches it to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Dispatch feeds only the secondary channel of each MultiActionListener.
            this.dispatchAction(e);
        } catch (ActionDispatchException x) {
        }
    }

    /**
     * Adds the specified action listener to the list of secondary action listeners.
     *
     * @param listener The listener to be added.
     */
    public void addListener(MultiActionListener listener) {
        try {
            // Duplicates are kept, so a listener added twice receives each event twice.
            this.listeners.add(listener);
        } catch (ActionDispatchException x) {
        }
    }

    /**
     * Removes the specified action listener from the list of secondary action listeners.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(MultiActionListener listener) {
        try {
            // Only the first equal entry is removed.
            this.listeners.remove(listener);
        } catch (ActionDispatchException x) {
        }
    }

    /**
     * Dispatches an action event to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    public void dispatchAction(ActionEvent e) {
        try {
            // Listeners run in insertion order. The size is re-read on each pass, so listeners
            // added during dispatch also receive this event.
            for (int i = 0; i < this.listeners.size(); i++) {
                MultiActionListener ml = (MultiActionListener) this.listeners.get(i);
                // An ActionDispatchException stops the loop here and is absorbed, so later
                // listeners miss the event.
                ml.handleSecondary(e);
            }
        } catch (ActionDispatchException x) {
        }
    }

}
