package unnamed;

/**
 * Unchecked exception with no fields; the UiResources icon loaders return null when they catch it.
 */
public class CursorIconFailure extends RuntimeException {
}
