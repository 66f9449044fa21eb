/*
 * Unchecked exception with no members; ReportPrintTask2.update catches it around worker setup.
 */
package unnamed;

public class EmptyMarkerExceptionN extends RuntimeException {
}
