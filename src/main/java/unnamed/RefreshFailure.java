package unnamed;

/**
 * Unchecked exception with no fields; NoteDialog's clear-note action catches and ignores it.
 */
public class RefreshFailure
extends RuntimeException {
}
