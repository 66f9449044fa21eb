package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;

/**
 *  This class is responsible for searching &lt;&lt;Invalid&gt;&gt; cells from the
 *  current budget. This class does not support individual cell searching or
 *  replacing the invalid cells. The whole aim is to find cells whose formulas
 *  cannot be evaluated.
 *
 * @see InvalidCellsView
 */

public class InvalidCellSearch
    	extends FindReplaceOperation
{
    //Maps a function id to its caption index
    private static final HashMap<Integer,Integer> columnFunctionIds = new HashMap<Integer,Integer>();

    // List of items matching search
    private ArrayList<SearchResult> results = new ArrayList<SearchResult>();

    //ids of the formula columns of a line item
    public int[] functionIds = new int[4];

    //Current row being checked for an invalid cell..
    private int currentRow ;

  //Error when parsing the formula.
    private String lastError;

    // The table that contains the info from the search
    private InvalidCellsView view;

    /**
     * Maps a formula column id to its caption index: 7 to 7, 9 to 9, 12 to 11, 14 to 13. Every id
     * in functionIds must be a key here, or formulaNameOf fails on unboxing null.
     */
    static
    {
    	try
    	{
    		columnFunctionIds.put(7,7);
    		columnFunctionIds.put(9,9);
    		columnFunctionIds.put(12,11);
    		columnFunctionIds.put(14,13);
    	}
    	catch(SearchGuardException e)
    	{
    	}
    }

    /**
     *  Build basic search matcher.
    **/
    public InvalidCellSearch()
    {
    	super(0, 0, 0, 1);
        initFunctionIds();

        setSucceeded(true);
    }

    private final void initFunctionIds()
    {
    	try
    	{
    		// Position i matches formula index i of a line item.
    		functionIds[0] = 7;
    		functionIds[1] = 9;
    		functionIds[2] = 12;
    		functionIds[3] = 14;
    	}
    	catch(SearchGuardException e)
    	{
    	}
    }

    /**
     *  Find all matches in line items and sheets and show them.
     *
     *@return   <tt>true</tt> if there are matches, <tt>false</tt> otherwise
     **/
    @Override
    public boolean findFirst()
    {
		// Every call scans all accounts and all sheets. Results are not cleared here; findNext
		// clears them before calling this.
		boolean foundMatches = false;

		//Search the line items of every account
		items = (BudgetAppState.getInstance()).getStatusBar().
       			getNavigationState().getBudget().getAccounts();

		while (items.hasMoreElements())
		{
			Account account =(Account)items.nextElement();
			ArrayList details = account.getDetails ();

			for (int k=0; k < details.size(); k++)
		    {
				DetailLine item = (DetailLine)details.get (k);
				// matchesCell reads currentRow when recording, so it must be set before
				// isValidItem.
				currentRow = k+1; //rows are numbered from 1
				if(isValidItem(item))
				{
					// The loop does not stop at a match, so every invalid cell of every line gets
					// recorded.
					foundMatches = true;
				}

		    }

		}

		if(searchSheets())
			foundMatches = true;

        showResults(foundMatches);
        return foundMatches;
    }

    /**
     * Finds all invalid cells on the spreadsheet
     *
     */
    @Override
    public boolean findNext()
    {
    	try
    	{
			// Clearing first keeps a repeated search from listing the same cells twice.
			results.clear();
			return findFirst();
		}
		catch(SearchGuardException e)
		{
			return false;
		}
		}

	/**
     * This method is not supported for this class.
     *
     * @exception  UnsupportedOperationException
     *             always thrown since this class does not support replacing the
     *             invalid cells
     **/
    @Override
    public void execute()
    {
    	try
		{
			// Always throws UnsupportedOperationException; the catch only handles
			// SearchGuardException.
			throw new UnsupportedOperationException("Replace is not supported " +
                                                   "by <<Invalid>> search.");
		}
		catch(SearchGuardException e)
		{
			return;
		}
    }

    /**
     * This method is not supported for this class.
     */
    @Override
    public void run()
    {
		try
		{
			throw new UnsupportedOperationException("Replace is not supported " +
                                                   "by <<Invalid>> search.");
		}
		catch(SearchGuardException e)
		{
			return;
		}
	}

    /**
     * Searches all sheets in the budget loaded in memory.
     */
    private final boolean searchSheets()
	{
		//The batch results
		boolean batchResults = false;

		DefaultListModel model =
			(BudgetAppState.getInstance()).getStatusBar().
			getNavigationState().getBudget().
			getListModel();

		if(model == null)
			//no sheets to search
			return false;

      	WorkBook manager = (BudgetAppState.getInstance()).getFirstPanel();

      	for(int i = 0; i < model.size(); i++)
      		{
      			// Null names are skipped, and names with no sheet in the workbook are ignored.
      			if(model.get(i)== null)
      				continue;

      			SpreadsheetPanel sheet =
      			manager.getSheet((String)model.get(i));

      			if (sheet != null)
                {
                    	if(searchSheet(sheet)) //an invalid cell was found
                    		batchResults = true;
                }

      		}

      	return batchResults;
      }

      private final boolean searchSheet(SpreadsheetPanel sheet)
      {
         boolean result = false;
        for (int row = 0; row < sheet.getNbrRows();row++)
		{
			 //iterate the currentColumns
            for (int column=0; column < sheet.getModelColumnCount(); column++)
            {
               String formula =sheet.getFormula(row,column) ;

              // If the cell is empty, continue to the next cell
              if(formula == null || formula.trim().length() <= 0)
              	continue;


              // Only text starting with '=' is evaluated; " =A1" passes the blank check but is not
              // evaluated.
              if(formula.charAt(0) == '=' && checkCell(formula,sheet,row,column)) //an invalid formula
              {
              	result = true; //indicate atleast one cell was invalid
              	// The row is stored 1-based and the column stays 0-based.
              	results.add(new SearchResult(sheet.getTitle(),
              	row+1, //show rows starting from 1 not zero
              	column,
              	sheet.getColumnName(column),
              	formula,
              	lastError));
			  }

            }//the inner for

        }//the outer for

        return result;
    }

	 /**
	  * With no matches, an open results dialog is disposed and the error text is set.
	  */
	 private final void showResults(boolean found)
    {
        // Display table with matches, if any
        if (found)
        {
        	showResultsView();
        }
        // Show an error message and close View
        else
        {
            // Update dialog title bar
            setError("No items match the search criteria.");

            // Tell view to clean up
            if(view !=  null)
            {
			  	view.disposeDialog();
			}
        }
    }

    /**
     *  Build table view(s) for  invalid cells
     **/
  private final void showResultsView()
    {
		try
		{
			if (view == null)
	        {
	        	// The view is created once and then given the same results list on each search.
	        	view = new InvalidCellsView(results);
	        }
	        else
	        {
	            view.setItems(results);
	        }
	        view.setDialogVisible(true);
		}
		catch(SearchGuardException sge)
		{

		}
	}

	/**
	 * Returns true and sets lastError when evaluation throws InvalidException or yields
	 * non-numeric text. On success lastError becomes "", so read it only right after a true
	 * result.
	 */
	private final boolean checkCell(String formula,SpreadsheetPanel panel,int row, int column)
	{
		String resultText;

                //evaluate the formula
              try
              {
       	      	// A null panel means a line item formula, evaluated by the first panel's local
       	      	// evaluator.
       	      	if(panel == null)
       	      		{
						resultText = (BudgetAppState.getInstance()).
									  getFirstPanel().evaluateLocalFormula(formula);
					}
       	      	else
       	      		{
						resultText =panel.getWorkBook().
                                   evaluateFormula(formula, panel, row,column);
					}

                }
                catch(InvalidException ie)
                {
					lastError = ie.getMessage();
					return true;
                }

				// A blank result counts as valid; non-blank text must parse as a double, so "abc"
				// is recorded as "Invalid Calculation".
				if (resultText.trim().length() > 0)
				{
                    try
                    {
                         Double.parseDouble(resultText);
					}
					catch ( NumberFormatException exception )
					{
					    lastError = "Invalid Calculation";
						return true;
					}
				}
				lastError  = "";
        		return false; //cell is not invalid
	}

	private final boolean checkFormulaText(String formula)
	{
		try
		{
                return this.checkCell(formula,null,0,0);
		}
		catch(SearchGuardException sge)
		{
			return false;
		}
	}

    /**
     *  Check if budget item is valid for matching. This search matcher checks
     *  only line items for validity
     *
     *@param  item  budget item
     *@return       <tt>true</tt> if item is valid for matching, <tt>false</tt>
     *              otherwise
     **/
   @Override
   public final boolean isValidItem(BudgetLine item)
    {
		try
		{
			// Call superclass to check seperator
        	if (!super.isValidItem(item))
            	return false; // no match

        	if (item instanceof DetailLine) //need to check if cell is valid
        	{
          		return matchesCell( (DetailLine) item);
        	}
        	else
        	{
            	return false;
        	}
            }
            catch(SearchGuardException sge)
            {
				return false;
            }
    }


       private final boolean matchesCell(DetailLine item)
    {

		boolean hasErrors = false;

        // Only line items of type 1 or 4 are checked
        if (item.getType() != BudgetLine.TYPE_PLAIN && item.getType() != BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)
        {
            return false;
        }

        // The fourth formula column is checked only when the fourth multiplier is shown
        int count = (BudgetAppState.getInstance()).getStatusBar().
          getNavigationState().getBudget().getSettings().getShowFringe() ? 4 : 3;

        // Formula index i pairs with functionIds[i] for the recorded column id and name.
        for (int i = 0; i < count; i++)
        {
            if(checkFormulaText(item.getRateFormula(i)))
            {
            		hasErrors = true;
            		//add to the results
                	results.add(new SearchResult(item.getAccount().getCategory().getName(),
                	currentRow, //rows start from 1
                   	functionIds[i],
                   	formulaNameOf(functionIds[i]),
                   	item.getRateFormula(i),
                   	lastError));
            }
        }

        return hasErrors;
    }

    private final String formulaNameOf(int id)
    {
		try
		{
			//gets the names of the functions from the captions
			return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.DETAIL_SECTION_INDEX),
			columnFunctionIds.get(Integer.valueOf(id)).intValue());
		}
		catch(SearchGuardException sge)
		{
			return null;
		}
	}

    /**
     *  Generate string representation of search item for subsequent display.
     *
     *@return   string describing search item
    **/
    @Override
    public String describe()
    {
        return "All <<Invalid>> cells";

    }
    /**
     * One invalid cell: sheet or category name, 1-based row, column (sheet index or formula id),
     * column name, formula and error text.
     */
    class SearchResult
  {
      private String sheetName;
      private int row;
      private int column;
      private String columnName;
      private String formula;
      private String error;

      public SearchResult(String sheetName,
                          int row,
                          int column,
                          String columnName,
                          String formula,
                          String error)
      {
          this.sheetName = sheetName;
          this.row = row;
          this.column = column;
          this.columnName = columnName;
          this.formula = formula;
          this.error = error;
     }

     public final String getSheetName()
     {
         return sheetName;
	 }

	 public final int getRow()
     {
         return row;
     }

     public final int getColumn()
     {
         return column;
     }

     public final String getColumnName()
     {
         return columnName;
     }

     public final String getFormula()
     {
         return formula;
     }

     public final String getError()
     {
         return error;
     }

     @Override
     public String toString()
     {
          try
          {
             return sheetName + " : "+ row +" : "+ column + " : "+ formula +
             " : "+ error;

		  }
          catch(SearchGuardException e)
          {
			  return null;
          }
     }

  }//inner class SearchResult
}//outer
