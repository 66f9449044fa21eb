// Stand-in for the maker's com.bradania.util.EPMath: rounding of amounts.
package com.bradania.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class EPMath {

	private EPMath() {
	}

	/** Rounds half away from zero to the given decimal places; NaN and infinities pass unchanged. */
	public static double round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
