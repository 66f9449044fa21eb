package unnamed;

/**
 * Unchecked; caught and ignored when painting the header border.
 */
public class PaintGuardException extends RuntimeException {
}
