/*
 * Unchecked exception declaring no members; LeftFunction.evaluate catches it and returns null.
 */
package unnamed;

public class LeftException extends RuntimeException {
}
