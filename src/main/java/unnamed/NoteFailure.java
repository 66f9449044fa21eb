package unnamed;

/**
 * Unchecked exception with no fields; NoteDialog catches and ignores it throughout.
 */
public class NoteFailure
extends RuntimeException {
}
