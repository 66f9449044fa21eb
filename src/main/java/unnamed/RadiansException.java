/*
 * Unchecked exception declaring no members; RadiansFunction.evaluate catches it and returns null.
 */
package unnamed;

public class RadiansException extends RuntimeException {
}
