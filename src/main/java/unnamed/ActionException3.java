/*
 * Unchecked exception with no message or cause; it defines only a no-argument constructor.
 */
package unnamed;

public class ActionException3
extends RuntimeException
{

  public ActionException3()
  {
  }

}
