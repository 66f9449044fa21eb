/*
 * Unchecked exception without a message, caught by the LicenseConfig accessors.
 */
package unnamed;

public class ConfigException extends RuntimeException {

	public ConfigException() {
		super();
	}
}
