package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * Utility for dispatching admittance of action events from a given source (containing component of some sort) on to a
 * list of listeners.
 */
public class ActionEventAction extends AbstractAction {

    // Instance data:
    private ArrayList listeners = new ArrayList(0);

    /**
     * Creates an instance with a designated action listener.
     *
     * @param initial The initial action listener.
     */
    public ActionEventAction(ActionHandler initial) {
        // No name or icon is set on the action.
        super();
        // The initial handler is stored as given, null included.
        this.addListener(initial);
    }

    // Event handlers######################################################################################################

    /**
     * Responds to the raw action event. Dispatches it to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // An ActionEventActionException is already absorbed inside dispatchAction.
            this.dispatchAction(e);
        } catch (ActionEventActionException x) {
        }
    }

    // Listener management#################################################################################################

    /**
     * Adds the specified listener to the list of action listeners.
     *
     * @param listener The listener to be added.
     */
    public void addListener(ActionHandler listener) {
        try {
            // Duplicates are kept, so a handler added twice is called twice per event.
            this.listeners.add(listener);
        } catch (ActionEventActionException x) {
        }
    }

    /**
     * Removes the specified listener from the list of action listeners.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(ActionHandler listener) {
        try {
            // Only the first equal entry is removed.
            this.listeners.remove(listener);
        } catch (ActionEventActionException x) {
        }
    }

    // Dispatch handlers###################################################################################################

    /**
     * Dispatches an action event to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    public void dispatchAction(ActionEvent e) {
        try {
            // Handlers run in insertion order. The size is re-read on each pass, so handlers added
            // during dispatch also receive this event.
            for (int i = 0; i < this.listeners.size(); i++) {

                // The list is private and filled only by addListener, so every entry is an
                // ActionHandler.
                ActionHandler ml = (ActionHandler) this.listeners.get(i);

                // An ActionEventActionException here ends the loop, and later handlers miss the
                // event.
                ml.handle(e);

            }
        } catch (ActionEventActionException x) {
        }
    }

}
