/*
 * Unchecked exception caught by DeleteTopsheetEdit, which then ends undo or redo, or returns null.
 */
package unnamed;

public class UndoRuntimeException extends RuntimeException
{

}
