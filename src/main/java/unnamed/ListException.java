/*
 * Unchecked marker exception with no state, caught around SegmentList's list operations.
 */
package unnamed;

public class ListException extends RuntimeException {
}
