// Stand-in for the product properties of the maker's licence library. Without a licence server
// no purchase address is known.
package com.bradania.licensing;

public class ProductProperties {
	public String getPurchaseURL() {
		return "";
	}
}
