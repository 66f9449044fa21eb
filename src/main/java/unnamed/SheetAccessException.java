/*
 * Unchecked exception caught throughout TopsheetFrame, which then returns without finishing.
 */
package unnamed;

public class SheetAccessException extends RuntimeException
{

}
