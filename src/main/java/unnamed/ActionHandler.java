/*
 * Event listener contract whose single method receives an AWT ActionEvent.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface ActionHandler extends EventListener {

	public abstract void handle(ActionEvent event);

}
