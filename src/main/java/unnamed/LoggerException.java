/*
 * Unchecked exception with no message or cause; its type is the signal.
 */
package unnamed;

public class LoggerException extends RuntimeException {
    public LoggerException() {
        super();
    }
}
