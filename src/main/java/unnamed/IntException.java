/*
 * Unchecked exception declaring no members; IntFunction.evaluate catches it and returns null.
 */
package unnamed;

public class IntException extends RuntimeException {
}
