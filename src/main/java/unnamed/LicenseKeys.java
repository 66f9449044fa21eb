/*
 * Generates and checks activation keys of the form PP-EE-XXXXXXXX-CCCCCCCC: two-character product
 * and edition codes, an eight-character part, and a hexadecimal checksum of the first fourteen
 * characters. generateKey joins the ids with eight random characters from 0-9 and A-Z, normalizes
 * the result, and appends its checksum. validate normalizes its input, checks the layout with
 * isWellFormed and recomputes the checksum. The getters slice a well-formed key at fixed offsets,
 * and buildKey reassembles a key from the codes and a 16-character body.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

public class LicenseKeys {
	public static Random random;

	static {
		try {
			// SecureRandom supplies the bytes that randomChunk turns into key characters.
			random = new SecureRandom();
		} catch (KeyException omit) { }
	}

	public static String generateKey(String productId, String editionId) {
		
		try {
			// Normalizing before the checksum means the checksum covers the same I-to-1, O-to-0
			// form that validate recomputes.
			String hostSerial = normalize(productId + "-" + editionId + "-" + randomChunk());
			return hostSerial + "-" + checksum(hostSerial);
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String getProductCode(String key) {
		
		try {
			// The offsets follow the isWellFormed layout: with dashes at 2, 5 and 14, the fields
			// are 0-1, 3-4, 6-13 and 15-22.
			if (!isWellFormed(key)) return null;
			return key.substring(0, 2);
			
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String getEditionCode(String key) {
		
		try {
			if (!isWellFormed(key)) return null;
			return key.substring(3, 5);
			
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String getHostId(String key) {
		
		try {
			if (!isWellFormed(key)) return null;
			return key.substring(6, 14);
			
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String getSerialPart(String key) {
		
		try {
			if (!isWellFormed(key)) return null;
			return key.substring(15);
			
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String getHostAndSerial(String key) {
		
		try {
			if (!isWellFormed(key)) return null;
			// Gives 16 characters, so buildKey(getProductCode(k), getEditionCode(k),
			// getHostAndSerial(k)) rebuilds a well-formed key k.
			return getHostId(key) + getSerialPart(key);
			
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String getKeyPrefix(String key) {
		
		try {
			if (key == null || key.length() != 16) return null;
			return key.substring(0, 8);
			
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String getKeySuffix(String key) {
		
		try {
			if (key == null || key.length() != 16) return null;
			return key.substring(8);
			
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String buildKey(String productCode, String editionCode, String key) {
		
		try {
			if (productCode == null || productCode.length() != 2) return null;
			if (editionCode == null || editionCode.length() != 2) return null;
			if (key == null || key.length() != 16) return null;
			// For example, "AB", "CD" and "1234567890ABCDEF" give "AB-CD-12345678-90ABCDEF", 23
			// characters.
			return productCode + '-' + editionCode + '-' + getKeyPrefix(key) + '-' + getKeySuffix(key);
		} catch (KeyException omit) { }
		
		return null;
	}

	public static String normalize(String key) {
		
		if (key == null) return null;
		
		// For example, " ab-io " becomes "AB-10".
		key = key.toUpperCase().trim();
		char[] chars = key.toCharArray();
		
		/*
		 * Substitute I -> 1, O -> 0, since these characters are easily confused.
		 */
		for (int j = 0; j < chars.length; j++) {
			
			if (chars[j] == 'I') chars[j] = '1';
			if (chars[j] == 'O') chars[j] = '0';
		}
		
		return String.valueOf(chars);
	}

	private static String randomChunk() {

		byte[] bytes = new byte[8];
		char[] chars = new char[8];

		random.nextBytes(bytes);
		
		// Confine values to 0-9A-Z.
		for (int j = 0; j < bytes.length; j++) {
			// Math.abs of a byte is 0 to 128, so x starts in 48..90. For example, byte 10 gives
			// 58, which is shifted to 65 ('A'), and byte -20 gives 68 ('D').
			int x = Math.abs(bytes[j]) % 43 + 48;

			// skip the characters between '9' and 'A'
			if (x > 57 && x < 65) x += 7;

			// I -> 1, O -> 0
			if (x == 73) x = 49;
			// 73 is 'I' and 79 is 'O'; replacing them matches normalize, so generated text passes
			// through normalization unchanged.
			if (x == 79) x = 48;
			
			chars[j] = (char) x;
		}

		return String.valueOf(chars);
	}

	private static String checksum(String text) {
		
		try {
			// one byte per character
			byte[] bytes = new byte[text.length()];
			for (int j = 0; j < bytes.length; j++) {
				// The cast keeps only the low 8 bits of each char.
				bytes[j] = (byte) text.charAt(j);
			}

			// Adler-32 checksum
			int s1 = 1;
			int s2 = 0;
			
			for (int j = 0; j < bytes.length; j++) {
				s1 = (s1 + bytes[j]);
				s2 = (s2 + s1);
			}
			
			s1 = s1 % 65521;
			s2 = s2 % 65521;

			int value = (s2 << 16) | s1;
			return Long.toHexString(value).toUpperCase();
		} catch (KeyException omit) { }
		
		return null;
	}

	public static boolean validate(String key) {
		
		try {
		// Null or empty input is rejected before normalize.
		if (key == null || key.length() == 0) return false;
		key = normalize(key);

		if (!isWellFormed(key)) return false;
		// The checksum input is the first 14 characters, up to but not including the dash at index
		// 14.
		String prefix = key.substring(0, 14);
		String suffix = key.substring(15);
		String chksum = checksum(prefix);

		return chksum.equals(suffix);
		
		} catch (KeyException omit) { }
		
		return false;
	}

	private static boolean isWellFormed(String key) {
		
		if (key == null) return false;
		// A well-formed key is exactly 23 characters.
		if (key.length() != 23) return false;
		
		for (int j = 0; j < key.length(); j++) {
			
			char c = key.charAt(j);
			
			if (j == 2 || j == 5 || j == 14) {
				if (c != '-') return false;
				
			} else {
				if (j > 14) {
					// Positions after the last dash must be hex digits 0-9 or A-F; the next test
					// also limits every non-dash position to 0-9 or A-Z.
					if (c < '0' || c > '9' && c < 'A' || c > 'F') return false;
				}
				
				if (c < '0' || c > '9' && c < 'A' || c > 'Z') return false;
			}
		}
		
		return true;
	}
}
