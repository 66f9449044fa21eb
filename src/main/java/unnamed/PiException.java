/*
 * Unchecked exception declaring no members; PiFunction.evaluate catches it and returns null.
 */
package unnamed;

public class PiException extends RuntimeException {
}
