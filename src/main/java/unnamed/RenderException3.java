/*
 * Unchecked exception with no message, caught and silenced in CellRenderer.
 */
package unnamed;

public class RenderException3 extends RuntimeException {

    public RenderException3() {
        super();
    }
}
