/*
 * Unchecked exception with no message or cause; only a no-argument constructor.
 */
package unnamed;

public class ReportAbortException2 extends RuntimeException
{
	public ReportAbortException2()
	{
	}
}
