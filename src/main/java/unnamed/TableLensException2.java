/*
 * Unchecked exception type with an empty body and no message of its own.
 */
package unnamed;

public class TableLensException2 extends RuntimeException {
}
