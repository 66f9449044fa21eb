/*
 * Unchecked exception with no members, caught and ignored by many of the report header and footer
 * helpers.
 */
package unnamed;

public class ReportException3 extends java.lang.RuntimeException {
}
