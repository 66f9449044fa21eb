package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;

public class SummarySheetBuilder implements SheetSource {

	/**
	 * Creates the summary sheet for the current print context.
	 * 
	 * @return the summary sheet, or null if the run was cancelled.
	 */
	@Override
	public StyleSheet getSheet() {
            try{
		StyleSheet sheet = new StyleSheet();
		// A cancelled run gives null instead of a sheet.
		if (ReportHeaderFooter.matchesStyle(SheetSource.printContext.getProcessState())) {
			return null;

		}
		ReportHeaderFooter.setupHeaderFooterFont(sheet, SheetSource.printContext.getPageSettings(),
				0);
		addSummaryContent(SheetSource.printContext.getState(), SheetSource.printContext.getReportSection(), sheet);
		return sheet;}catch(EmptyMarkerExceptionR e)
                {return null;}
	}

	private final void addSummaryContent(BudgetAppState appContext,
			BudgetInternalFrame br, final StyleSheet sheet) {
                try{
		ShortcutManager sm = br.getAccountMenu();
		// A frame without an account menu gets a new ShortcutManager, which is initialised, reset
		// and stored on the frame for reuse.
		if (sm == null) {
			sm = new ShortcutManager();
			sm.initShortcut(appContext.getStatusText(), null, false);
			sm.reset();
			br.setAccountMenu(sm);
		}
		sheet.setCurrentTableLayout(1);
		sheet.setCurrentAlignment(2);
		sheet.setCurrentFont(ReportConstants.headerFont);
		sheet.addText(sm.getShortcutText());
		sheet.setCurrentFont(appContext.getHeaderFont());
		sheet.addNewline(2);
		ColumnMapFilter cmf = sm.getFilter();
		// The title text is always added. The table is added only when the filter is non-null.
		if (cmf != null) {
			sheet.addTable(cmf);
		}}catch(EmptyMarkerExceptionR e){}
	}
}
