/*
 * Unchecked exception with no state; IntRange.clone returns null on catching it.
 */
package unnamed;

public class RangeCloneException extends RuntimeException {
}
