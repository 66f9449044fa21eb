/*
 * Unchecked exception with no message or cause; only the type identifies it.
 */
package unnamed;

public class ListingException extends RuntimeException {
    public ListingException() {
        super();
    }
}
