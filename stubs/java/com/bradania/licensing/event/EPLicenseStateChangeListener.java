// Stand-in for the maker's com.bradania.licensing.event.EPLicenseStateChangeListener.
package com.bradania.licensing.event;

import java.util.EventListener;

public interface EPLicenseStateChangeListener extends EventListener {
	void licenseStateChanged(EPLicenseStateChangeEvent event);
}
