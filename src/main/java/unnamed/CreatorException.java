package unnamed;

/**
 * The runtime exception handled by <code>BudgetLibrary</code>.
 * @see BudgetLibrary
 */
public class CreatorException
	extends RuntimeException {}
