/*
 * Listener callback that ForwardingAction invokes with each ActionEvent it forwards.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface ActionFiredListener extends EventListener {

	public void onActionFired(ActionEvent event);
}
