/*
 * Unchecked exception with no fields; NoteDialog's OK and Cancel listeners catch and ignore it.
 */
package unnamed;

public class ActionFailure
extends RuntimeException {
}
