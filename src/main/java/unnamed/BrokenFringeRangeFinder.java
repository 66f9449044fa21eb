package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * Manager class that will split a list of DetailLines into 2 lists. The result is 2 lists
 * of which DetailLines are valid and invalid.
 */
public class BrokenFringeRangeFinder implements ItemCallback {

    /**
	 * List of "valid" detail lines.
	 */
	private List<DetailLine> includedRanges = new ArrayList<DetailLine>();
	/**
	 * List of "invalid" detail lines.
	 */
	private List<DetailLine> excludedRanges = new ArrayList<DetailLine>();
	/**
	 * List that is to be split, usually a list of detail lines from an account.
	 */
	private List<DetailLine> candidates = new ArrayList<DetailLine>();
	/**
	 * Dialog for "valid" detail lines.
	 */
	private FringeRangeWarning startDialog;
	/**
	 * Dialog for "invalid" detail lines.
	 */
	private FringeWarningManager endDialog;

    private static LoggerManager.LoggerWrapper log;
    static
        {
            try
            {
            log = LoggerManager.getInstance().getLogger( BrokenFringeRangeFinder.class.getName()  );
            }
            catch ( FringeException2 e )
            {

            }
        };
	/**
	 * Flag to indicate if we are looking at a closing tag of a balanced pair, or not.
	 */
	private boolean expectOpener = true;
	/**
	 * Flag to indicate if the 'next' detail line is an 'OPEN' range selector.
	 */
	private boolean nextIsOpen = true;
	private boolean autoMode;

	/**
	 * Constructor.
	 * Creates the dialogs for the valid and invalid detail lines.
	 * @param reportName Name passed to both dialogs.
	 * @param autoMode Automatic mode flag.
	 */
	public BrokenFringeRangeFinder(
        String reportName,
        boolean autoMode
        )
	{
	    BrokenFringeRangeFinder.log.debug( "BrokenFringeRangeFinder dialog is initiated." );
	    this.autoMode = autoMode;

	    if ( this.startDialog == null )
    	{
	        this.startDialog = new FringeRangeWarning( this, reportName );
    	}
	    if ( this.endDialog == null )
	    {
	        this.endDialog = new FringeWarningManager( this, reportName );
	    }
    }

	public void setItems( List items )
    {
        this.includedRanges.clear();
        this.excludedRanges.clear();
        if ( items.isEmpty() )
        {
            return;
        }
        if ( items.get( 0 ) instanceof BudgetCategory )
        {
            processGroups( ( List<BudgetCategory> ) items );
        }
        else if ( items.get(0) instanceof Account)
        {
            processRegions( ( List<Account> ) items );
        }
        else if ( items.get(0) instanceof DetailLine)
        {
            this.candidates = ( List<DetailLine> ) items;
            scanCandidates();
        }
    }

    /**
     * Examines a list of budget groups for valid fringe range entries.
     * @param groups List of <CODE>BudgetCategory</CODE> instances.
     */
    private final void processGroups( List<BudgetCategory> groups )
		{
        try
        {
        List<Account> regions = new ArrayList<Account>();
		for ( BudgetCategory category : groups )
        {
			regions.addAll( category.getLineItems() );
		}
		processRegions( regions );
        }
        catch ( FringeException2 e )
            {
            }

		}


	/**
	 * Examines a list of accounts for valid fringe range entries.
	 * @param accounts Accounts to be examined.
	 */
	private final void processRegions( List<Account> accounts )
	  {
        try
        {
	    for ( Account account : accounts )
          {
	      processRegion( account );
          }
        }
        catch ( FringeException2 e )
            {
            }

      }

	/**
	 * Examines a single account for valid fringe range entries.
	 * @param anchor Account to be examined.
	 */
	private final void processRegion( Account anchor )
	  {
	    if ( anchor.getType() == BudgetLine.TYPE_PLAIN )
	    {
	      this.candidates = anchor.getDetails();
	      this.scanCandidates();
	    }
	  }

