package unnamed;

import java.awt.event.MouseEvent;

/**
 * Defines the interface for a mouse double click event listener. As long as all primary mouse actions are concentrated
 * into one aggregate class, this may be used to communicate mouse events to a listener.
 */
public interface DoubleClickListener {

    /**
     * Handles the admission of a mouse click event from a given source.
     *
     * @param e The mouse click event that was admitted.
     */
    void handleDoubleClick(MouseEvent e);

}
