/*
 * Unchecked exception type that carries no message or cause; only the no-argument constructor is
 * provided.
 */
package unnamed;

public class ExportRuntimeException extends RuntimeException
{
	public ExportRuntimeException()
	{
		super();
	}
}
