/*
 * Unchecked exception declaring no members; SinFunction.evaluate catches it and returns null.
 */
package unnamed;

public class SinException extends RuntimeException {
}
