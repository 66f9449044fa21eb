/*
 * Unchecked exception; RowStyler catches it while loading settings and painting rows.
 */
package unnamed;

public class LayoutException2 extends RuntimeException
{
}
