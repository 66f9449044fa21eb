/*
 * Builds the page-setup style sheet for printing. getSheet takes the current report's print
 * options, or the application's print setup when the report has none, and may adjust their format
 * ranges. It then paginates and resets the budget data. If the print context's report has
 * categories and its process state does not match, addPageContent adds the footer, renders a
 * TopSheetSection into the sheet, and stores the rendered row count as the context's start page.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public class PageSetupSheetBuilder implements SheetSource {

	@Override
	public StyleSheet getSheet() {
		PrintOptions p = BudgetAppState.getInstance().getStatusBar()
				.getReportPanel().getCurrentReport().getPrintOptions();
		// The report's own options win; the global print setup is only a fallback, so changes
		// below go to whichever object was chosen.
		if (p == null) {
			p = BudgetAppState.getInstance().getPrintSetup();
		}
		
		// This changes the shared options object in place, so the new primary and secondary ranges
		// stay after this sheet is built.
		if (p.getTopMargin()==1) {
			p.setPrimaryFormat(new IntRange(0, 0));
			p.setSecondaryFormat(new IntRange(IntRange.ALL, IntRange.ALL));
		}
		// Pagination and the data reset run before the checks below, even when null is
		// returned.
		ReportPaginator.paginate(p);
		BudgetDataManager.resetData();

		final StyleSheet sheet = new StyleSheet();
		// With no categories the sheet is returned with no footer or content, but pagination and
		// the data reset have already run.
		if (SheetSource.printContext.getReport().getCategories().size() > 0) {
			if (ReportHeaderFooter
					.matchesStyle(SheetSource.printContext.getProcessState())) {
				return null;
			}
			// The rendered row count is narrowed to short and becomes the context's start page; if
			// EmptyMarkerExceptionT is thrown, the start page becomes 0.
			SheetSource.printContext.setStartPage(
					addPageContent(
							SheetSource.printContext.getState().getPrintSetup(), sheet,
							SheetSource.printContext.getPageFormat(), 
							SheetSource.printContext.getDefaultMode()));
		}
		return sheet;
	}

	/**
	 * Generates the report page set and builds the tabular page set sheet.
	 */
	private final short addPageContent(final PrintOptions printSetup, final StyleSheet sheet,
			ImageablePageFormat pageFormat, short startPage) {
                try{
		addFooter(sheet);
		TopSheetReport report = new TopSheetReport(printSetup);
		TopSheetSection topSheetSection = new TopSheetSection(report, sheet, pageFormat
				.getImageableHeight(), startPage);
		topSheetSection.render(printSetup, pageFormat);
		return (short) topSheetSection.getRowCount();}catch(EmptyMarkerExceptionT e)
                {return 0;}
	}

	private final void addFooter(final StyleSheet sheet) {
            try{
		final String footerLeft = TokenExpander.expandTokens(SheetSource.printContext.getPageSettings()
				.getResolvedTopsheetFooterLeft());
		final String footerCenter = TokenExpander.expandTokens(SheetSource.printContext.getPageSettings()
				.getTopsheetFooterCenter());
		final String footerRight = TokenExpander.expandTokens(SheetSource.printContext.getPageSettings()
				.getResolvedTopsheetFooterRight());
		// The three token-expanded strings are added in left, center, right order, each after its
		// own alignment call, and the last line sets the current footer to another value once the
		// text is in place.
		sheet.setCurrentFooter(513);
		sheet.setCurrentAlignment(1);
		ReportHeaderFooter.addPageText(footerLeft, "1", false, sheet, false);
		sheet.setCurrentAlignment(2);
		ReportHeaderFooter.addPageText(footerCenter, "1", false, sheet, false);
		sheet.setCurrentAlignment(4);
		ReportHeaderFooter.addPageText(footerRight, "1", false, sheet, false);
		sheet.setCurrentFooter(512);}catch(EmptyMarkerExceptionT e){}
	}
}
