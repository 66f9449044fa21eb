/*
 * Unchecked exception with no message or cause; NoteSheet.getSheet returns null on it.
 */
package unnamed;

public class NoteException extends RuntimeException
{
	public NoteException()
	{
	}
}
