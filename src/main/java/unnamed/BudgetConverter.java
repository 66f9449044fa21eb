/*
 * Rewrites a loaded budget's accounts from a conversion table. run loads the table and then the
 * budget into one frame; convertBudget must follow, and it acts only when the table was read.
 * mapAccounts moves each matched account line into a category named by the table's new category
 * code and renames the line, collecting unmatched lines under copies of their old categories.
 * buildAccountList sorts both groups, adds range rows and merges repeated account names, and that
 * list plus the kept charge and total rows replaces the report's categories. Unmatched accounts
 * bring a report and a continue or abort choice, after which detectSeparator resets the widths.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class BudgetConverter
{
	private BudgetInternalFrame context;
	private BudgetInitializer initializer;
	private ConversionTableReader conversionTable;
	private BudgetSettings settings = null;
	/**
	 * Null when the budget's separator is unset or empty; defaultSeparator is the character
	 * unformatAccount expects in table codes.
	 */
	private String accountSeparator = null, defaultSeparator = ".";
	private String budgetName;
	private int prefixLength;
	private int suffixLength;
	/**
	 * Rows keyed by normalized old account number; null until run loads the table, and
	 * convertBudget does nothing while it is null.
	 */
	private HashMap oldAccounts = null;
	private HashMap newAccountNames = null;
	
	public BudgetConverter (File budgetFile, File tableFile)
	{
		initializer = new BudgetInitializer (budgetFile);
		context = initializer.getContext();
		conversionTable = new ConversionTableReader (tableFile);
	}
	
	/**
	 * The table is loaded before the budget, so a table failure propagates and the budget is never
	 * loaded; its frame is then closed, as initialize closes it when the budget fails to load.
	 */
	public void run () throws Exception
	{
		try
		{
			try
			{
				conversionTable.load ();
			}
			catch (Exception ex)
			{
				context.doDefaultCloseAction();
				throw ex;
			}
			// The casts hold because the reader returns its own HashMap fields, so these are the
			// reader's maps, not copies.
			oldAccounts = (HashMap)conversionTable.getAccounts();
			newAccountNames = (HashMap)conversionTable.getRanges();
			initializer.initialize();
		}
		
		catch (ConversionAbortException ex)
		{
			// The abort is swallowed, so run returns normally; convertBudget later acts only if
			// oldAccounts got set.
			return;
		}
	}
	
	public void convertBudget () throws Exception
	{
		if (oldAccounts != null)
		{
			settings = context.getBudget().getSettings();
			accountSeparator = settings.getSeparatorText();
				
			// An empty separator counts as none, so no later charAt(0) runs on an empty string.
			if (accountSeparator != null && accountSeparator.length() == 0)
				accountSeparator = null;
			
			prefixLength = settings.getCategoryWidth();
			suffixLength = settings.getAccountWidth();
			budgetName = settings.getBudgetName();
			// The budget carries the name "Budget" only while mapping. If mapping throws, the
			// second rename still runs.
			BudgetDataManager.renameBudget
				(context.getBudget(), budgetName, "Budget");
			try
			{
				mapAccounts();
				detectSeparator();
			}
			finally
			{
				BudgetDataManager.renameBudget
					(context.getBudget(), "Budget", budgetName);
			}
		}
	}

	public BudgetInternalFrame getContext ()
	{
		return context;
	}
	
	/**
	 * Each line of each plain category is validated and looked up by its normalized name. Matched
	 * lines go to newCategories, keyed by the unformatted new category code, and unmatched plain
	 * lines go to unidentifiedAccounts, keyed by the old category name. Other categories survive
	 * only if filterByType keeps them.
	 */
	private final void mapAccounts () throws Exception
	{
		Report r = context.getBudget();
		BudgetCategory category, newCategoryLine;
		String oldAccount;
		StringBuffer newAccount = new StringBuffer();
		ArrayList childLines, categories, newAccountList = null;
		Account line;
		int c = 0, a = 0;
		boolean useNewKey = true;
		
		if (r != null)
		{
			categories = r.getCategories();
			HashMap unidentifiedAccounts = new HashMap();
			HashMap newCategories = new HashMap();

			for (c = 0; c < categories.size(); c++)
			{
				category = (BudgetCategory)categories.get (c);

				if (category != null && category.getType() == BudgetLine.TYPE_PLAIN)
				{
					childLines = category.getLineItems();

					for (a = 0; a < childLines.size(); a++)
					{						
						line = (Account)childLines.get(a);

						// Validates an account (type 1) against the configured widths; a total
						// row's caption is no account number. On a mismatch the conversion
						// aborts, and lines already handled keep their new category and name.
						if (line.getType() == BudgetLine.TYPE_PLAIN && !validateAccount (line.getName()))
						{
							JOptionPane.showMessageDialog
								(BudgetAppState
									.getInstance()
										.getMainFrame(),
											"MMB Account Format does not match " +
												"account number "+line.getName()+".\n" +
													"Please correct the Account Format and " +
														"do the import again.\n",
												"Warning",
													JOptionPane.WARNING_MESSAGE);

							throw new Exception
								("MMB Account Format does not match " +
									"Account Number");
						}

						// The reader normalizes its keys with the same call, so both sides compare
						// in one form.
						oldAccount = BudgetDataManager.normalizeAccount
							(line.getName());
						ReportLine rl = (ReportLine)oldAccounts.get (oldAccount);
						
						if (rl != null)
						{
							// With no separator set, a table code "12.00" becomes "1200". Lines
							// sharing a code share one category, created on first sight with the
							// row's getAmount value as its description.
							oldAccount = unformatAccount (rl.getCategory());
							newCategoryLine = null;
							
							if (useNewKey)
								newCategoryLine = (BudgetCategory)newCategories.get
									(oldAccount);

							else
								newCategoryLine = (BudgetCategory)newCategories.get
									(category.getName());

							if (newCategoryLine == null)
							{
								newCategoryLine = new BudgetCategory();
								newCategoryLine.setType (1);

								if (useNewKey)
								{
									newCategoryLine.setName(oldAccount);
									newCategoryLine.setDescription(rl.getAmount());
									newCategories.put (oldAccount, newCategoryLine);
								}

								else
								{
									newCategoryLine.setName (category.getName());
									newCategoryLine.setDescription
										(category.describe());

									newCategories.put
										(category.getName(), newCategoryLine);
								}
							}

							line.setCategory (newCategoryLine);

							if (useNewKey)
							{
								// The line takes the row's new account number, unformatted, and
								// the row's description.
								line.setName (unformatAccount (rl.getAccount()));
								line.setDescription (rl.getDescription());
							}

							newCategoryLine.getLineItems().add (line);
						}

						else
						{
							// Unmatched lines that have a blank name or another type join no
							// category, so they drop out of the converted budget.
							if (line.getName() != null &&
								line.getName().trim().length() > 0 &&
								line.getType() == BudgetLine.TYPE_PLAIN)
							{
								oldAccount = category.getName();
								String oldAccountDescription = category.describe();

								newCategoryLine = null;

								if (useNewKey)
									newCategoryLine = (BudgetCategory)unidentifiedAccounts.get
										(oldAccount);

								else
									newCategoryLine = (BudgetCategory)newCategories.get
										(oldAccount);

								if (newCategoryLine == null)
								{
									newCategoryLine = new BudgetCategory();
									newCategoryLine.setType (1);
									newCategoryLine.setName (oldAccount);
									newCategoryLine.setDescription (oldAccountDescription);

									if (useNewKey)
										unidentifiedAccounts.put (oldAccount, newCategoryLine);

									else
										newCategories.put (oldAccount, newCategoryLine);
								}

								line.setCategory (newCategoryLine);
								newCategoryLine.getLineItems().add (line);
							}
						}
					}
				}
			}

			// filterByType must read the original categories before the clear below; the rows it
			// picks follow the rebuilt categories.
			newAccountList = buildAccountList (newCategories, unidentifiedAccounts);
			filterByType (categories, newAccountList);

			categories.clear();
			categories.addAll (newAccountList);
			// Confirmation comes after the replacement, so an abort closes and releases a report
			// that already holds the rebuilt categories.
			confirmMissingAccounts (r, unidentifiedAccounts);
		}
	}	

	/**
	 * Appends, in their original order, the rows whose type is charge or one of the total codes;
	 * all other rows, the old plain categories included, are left out.
	 */
	private final void filterByType (ArrayList categories, ArrayList filtered)
	{
		try
		{
			for (int c = 0; c < categories.size(); c++)
			{
				BudgetCategory line = (BudgetCategory)categories.get (c);

				switch (line.getType())
				{
				case BudgetLine.TYPE_CHARGE:
					filtered.add (line);
					break;
				case BudgetLine.CODE_TOTAL:
					filtered.add (line);
					break;
				case BudgetLine.CODE_TOTAL_FRINGES:
					filtered.add (line);
					break;
				case BudgetLine.CODE_TOTAL_ABOVE_THE_LINE:
					filtered.add (line);
					break;
				case BudgetLine.CODE_TOTAL_BELOW_THE_LINE:
					filtered.add (line);
					break;
				case BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW:
					filtered.add (line);
					break;
				}
			}
		}
		
		catch (ConversionAbortException ex)
		{
			return;
		}
	}

	
	/**
	 * With unmatched accounts, the missing-accounts report is generated whatever the first answer,
	 * and Yes leads to a second confirmation. Only a No to either dialog aborts: the report is
	 * marked unmodified, the frame closed, the report released and an exception thrown. A dialog
	 * closed without an answer gives neither option, so the conversion goes on.
	 */
	private final void confirmMissingAccounts (Report r, HashMap accounts) throws Exception
	{
		int response = 0;
		
		if (accounts.size() > 0)
		{
			response = JOptionPane.showConfirmDialog
				(BudgetAppState
					.getInstance()
						.getMainFrame(),
				    		"There are Accounts that were not found in " +
				    			"the conversion table.\n" +
				    				"Yes = View error report and CONTINUE with the conversion.\n" +
				    					"No = View error report and ABORT the conversion.\n",
				    						"Missing Account",
				    							JOptionPane.YES_NO_OPTION);

			// The report is named after the record's latest history entry, or a fixed name when
			// there is none.
			MissingAccountsReport report = new MissingAccountsReport
				(r.getRecord().getLatestHistory() != null ? r.getRecord()
					.getLatestHistory() : "MTVN", accounts);
			
			report.generate();
			
			if (response == JOptionPane.YES_OPTION)
			{
				response = JOptionPane.showConfirmDialog
					(BudgetAppState
						.getInstance()
							.getMainFrame(),
					    		"You are about to convert a budget for which ALL account\n" +
					    			"numbers do not have a corresponding new account number.\n" +
					    				"The exception account numbers will be copied over to the\n" +
					    					"new budget in their original state.\n" +
					    						"Click Yes to continue.\n",
					    						"Missing Account",
					    							JOptionPane.YES_NO_OPTION);
			}

			if (response == JOptionPane.NO_OPTION)
			{
				r.setModified(false);
				context.doDefaultCloseAction();
				r.release();
				throw new Exception ("Accounts not found in the conversion table.");
			}
		}
	}
	
	/**
	 * The result holds the unidentified categories sorted by old name, then one blank type-1
	 * category, then the matched categories and range rows sorted by key. Each category then keeps
	 * one line per account name and is passed to BudgetDataManager.addCategoryRow with its line
	 * count.
	 */
	private final ArrayList buildAccountList (HashMap categories, HashMap unidentifiedAccounts)
	{
		ArrayList accountList = new ArrayList(), category = new ArrayList();
		int c = 0;
		BudgetCategory cat = null;

		if (categories.size() > 0)
		{
			Object keys[] = null;
			
			if (newAccountNames.size() > 0)
			{
				keys = newAccountNames.keySet().toArray();
				
				for (c = 0; c < keys.length; ++c)
				{
					cat = new BudgetCategory();
					cat.setType (2);					
					// The name is only a sort key. Range key "1.2" unformats to "12", and digits
					// sort before the suffix's first letter, so categories "1200" and "1300" and
					// this row sort as 1200, range row, 1300.
					cat.setName (unformatAccount((String)keys[c]) + "Isaiah59:2");
					cat.setDescription ((String)newAccountNames.get (keys[c]));
					
					categories.put (cat.getName(), cat);
					keys[c] = cat;
				}
			}

			sortedValues (categories, accountList);
	
			// Once sorted, the range rows keep a blank name.
			for (c = 0; keys != null && c < keys.length; ++c)
			{
				((BudgetCategory)keys[c]).setName ("");
			}
		}
		
		if (unidentifiedAccounts.size() > 0)
		{
			sortedValues (unidentifiedAccounts, category);

			if (category.size() > 0)
			{
				// The blank category goes in first and the unidentified ones go before it, which
				// leaves it between them and the matched categories.
				cat = new BudgetCategory();
				cat.setType (1);
				accountList.add (0, cat);
				accountList.addAll (0, category);
			}
		}

		if (accountList.size() > 0)
		{
			Account accountLine = null;
			
			for (c = 0; c < accountList.size(); ++c)
			{
				cat = (BudgetCategory)accountList.get (c);

				ArrayList accounts = cat.getLineItems();
				HashMap linesOfAccounts = new HashMap();
				
				for (int b = 0; b < accounts.size(); b++)
				{
					accountLine = (Account)accounts.get(b);
					
					if (accountLine != null)
					{
						// A repeated name's line with more than one detail gives all but its last
						// detail to the first line of that name, inserted before that line's last
						// detail. Every repeated line is then dropped when the category is rebuilt
						// from linesOfAccounts.
						if (linesOfAccounts.get(accountLine.getName()) != null)
						{
							Account aLine = (Account)linesOfAccounts.get(accountLine.getName());
							
							if (accountLine.getDetails().size() > 1)
							{
								// Move the details of a repeated account into the first line of that account
								accountLine.getDetails().remove
									(accountLine.getDetails().size() - 1);

								aLine.getDetails().addAll
									(aLine.getDetails().size() - 1,
										accountLine.getDetails());

								aLine.setName(aLine.getName());
								
								if (EPBudgeting.verbose)
								{
									System.out.println (accountLine.getName() +
										" - Ali : " + accountLine.getDetails().size() +
											" Total " + aLine.getDetails().size());
								}
							}
						}
						else
						{
							linesOfAccounts.put (accountLine.getName(), accountLine);
						}
					}
				}

				accounts.clear();
				sortedValues (linesOfAccounts, accounts);

				BudgetDataManager.addCategoryRow
					(cat, 201,
						CaptionDialog.getCaptionText (1, 7),
							accounts.size());
			}
		}

		return accountList;
	}

	/**
	 * Appends the map's non-null values in the natural order of its keys, which must be mutually
	 * comparable.
	 */
	private final void sortedValues (HashMap set, ArrayList values)
	{
		SortedSet orderedSet = new TreeSet();
		Iterator keys;
		Object key, value;

		orderedSet.addAll (set.keySet());
		keys = orderedSet.iterator();

		while (keys.hasNext())
		{
			key = keys.next();
			value = set.get (key);

			if (value != null)
			{
				values.add (value);
			}
		}
	}
	
	private final String formatAccount (String name)
	{
		if (name != null && name.length() > 0)
		{
			if (accountSeparator != null && name.indexOf (accountSeparator) != -1)
			{
				name = name.replace
					(accountSeparator.charAt(0), defaultSeparator.charAt (0));
			}
			else
			{
				String prefix = name.substring (0, prefixLength);
				name = prefix + defaultSeparator + name.substring (prefixLength);
			}
		}

		return name;
	}

	/**
	 * With no separator set, the first '.' is removed, so "12.345" gives "12345", and a name
	 * without '.' makes substring throw. With separator "-", each '.' becomes '-', giving
	 * "12-345".
	 */
	private final String unformatAccount (String name)
	{
		try
		{
			if (name != null)
			{
				if (accountSeparator == null)
				{
					String prefix = name.substring (0, name.indexOf (defaultSeparator));
					String suffix = name.substring
						(name.indexOf (defaultSeparator) + 1, name.length());
					name = prefix + suffix;
	
				}
				else
				{
					name = name.replace
						(defaultSeparator.charAt (0), accountSeparator.charAt(0));
				}
			}

			return name;
		}
		
		catch (ConversionAbortException ex)
		{
			return null;
		}
	}
	
	/**
	 * Takes whichever row the map's iterator yields first and unformats its category code; if the
	 * separator appears, the widths come from the first two parts, so "12.345" with separator "-"
	 * gives widths 2 and 3. Mapping has already validated lines against the earlier widths.
	 */
	private final void detectSeparator ()
	{
		ReportLine reportLine = null;
		Iterator i = oldAccounts.values().iterator();
		
		if (i.hasNext())
		{
			reportLine = (ReportLine)i.next();
		}
		
		if (reportLine != null)
		{
			if (reportLine != null && accountSeparator != null)
			{
				String account = unformatAccount (reportLine.getCategory());

				if (account != null && account.indexOf (accountSeparator) != -1)
				{
					String aryAccount[] = account.split (Pattern.quote (accountSeparator));
					settings.setCategoryWidth (aryAccount[0].length());
					settings.setAccountWidth (aryAccount[1].length());
				}
			}
		}
	}
	
	/**
	 * A null or blank name passes; otherwise the normalized name must be exactly category width
	 * plus account width long, so with widths 2 and 4 a name normalizing to "123456" passes.
	 */
	private final boolean validateAccount (String account)
	{
		boolean valid = true;
		
		if (account != null && account.trim().length() > 0) 
		{
			account = BudgetDataManager.normalizeAccount (account);

			valid = (settings.getCategoryWidth() + settings.getAccountWidth()) ==
				account.length();
		}
		
		return valid;
	}
}
