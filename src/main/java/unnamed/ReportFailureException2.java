/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package unnamed;

public class ReportFailureException2 extends RuntimeException {

}
