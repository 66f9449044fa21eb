package unnamed;

public abstract class LibraryCollection<TLib extends BudgetLibrary> {
}
