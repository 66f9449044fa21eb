/*
 * An unchecked exception that adds no fields, messages or constructors.
 */
package unnamed;

public class ReportException5 extends RuntimeException {
}
