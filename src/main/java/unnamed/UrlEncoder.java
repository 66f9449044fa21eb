package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for the request parameters and settings of the licensing code.
 */
public final class UrlEncoder {

	private UrlEncoder() {
	}

	/** The value encoded as a UTF-8 URL query parameter. */
	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** True when the value holds more than white space. */
	public static boolean isPresent(String value) {
		return value != null && value.trim().length() > 0;
	}
}
