/*
 * Unchecked exception caught in SpreadsheetModel's static initializer and reset method.
 */
package unnamed;

public class RangeException extends RuntimeException {
}
