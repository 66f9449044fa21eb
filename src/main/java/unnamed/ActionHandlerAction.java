package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * Utility for dispatching admittance of action events from a given source (containing component of some sort) on to a
 * list of listeners.
 */
public class ActionHandlerAction extends AbstractAction {

    // Instance data:
    private ArrayList listeners = new ArrayList(0);

    /**
     * Creates an instance with a designated action listener.
     *
     * @param initial The initial action listener.
     */
    public ActionHandlerAction(ActionHandler2 initial) {
        // No name or icon is set, so a button built from this action shows no text unless
        // Action.NAME is put.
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
            this.dispatchAction(e);
        } catch (ActionHandlerException x) {
        }
    }

    /**
     * Adds the specified listener to the list of action listeners.
     *
     * @param listener The listener to be added.
     */
    public void addListener(ActionHandler2 listener) {
        try {
            // Duplicates are kept, so a listener added twice is called twice.
            this.listeners.add(listener);
        } catch (ActionHandlerException x) {
        }
    }

    /**
     * Removes the specified listener from the list of action listeners.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(ActionHandler2 listener) {
        try {
            // Only the first equal entry is removed.
            this.listeners.remove(listener);
        } catch (ActionHandlerException x) {
        }
    }

    /**
     * Dispatches an action event to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    public void dispatchAction(ActionEvent e) {
        try {
            // Listeners run in insertion order, and the size is re-read on each pass.
            for (int i = 0; i < this.listeners.size(); i++) {
                ActionHandler2 ml = (ActionHandler2) this.listeners.get(i);
                // An ActionHandlerException stops the loop and is absorbed, so later listeners
                // miss the event.
                ml.handleAction(e);
            }
        } catch (ActionHandlerException x) {
        }
    }

}
