/*
 * Unchecked exception without a message, caught inside LicenseKeys methods.
 */
package unnamed;

public class KeyException extends RuntimeException {
	public KeyException() {
		super();
	}
}
