package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Loads a budget file into the report of a new frame, then marks it as imported. A file that
 * cannot be loaded closes the frame, and initialize throws the failure on to its caller.
 */
public class BudgetInitializer
{
	/**
	 * The frame is built at construction, so getContext works before initialize runs.
	 */
	private BudgetInternalFrame context = new BudgetInternalFrame ("mtv");
	private Report budget = context.getBudget();
	private File budgetFile;
	
	public BudgetInitializer (File budgetFile)
	{
		this.budgetFile = budgetFile;
	}
	
	public void initialize () throws Exception
	{
		try
		{
			// A classic budget (.mmb, as the MTV import offers) is read as File > Import reads it.
			if (budgetFile.getName().toLowerCase().endsWith (BudgetMenuBar.mmbExtension))
				BudgetFileMenu.importClassic (budget, budgetFile);
			else
				budget.load (budgetFile);
			budget.getRecord().setActive (true);
			budget.getRecord().addHistory (budgetFile.getPath());
			budget.getRecord().addHistory ("None");
			budget.getRecord().setCreationDate
				(new Date (System.currentTimeMillis()));
		}
		catch (IOException ex)
		{
			ex.printStackTrace (System.err);
			budget.setModified (false);
			context.doDefaultCloseAction();
			throw ex;
		}
		catch (Exception ex)
		{
			ex.printStackTrace (System.err);
			budget.setModified (false);
			context.doDefaultCloseAction();
			throw ex;
		}
	}
	
	public BudgetInternalFrame getContext ()
	{
		return context;
	}
}
