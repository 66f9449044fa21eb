package unnamed;

import com.bradania.eplicenser.client.BrowserLauncher;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The licence state the licence dialogs share, in static fields: the serial number (cd key) read
 * from the serial file, the host id, the status, the keys and texts the dialogs show and the exit
 * delegate. The licence library and its server are not part of this program, so no key is
 * decoded or accepted here: applying a licence fails, the status stays viewer until a caller sets
 * another, a trial counts as expired, and neither re-licensing nor continuing past an interrupted
 * network check is allowed.
 */
public class LicenseInfo2 {
	public static final int STATUS_VIEWER = 0;
	public static final int STATUS_DEMO = 1;
	public static final int STATUS_LICENSED = 2;

	public static final int VIEWER_TYPE = 0;
	public static final int TRIAL_TYPE = 1;

	public static final int ACTIVATED_STATE = 1;
	public static final int EXPIRED = 2;

	/** The serial number of the installation, as read from the serial file. */
	public static String cdKey = null;
	public static String serialNumber = null;
	public static String serial = null;
	public static int version = 0;
	public static int activationCount = 0;
	public static int lastStatus = VIEWER_TYPE;
	public static int licenseState = 0;
	public static String trialProductCode = null;
	public static String trialDialogPath = null;

	/** Host id of the registered licence; none is registered here. */
	static String hostId = null;

	private static int status = STATUS_VIEWER;
	private static int licenseType = 0;
	private static int licenseTypeCode = VIEWER_TYPE;
	private static int runCount = 0;
	private static String licenseValue = null;
	private static String licenseKey = null;
	private static String[] licenseData = null;
	private static String licenseText = null;
	private static String iconPath = null;
	private static String browserTarget = null;
	private static String[] trialMessages = null;
	private static boolean trialEnabled = false;
	private static boolean trialMode = false;
	private static boolean activated = false;
	private static File licenseFile = null;
	private static LicenseExitDelegate exitDelegate = null;
	private static Record record = new Record();

	/**
	 * The serial number and product code of the licence.
	 */
	public static class Record {
		private String serialNumber;
		private String productCode;

		public String getSerialNumber() {
			return serialNumber;
		}

		public void setProductCode(String productCode) {
			this.productCode = productCode;
		}
	}

	private LicenseInfo2() {
	}

	public static int getStatus() {
		return status;
	}

	public static void setStatus(int newStatus) {
		status = newStatus;
	}

	public static int getState() {
		return licenseState;
	}

	public static Record getRecord() {
		return record;
	}

	public static void setProductCode(String productCode) {
		record.setProductCode(productCode);
	}

	public static void setSerialText(String text) {
		String value = text != null ? text.trim() : null;
		cdKey = value;
		serialNumber = value;
		serial = value;
		record.serialNumber = value;
	}

	public static String getHostId() {
		return hostId;
	}

	/**
	 * The name of this computer, or null when it cannot be found.
	 */
	public static String getLocalHostId() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static String getHostSource() {
		return getLocalHostId();
	}

	public static void setLicenseType(int type) {
		licenseType = type;
	}

	public static void setLicenseTypeCode(int code) {
		licenseTypeCode = code;
	}

	/**
	 * The type of licence in force. Without the licence library no licence is in force, so this
	 * is always the viewer type.
	 */
	public static int computeStatusCode(int param) {
		return VIEWER_TYPE;
	}

	/**
	 * The status carried by the stored licence key. No key is decoded here, so it is the viewer
	 * status.
	 */
	public static int readLicenseType(int index) {
		return STATUS_VIEWER;
	}

	/**
	 * Applying a serial and activation code needs the licence library, which is not part of this
	 * program: the licence is never applied.
	 */
	public static boolean applyLicense(String serialKey, String activationCode) {
		return false;
	}

	public static boolean canReLicense() {
		return false;
	}

	/**
	 * Whether the program may go on after the network licence check was interrupted: never.
	 */
	public static boolean canContinue() {
		return false;
	}

