// Stand-in for the licence properties of the maker's licence library. Without a licence server
// nothing is activated, so there is no activation id.
package com.bradania.licensing;

public class LicenseProperties {
	public String getActivationID() {
		return "";
	}
}
