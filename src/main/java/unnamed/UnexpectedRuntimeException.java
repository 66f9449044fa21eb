/*
 * Unchecked exception type with no members beyond those of RuntimeException.
 */
package unnamed;

public class UnexpectedRuntimeException extends RuntimeException {
}
