/*
 * Unchecked exception type carrying only the implicit default constructor.
 */
package unnamed;

public class ColumnEditException extends RuntimeException {
}
