/*
 * Unchecked exception with no message or cause; CellReference2's setters catch it.
 */
package unnamed;

public class CellReferenceException extends RuntimeException {
    public CellReferenceException() {
    }
    
}
