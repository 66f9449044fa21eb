package unnamed;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Defines the interface for a multi-channel action event listener. As long as all primary mouse actions are
 * concentrated into one aggregate class that support multiple channels, this may be used to communicate events to a
 * listener.
 */
public interface MultiActionListener extends EventListener {

    /**
     * Handles the admission of an action event from a given source along the primary channel.
     *
     * @param e The action event that was admitted.
     */
    void handlePrimary(ActionEvent e);

    /**
     * Handles the admission of an action event from a given source along the secondary channel.
     *
     * @param e The action event that was admitted.
     */
    void handleSecondary(ActionEvent e);

    /**
     * ActionRelay calls handlePrimary and ActionDispatcher calls handleSecondary; neither calls
     * this method.
     */
    void handleTertiary(ActionEvent e);

}
