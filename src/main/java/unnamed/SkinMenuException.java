package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in SkinMenu.
 */
public class SkinMenuException extends RuntimeException {
}
