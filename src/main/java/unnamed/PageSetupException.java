/*
 * Unchecked exception with no message or cause; PageSetupSheet returns null on it.
 */
package unnamed;

public class PageSetupException extends RuntimeException
{
	public PageSetupException()
	{
	}
}
