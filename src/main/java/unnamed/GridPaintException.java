/*
 * Unchecked exception that GridPaintTableUI catches, ignoring it or returning 0.
 */
package unnamed;

public class GridPaintException extends RuntimeException
{
}
