/*
 * Unchecked exception that declares no fields, messages or constructors of its own.
 */
package unnamed;

public class LicenseException extends RuntimeException {
}
