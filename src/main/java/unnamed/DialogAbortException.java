/*
 * Unchecked exception with no message; the license dialog's button listeners catch it.
 */
package unnamed;

public class DialogAbortException extends RuntimeException {
    public DialogAbortException()
    {
    }
}
