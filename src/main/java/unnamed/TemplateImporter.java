/*
 * Wraps a BudgetConverter built from a budget file and an account template. The converter and its
 * context exist only when both files are given. runImport runs the converter, then converts the
 * budget.
 */
package unnamed;

import java.io.File;

public class TemplateImporter
{

	private BudgetConverter importer;
	private BudgetInternalFrame budgetData;
	
	private static LoggerManager.LoggerWrapper logger;
	/**
	 * The logger is fetched once per class load.
	 */
	static
	{
		try
		{
			logger =
				LoggerManager.getInstance().getLogger(TemplateImporter.class.getName());
		}
		catch(ImportException2 e)
		{}
	}

	public TemplateImporter(File fAcctTemplate, File fBudgetPath)
	{
		// With either file null, importer stays null and runImport later throws.
		if(fBudgetPath != null && fAcctTemplate != null)
		{
			importer = new BudgetConverter(fBudgetPath, fAcctTemplate);
			budgetData = importer.getContext();
		}
		logger.debug("MTVImport(File fAcctTemplate, File fBudgetPath) is initialized.");
	}

	public void runImport() throws Exception
	{
		try
		{
			// run must precede convertBudget on the same converter.
			if(importer != null)
			{
				importer.run();
				importer.convertBudget();
			}
			else
			{
				logger.error("Budget or Account Template file is null.");
				throw new NullPointerException("Budget or Account Template file is null.");
			}
		}
		catch(ImportException2 e)
		{}
	}                               

	/**
	 * Returns the converter's context captured in the constructor, or null if either file was
	 * missing.
	 */
	public BudgetInternalFrame getBudgetData()
	{
		return budgetData;
	}
}
