/*
 * Unchecked exception that generate and resolveRange catch to stop validation.
 */
package unnamed;

public class ReportAbortException5 extends RuntimeException
{
}
