/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package unnamed;

public class AbortException2 extends RuntimeException
  {
    public AbortException2()
      {
      }
  }
