package unnamed;

/**
 * The application's menu model, kept in BudgetAppState.
 */
public class MenuModel {

	public MenuModel() {
	}
}
