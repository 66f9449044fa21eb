/*
 * Unchecked exception with no message or cause; PagedSheet.render returns false on it.
 */
package unnamed;

public class PagedSheetException extends RuntimeException
{
	public PagedSheetException()
	{
	}
}
