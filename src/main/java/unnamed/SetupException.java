/*
 * Unchecked exception with no message or cause; its only constructor takes no arguments.
 */
package unnamed;

public class SetupException
extends RuntimeException
{

  public SetupException()
  {
  }

}
