package unnamed;

/**
 * The runtime exception handled by
 * <code>BudgetLibraryCollection</code>.
 * @see BudgetLibraryCollection
 */
public class LibrariesException
	extends RuntimeException {}
