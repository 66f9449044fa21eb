package unnamed;

/**
 * Unchecked exception with no state; the catch blocks in TemplateNode swallow it.
 */
public class TemplateNodeException extends RuntimeException {
}
