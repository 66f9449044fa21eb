/*
 * Unchecked exception caught and ignored by ClassIdRegistry's static initializer.
 */
package unnamed;

public class ClassIdException extends RuntimeException {
}
