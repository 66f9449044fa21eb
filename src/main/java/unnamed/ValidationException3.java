/*
 * Unchecked exception; it has only the implicit no-argument constructor, so it carries no message.
 */
package unnamed;

public class ValidationException3 extends RuntimeException {
}
