/*
 * Unchecked exception with no members of its own, caught throughout GotoMenu.
 */
package unnamed;

public class GotoException extends RuntimeException 
{

}
