/*
 * Unchecked exception with no state; BucketNode methods catch it and return defaults.
 */
package unnamed;

public class LoopBreakException extends RuntimeException
  {
    public LoopBreakException()
      {
      }
  }
