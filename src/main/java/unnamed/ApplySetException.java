/*
 * Unchecked exception with no message or cause; only its type identifies it.
 */
package unnamed;

public class ApplySetException extends RuntimeException {

    public ApplySetException() {
    }

}
