package unnamed;

import java.util.EventListener;

/**
 * Told by ApplicationInstanceManager when a second launch asks the running instance to open a file.
 */
public interface InstanceListener extends EventListener {

	void onNewInstance(String filename);
}