	/**
	 * Examines a candidate set of detail lines for valid fringe entries.
	 */
    private final void scanCandidates()
      {
        try
        {
	    for ( int s = 0; s < candidates.size(); s++ )
        {
	      DetailLine line = candidates.get( s );
        if ( DetailLine.isRangeLine( line.getType() ) )
          {
          processCandidate( line );
          }
        }
        }
        catch ( FringeException2 e )
            {
            }

      }

    /**
     * Examines a single candidate detail line for a valid range entry.
     * @param candidate DetailLine to be examined.
     */
    private final void processCandidate( DetailLine candidate )

    {
      try
      {
      nextIsOpen = isRangeOpenerAt( candidates.indexOf( candidate ) + 1 );

      if ( expectOpener == true )
      {
        if ( ( candidate.getFringeRange() & 1 ) == 0 )
          {
          routeCandidate( candidate );
          }
        else if ( candidate.getFringeRange() == 1 )
        {
          if ( nextIsOpen == false )
            {
            routeCandidate( candidate );
            }
          else
            {
            expectOpener = false;
            }
        }
      }
      else if ( candidate.getFringeRange() == 2 )
      {
        if ( nextIsOpen == false )
          {
          routeCandidate( candidate );
          expectOpener = true;
          }
      }
      else
        {
        expectOpener = true;
        }

	      // Do Account and Item selection verification
      SparseObjectArray invalidSelects =
          BudgetAppState.getInstance().getStatusBar().budgetView.getModel().getFringes();
      BitSet accounts = candidate.getFringeBits();
      boolean validSelection = true;
      String selections = candidate.getFringeList();
      int matches = 0;

      if ( ( ( selections == null ) || ( selections.isEmpty() ) ) &&
           ( accounts == null ) )
      {
        return;
      }
      else if ( ( accounts == null ) &&
                ( ( selections != null ) && ( !selections.isEmpty() ) ) )
      {
        validSelection = false;
      }
      else
      {
        if ( selections == null )
        {
          selections = "";
          matches++;
        }
        String[] check = selections.split( ",\\s*" );
        List<String> checkThis = Arrays.asList( check );

        if ( accounts != null )
          {
          for ( int t = 0; t < invalidSelects.capacity(); t++ )
          {
            if ( accounts.get( t ) == true )
            {
              matches++;
              if ( invalidSelects.get( t ) != null )
              {
                String noName = ( ( Fringe ) invalidSelects.get( t ) ).getName();
                String name = ( ( Fringe ) invalidSelects.get( t ) ).getName();

                if ( name == null)
                {
                  name = "";
                }

                if ( noName == null )
                {
                  noName = "";
                }

                if ( name.contains( "," ) ||
                     noName.contains( "," ) == true )
                {
                  matches--;
                  String[] nameElements = name.split( ",\\s*" );
                  String[] noNameElements = noName.split( ",\\s*" );

                  List<String> nameList =
                      Arrays.asList( nameElements );

                  List<String> noNameList =
                      Arrays.asList( noNameElements );

                  if ( name.isEmpty() )
                  {
                    nameList = null;
                  }

                  if ( noName.isEmpty() )
                  {
                    noNameList = null;
                  }

                  if ( containsAll( nameList, selections ) == true ||
                       containsAll( noNameList, selections ) == true )
                  {
                    if ( containsAll( nameList, selections ) == true )
                    {
                      matches += nameList.size();
                      if ( ( name.charAt( name.length() - 1 ) == ',' ) &&
                           ( nameList.size() != checkThis.size() ) )
                      {
                        matches++;
                      }
                    }
                    else if ( containsAll( noNameList, selections ) == true )
                    {
                      matches += noNameList.size();
                      if ( ( noName.charAt( noName.length() - 1 ) == ',' ) &&
                           ( noNameList.size() != checkThis.size() ) )
                      {
                        matches++;
                      }
                    }
                  }
                  else
                  {
                    // Found invalid
                    validSelection = false;
                    break;
                  }
                }
                else if ( ( checkThis.contains( noName ) == false ) &&
                          ( checkThis.contains( name ) ) == false )
                {
                  // Found invalid
                  validSelection = false;
                  break;

                }
              }
              else
              {
                matches--;
              }
            }
          }
          if ( matches != checkThis.size() )
          {
            validSelection = false;
          }
        }
      }

      if ( validSelection == true )
      {
        return;
      }
      else
      {
        this.addExcluded( candidate, candidates.indexOf( candidate ) + 1 );
        return;
      }
    }
    catch ( FringeException2 e )
        {
        }

  }

