/*
 * Unchecked exception type with no added state.
 */
package unnamed;

public class RowHeaderEditException extends RuntimeException {
}
