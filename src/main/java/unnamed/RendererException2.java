/*
 * Unchecked exception that HighlightCellRenderer catches while rendering and painting borders.
 */
package unnamed;

public class RendererException2 extends RuntimeException {
}
