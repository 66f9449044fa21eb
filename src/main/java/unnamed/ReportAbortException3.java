/*
 * Unchecked exception with no message or cause, built by a parameterless constructor.
 */
package unnamed;

public class ReportAbortException3 extends RuntimeException {
  // Parameterless Constructor
  public ReportAbortException3() {}
  
}
