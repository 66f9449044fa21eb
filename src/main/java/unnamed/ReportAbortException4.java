/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package unnamed;

public class ReportAbortException4 extends RuntimeException {

}
