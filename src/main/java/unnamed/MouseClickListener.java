package unnamed;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Defines the interface for a mouse click event listener. As long as all primary mouse actions are concentrated into
 * one aggregate class, this may be used to communicate mouse events to a listener.
 */
public interface MouseClickListener extends EventListener {

    /**
     * Handles the admission of a mouse click event from a given source.
     *
     * @param e The mouse click event that was admitted.
     */
    void handleClick(MouseEvent e);
}
