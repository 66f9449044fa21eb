/*
 * Unchecked exception with no state; rollDice catches it and returns null.
 */
package unnamed;

public class RollException extends RuntimeException
  {
  public RollException()
    {
    }

  }
