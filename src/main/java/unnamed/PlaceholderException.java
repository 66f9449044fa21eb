/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package unnamed;

public class PlaceholderException extends RuntimeException 
{

}
