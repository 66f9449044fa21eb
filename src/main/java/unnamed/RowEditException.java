/*
 * Unchecked exception declaring no members of its own.
 */
package unnamed;

public class RowEditException extends RuntimeException {
}
