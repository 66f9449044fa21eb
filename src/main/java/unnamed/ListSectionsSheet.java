package unnamed;

import inetsoft.report.StyleSheet;

import javax.swing.DefaultListModel;

/** Builds one table section for each named sheet marked for reports. */
public class ListSectionsSheet implements SheetSource
{
	public ListSectionsSheet()
	{
	}
	@Override
	public StyleSheet getSheet()
	{
		// Null when there are no section names or the header style matches. Sections are still
		// added before the style check.
		StyleSheet listSheet = null;
		DefaultListModel names = context.getReport().getListModel();
		if (names != null && names.size() > 0) {
			listSheet = new StyleSheet();   
			ReportHeaderFooter.setupHeaderFooterFont( listSheet,
				context.getPageSettings(), 0 );
			addListSections( context.getReport(), context.getState().getPrintSetup(), context.getState(), context.getProcessState(),
					context.isPreview(), listSheet,context.getPageSettings());
			if (ReportHeaderFooter.matchesStyle( context.getProcessState())) {
				listSheet = null;
			}
		}  
		return( listSheet );
	}
	private final void addListSections( Report report, PrintOptions options, 
		BudgetAppState appState, ProcessState state, boolean preview, StyleSheet sheet,ReportPageSettings pages)
	{
		DefaultListModel names = report.getListModel();
		sheet.setCurrentTableLayout( 3 );

		// Sheets not marked for reports are skipped, and each name is printed upper-case as both the title
		// and the table name.
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get( i );
			SpreadsheetPanel sheetPanel = appState.getFirstPanel().getSheet( name );
			if (sheetPanel.isGenerateReport()) {
				sheet.setCurrentAlignment( 2 );
				sheet.setCurrentFont( ReportConstants.headerFont );
				sheet.addText( name.toUpperCase());
				sheet.setCurrentFont( appState.getHeaderFont());
				sheet.setCurrentAlignment( 1 );
				sheet.addNewline(2);
				int[] rows = sheetPanel.getPrintArea();
				// With a print area, only that area prints; otherwise the whole sheet prints.
				if (rows != null) {
					SheetFrame.addRangeTable( rows, sheet, sheetPanel, name.toUpperCase(), options.getShowNotes());
				}
				else {
					SheetFrame.addSheetTable( sheetPanel, sheet, name.toUpperCase(), options.getShowNotes());
				}
			}
		}
	}
}
