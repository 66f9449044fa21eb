// Stand-in for the maker's com.bradania.licensing.LicensingConfigurationFactory. The licence
// server is not rebuilt: this only hands the owner window to LicensePropertyManager, which refuses
// every licence check.
package com.bradania.licensing;

import java.awt.Component;

public class LicensingConfigurationFactory {

	public LicensingConfigurationFactory(String configResource, Component owner, boolean option) {
		LicensePropertyManager.getInstance().setOwner(owner);
	}
}
