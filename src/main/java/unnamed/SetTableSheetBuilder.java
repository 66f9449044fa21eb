/*
 * Builds the style sheet for a set table. getSheet returns null when the context's process state
 * matches; otherwise it sets the header and footer font and adds the report section's content.
 * addHeaderContent gets the frame's SetSetup, creating and caching one if needed. It adds the
 * sheet name and the column-filtered table, coloring parenthesized values in column 3 red when
 * color printing asks for it.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;
import inetsoft.report.lens.AttributeTableLens;

import java.awt.Color;

public class SetTableSheetBuilder implements SheetSource {

	@Override
	public StyleSheet getSheet() {
            try{
		final StyleSheet sheet = new StyleSheet();
		// A cancelled run gives null instead of a sheet, so callers must accept null.
		if (ReportHeaderFooter.matchesStyle(SheetSource.printContext.getProcessState())) {
			return null;

		}
		ReportHeaderFooter.setupHeaderFooterFont(sheet, SheetSource.printContext.getPageSettings(), 0);
		addHeaderContent(SheetSource.printContext.getReportSection(), sheet);
		return sheet;}catch(EmptyMarkerExceptionP e)
                {return null;}
	}

	/**
	 * Constructs the header table.
	 * 
	 * @param br
	 *            The budget frame whose tax sheet is added.
	 * @param sheet
	 *            the report sheet to built.
	 */
	private final void addHeaderContent(BudgetInternalFrame br,
			final StyleSheet sheet) {
		 SetSetup ss = br.getTaxSheet(); 
		  
		// A missing SetSetup is opened with its dialog hidden and stored on the frame, so later
		// builds reuse it instead of creating another.
		if (ss == null) {
			BudgetAppState budgetAppState = BudgetAppState.getInstance();
			ss = new SetSetup();
			ss.open(budgetAppState.getMainFrame(), budgetAppState
					.getStatusText());
			ss.setDialogVisible(false);
			br.setTaxSheet(ss);
		}
		sheet.setCurrentAlignment(2);
		sheet.setCurrentFont(ReportConstants.headerFont);
		sheet.addText(ss.getSheetName());
		sheet
				.setCurrentFont(BudgetAppState.getInstance()
						.getHeaderFont());
		sheet.addNewline(2);
		ColumnMapFilter cmf = ss.getColumnFilter();
		// Both print-in-color and negative-in-red must be set; the red foreground is applied to
		// the filter's underlying lens before the table is added.
		if (BudgetAppState.getInstance().getPrintSetup()
				.getPrintInColor()
				&& BudgetAppState.getInstance().getPrintSetup()
						.getPrintNegativeInRed()) {
			AttributeTableLens at = (AttributeTableLens) cmf.getTable();
			int rowcount = at.getRowCount();
			// Row 0 is never recolored; the scan covers rows 1 through rowcount-1 of column 3
			// only.
			for (int row = 1; row < rowcount; row++) {
				if (at.getObject(row, 3) != null) {
					// A null cell is skipped; a value such as "(25.00)" begins with "(" and turns
					// red, while "25.00" keeps its color.
					if (((String) at.getObject(row, 3)).startsWith("(")) {
						at.setForeground(row, 3, Color.RED);
					}
				}
			}
		}
		sheet.addTable(cmf);
	}
}
