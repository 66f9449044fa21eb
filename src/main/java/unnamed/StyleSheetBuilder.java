/*
 * Builds a new StyleSheet for each request. Header and footer fonts come from the page settings,
 * and then the account report layout for the current page is rendered into it using the report's
 * print options and the page's imageable height. A StyleSheetException yields null instead of a
 * sheet.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public class StyleSheetBuilder implements SheetSource {

    @Override
    public StyleSheet getSheet() {
        try {
            StyleSheet style1 = new StyleSheet();
            ReportHeaderFooter.setupHeaderFooterFont(style1, context.getPageSettings(), 0);
            final PrintOptions printOptions = context.getReport().getPrintOptions();
            this.applyPageLayout(printOptions, context.getPageNumber(), style1);
            return style1;
        } catch (StyleSheetException ex) {
        }
        return null;
    }

    private final void applyPageLayout(PrintOptions inPrintOptions, short inPageNumber, StyleSheet inStyle) {
        final AccountReportModel report = new AccountReportModel(inPrintOptions);
        // a page number of 0 is treated as the first page
        short ii = inPageNumber;
        if (ii == 0) {
            ii = 1;
        }
        // The renderer draws into the same StyleSheet that getSheet returns.
        AccountReport layoutRenderer = new AccountReport(report, inStyle, context.getPageFormat().getImageableHeight(), ii);
        layoutRenderer.render(inPrintOptions, context.getPageFormat());
    }
}
