/*
 * Unchecked exception with no message or cause; SummarySheet.getSheet returns null on it.
 */
package unnamed;

public class SummaryException extends RuntimeException
{
	public SummaryException()
	{
	}
}
