package unnamed;

/** Constants shared by the budget tables. */
public final class BudgetConstants {

	/** Row status read when the status cell is empty. */
	public static final String DEFAULT_ROW_STATUS = "";

	private BudgetConstants() {
	}
}
