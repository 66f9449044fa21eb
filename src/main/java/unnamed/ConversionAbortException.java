/*
 * Unchecked marker exception; BudgetConverter's run, filterByType and unformatAccount catch it and
 * return.
 */
package unnamed;

public class ConversionAbortException extends RuntimeException
{}
