package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes host ids and licence keys for the licence dialogs and the activation pages. The trial
 * counter and the licence server belong to the licence library, which is not part of this
 * program: nothing is reset and no server is told anything.
 */
public class HostIdEncoder {

	private HostIdEncoder() {
	}

	/**
	 * The text as upper-case hexadecimal of its UTF-8 bytes, so it can go into a URL; null stays
	 * null. "ab" gives "6162".
	 */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		return toHex(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The SHA-256 digest of the key in hexadecimal; null stays null.
	 */
	public static String encodeKey(String key) {
		if (key == null) {
			return null;
		}
		try {
			return toHex(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hex.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 15, 16)));
			hex.append(Character.toUpperCase(Character.forDigit(bytes[i] & 15, 16)));
		}
		return hex.toString();
	}

	/**
	 * Drops the host id registered for the licence.
	 */
	public static void resetHostId(int productCode, String hostSource) {
		LicenseInfo2.hostId = null;
	}

	/**
	 * The trial counter is kept by the licence library, so no trial limit is reset here.
	 */
	public static void resetTrialLimit(int productCode, String hostId) {
	}

	/**
	 * No licence server is part of this program, so the expired trial is not reported.
	 */
	public static void notifyServer(int productCode, String keyText) {
	}
}
