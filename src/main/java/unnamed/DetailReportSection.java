/*
 * Lays out a detail report section and prints it into the style sheet. The constructor splits the
 * section into DetailTable pages through the inherited buildRows and copies the section's row and
 * column bounds. In some cases it also writes page numbers back to the categories and accounts.
 * print adds optional top-sheet header tables, links the section back to this object and refreshes
 * its layout. It then either stops with an oversize warning or emits the tables with continuation
 * labels and page breaks between them.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import inetsoft.report.StyleSheet;

import java.util.ArrayList;
import java.util.Iterator;

public class DetailReportSection extends ReportSection
{
	private int firstRow;
	private int lastColumn;
	private int lastRow;
	private int firstColumn;
	
	public DetailReportSection( ReportBase detail, StyleSheet styleSheet, double indent, short level, int mode )
	{
		super( detail, styleSheet, indent, level, mode );
		// buildRows runs before assignCellValues, which reads the groupKeys and groupValues lists
		// that buildRows fills.
		this.buildRows();
		firstRow = detail.getFirstRow();
		lastColumn = detail.getLastColumn();
		lastRow = detail.getLastRow();
		firstColumn = detail.getFirstColumn();
		// Page numbers are assigned in modes 1 and 2. Otherwise they are assigned only when text
		// wrap is off and the top margin equals 1.
		if ( ( !detail.getOptions().getTextWrap() && detail.getOptions().getTopMargin() == 1 ) || ( mode == 1 || mode == 2) )
			assignCellValues();
	}
	
	/**
	 * Resets the section and empties the page tables and group lists so buildRows can fill them
	 * again; all three lists must already exist.
	 */
	public void clearRows()
    {
		try
        {
			section.reset();

			rows.clear();
			groupKeys.clear();
			groupValues.clear();
        }
        catch ( ReportAbortException3 e )
        {
        }
	}
	
	public boolean print(PrintOptions print_options, ImageablePageFormat pageFormat, ProcessState progress_state, int mode)
    {
		try
        {
			// Header tables are added when the details-header box is checked, and always in modes
			// 1 and 2.
			if( pageSetup.isDetailsHeaderCheckBox() || (mode == 1 || mode == 2))
				addHeaderTables(mode);
			
			// Gives the section a reference to this object through whichever setter its concrete
			// type offers, before refreshLayout runs.
			if ( section instanceof DetailReportModel )
				((DetailReportModel)section).setRowSource( this );
			else if ( section instanceof DetailReport )
				((DetailReport)section).setSourceList( this );
			else if ( section instanceof ClassicDetailReportModel )
				((ClassicDetailReportModel)section).setExtraContent( this );
	
		    section.refreshLayout();
			
		    super.styleSheet.setCurrentAlignment( ReportConstants.alignCenter );
	        super.styleSheet.setCurrentTableLayout( 1 );
		    
		    // A section that allows page breaks is not printed: a warning dialog is shown over the
		    // screen state, or over the main frame if there is none, and print returns false.
		    if(this.section.allowsPageBreak())
		    {
		    	// Off the Mac only the passed progress state is asked to cancel. On the Mac the
		    	// shared PrintContext's viewer, worker, print thread and progress dialog are shut
		    	// down, and the dialog gets the app's print setup instead of print_options.
		    	if ( !EPBudgeting.isMac() )
		    	{
		    		if ( progress_state != null )
		    			progress_state.requestCancel( true );
		    		
		    		OversizeWarningDialog warning = null;
		    		
		    		if ( BudgetAppState.getInstance().getScreenState() != null )
		    			warning = new OversizeWarningDialog( BudgetAppState.getInstance().getScreenState(), "WARNING!", true, print_options );
		    		else
		    			warning = new OversizeWarningDialog( BudgetAppState.getInstance().getMainFrame(), "WARNING!", true, print_options );
		    		
		    		EPUI.center( warning );
		    		warning.setVisible( true );
	    		
		    		return false;
	    		}
		    	else
		    	{
		    		if ( PrintContext.getInstance().getSwingWorker() != null )
			    	{
			    		PrintContext.getInstance().getViewer().dispose();
			    		PrintContext.getInstance().getSwingWorker().interrupt();
			    	}
		    		
		    		if ( PrintContext.getInstance().getPrintThread() != null )
			    		PrintContext.getInstance().getPrintThread().stop();
			    	
			    	if ( PrintContext.getInstance().getProgressDialog() != null )
			    		PrintContext.getInstance().getProgressDialog().close();
		    		
		    		OversizeWarningDialog warning = null;
		    		
		    		if ( BudgetAppState.getInstance().getScreenState() != null )
		    			warning = new OversizeWarningDialog( BudgetAppState.getInstance().getScreenState(), "WARNING!", true, BudgetAppState.getInstance().getPrintSetup() );
		    		else
		    			warning = new OversizeWarningDialog( BudgetAppState.getInstance().getMainFrame(), "WARNING!", true, BudgetAppState.getInstance().getPrintSetup() );
		    		
		    		EPUI.center( warning );
		    		warning.setVisible( true );
	    		
		    		return false;
		    	}
		    }
		    
		    String label = CaptionDialog.getCaptionAt( CaptionDialog.getCaptions( CaptionDialog.PRINT_SECTION_INDEX ), CaptionDialog.PRINT_CONTINUATION );
		    
			// With text wrap on in mode 0 no DetailTables were built, so the section is cut into
			// tables here with RowRangeLens instead of using rows.
			if ( print_options.getTextWrap() && mode != 1 && mode != 2)
			{
				int firstRow = 1;
				
				for ( int x = 0; x < section.getRowCount(); x++ )
				{
					// Returns false as soon as matchesStyle reports true for the progress state,
					// leaving output partly written.
					if ( ReportHeaderFooter.matchesStyle( progress_state ) )
						return false;
					
					RowRangeLens lens = new RowRangeLens( section, firstRow, x );
					// x jumps to the lens's last row, so the next pass begins after it.
					x = lens.getLastRow();
					
					TableFormatter formatter = new TableFormatter( lens, section.getOptions().getTextWrap(), mode );
					
					super.styleSheet.addTable( formatter.getLens() );
					
					// A page break goes between tables but not after the last one.
					if ( x < section.getRowCount() - 1 )
						super.styleSheet.addPageBreak();
				}
			}
			else
			{
				for ( int x = 0; x < rows.size(); x++ )
				{
					if ( ReportHeaderFooter.matchesStyle( progress_state ) )
						return false;
					
					DetailTable table = rows.get( x );
					TableFormatter formatter = null;
					
					if ( mode == 0 )
	                	formatter = new TableFormatter( table, section.getOptions().getTextWrap(), mode );
					else
						formatter = new TableFormatter( table, section.getOptions().getTextWrap(), mode );
					
					// Each page after the first that carries a label gets a left-aligned line of
					// continuation caption plus label, and alignment then returns to center for
					// the table.
					if ( x > 0 && table.getLabel() != null )
					{
						super.styleSheet.setCurrentAlignment( ReportConstants.alignLeft );
						super.styleSheet.addText( label + " " + table.getLabel() );
						super.styleSheet.setCurrentAlignment( ReportConstants.alignCenter );
						super.styleSheet.addNewline( 1 );
					}
					
		            super.styleSheet.addTable( formatter.getLens() );
		            if ( x < rows.size() - 1 )
		            	styleSheet.addPageBreak();
				}
			
				super.styleSheet.setCurrentAlignment( ReportConstants.alignCenter );
			}
	
			return true;
		}
		catch ( ReportAbortException3 e )
        {
			return false;
		}
	}
	
	/**
	 * Counts DetailTable pages. Returns 0 when rows was never created, which happens for section
	 * type 5 and when text wraps in mode 0.
	 */
	public int getRowCount(){
		try
		{
			if ( rows != null )
				return rows.size();
			else return 0;
		}
		catch ( ReportAbortException3 e )
        {
			return 0;
		}
	}
	
	/**
	 * Walks the sheet's categories in order and stores a code as each item's page number. An
	 * included plain category takes the code from the next group key, and an included, named plain
	 * account takes it from the next group value. Excluded items, and items with no entry left to
	 * pair, get page 0. Pairing is by position, so it relies on the lists following the same
	 * category order.
	 */
	private final void assignCellValues()
	{
		try
        {
	        ArrayList categories = BudgetAppState.getInstance().getStatusBar().rootPane.getSheet().getCategories();
			Iterator rowIterator = groupValues.iterator();
			Iterator keyIterator = groupKeys.iterator();
	        
	        for ( int x = 0; x < categories.size(); x++ )
			{
				BudgetCategory category = (BudgetCategory)categories.get( x );
				
				if ( section.isExcluded( category ) )
					category.setPageNumber( (short)0 );
				else if ( category.getType() == BudgetLine.TYPE_PLAIN )
				{
					if ( keyIterator.hasNext() )
					{
						category.setPageNumber(((DetailTable.CellValue)keyIterator.next()).code);
						if ( keyIterator.hasNext() )
							if ( category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES )
								keyIterator.next();
					}
					else
						category.setPageNumber( (short)0 );
					ArrayList<Account> items = category.getLineItems();
					
					for ( int y = 0; y < items.size(); y++ )
					{
						Account acct = items.get( y );
						
						if ( section.isExcluded( acct ) )
							acct.setPage( (short)0 );
						else if ( acct.getType() == BudgetLine.TYPE_PLAIN )
						{
							if ( acct.getName() == null )
								acct.setPage( (short)0 );
							else
							{
								if ( rowIterator.hasNext() )
									acct.setPage(((DetailTable.CellValue)rowIterator.next()).code);
								else
									acct.setPage( (short)0 );
								
								// The account, then its item list and then the category are
								// written back into their lists at the same index.
								items.set( y, acct );
							}
						}
					}
					
					category.setLineItems( items );
					categories.set( x, category );
				}
			}
		}
		catch ( ReportAbortException3 e ) {}
	}

	public String getTitle()
	{
		return "Detail Report";
	}
	

}
