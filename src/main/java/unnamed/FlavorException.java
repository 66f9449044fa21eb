/*
 * Unchecked exception with no message, caught around azt's flavor setup and lookup.
 */
package unnamed;

public class FlavorException extends RuntimeException {

    public FlavorException() {
        super();
    }

}
