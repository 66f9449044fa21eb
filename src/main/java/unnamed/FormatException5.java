/*
 * Unchecked exception, carrying no state, that BudgetReportWriter catches and discards.
 */
package unnamed;

public class FormatException5 extends RuntimeException
{
}
