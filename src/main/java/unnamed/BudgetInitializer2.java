/*
 * Lazily created singleton. getInstance is synchronized so concurrent first calls share one
 * instance. ensureLoaded asks the status panel's document to load only while its getLoaded() still
 * returns null.
 */
package unnamed;

public class BudgetInitializer2 {
	
	private static BudgetInitializer2 instance2;
	
	private BudgetInitializer2() {
		
	}
	
	public static synchronized BudgetInitializer2 getInstance() {
		if (instance2 == null)
			instance2 = new BudgetInitializer2();
		return instance2;
	}
	
	public void ensureLoaded()
	{
		if (BudgetAppState.getInstance().getStatusBar().getStatusPanel().getDocument().getLoaded() == null)
		{
			BudgetAppState.getInstance().getStatusBar().getStatusPanel().getDocument().load();
		}
	}
}
