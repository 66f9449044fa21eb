/*
 * Builds a sheet with one titled table from the report section's CommandDispatcher, or returns
 * null when the process state matches the header/footer style check. The dispatcher is created
 * against the main frame on first use and cached on the section for later builds. The title falls
 * back to "Globals Report" when getTitle throws.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;
import inetsoft.report.lens.AttributeTableLens;

import java.awt.Color;

/**  Globals Section. */
public class GlobalsSheet implements SheetSource
{
	public GlobalsSheet()
	{
	}
	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet globalSheet = new StyleSheet();
			// When the check matches, the new sheet is dropped before any header/footer setup.
			if (ReportHeaderFooter.matchesStyle( context.getProcessState())) {
				globalSheet = null;
			}
			else {
				ReportHeaderFooter.setupHeaderFooterFont( globalSheet,
					context.getPageSettings(), 0 );
				addGlobalsSection( globalSheet );
			}
			return( globalSheet );
		}
		catch (GlobalsException e) {
			return null;
		}
	}
	private final void addGlobalsSection( StyleSheet sheet)
	{
		CommandDispatcher globalsDialog = context.getReportSection().getFindPanel();
		if (globalsDialog == null) {
			globalsDialog = new CommandDispatcher( BudgetAppState.getInstance().getMainFrame());
			context.getReportSection().setFindPanel( globalsDialog );
		}
		sheet.setCurrentAlignment( 2 );
		sheet.setCurrentFont( ReportConstants.headerFont );
		String title;
		// Any Exception from getTitle, not only checked ones, selects the fallback title.
		try { 
			title = globalsDialog.getTitle();
		}
		catch (Exception e1) {
			title = "Globals Report";
		}
		sheet.addText( title);
		sheet.setCurrentFont( BudgetAppState.getInstance().getHeaderFont());
		sheet.addNewline(2);
		sheet.setCurrentTableLayout( 1 );
		ColumnMapFilter tableFilter = globalsDialog.getFilter();
		if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor()&&
					BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()){
			AttributeTableLens table = (AttributeTableLens) tableFilter.getTable();
			int last = table.getRowCount();
			// From row 1 on, a leading "(" in column 9 turns that row's column 7 red.
			for (int k = 1; k < last; k++){
				System.out.println((String)table.getObject(k, 9));
				if ((table.getObject(k,9)!=null) && 
							((String)table.getObject(k,9)).startsWith("(")){
					table.setForeground(k,7, Color.RED);
				}
			}

		}
		sheet.addTable( tableFilter );
		sheet.addNewline(2);
	}
}
