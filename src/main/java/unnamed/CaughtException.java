/*
 * Unchecked exception with no state; the reset dialog's initLayout catches and ignores it.
 */
package unnamed;

public class CaughtException extends RuntimeException
  {
    public CaughtException()
      {
      }
  }
