package unnamed;

/**
 * A licence key and the serial, version and host id it carries. The key format belongs to the
 * licence library, which is not part of this program, so no key is decoded: a key read here gives
 * no serial and no host id, and every check made against them refuses it.
 */
public class LicenseInfo {
	/** Host id and serial number of the registered licence; empty while none is registered. */
	public static String hostId = "";
	public static String serialNumber = "";

	private int licenseType;
	private String licenseKey;
	private String serial;
	private String keyHostId;
	private int version;

	public LicenseInfo(int licenseType) {
		this.licenseType = licenseType;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getSerial() {
		return serial;
	}

	public int getVersion() {
		return version;
	}

	public String getHostId() {
		return keyHostId;
	}
}
