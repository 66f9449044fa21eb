/*
 * Unchecked exception with no message or cause; WidthFitSheet returns null on it.
 */
package unnamed;

public class WidthFitException extends RuntimeException
{
	public WidthFitException()
	{
	}
}
