// Stand-in for Apple's com.apple.eawt.ApplicationEvent: the file an event names and whether a
// handler dealt with it.
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

	private final String filename;
	private boolean handled;

	public ApplicationEvent(Object source, String filename) {
		super(source);
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}
}
