/*
 * Unchecked exception lacking message and cause; its single constructor takes no arguments.
 */
package unnamed;

public class ReportException2 extends RuntimeException {
  // Parameterless Constructor
  public ReportException2() {}
  
}
