/*
 * Exposes LicenseKeys operations as static methods: each converter passes its argument unchanged
 * to one LicenseKeys method and returns the result. Only convertWithFallback adds handling,
 * turning a TransformException into null; the others let exceptions propagate to the caller.
 */
package unnamed;

/**
 * Static wrapper around {@link LicenseKeys}.
 */
public class LicenseTextUtil {

	public static String convertA(String licenseText) {
		return LicenseKeys.getProductCode(licenseText);
	}

	public static String convertB(String licenseText) {
		return LicenseKeys.getEditionCode(licenseText);
	}

	public static String convertC(String licenseText) {
		return LicenseKeys.getHostId(licenseText);
	}

	public static String convertD(String licenseText) {
		return LicenseKeys.getSerialPart(licenseText);
	}

	public static String convertE(String licenseText) {
		return LicenseKeys.getHostAndSerial(licenseText);
	}

	public static String convertF(String licenseText) {
		return LicenseKeys.getKeyPrefix(licenseText);
	}

	public static String convertG(String licenseText) {
		return LicenseKeys.getKeySuffix(licenseText);
	}

	/**
	 * A null result means LicenseKeys.buildKey threw a TransformException.
	 */
	public static String convertWithFallback(String licenseText, String prefix, String suffix) {
		try {
			return LicenseKeys.buildKey(licenseText, prefix, suffix);
		} catch (TransformException ignored) {
			return null;
		}
	}

	/**
	 * DeactivationDialog.isValidSerial relies on this result to accept or reject serial text.
	 */
	public static boolean isValidLicenseText(String licenseText) {
		return LicenseKeys.validate(licenseText);
	}

	public static String convertBack(String licenseText) {
		return LicenseKeys.normalize(licenseText);
	}
}
