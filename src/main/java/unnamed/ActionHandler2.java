package unnamed;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Defines the interface for an action event listener.
 */
public interface ActionHandler2 extends EventListener {

    /**
     * Handles the admission of an action event from a given source.
     *
     * @param e The action event that was admitted.
     */
    void handleAction(ActionEvent e);
}
