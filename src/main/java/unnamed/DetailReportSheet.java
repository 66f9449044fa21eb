package unnamed;

import inetsoft.report.StyleSheet;

/**
 * buildSheet replaces the sheet on every call, using view type 1 fonts. getSheet returns null
 * before the first call.
 */
public class DetailReportSheet implements SheetSource {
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

      // A false from section.print passes through; DetailSheetException also yields false.
      if (result == false)
        return false;

      return true;
    } catch (DetailSheetException e) {
      return false;
    }
  }

  // creates the section when there is none yet and prints it into the sheet
  private final boolean writeSheet(short pageNum, DetailReportSection section,
      PrintOptions preference, ProcessState state, int vType) {
    boolean result;

    // Page height is paper height in points minus the alternate margins times 72. For example, 792
    // less (0.7 + 0.6) × 72 gives 698.4.
    if (section == null) {
      double pageHeight =
          context.getPageFormat().getPaper().getHeight()
              - (ReportConstants.widthRatioB + ReportConstants.widthRatioA) * 72.0;
      ClassicDetailReportModel summary = new ClassicDetailReportModel(preference);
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
