package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Utility for dispatching admittance of mouse button double-click events from a given source (containing component of
 * some sort) on to a list of listeners.
 */
public class DoubleClickDispatcher extends MouseAdapter {

    // Instance data:
    private ArrayList listeners = new ArrayList(0);

    /**
     * Creates an instance with a designated mouse click listener.
     *
     * @param initial The initial mouse click listener.
     */
    public DoubleClickDispatcher(DoubleClickListener initial) {
        super();
        // The initial listener is stored as given, null included.
        this.addListener(initial);
    }

    /**
     * Responds to the raw mouse press event. Dispatches on any such event with a count of 2.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // This fires on the press, not the release, and only when the count is exactly 2. A triple
        // click's third press (count 3) does not fire again. Any mouse button qualifies.
        if (e.getClickCount() == 2) this.dispatchDoubleClick(e);
    }

    /**
     * Adds the specified listener to the list of mouse listeners.
     *
     * @param listener The listener to be added.
     */
    public void addListener(DoubleClickListener listener) {
        try {
            // Duplicates are kept, so a listener added twice is called twice.
            this.listeners.add(listener);
        } catch (DoubleClickDispatchException x) {
        }
    }

    /**
     * Removes the specified listener from the list of mouse listeners.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(DoubleClickListener listener) {
        try {
            // Only the first equal entry is removed.
            this.listeners.remove(listener);
        } catch (DoubleClickDispatchException x) {
        }
    }

    /**
     * Dispatches a mouse click event to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    public void dispatchDoubleClick(MouseEvent e) {
        try {
            // Listeners run in insertion order, and the size is re-read on each pass.
            for (int i = 0; i < this.listeners.size(); i++) {
                DoubleClickListener ml = (DoubleClickListener) this.listeners.get(i);
                // A DoubleClickDispatchException stops the loop and is absorbed, so later
                // listeners miss the event.
                ml.handleDoubleClick(e);
            }
        } catch (DoubleClickDispatchException x) {
        }
    }

}
