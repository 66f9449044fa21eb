/*
 * Unchecked exception with no state; many BrokenFringeRangeFinder methods catch and ignore it.
 */
package unnamed;

public class FringeException2 extends RuntimeException
  {

  public FringeException2()
    {
    }
  }
