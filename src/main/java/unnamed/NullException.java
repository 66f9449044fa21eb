/*
 * Unchecked exception with no state; NullValueReporter catches and ignores it in several places.
 */
package unnamed;

public class NullException extends RuntimeException
{

  public NullException()
  {
  }

}
