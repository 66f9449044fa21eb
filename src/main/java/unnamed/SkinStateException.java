/*
 * Unchecked exception type declaring no fields or constructors of its own.
 */
package unnamed;

public class SkinStateException extends RuntimeException {
}
