/*
 * Unchecked exception that ColoredRange catches around its row setters and toString.
 */
package unnamed;

public class ColumnAccessException extends RuntimeException {
}