	/**
	 * No trial is granted without the licence library, so a trial always counts as expired.
	 */
	public static boolean hasExpiredTrial() {
		return true;
	}

	public static void clearTrialState() {
		trialEnabled = false;
		trialMode = false;
	}

	public static void setTrialEnabled(boolean enabled) {
		trialEnabled = enabled;
	}

	public static void setTrialMode(boolean mode) {
		trialMode = mode;
	}

	public static void setTrialMessages(String[] messages) {
		trialMessages = messages;
	}

	public static void applyStatus(int usageCount) {
		runCount = usageCount;
	}

	public static void setActivated(boolean value) {
		activated = value;
	}

	public static void setLicenseValue(String value) {
		licenseValue = value;
	}

	public static String getActivationKey() {
		return licenseValue;
	}

	public static void setLicenseData(String[] data) {
		licenseData = data;
	}

	public static void setLicenseKey(String key) {
		licenseKey = key;
	}

	public static String getLicenseKey() {
		return licenseKey;
	}

	public static String readLicenseKey() {
		return licenseKey;
	}

	public static String getKeyText() {
		return licenseKey;
	}

	public static void setDeactivationKey(String key) {
		licenseText = key;
	}

	public static void setDeactivationText(String text) {
		licenseText = text;
	}

	public static String getLicenseText() {
		return licenseText;
	}

	/**
	 * No licence is in force, so there is no expiry date: the date is unset.
	 */
	public static LicenseDate getExpiryDate() {
		return new LicenseDate();
	}

	public static String getViewerSerial() {
		return record.serialNumber;
	}

	public static String getViewerCode() {
		return record.productCode;
	}

	public static void setLicenseFile(File file) {
		licenseFile = file;
	}

	/**
	 * Remembers the licence file. Its content is written by the licence library in its own form,
	 * which is not read here.
	 */
	public static void loadLicenseFile(File file) {
		licenseFile = file;
	}

	public static void ensureDirectory(File directory) {
		if (!directory.exists()) {
			directory.mkdirs();
		}
	}

	/**
	 * The whole text of a file, trimmed, or null when it cannot be read.
	 */
	public static String readFileText(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		StringBuffer text = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return text.toString().trim();
	}

	/**
	 * The serial number saved in the first line of the file, or null.
	 */
	public static String readSerialFile(File file) {
		String text = readFileText(file);
		if (text == null) {
			return null;
		}
		int end = text.indexOf('\n');
		return end < 0 ? text : text.substring(0, end).trim();
	}

	public static void setIconPath(String path) {
		iconPath = path;
	}

	public static String getIconPath() {
		return iconPath;
	}

	public static void setExitDelegate(LicenseExitDelegate delegate) {
		exitDelegate = delegate;
	}

	public static LicenseExitDelegate getExitDelegate() {
		return exitDelegate;
	}

	/**
	 * The title of the licence dialogs.
	 */
	public static String getDialogParent() {
		return LicenseStrings.licenseTitle;
	}

	/**
	 * The exit delegate is the main window, which parents the licence dialogs.
	 */
	private static Component getParentComponent() {
		return exitDelegate instanceof Component ? (Component) exitDelegate : null;
	}

	public static void showMessage(String[] lines) {
		JOptionPane.showMessageDialog(getParentComponent(), lines, getDialogParent(),
				JOptionPane.WARNING_MESSAGE);
	}

	public static void showLicenseDialog() {
		Component parent = getParentComponent();
		LicenseDialog dialog = new LicenseDialog(parent instanceof JFrame ? (JFrame) parent : null, runCount);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	public static void setBrowserTarget(String target) {
		browserTarget = target;
	}

	/**
	 * Opens the activation page of the web site for this serial number and host in the browser.
	 */
	public static void openActivation(String activationKey, String text) {
		String url = LicenseStrings.websiteUrl;
		String host = HostIdEncoder.encode(HostIdEncoder.encode(getHostSource()));
		if (cdKey != null && host != null) {
			url = url + "?cdkey=" + cdKey + "&hostid=" + host;
		}
		try {
			BrowserLauncher.openURL(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
