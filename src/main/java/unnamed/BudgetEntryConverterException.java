package unnamed;

/**
 * The runtime exception handled by <code>BudgetEntryConverter</code>.
 */
public class BudgetEntryConverterException
	extends RuntimeException {}
