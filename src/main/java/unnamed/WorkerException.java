/*
 * Unchecked exception with no message or cause; its type alone matters.
 */
package unnamed;

public class WorkerException extends RuntimeException {
    public WorkerException() {
        super();
    }
}
