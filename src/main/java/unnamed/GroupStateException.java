/*
 * Unchecked exception that GroupData catches and discards in its parsing and setter code.
 */
package unnamed;

public class GroupStateException extends RuntimeException 
{
	
}
