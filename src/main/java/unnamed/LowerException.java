/*
 * Unchecked exception declaring no members; LowerFunction.evaluate catches it and returns null.
 */
package unnamed;

public class LowerException extends RuntimeException {
}
