/*
 * Checks print options before a report is generated and turns the user's account choice into
 * ranges or a name map on those options. generate first requires at least one section flag, then
 * calls applyAccountSelection. That method reads getTopMargin: 2 means a begin/end range taken
 * from the header and footer text, 3 means a comma list taken from the title, and any other value
 * selects the whole budget. findAccountPosition maps an account number to a category index and
 * line index in the budget held by BudgetAppState. resolveRange turns the two looked-up ends into
 * a RangeError code, and that code decides which dialog, if any, is shown.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ReportValidator
{
   // Print options to be checked and updated
   private PrintOptions options;

   // Window which owns the message dialogs
   private Window owner;

	/**
	 *  Constructor
	 *
	 *@param owner         Window which owns dialog
	 *@param options       Print options to be modified
	 **/
	public ReportValidator( Window owner, PrintOptions options)
	{
		this.options = options;
		this.owner = owner;
	}

   /**
    *  Check that at least one report is selected and apply the
    *  account selection.
    *
    *@return     Flag set to true if the report can be generated.
    **/
   public boolean generate()
    {
      try
      {
         // The owner's cursor is set back to the default before the warning is shown, and the
         // account selection is skipped.
         if(!hasSelection())
         {
            owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog
                  (owner,"Please select one or more report to be generated",
                   "Warning",JOptionPane.WARNING_MESSAGE);

            return false;
         }

         // This is reached only when some section is selected, and the account selection's result
         // becomes the result of generate.
         return applyAccountSelection(owner);
      }
      catch(ReportAbortException5 e)
      {
         return false;
      }
    }

   /**
    *  Check set flags to determine if there are any sections to be generated
    *
    *@return     Flag set to true if there are sections to be included in report
    **/
   private final boolean hasSelection()
    {
       // One true flag is enough; an empty array gives false.
       boolean flags[] = options.getSectionFlags();
       for(int i=0; i<flags.length; i++)
          if(flags[i])
             return true;

       return false;
    }

   /**
    * Applies the selection of accounts/categories selected by the user
    */
  public  boolean applyAccountSelection(Window window)
   {
        // Account range entered for accounts, details or notes
        if(options.getTopMargin() == 2 &&
           ((this.options.getShowAccounts() || this.options.getShowDetails()) ||
              this.options.getShowNotes()))
        {
              // In range mode the header text holds the beginning account and the footer text
              // holds the ending account.
              String beginningRange = options.getHeaderText();
              String endingRange = options.getFooterText();

              // Both ends must be non-empty before any lookup; validateRangeInput shows its own
              // message when one is not.
              if(!validateRangeInput(beginningRange,endingRange,window))
                  return false;

              RangeError rangeError = resolveRange(beginningRange,endingRange);

              // Code 4 means the start lies after the end and is refused outright with no choice
              // offered.
              if(rangeError.getCode() == 4)
              {
                 JOptionPane.showMessageDialog(window,rangeError.getMessage(),
                            "INVALID ACCOUNT/CATEGORY RANGE",
                            JOptionPane.ERROR_MESSAGE);

                 return false;
              }
              else if(rangeError.getCode() == 2 ||
                      rangeError.getCode() == 1  ||
                      rangeError.getCode() == 3)
              {
                // Codes 1, 2 and 3 mean one or both ends were not found. If the user answers yes,
                // a missing start becomes IntRange(0,0) and a missing end becomes
                // IntRange(ALL,ALL). For example, code 1 keeps the found start and runs to the end
                // of the budget.
                if(JOptionPane.showConfirmDialog(window,
                   rangeError.getMessage(),"INVALID ACCOUNT/CATEGORY NUMBER",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
                 {
                    if(rangeError.getStartAccount() == null)
                       options.setPrimaryFormat(new IntRange(0,0));
                    else
                      options.setPrimaryFormat(rangeError.getStartAccount());

                    if(rangeError.getEndAccount() == null)
                       options.setSecondaryFormat(new IntRange(IntRange.ALL,IntRange.ALL));
                    else
                       options.setSecondaryFormat(rangeError.getEndAccount());
                }
                else
                  return false;
             }
             else if(rangeError.getCode() == 5)
             {
                // Code 5 is an ordered range with both ends found, so it is stored unchanged.
                options.setPrimaryFormat(rangeError.getStartAccount());
                options.setSecondaryFormat(rangeError.getEndAccount());
             }
             else
                return false;
        }
        else if(options.getTopMargin() == 3) //User selects accounts
        {
           // In list mode the title holds a comma-separated list of account numbers.
           String accounts = options.getTitle();

           if(accounts==null || accounts.length() <= 0)
           {
              JOptionPane.showMessageDialog(window,
                                   "Please specify account number(s)",
                                   "Missing user input",
                                   JOptionPane.ERROR_MESSAGE);
               //restore default cursor
               window.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
               return false;
           }

           // A fresh map replaces any earlier one, so only accounts from this list stay in it.
           options.setNameMap(new HashMap<String, String>());

           StringTokenizer tokenized = new StringTokenizer
                                           (accounts,",");
           while(tokenized.hasMoreTokens())
           {
              String current = tokenized.nextToken().trim();
              // Each token is looked up as a range start (mode 8). The first unknown account
              // aborts with a warning, and entries added before it stay in the map.
              IntRange range = findAccountPosition(current,8);

              if(range == null) //no such account
               {
                  JOptionPane.showMessageDialog(window, "Account "+current+
                                   " does not exist", "Invalid Account Number",
                   JOptionPane.WARNING_MESSAGE);
                  return false;

               }
               else
               {
                  // Keys are stored after trimZeros and normalizeAccount, and an account repeated
                  // in the list is stored once.
                  current = BudgetDataManager.normalizeAccount(ReportHeaderFooter.trimZeros(current,
                                               false));
                  if(options.getNameMap().get(current) == null)
                     options.getNameMap().put(current,current);
               }
           }
           // These are the same full-span values that the default branch sets.
           options.setPrimaryFormat(new IntRange(0,0));
           options.setSecondaryFormat(new IntRange(IntRange.ALL,IntRange.ALL));
        }
        else
        {// default
           options.setPrimaryFormat(new IntRange(0,0));
           options.setSecondaryFormat(new IntRange(IntRange.ALL,IntRange.ALL));
         }

      return true;
    }

    /**
    * Deals with various combination of account ranges possible
    *
    *@param beginningRange Starting account number
    *@param endingRange Ending account number
    */
   private final RangeError resolveRange(String beginningRange,String endingRange)
   {
      try
      {
         // The start uses mode 8 and the end uses mode 9. A match on a category name therefore
         // resolves to its first line for the start and its last line for the end.
         IntRange start = findAccountPosition(beginningRange,8);
         IntRange end = findAccountPosition(endingRange,9);
         RangeError rangeError =  null;

         if(start == null && end == null )
             rangeError = new RangeError(3,beginningRange,
                             endingRange);
         else if(start != null && end == null )
                 rangeError = new RangeError(1,start,
                          null,beginningRange,endingRange);
          else if(start == null && end != null )
                 rangeError = new RangeError(2,
                          null,end,beginningRange,endingRange);
          else
          {
             // Ends are compared by category index first, then by line index. Start (2,5) with end
             // (2,3) gives code 4, and start (1,0) with end (3,0) gives code 5.
             if( start.getStart () == end.getStart())
              {
                 if(start.getEnd() > end.getEnd())
                    rangeError = new RangeError(4,null,
                                  null,beginningRange,endingRange);
                 else
                    rangeError = new RangeError(5,start,end,beginningRange,endingRange);
              }
              else if( start.getStart() > end.getStart() )
                      rangeError = new RangeError(4,
                                  null,null,beginningRange,endingRange);
              else
                      rangeError = new RangeError(5,start,end,
                                                beginningRange,endingRange);
          }
          return rangeError;
       }
       catch (ReportAbortException5 r)
       {
         // On this exception null is returned instead of a RangeError.
         return null;
       }
    }

   /**
    * Determines the actual location on an account on the frame
    * @param accountNo Formatted account number
    * @param mode 8 for the start of a range, otherwise the end of a range
    * @return IntRange containing current account location
    */
   private static IntRange findAccountPosition(String accountNo,int mode)
   {
      // Only plain, production-fringe and total-fringe categories are searched, in list order, and
      // the first match wins.
      ArrayList categories = (BudgetAppState.getInstance()).getStatusBar().
                              registry.getBudget().getCategories();

      for(int i = 0; i < categories.size(); i++)
      {
         BudgetCategory category = (BudgetCategory)categories.get(i);
         if(category.getType() == BudgetLine.TYPE_PLAIN ||
          category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES ||
          category.getType() == BudgetLine.CODE_TOTAL_FRINGES )
         {
            // The requested number is trimmed and normalized, while category names below are only
            // trimmed of zeros.
            String account = BudgetDataManager.normalizeAccount(
                              ReportHeaderFooter.trimZeros(accountNo,false)).trim();
            if(category.getName() != null)
            {
               String formatted = ReportHeaderFooter.trimZeros(
                             category.getName(),false).trim();
               if(formatted != null)
               {
                  if(formatted.equals(account)) //matches
                  {
                     // A category match gives (i,0) for mode 8 and otherwise (i, size-1), so an
                     // empty category gives an end of (i,-1).
                     return mode == 8 ? new IntRange(i,0) : new IntRange(i,
                                             category.getLineItems().size()-1);
                  }

                  ArrayList details = category.getLineItems();

                  // When the category name does not match, its plain and total-fringe line items
                  // are checked, and a match gives (i,j) whatever the mode.
                  for(int j = 0; j < details.size(); j++)
                  {
                     Account detail = (Account)details.get(j);
                      if(detail.getType() == BudgetLine.TYPE_PLAIN ||
                         detail.getType() == BudgetLine.CODE_TOTAL_FRINGES)
                      {
                         if(detail.getName() != null)
                         {
                            formatted = ReportHeaderFooter.trimZeros
                                          (detail.getName(),false);
                            if(formatted != null)
                               if(formatted.equals(account)) //matches
                                  return new IntRange(i,j);
                         }
                      }
                   }
                }
             }
          }
       }

      // null means no category or line item matched.
      return null;
   }

   /**
    * Makes sure required fields are filled
    * @param beginningRange Starting account number
    * @param endingRange Ending account number
    * @param dialog The owner window
    * @return <tt>true</tt> if both ranges were supplied
    *         <tt>false</tt> otherwise
    */
    public static boolean validateRangeInput(String beginningRange,String
                                     endingRange,Window dialog)
    {
       // A null or empty beginning is checked first, so when both ends are missing only the
       // beginning message appears.
       if(!(beginningRange!= null && !beginningRange.equals("")))
       {

          JOptionPane.showMessageDialog(dialog,
                                        "Please specify the Begining Account Range",
                                        "Missing user input",JOptionPane.ERROR_MESSAGE);
          //restore default cursor
          dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          return false;
       }

       if(!(endingRange!= null && !endingRange.equals("")))
       {
          JOptionPane.showMessageDialog(dialog,
                                        "Please specify the Ending Account Range",
                                        "Missing user input",JOptionPane.ERROR_MESSAGE);
          //restore default cursor
          dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          return false;
       }

       return true;
    }
 }
