/*
 * Unchecked exception with no members, caught by most ratebook methods, which then continue.
 */
package unnamed;

public class PaymasterException extends RuntimeException {
}
