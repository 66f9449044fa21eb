/*
 * Unchecked exception carrying only the implicit constructor.
 */
package unnamed;

public class RowHeightEditException extends RuntimeException {
}
