package unnamed;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Defines the interface for a mouse event listener. As long as all primary mouse actions are concentrated into one
 * aggregate class, this may be used to communicate mouse events to a listener.
 */
public interface MousePressListener extends EventListener {
    /**
     * Handles the admission of a mouse event from a given source.
     *
     * @param e The mouse event that was admitted.
     */
    void handlePress(MouseEvent e);
}
