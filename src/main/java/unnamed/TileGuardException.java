package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FrameTiler.
 */
public class TileGuardException extends RuntimeException {
}
