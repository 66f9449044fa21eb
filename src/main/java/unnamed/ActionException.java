/*
 * Unchecked exception with no message or cause; only its type identifies it.
 */
package unnamed;

public class ActionException extends RuntimeException {
    public ActionException() {
        super();
    }
}
