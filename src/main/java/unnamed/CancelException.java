/*
 * Unchecked exception with no state; the dialog's Cancel listener catches and ignores it.
 */
package unnamed;

public class CancelException extends RuntimeException
  {
    public CancelException()
      {
      }
  }
