/*
 * Unchecked exception with no members; NamedOption's setId and clone catch it.
 */
package unnamed;

public class EmptyMarkerExceptionJ extends RuntimeException {
}
