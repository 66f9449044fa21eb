/*
 * Marker interface for listeners stored in ListenerRegistry; it declares no methods.
 */
package unnamed;

import java.util.EventListener;

public interface ModelEventListener extends EventListener {
}
