/*
 * Unchecked exception with no members; LicenseTextUtil.convertWithFallback turns it into null.
 */
package unnamed;

public class TransformException extends RuntimeException {
}
