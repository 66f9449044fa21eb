/*
 * Unchecked exception with no message or cause; RangeDrag's setters catch it.
 */
package unnamed;

public class DragException extends RuntimeException {
    public DragException() {
    }
    
}
