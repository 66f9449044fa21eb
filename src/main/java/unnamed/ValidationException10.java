/*
 * Unchecked exception with no state; it is thrown and caught by type alone.
 */
package unnamed;

public class ValidationException10 extends RuntimeException {
}
