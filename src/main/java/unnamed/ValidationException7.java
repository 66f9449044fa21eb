package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in LicenseChecker.
 */
public class ValidationException7 extends RuntimeException {
}
