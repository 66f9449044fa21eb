// Stand-in for Apple's com.apple.eawt.Application. macOS's application events are not available
// here, so the listeners are kept and never called.
package com.apple.eawt;

import java.util.ArrayList;
import java.util.List;

public class Application {

	private final List<ApplicationListener> listeners = new ArrayList<ApplicationListener>();

	public Application() {
	}

	public void addApplicationListener(ApplicationListener listener) {
		listeners.add(listener);
	}
}
