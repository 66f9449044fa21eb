package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Utility for dispatching admittance of mouse button click events from a given source (containing component of some sort)
 * on to a list of listeners.
 */
public class MouseClickDispatcher implements MouseListener {

    // Instance data:
    private ArrayList listeners = new ArrayList(0);

    /**
     * Creates an instance with a designated mouse click listener.
     *
     * @param initial The initial mouse click listener.
     */
    public MouseClickDispatcher(MouseClickListener initial) {
        // The initial listener is stored as given; a null is accepted here and only fails when a
        // click is dispatched to it.
        super();
        this.addListener(initial);
    }

    /**
     * Responds to the raw mouse click event. Dispatches the entry if the event was generated from a mouse click in the
     * first (left) button.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only left-button clicks are forwarded; clicks from any other button reach no listener.
        if (SwingUtilities.isLeftMouseButton(e)) this.dispatchClick(e);
    }

    /**
     * Responds to the raw mouse press event.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Responds to the raw mouse release event.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Responds to the raw mouse enter event.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Responds to the raw mouse exit event.
     *
     * @param e The event from which this invocation was derived.
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Adds the specified listener to the list of mouse listeners.
     *
     * @param listener The listener to be added.
     */
    public void addListener(MouseClickListener listener) {
        try {
            // Duplicates are kept, so a listener added twice is called twice for each click.
            this.listeners.add(listener);
        } catch (MouseClickDispatchException x) {
        }
    }

    /**
     * Removes the specified listener from the list of mouse listeners.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(MouseClickListener listener) {
        try {
            // ArrayList.remove(Object) drops only the first equal entry, so one call undoes one
            // add.
            this.listeners.remove(listener);
        } catch (MouseClickDispatchException x) {
        }
    }

    /**
     * Dispatches a mouse click event to all its subscribers.
     *
     * @param e The event from which this invocation was derived.
     */
    public void dispatchClick(MouseEvent e) {
        try {
            // Listeners run in the order they were added. The size is read on every pass, so a
            // listener added during dispatch is called for the same event. Removing one during
            // dispatch shifts the rest down, and the index is stepped back so the next one is
            // still called.
            for (int i = 0; i < this.listeners.size(); i++) {
                MouseClickListener ml = (MouseClickListener) this.listeners.get(i);
                // A MouseClickDispatchException from a listener ends the loop and is swallowed, so
                // later listeners miss that click. Other exceptions reach the caller.
                ml.handleClick(e);
                if (i >= this.listeners.size() || this.listeners.get(i) != ml) i--;
            }
        } catch (MouseClickDispatchException x) {
        }
    }

}
