/*
 * Unchecked exception with no members, caught by HelpMenu's handlers.
 */
package unnamed;

public class HelpMenuException extends RuntimeException 
{

}
