/*
 * Unchecked exception with no message or cause; CellRange catches it and falls back.
 */
package unnamed;

public class SheetException2 extends RuntimeException {
    public SheetException2() {
    }
    
}
