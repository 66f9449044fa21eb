/*
 * Builds a sheet with one titled groups table from the report section's SetupGroupsDialog, or
 * returns null when the process state matches the header/footer style check. The dialog is created
 * with the main frame and status text on first use and cached on the section. The title falls back
 * to "Groups Report" if getGroupLabel throws.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;
import inetsoft.report.lens.AttributeTableLens;

import java.awt.Color;

/**  Groups Section. */
public class GroupsSheet implements SheetSource
{
	public GroupsSheet()
	{
	}

	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet groupSheet = new StyleSheet();
			if (ReportHeaderFooter.matchesStyle( context.getProcessState())) {
				groupSheet = null;
			}
			else {
				ReportHeaderFooter.setupHeaderFooterFont( groupSheet,
					context.getPageSettings(), 0 );
				addGroupsSection( groupSheet, context.getState());
			}
			return( groupSheet );
		}
		catch (GroupsException e) {
			return null;
		}
	}

	private final void addGroupsSection( StyleSheet sheet,
		BudgetAppState state)
	{
		// Cached on the report section, so only the first build creates the dialog.
		SetupGroupsDialog groupsDialog = context.getReportSection().getReportSheet();
		if (groupsDialog == null) {
			groupsDialog = new SetupGroupsDialog( state.getMainFrame(), state.getStatusText());
			context.getReportSection().setReportSheet( groupsDialog );
		}
		sheet.setCurrentAlignment( 2 );
		sheet.setCurrentFont( ReportConstants.headerFont );
		String title;
		// Any Exception from getGroupLabel selects the fallback title.
		try { 
			title = groupsDialog.getGroupLabel();
		}
		catch (Exception e1) {
			title = "Groups Report";
		}
		sheet.addText( title);
		sheet.setCurrentFont( state.getHeaderFont());
		sheet.addNewline(2);
		sheet.setCurrentTableLayout( 1 );
		ColumnMapFilter tableFilter = groupsDialog.buildColumnFilter();
		if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor()&&
					BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()){
			AttributeTableLens table = (AttributeTableLens) tableFilter.getTable();
			int last = table.getRowCount();
			// Row 0 is skipped; columns 7 and 8 are checked independently, so either or both may
			// turn red in one row.
			for (int k = 1; k < last; k++){
				if ((table.getObject(k,7)!=null) &&
							((String) table.getObject(k,7)).startsWith("(")){
					table.setForeground(k,7, Color.RED);
				}
				if ((table.getObject(k,8)!=null) &&
							((String) table.getObject(k,8)).startsWith("(")){
					table.setForeground(k,8, Color.RED);
				}
			}
		}
		sheet.addTable( tableFilter );
	}
}
