// Stand-in for the maker's com.bradania.licensing.event.EPLicenseStateChangeEvent: the key and
// the state a licence change reports. The stand-in licence library never fires it.
package com.bradania.licensing.event;

import java.util.EventObject;

public class EPLicenseStateChangeEvent extends EventObject {

	private final String key;
	private final boolean licensed;

	public EPLicenseStateChangeEvent(Object source, String key, boolean licensed) {
		super(source);
		this.key = key;
		this.licensed = licensed;
	}

	public String getKey() {
		return key;
	}

	public boolean isLicensed() {
		return licensed;
	}
}
