/*
 * Unchecked exception caught and ignored throughout LicenseHandler.
 */
package unnamed;

public class LicenseStateException extends RuntimeException{}
