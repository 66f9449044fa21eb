/*
 * Serves the license dialog texts as one shared bundle whose keys map to LicenseStrings values,
 * and reports the re-license button as enabled. ListResourceBundle calls getContents on the first
 * lookup and keeps the result, so later changes to LicenseStrings are not seen.
 */
package unnamed;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Texts of the license dialog, taken from LicenseStrings.
 */
public class LicenseResources extends ListResourceBundle {

	private static final LicenseResources bundle = new LicenseResources();

	public static ResourceBundle getBundle() {
		return bundle;
	}

	/** The license dialog offers its re-license button. */
	public static boolean isRelicenseEnabled() {
		return true;
	}

	@Override
	protected Object[][] getContents() {
		// The title value is given a leading space; every other value is taken as it stands.
		return new Object[][] {
			{ "LICENSE_TITLE", " " + LicenseStrings.licenseTitle },
			{ "LICENSE_SERIAL", LicenseStrings.serialNumberLabel },
			{ "LICENSE_HOST_ID", LicenseStrings.hostIdLabel },
			{ "LICENSE_OWNER", LicenseStrings.licenseOwnerLabel },
			{ "LICENSE_TYPE", LicenseStrings.licenseTypeLabel },
			{ "LICENSE_OK", LicenseStrings.okButtonLabel2 },
			{ "LICENSE_RELICENSE", LicenseStrings.reLicenseTitle },
			{ "COL_MODULE", LicenseStrings.moduleLabel },
			{ "COL_MODE", LicenseStrings.licensedLabel },
			{ "COL_EXPDATE", LicenseStrings.expiresLabel },
		};
	}
}
