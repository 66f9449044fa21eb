/*
 * Unchecked exception holding no message or cause, made through its single no-argument
 * constructor.
 */
package unnamed;

public class ViewerException
extends RuntimeException
{

  public ViewerException()
  {
  }

}
