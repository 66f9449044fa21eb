/*
 * Unchecked exception with no fields; ReportParser.parseSection catches and ignores it.
 */
package unnamed;

public class InflateException extends RuntimeException
{

}
