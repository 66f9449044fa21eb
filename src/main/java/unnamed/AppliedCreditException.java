/*
 * Unchecked exception with no message or cause; getSheet in AppliedCreditSheet returns null on it.
 */
package unnamed;

public class AppliedCreditException extends RuntimeException
{
	public AppliedCreditException()
	{
	}
}
