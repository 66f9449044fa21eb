/*
 * Builds a style sheet holding the id generated by the report section's LocationSetup, followed by
 * that setup's filtered table. getSheet checks the process state, sets the header and footer font,
 * then calls addHeader. addHeader creates the LocationSetup on first use and turns parenthesized
 * column-3 values red when color printing and red negatives are both on. Null is returned when the
 * style check matches or a HeaderSheetException is thrown.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;
import inetsoft.report.lens.AttributeTableLens;

import java.awt.Color;

public class HeaderSheetBuilder implements SheetSource {
  //~ Methods ----------------------------------------------------------------

  @Override
  public StyleSheet getSheet() {
    try {
      StyleSheet sheet = new StyleSheet();

      // When matchesStyle holds for the process state, no content is added and null is returned.
      if (ReportHeaderFooter.matchesStyle(context.getProcessState()))
        return null;

      ReportHeaderFooter.setupHeaderFooterFont(sheet, context.getPageSettings(), 0);
      addHeader(sheet);

      return sheet;
    } catch (HeaderSheetException e) {
      return null;
    }
  }

  private final void addHeader(StyleSheet sheet) {
    LocationSetup current = context.getReportSection().getJournalSheet();

    // A missing LocationSetup is created, shown, then hidden, and stored in the budget frame so
    // later calls reuse it.
    if (current == null) {
      BudgetAppState app = BudgetAppState.getInstance();
      current = new LocationSetup();
      current.show(app.getMainFrame(), app.getStatusText());
      current.setDialogVisible(false);

      context.getReportSection().setJournalSheet(current);
    }

    sheet.setCurrentAlignment(2);
    sheet.setCurrentFont(ReportConstants.headerFont);
    sheet.addText(current.generateId());
    sheet.setCurrentFont(BudgetAppState.getInstance().getHeaderFont());
    sheet.addNewline(2);

    // "(" means negtive number
    ColumnMapFilter table = current.createFilter();

    if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor()
        && BudgetAppState.getInstance().getPrintSetup()
        .getPrintNegativeInRed()) {
      // The filter's table must be an AttributeTableLens, because foreground colors are set on it
      // directly.
      AttributeTableLens temp = (AttributeTableLens) table.getTable();
      int rows = temp.getRowCount();

      // Row 0 is skipped. From row 1 on, a column-3 value such as "(250.00)" is drawn red; a
      // non-String value there would throw ClassCastException.
      for (int i = 1; i < rows; i++) {
        if ((temp.getObject(i, 3) != null)
            && ((String) temp.getObject(i, 3)).startsWith("("))
          temp.setForeground(i, 3, Color.RED);
      }
    }

    // 输出表格
    sheet.addTable(table);
  }
}
