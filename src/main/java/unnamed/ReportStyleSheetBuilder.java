package unnamed;

import inetsoft.report.StyleSheet;

public class ReportStyleSheetBuilder implements SheetSource {

  /*
   * Return an inetsoft.report.StyleSheet for the source, or null when the
   * run is cancelled.
   * Calls: appendContent
   */
  @Override
  public StyleSheet getSheet() {
    try {
      StyleSheet rptStyleSheet = new StyleSheet();
      // The cancel check runs before any header, footer or content is added, so a cancelled run
      // yields null rather than a blank sheet.
      if (ReportHeaderFooter.matchesStyle(context.getProcessState())) {
         return null;
      }
      ReportHeaderFooter.setupHeaderFooterFont(rptStyleSheet,
            context.getPageSettings(), 0);
      appendContent(context.getReportSection(), rptStyleSheet);
      return rptStyleSheet;
    }
    catch (StyleSheetException2 sse) {
      // A StyleSheetException2 from setup or content also yields null, the same result callers get
      // for a cancelled run.
      return null;
    }
  }

  private final void appendContent(BudgetInternalFrame bdgFrame, StyleSheet rptSss) {

      UnitSetupDialogController dlg = bdgFrame.getCashSheet();
      // The cash sheet dialog is built only once, then hidden and stored on the frame so later
      // calls reuse it.
      if (dlg == null) {
        BudgetAppState budgetApp = BudgetAppState.getInstance();
        dlg = new UnitSetupDialogController();
        dlg.show(budgetApp.getMainFrame(), budgetApp.getStatusText());
        dlg.setDialogVisible(false);
        bdgFrame.setCashSheet(dlg);
      }

      rptSss.setCurrentAlignment(2);
      rptSss.setCurrentFont(ReportConstants.headerFont);
      rptSss.addText(dlg.getTitle());
      rptSss.setCurrentFont(BudgetAppState.getInstance().getHeaderFont());

      rptSss.addNewline(2);
      rptSss.addTable(dlg.createColumnFilter());

      return;
   }
}
