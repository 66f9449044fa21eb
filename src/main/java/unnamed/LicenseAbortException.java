package unnamed;

/**
 * Thrown to leave a license dialog action early; callers catch it and do nothing.
 */
public class LicenseAbortException extends RuntimeException {

}
