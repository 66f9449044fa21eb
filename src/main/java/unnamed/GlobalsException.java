/*
 * Unchecked exception with no message or cause; GlobalsSheet.getSheet returns null on it.
 */
package unnamed;

public class GlobalsException extends RuntimeException
{
	public GlobalsException()
	{
	}
}
