/*
 * Unchecked exception that carries no message or cause, built through its single no-argument
 * constructor.
 */
package unnamed;

public class PrintException2
extends RuntimeException
{

  public PrintException2()
  {
  }

}
