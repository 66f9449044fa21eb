/*
 * Unchecked exception with no state; the lock-file shutdown hook catches and ignores it.
 */
package unnamed;

public class DeleteException extends RuntimeException
  {
    public DeleteException()
      {
      }
  }
