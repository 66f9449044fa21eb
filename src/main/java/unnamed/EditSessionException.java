/*
 * Unchecked exception that EditMenu catches and discards wherever its handlers catch it.
 */
package unnamed;

public class EditSessionException extends RuntimeException
{
}
