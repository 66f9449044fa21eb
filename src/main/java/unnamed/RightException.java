/*
 * Unchecked exception declaring no members; RightFunction.evaluate catches it and returns null.
 */
package unnamed;

public class RightException extends RuntimeException {
}
