/*
 * Unchecked marker exception caught in ValueRecord's readHeader, write and mapType.
 */
package unnamed;

public class ValueRecordException extends RuntimeException {
}
