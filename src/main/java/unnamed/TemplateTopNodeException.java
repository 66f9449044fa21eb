/*
 * Unchecked exception type caught in TemplateTopNode's methods; it holds no state.
 */
package unnamed;

public class TemplateTopNodeException extends RuntimeException {
}
