/*
 * Parses a tab-separated conversion table into two maps. The first line must be the range marker.
 * The lines after it are read as two-cell range rows, key and description, up to the accounts
 * marker, and the rest of the file as five-cell account rows: old account, description, amount,
 * new category and new account. Account rows are stored as ReportLine objects under the normalized
 * old account number, and getAccounts and getRanges return the live maps. A file without the range
 * marker brings a message dialog and an exception, and every failure is printed and rethrown.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class ConversionTableReader
{
	private String rangeMarker = "<range>";
	private String accountsMarker = "<accounts>";
	private File tableFile;
	private HashMap accounts = new HashMap();
	private HashMap ranges = new HashMap();
	
	public ConversionTableReader (File tableFile)
	{
		this.tableFile = tableFile;
	}	
	
	/**
	 * Empty cells are skipped, not counted, so a missing value shifts the later cells of its row
	 * to the left. Rows are counted in cells, not lines, since columnIndex is not reset at a line
	 * end.
	 */
	public void load () throws Exception
	{
		StringBuffer cell = new StringBuffer();
		RandomAccessFile input = null;

		String oldAccount = null;
		String newCategory = null;
		String newAccount = null;
		String newDescription = null;
		String newAmount = null;
		
		String newRange = null;
		String newRangeDescription = null;

		int columnIndex = 0;
		
		try
		{
			input = new RandomAccessFile (tableFile, "r");	
			String section = input.readLine();
		
			if (section != null && rangeMarker.equals (section.trim().toLowerCase()))
			{
				while (input.getFilePointer() < input.length())
				{
					char ch[];
					int c = 0;
					String languageRow = input.readLine();
	
					// Reaching the accounts marker ends the range section; without it, every
					// remaining line is read as range cells and no accounts are stored.
					if (languageRow != null && accountsMarker.equals (languageRow.trim().toLowerCase()))
						break;

					// readLine drops the line end, so a '\r' is put back to close the row's last cell.
					ch = (languageRow + "\r").toCharArray();
					for (c = 0; c < ch.length; ++c)
					{
						switch (ch[c])
						{
						case '\t':
						case '\r':
							if (cell.length() == 0)
							{
								continue;
							}

							switch (columnIndex)
							{
							case 0:
								newRange = cell.toString();
								break;
							case 1:
								newRangeDescription = cell.toString();
								break;
							}

							cell.delete (0, cell.length());
							columnIndex++;

							if (columnIndex == 2)
							{
								// A later row with the same key replaces the earlier one without a
								// warning.
								if (newRange != null && newRangeDescription != null)
									ranges.put (newRange, newRangeDescription);

								newRangeDescription = null;
								newRange = null;
								columnIndex = 0;
							}

							break;
						case '\n':
							break;
						default:
							cell.append (ch[c]);
							break;
						}
					}
				}

				// This section is read byte by byte, so '\r' closes a cell here and '\n' is
				// ignored. End of file closes a cell still open, as a '\r' would.
				int byteValue = 0;

				// The accounts section counts its columns from the start
				columnIndex = 0;
				
				while ((byteValue = input.read()) != -1 || cell.length() > 0)
				{
					switch (byteValue == -1 ? '\r' : byteValue)
					{
					case '\t':
					case '\r':
						if (cell.length() == 0)
						{
							continue;
						}

						switch (columnIndex)
						{
						case 0:
							oldAccount = cell.toString();
							break;
						case 1:
							newDescription = cell.toString();
							break;
						case 2:
							newAmount = cell.toString();
							break;
						case 3:
							newCategory = cell.toString();
							break;
						case 4:
							newAccount = cell.toString();
							break;
						}

						cell.delete (0, cell.length());
						columnIndex++;

						// A fifth cell completes the row; a partial row left at the end of the
						// file is never stored.
						if (columnIndex == 5)
						{
							if (oldAccount != null)
							{
								String oldAccountCopy = oldAccount;
								
								oldAccount =
									BudgetDataManager.normalizeAccount
										(oldAccount.trim());

								// On a repeated old account, No aborts the load and Yes lets this
								// row replace the earlier one; the dialog shows the account as
								// written in the file.
								if (accounts.get (oldAccount) != null)
								{
									if (JOptionPane.showConfirmDialog
										(BudgetAppState
											.getInstance()
												.getMainFrame(),
													"Old account number " +
														oldAccountCopy +
															" is found more than once.\n" +
															"Click Yes to continue.\n",
						    									"Warning",
						    										JOptionPane.YES_NO_OPTION) ==
						    											JOptionPane.NO_OPTION)
									{
										throw new Exception ("One to many exception.");
									}
								}

								accounts.put
									(oldAccount, new ReportLine
										(newCategory,
											newAmount,
												newAccount,
													newDescription));
							}

							newAmount = null;
							newDescription = null;
							newAccount = null;
							newCategory = null;
							oldAccount = null;
							columnIndex = 0;
						}

						break;
					case '\n':
						break;
					default:
						cell.append ((char)byteValue);
						break;
					}
				}
			}
			else
			{
				String message = "Level Break Range Section is missing in the conversion table.";
				
				JOptionPane.showMessageDialog
					(BudgetAppState
						.getInstance()
							.getMainFrame(),
								message);

				throw new Exception (message);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace (System.err);
			throw ex;
		}
		catch (Exception ex)
		{
			ex.printStackTrace (System.err);
			throw ex;
		}
	}
	
	public Map getAccounts()
	{
		return accounts;
	}

	public Map getRanges()
	{
		return ranges;
	}
}
