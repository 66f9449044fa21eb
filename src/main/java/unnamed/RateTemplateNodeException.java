/*
 * Unchecked exception type caught in RateTemplateNode's methods; it holds no state.
 */
package unnamed;

public class RateTemplateNodeException extends RuntimeException {
}
