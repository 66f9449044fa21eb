/*
 * Builds the detail section for printing a budget report: buildPagination takes the report held by
 * the application state, its page format and the print options, and wraps a DetailReportModel in a
 * DetailReportSection starting at page 1.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public class ReportPaginator {
    private static LoggerManager.LoggerWrapper log = null;

    static {
        try {
            log = LoggerManager.getInstance().getLogger(ReportPaginator.class.getName());
        } catch(PaginationException e) { }
    }

    /**
     * The built section is discarded, and the log line is written only after a build without
     * PaginationException.
     */
    public static void paginate(final PrintOptions printOptions) {
        try {
            buildPagination(printOptions, new StyleSheet());
            log.info("paginate(PrintCache printCache) method is called.");
        } catch(PaginationException e) { }
    }

    public static DetailReportSection buildPagination(final PrintOptions printOptions, final StyleSheet styleSheet) {
        try {
            DetailReportSection section = null;
            Report report = BudgetAppState.getInstance().getStatusBar().registry.getReport();
            int pageIndex = 0;
            ImageablePageFormat pageFormat = report.getPageFormat();
            DetailReportModel ppagination = new DetailReportModel(printOptions);
            // pageIndex is 0, so the page number passed is 1.
            return new DetailReportSection(ppagination, styleSheet, pageFormat.getImageableHeight(), (short)(pageIndex + 1), 0);
        } catch(PaginationException ex) {
            return null;
        }
    }
}
