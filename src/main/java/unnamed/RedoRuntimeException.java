/*
 * Unchecked exception caught by InsertTopsheetEdit, which then ends redo or returns null.
 */
package unnamed;

public class RedoRuntimeException extends RuntimeException
{

}
