/*
 * Unchecked exception type with nothing beyond the inherited behaviour.
 */
package unnamed;

public class JustifyEditException extends RuntimeException {
}