	/**
	 * Checks if a string contains all the strings in a list.
	 * @param list List of strings to check.
	 * @param string String to be checked.
	 * @return True is the string contains all strings in list.
	 */
	private final boolean containsAll( List<String> list, String string )
	{
    try
    {
	if ( list != null )
	  {
	  for ( int t = 0; t < list.size(); t++ )
	    {
	    if ( string.contains( list.get( t ) ) == false )
	      {
	      return false;
	      }
	    }
	  return true;
	  }
	return false;
    }
    catch ( FringeException2 e )
        {
        return false;
        }

	}

	/**
	 * Reports if the detail line at <CODE>index</CODE> is a range opener.
	 * @param index Index of detail line in <CODE>candidates</CODE>.
	 * @return True if <CODE>index</CODE> refers to a fringe 'OPEN' range marker.
	 */
	private final boolean isRangeOpenerAt( int index )
	  {
    try
    {
	    if ( this.candidates.size() <= index )
	    {
	      return false;
	    }
	    if ( DetailLine.isRangeLine(
	    this.candidates.get( index ).getType() ) == false )
	    {
	      return false;
	    }
	    if ( ( this.candidates.get( index ).getFringeRange() & 1 ) != 0 )
	    {
	      return false;
	    }
	    return true;
    }
    catch ( FringeException2 e )
        {
        return false;
        }

	  }

  /**
   * Routes a candidate that meets fringe exclusion report requirements.
   * @param candidate Detail line to be routed.
   */
  private final void routeCandidate( DetailLine candidate )
  {
    if ( this.isAutoMode() == false ||
        candidate.isChecked() == false )
      {
      this.applyStyle( candidate );
      }
    if ( candidate.isChecked() == true )
      {
        this.addIncluded( candidate, this.candidates.indexOf( candidate ) + 1 );

      }
  }

	/**
	 * Adds a given detail line to the 'valid' list.
	 * Also stores the line's position in the line.
	 * @param candidate Detail line to be added to the 'valid' list.
	 * @param position Line's position in <CODE>candidates</CODE>, starting at 1.
	 */
	private final void addIncluded( DetailLine candidate, int position )
	  {
	    candidate.setRowIndex( position );
	    this.includedRanges.add( candidate );
	    if ( ( this.expectOpener == true ) &&
	         ( this.nextIsOpen == true ) &&
	         ( candidate.getFringeRange() == 2 ) )
	    {
	      this.expectOpener = false;
	    }
	  }

	/**
	 * Adds a given detail line to the 'invalid' list.
	 * Also stores the line's position in the line.
	 * @param candidate Detail line to be added to the 'invalid' list.
	 * @param position Line's position in <CODE>candidates</CODE>, starting at 1.
	 */
	private final void addExcluded( DetailLine candidate, int position )
	  {
	    candidate.setRowIndex( position );
	    this.excludedRanges.add( candidate );
	    if ( ( this.expectOpener == true ) &&
	         ( this.nextIsOpen == true ) &&
	         ( candidate.getFringeRange() == 2 ) )
	    {
	      this.expectOpener = false;
	    }
	  }

	/**
	 * Sets a candidate's selection state depending on its selection mode.
	 * @param candidate Detail line to be configured.
	 */
	private final void applyStyle( DetailLine candidate )
	  {
	    switch ( candidate.getFringeRange() )
	    {
	      case 1:
	        this.suppressCandidate( candidate );
	        break;
	      case 2:
	        this.showCandidate( candidate );
	        break;
	      case 4:
	        this.hideCandidate( candidate );
	        break;
	      default:
	        break;
	    }
	  }

