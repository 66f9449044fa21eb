package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tri-state button that applies one fringe entry to the report when clicked, then returns focus to
 * its sheet.
 */
public class SheetActionItem extends TriStateButton
{
	/** The action item from fringe that is used to build this button.  */
	private Fringe definition;

	/** The loaded budget cache */
	private Report budgetCache;

	/** The sheet for the button */
	private SpreadsheetPanel sheet;

	/**
	 * Builds a button out of the definition passed in,
	 * using the definition's name.
	 */
	public SheetActionItem(int state, Fringe definition, Report budgetCache, SpreadsheetPanel sheet)
	{
		super(state, definition.getName());

		this.definition = definition;

		this.budgetCache = budgetCache;

		this.sheet = sheet;

		setListener(new ClickHandler());
	}

	/**
	 * Releases the references held by this button.
	 */
	public void release()
	{
		try
		{
			this.definition = null;

			this.budgetCache = null;

			this.sheet = null;

			setListener((ActionListener) null);
		}
		catch (ActionRuntimeException ignored)
		{
		}
	}

	/**
	 * The listener for the action.
	 */
	private class ClickHandler implements ActionListener
	{
		/**
		 * Standard ActionListener
		 */
		public void actionPerformed(ActionEvent evt)
		{
			// The report is marked modified before the fringe is applied.
			if (budgetCache != null)
			{
				budgetCache.setModified(true);
			}
			// Passes true only when the clicked button's state is 1.
			BudgetDataManager.applyFringe(definition.getIndex(), ((SheetActionItem) evt.getSource()).getState() == 1,
					budgetCache);

			sheet.requestFocus();
		}
	}//end class ClickHandler
}
