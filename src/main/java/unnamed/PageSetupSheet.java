/*
 * Returns null when the style check matches; otherwise a new BudgetInfo lays out the sheet from
 * the page width divided by 72.
 */
package unnamed;

import inetsoft.report.StyleSheet;

/**  Page setup stylesheet. */
public class PageSetupSheet implements SheetSource
{
	public PageSetupSheet()
	{
	}
	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet pageSetupSheet = new StyleSheet();    
			if (ReportHeaderFooter.matchesStyle(context.getProcessState())) {
				pageSetupSheet = null;
			}
			else {
				ReportHeaderFooter.setupHeaderFooterFont( pageSetupSheet,
						context.getPageSettings(), 0 );
				addPageLayout(pageSetupSheet);
			}
			return( pageSetupSheet );
		}
		catch (PageSetupException e) {
			return null;
		}
	}
	private final void addPageLayout( StyleSheet sheet)
	{
		try {
			// A page width of 612 passes 8.5.
			new BudgetInfo().buildReport( 
					sheet, context.getPageFormat().getWidth() / 72.0 );
		}
		catch (PageSetupException e) {
			return;
		}
	}
}
