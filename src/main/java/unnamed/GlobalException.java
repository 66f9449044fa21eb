/*
 * Unchecked, memberless exception caught around GlobalManager's reads and writes.
 */
package unnamed;

public class GlobalException extends RuntimeException {
}