	/**
     * Sets a detail line to be suppressed.
     * @param candidate Detail line to be suppressed.
     */
	private final void suppressCandidate( DetailLine candidate )
	  {
    try
    {
	    candidate.setFringeRange( (byte) 5 );
    }
    catch ( FringeException2 e )
        {
        }

	  }

	/**
	 * Sets a detail line's state depending on whether an opener is expected and
	 * whether the next line opens a range.
	 * @param candidate Detail line to be configured.
	 */
	private final void showCandidate( DetailLine candidate )
	  {
    try
    {
	    if ( this.expectOpener == false )
	      {
	      candidate.setFringeRange( (byte) 4 );
              }
	    else if ( this.nextIsOpen == false )
	    {
	      candidate.setFringeRange( (byte) 5 );
	    }
	    else
	    {
	      candidate.setFringeRange( (byte) 1 );
	      this.expectOpener = false;
	    }
    }
    catch ( FringeException2 e )
        {
        }

	  }

	private final void hideCandidate( DetailLine candidate )
	  {
    try
    {
	    candidate.setFringeRange( (byte) 5 );
	  }
    catch ( FringeException2 e )
        {
        }

      }

	/**
	 * Hides the include and exclude lists from view.
	 */
	public void hideDialogs()
	  {
    try
    {
	    this.startDialog.closeDialog();
	    this.endDialog.disposeDialog();
    }
    catch ( FringeException2 e )
        {
        }

	  }

	/**
	 * Launches the include and exclude ranges for user view and manual editing.
	 */
	public void showDialogs()
	  {
    try
    {

	    if ( this.includedRanges.size() > 0 )
	    {
	      if ( this.startDialog.getDialog() == null )
	      {
	        this.startDialog.createDialog();
	      }
	      this.startDialog.populateTable();
	      this.startDialog.showDialog( true );
	    }
	    else
	    {
	      this.startDialog.closeDialog();
	    }

	    if ( this.excludedRanges.size() > 0 )
	    {
	      if (this.endDialog.getDialog() == null )
	      {
	        this.endDialog.createDialog();
	      }
	      this.endDialog.fillTable();
	      this.endDialog.setDialogVisible( true );
	    }
	    else
	    {
	      this.endDialog.disposeDialog();
	    }
    }
    catch ( FringeException2 e )
        {
        }

	  }

	/**
	 * Checks if manager has any include ranges in its scope.
	 * @return True if there is at least 1 valid range.
	 */
	public boolean hasIncluded()
	  {
	    return ( this.includedRanges.size() > 0 );
	  }

	/**
	 * Checks if manager has any exclude ranges in its scope.
	 * @return True if there is at least 1 invalid range.
	 */
	public boolean hasExcluded()
	  {
    try
    {
	    return ( this.excludedRanges.size() > 0 );
    }
    catch ( FringeException2 e )
        {
        return false;
        }

	  }

	/**
	 * Called to retrieve the list of include ranges when needed.
	 * @return List of include ranges.
	 */
	public List<DetailLine> getIncluded()
	  {
    try
    {
	    return Collections.unmodifiableList( this.includedRanges );
    }
    catch ( FringeException2 e )
        {
        return null;
        }

	  }

	/**
	 * Called to retrieve the list of exclude ranges when needed.
	 * @return List of exclude ranges.
	 */
	public List<DetailLine> getExcluded()
	  {
    try
    {
	    return Collections.unmodifiableList( this.excludedRanges );
    }
    catch ( FringeException2 e )
        {
        return null;
        }

	  }

    /**
     * Updates the title of the start dialog when the event comes from a report.
     */
    @Override
    public void accept( FringeRangeEvent event )
	  {
	    if ( event.getSource() instanceof Report )
	    {
	      Report source = (Report) event.getSource();
	      this.startDialog.updateTitle( source.getTitle() );
	    }
	  }

    public boolean isAutoMode()
      {
      return this.autoMode;
      }

}
