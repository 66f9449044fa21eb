package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Utility for dispatching admittance of mouse (button) press events from a given source (containing component of some
 * sort) on to a list of listeners.
 */
public class MousePressDispatcher extends MouseAdapter {

    // Instance data:
    private ArrayList listeners = new ArrayList(0);

    /**
     * Creates an instance with a designated mouse click listener.
     *
     * @param initial The initial mouse click listener.
     */
    public MousePressDispatcher(MousePressListener initial) {
        super();
        // The initial listener is stored as given, null included.
        this.addListener(initial);
    }

    /**
     * Responds to the raw mouse press event. Dispatches it to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        try {
            // Every press is forwarded, whatever the button or click count.
            this.dispatchPress(e);
        } catch (MousePressDispatchException x) {
        }
    }

    /**
     * Adds the specified listener to the list of mouse listeners.
     *
     * @param listener The listener to be added.
     */
    public void addListener(MousePressListener listener) {
        try {
            // Duplicates are kept, so a listener added twice is called twice per press.
            this.listeners.add(listener);
        } catch (MousePressDispatchException x) {
        }
    }

    /**
     * Removes the specified listener from the list of mouse listeners.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(MousePressListener listener) {
        try {
            // Only the first equal entry is removed.
            this.listeners.remove(listener);
        } catch (MousePressDispatchException x) {
        }
    }

    /**
     * Dispatches a mouse press event to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    public void dispatchPress(MouseEvent e) {
        try {
            // Listeners run in insertion order, and the size is re-read on each pass.
            for (int i = 0; i < this.listeners.size(); i++) {
                MousePressListener ml = (MousePressListener) this.listeners.get(i);
                // A MousePressDispatchException stops the loop and is absorbed, so later listeners
                // miss the press.
                ml.handlePress(e);
            }
        } catch (MousePressDispatchException x) {
        }
    }

}
