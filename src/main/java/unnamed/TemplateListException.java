package unnamed;

/**
 * Unchecked exception with no state; the catch blocks in TemplateList swallow it.
 */
public class TemplateListException extends RuntimeException {
}
