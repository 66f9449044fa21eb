/*
 * Unchecked exception that ColumnWidthUndoableEdit catches, returning null or nothing.
 */
package unnamed;

public class ColumnWidthEditException
   extends RuntimeException
{
}
