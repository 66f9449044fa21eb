/*
 * Holds the sheet built by render and hands it back from getSheet, so getSheet gives null before
 * the first render and the last rendered sheet afterwards. Each render makes a fresh sheet, sets
 * header/footer fonts, then prints the context's page through its DetailReportSection, building
 * one over a new model when the context has none.
 */
package unnamed;

import inetsoft.report.StyleSheet;

/**  Build a stylesheet for one page of a report section. */
public class PagedSheet implements SheetSource
{
	public StyleSheet sheet;
	public PagedSheet()
	{
	}
	@Override
	public StyleSheet getSheet()
	{
		return( sheet );
	}
	
	public boolean render( boolean clearCache)
	{
		try {
			sheet = new StyleSheet();
			ReportHeaderFooter.setupHeaderFooterFont( sheet,
				context.getPageSettings(), 0 );

			return( renderPage( context.getPageNumber(), context.getSection(), context.getState().getPrintSetup(), context.getProcessState()) );
		}
		catch (PagedSheetException e) {
			return false;
		}
	}


	/**
	 * A section built here is local and not stored, so every call without a context section builds
	 * a new one.
	 */
	private final boolean renderPage( short pageIndex, 
		DetailReportSection section, PrintOptions options,
		ProcessState processState)
	{
		if (section == null) {
			DetailReportModel model = new DetailReportModel( options );
			section = new DetailReportSection( model, sheet,
				context.getPageFormat().getImageableHeight(), pageIndex, 0 );
		}
		return( section.print( options, context.getPageFormat(), context.getProcessState(), 0 ));
	}
}
