/*
 * Renders the summary report into a new style sheet kept in the sheet field, which getSheet
 * returns and which stays null until buildSheet runs. buildSheet sets the header and footer font
 * with mode 1, then prints the context's section into the sheet. It returns false when printing
 * does or when a SummarySheetException is thrown.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public class SummaryReportSheet implements SheetSource {
  //~ Instance variables -----------------------------------------------------

  public StyleSheet sheet;

  //~ Methods ----------------------------------------------------------------

  public boolean buildSheet(boolean append) {
    try {
      boolean result;
      sheet = new StyleSheet();

      ReportHeaderFooter.setupHeaderFooterFont(sheet, context.getPageSettings(), 1);
      result =
          writeSheet(context.getPageNumber(), context.getSection(),
              context.getState().getPrintSetup(), context.getProcessState(), 1);

      if (result == false)
        return false;

      return true;
    } catch (SummarySheetException e) {
      return false;
    }
  }

  // creates the section when there is none yet and prints it into the sheet
  private final boolean writeSheet(short pageNum, DetailReportSection section,
      PrintOptions preference, ProcessState state, int vType) {
    boolean result;

    // Without a section in the context, one is built over a DetailReport for this call only and is
    // not stored back.
    if (section == null) {
      double pageHeight =
          context.getPageFormat().getPaper().getHeight()
              - (ReportConstants.widthRatioB + ReportConstants.widthRatioA) * 72.0;
      DetailReport summary = new DetailReport(preference);
      section =
          new DetailReportSection(summary, sheet, pageHeight, pageNum, vType);
    }

    result =
        section.print(preference, context.getPageFormat(),
            context.getProcessState(), vType);

    return result;
  }

  @Override
  public StyleSheet getSheet() {
    return sheet;
  }
}
