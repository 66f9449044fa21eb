/*
 * Unchecked exception with no message, caught by SchemaExporter's methods.
 */
package unnamed;

public class ExportRuntimeException2 extends RuntimeException
{
	
/*
 * Constructor
 */	
	public ExportRuntimeException2()
	{
	}	
	
	}
