/*
 * Builds one titled table from the report section's CurrencySetup, unless the process state
 * matches the header/footer style check, in which case null is returned. The CurrencySetup is
 * created and opened against the main frame on first use and cached on the section. The title is
 * the text newCurrencyId returns and the table is the filter createColumnFilter returns.
 */
package unnamed;

import inetsoft.report.StyleSheet;

/**  Builds the currency setup table section. */
public class NoteSheet implements SheetSource
{
	public NoteSheet()
	{
	}
	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet noteSheet = new StyleSheet();
			if (ReportHeaderFooter.matchesStyle( context.getProcessState())) {
				noteSheet = null;

			}
			else {
				ReportHeaderFooter.setupHeaderFooterFont( noteSheet,
						context.getPageSettings(), 0 );
				addNoteSection( noteSheet );
			}
			return( noteSheet );
		}
		catch (NoteException e) {
			return null;
		}
	}

	private final void addNoteSection( StyleSheet sheet)
	{
		CurrencySetup currencySetup = context.getReportSection().getChartSheet();
		// Only a missing setup is created and opened; later builds reuse the cached one.
		if (currencySetup == null) {
			BudgetAppState appState = BudgetAppState.getInstance();
			currencySetup = new CurrencySetup();
			currencySetup.open( appState.getMainFrame(), appState.getStatusText());
			context.getReportSection().setChartSheet( currencySetup);
		}
		sheet.setCurrentAlignment( 2 );
		sheet.setCurrentFont( ReportConstants.headerFont );
		sheet.addText( currencySetup.newCurrencyId() );
		sheet.setCurrentFont( BudgetAppState.getInstance().getHeaderFont());
		sheet.addNewline(2);
		sheet.setCurrentTableLayout( 1 );
		sheet.addTable( currencySetup.createColumnFilter() );
	}
}
