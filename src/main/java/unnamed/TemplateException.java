package unnamed;

/**
 * Unchecked exception with no state; the catch blocks in Template swallow it.
 */
public class TemplateException extends RuntimeException {
}
