/*
 * Unchecked exception with no message or cause; only its type identifies it.
 */
package unnamed;

public class ThreadException extends RuntimeException {
    public ThreadException() {
        super();
    }
}
