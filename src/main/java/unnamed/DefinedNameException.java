/*
 * Unchecked exception with no message; DefinedName's methods catch and ignore it.
 */
package unnamed;

public class DefinedNameException extends RuntimeException 
{
  public DefinedNameException() 
  {
    super();
  }
}
