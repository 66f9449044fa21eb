package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in LicenseDate.
 */
public class LicenseDateException extends RuntimeException {
}
