/*
 * Unchecked exception with no message or cause; only a no-argument constructor.
 */
package unnamed;

public class CreditListException extends RuntimeException
{
	public CreditListException()
	{
	}
}
