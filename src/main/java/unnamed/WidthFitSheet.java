/*
 * Sets header/footer fonts on a new sheet, then lets a new ChartOfAccountsBlock fill it to the
 * page's imageable width; an escaping WidthFitException yields null.
 */
package unnamed;

import inetsoft.report.StyleSheet;

/** Builds a sheet laid out to the imageable page width. */
public class WidthFitSheet implements SheetSource
{
	public WidthFitSheet()
	{
	}
	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet widthStyle = new StyleSheet();
			ReportHeaderFooter.setupHeaderFooterFont( widthStyle,
				context.getPageSettings(), 0 );
			new ChartOfAccountsBlock( widthStyle, context.getPageFormat().getImageableWidth() );
		  
			return( widthStyle );
		}
		catch (WidthFitException e) {
			return null;
		}
	}
}
