/*
 * Unchecked exception that ColumnHeaderUndoableEdit catches, returning null or nothing.
 */
package unnamed;

public class ColumnHeaderEditException
   extends RuntimeException
{
}
