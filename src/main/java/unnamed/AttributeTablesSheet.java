/*
 * Builds a sheet with two tables taken from the report section's FringeSetup: a percentage table,
 * then a flat-amount table, each under its own centred title. The FringeSetup is cached on the
 * report section; when absent it is created, shown against the main frame with the status text and
 * stored, so later builds reuse it. With colour printing and negatives-in-red both enabled, cells
 * whose text starts with "(" turn red, column 6 in the first table and column 7 in the second.
 * When the setup has no items, the sheet holds only its header/footer font setup.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;
import inetsoft.report.lens.AttributeTableLens;

import java.awt.Color;

/**  Add attribute tables for reports. */
public class AttributeTablesSheet implements SheetSource
{
	public AttributeTablesSheet()
	{
	}

	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet tableSheet = new StyleSheet();
			ReportHeaderFooter.setupHeaderFooterFont( tableSheet,
				context.getPageSettings(), 0 );
			addAttributeTables( tableSheet );
			
			return( tableSheet );
		}
		catch (AttributeTablesException e) {
			return null;
		}
	}

	private final void addAttributeTables( StyleSheet sheet)
	{
		FringeSetup fringeSetup = context.getReportSection().getSummarySheet();
		if (fringeSetup == null) {
			fringeSetup = new FringeSetup();
			BudgetAppState appState = BudgetAppState.getInstance();
			fringeSetup.show( appState.getMainFrame(), appState.getStatusText());
			context.getReportSection().setSummarySheet( fringeSetup);
		}
		if (fringeSetup.hasItems()) {
			sheet.setCurrentAlignment( 2 );
			sheet.setCurrentFont( ReportConstants.headerFont );
			sheet.addText( fringeSetup.getPercentTitle());
			sheet.setCurrentFont( BudgetAppState.getInstance().getHeaderFont());
			sheet.addNewline(2);
			sheet.setCurrentTableLayout( 1 );
			ColumnMapFilter tableFilter = fringeSetup.createPercentFilter();
			if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor()&&
						BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()){
				AttributeTableLens table = (AttributeTableLens) tableFilter.getTable();
				int last = table.getRowCount();
				// k starts at 1, so the heading row is never coloured; cell contents are cast to
				// String before the check.
				for (int k = 1; k < last; k++){
					if ((table.getObject(k, 6)!=null) &&
								((String)table.getObject(k,6)).startsWith("(")){
						table.setForeground(k,6,Color.RED);
					}
				}
				
			}
		  
			sheet.addTable( tableFilter );
			
			// The flat table follows the percentage table in the same sheet, separated by two
			// blank lines.
			sheet.addNewline(2);
			sheet.setCurrentFont( ReportConstants.headerFont );
			sheet.addText( fringeSetup.getFlatTitle());
			sheet.setCurrentFont( BudgetAppState.getInstance().getHeaderFont());
			sheet.addNewline(2);
			ColumnMapFilter tableFilter1 = fringeSetup.createFlatFilter();
			if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor()&&
						BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()){
				AttributeTableLens table2 = (AttributeTableLens) tableFilter1.getTable();
				int last2 = table2.getRowCount();
				for (int k = 1; k < last2; k++){
					if ((table2.getObject(k, 7)!=null) && 
								((String) table2.getObject(k,7)).startsWith("(")){
						table2.setForeground( k,7, Color.RED);
					}
				}
			}
			sheet.addTable( tableFilter1 );
		  
		}
	}
}
