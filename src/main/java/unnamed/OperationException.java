/*
 * Plain unchecked exception; its no-argument constructor sets no message.
 */
package unnamed;

public class OperationException extends RuntimeException {

    public OperationException() {
    }

}
