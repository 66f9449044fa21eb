/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package unnamed;

public class UnusedException2 extends RuntimeException
  {
    public UnusedException2()
      {
      }
  }
