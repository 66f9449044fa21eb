package unnamed;

/**
 * One flat property (key and value) produced by an EntryProvider and stored by EPProperties.
 */
public class SettingEntry {
	private final String key;
	private final String value;

	public SettingEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}
}
