/*
 * Unchecked exception with no message or cause; its one constructor takes no arguments.
 */
package unnamed;

public class RenderException2
extends RuntimeException
{

  public RenderException2()
  {
  }

}
