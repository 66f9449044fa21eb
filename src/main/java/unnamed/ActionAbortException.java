/*
 * Unchecked exception with no message or cause; it has only a no-argument constructor.
 */
package unnamed;

public class ActionAbortException extends RuntimeException
{
  public ActionAbortException()
  {
    super();
  }
}
