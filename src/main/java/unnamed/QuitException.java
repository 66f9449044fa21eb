/*
 * Unchecked exception with no message or cause; only its type identifies it.
 */
package unnamed;

public class QuitException extends RuntimeException {
    public QuitException() {
        super();
    }
}
