/*
 * Unchecked exception with no message or cause; GroupsSheet.getSheet returns null on it.
 */
package unnamed;

public class GroupsException extends RuntimeException
{
	public GroupsException()
	{
	}
}
