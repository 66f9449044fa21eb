/*
 * Unchecked exception with no message, caught by KeyedInputStream's array read methods.
 */
package unnamed;

public class StreamRuntimeException extends RuntimeException
{
	
/*
 * Constructor
 */	
public StreamRuntimeException()
{
}
	
	}
