package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in TargetUndoEdit.
 */
public class TargetGuardException extends RuntimeException {
}
