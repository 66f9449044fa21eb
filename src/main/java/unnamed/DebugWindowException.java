/*
 * Unchecked exception with no message; the DebugWindow handlers catch and ignore it.
 */
package unnamed;

public class DebugWindowException extends RuntimeException 
{
  public DebugWindowException() 
  {
    super();
  }
}
