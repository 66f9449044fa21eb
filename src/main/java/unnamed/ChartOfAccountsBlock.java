/*
 * Renders a chart-of-accounts table into the shared style sheet. The constructor hands a fresh
 * ChartOfAccountsSection to the base class and then builds output at once: a centered title, two
 * blank lines and one formatted table.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public class ChartOfAccountsBlock extends ReportSection
{
	public ChartOfAccountsBlock( StyleSheet styleSheet, double indent )
	{
		// Passes level -1 and mode 0; because ChartOfAccountsSection reports section type 5, the
		// base constructor leaves rows null.
		super( new ChartOfAccountsSection(), styleSheet, indent, (short)-1, 0 );
		buildRows();
	}

	@Override
	public void buildRows()
	{
		try
        {
			addTitle();
            
			TableFormatter formatter = new TableFormatter( section, false, mode );
			
			styleSheet.setCurrentTableLayout( 1 );
                        
            styleSheet.addTable( formatter.getLens() );
		}
		catch ( ChartException e )
        {
		}
	}
	
	private final void addTitle()
	{
		try
        {
			styleSheet.setCurrentAlignment( ReportConstants.alignCenter );
			styleSheet.setCurrentFont( ReportConstants.headerFont );
			styleSheet.addText( section.getTitle() );
			styleSheet.setCurrentFont( BudgetAppState.getInstance().getHeaderFont());
			styleSheet.addNewline( 2 );
		}
		catch ( ChartException e )
        {
		}
	}
	
	public String getTitle()
	{
		return "Chart Of Accounts";
	}
}
