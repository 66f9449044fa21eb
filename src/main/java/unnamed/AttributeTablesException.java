/*
 * Unchecked exception with no message or cause; AttributeTablesSheet.getSheet returns null on it.
 */
package unnamed;

public class AttributeTablesException extends RuntimeException
{
	public AttributeTablesException()
	{
	}
}
