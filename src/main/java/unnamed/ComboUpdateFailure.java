package unnamed;

/**
 * Unchecked exception with no fields; ComboBoxUpdater catches it with empty handlers.
 */
public class ComboUpdateFailure extends RuntimeException {
}
