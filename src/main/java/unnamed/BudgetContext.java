package unnamed;

/**
 * The budget that pasted topsheet items join, passed along with them to
 * BudgetDataManager.insertItems.
 */
public class BudgetContext {
	private final Report budget;

	public BudgetContext(Report budget) {
		this.budget = budget;
	}
}
