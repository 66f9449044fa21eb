/*
 * Callbacks from SubclassArray: contentsChanged follows an add, and contentsReset follows a
 * removal.
 */
package unnamed;

import java.util.EventListener;

public interface ArrayChangeListener extends EventListener {
	void contentsChanged(ArrayChangeEvent event);
	void contentsReset(ArrayChangeEvent event);
}
