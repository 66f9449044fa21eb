/*
 * Unchecked exception declaring no members; LnFunction.evaluate catches it and returns null.
 */
package unnamed;

public class LnException extends RuntimeException {
}
