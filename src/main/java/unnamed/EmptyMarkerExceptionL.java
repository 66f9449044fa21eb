/*
 * Unchecked exception with no members; PrintContext's setters and initialize catch it.
 */
package unnamed;

public class EmptyMarkerExceptionL extends RuntimeException {
}
