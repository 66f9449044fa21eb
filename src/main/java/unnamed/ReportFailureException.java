/*
 * Unchecked exception with no message or cause; only a no-argument constructor.
 */
package unnamed;

public class ReportFailureException extends RuntimeException
{
	public ReportFailureException()
	{
	}
}
