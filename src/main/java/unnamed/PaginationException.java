/*
 * An unchecked exception with no state; the paginator catches it and returns null.
 */
package unnamed;

public class PaginationException extends RuntimeException {
}
