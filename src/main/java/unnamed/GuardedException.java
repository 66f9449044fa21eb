/*
 * Unchecked exception with no message; ImportDialog catches and discards it around its actions.
 */
package unnamed;

public class GuardedException extends RuntimeException {

    public GuardedException() {
    }
}
