/*
 * Adds a titled fringe-breakdown table when the report has at least one fringe; otherwise the
 * sheet holds only its header/footer font setup. With colour printing and negatives-in-red both
 * enabled, each row's column 5 is parsed as a number and turned red when below zero.
 */
package unnamed;

import inetsoft.report.StyleSheet;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.ParseException;

/**  Builds the summary breakdown table.
 */
public class SummarySheet implements SheetSource
{
	public SummarySheet()
	{
	}

	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet summarySheet = new StyleSheet();
			 ReportHeaderFooter.setupHeaderFooterFont( summarySheet,
				context.getPageSettings(), 0 );
			addSummaryTable( context.getReport(), summarySheet );
			
			return( summarySheet );
		}
		catch (SummaryException e) {
			return null;
		}
	}

	private final void addSummaryTable( Report overall, StyleSheet sheet)
	{
		int itemCount = overall.getFringeCount();
		if (itemCount > 0) {
			SparseObjectArray itemList = overall.getFringes();
			FringeBreakdownTable breakdown =
				new FringeBreakdownTable( itemList );
			if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor()&&
						BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()){
				// Row 0 is included; text that does not begin with a number throws ParseException
				// and is left uncoloured.
				for (int j = 0; j < breakdown.getTable().getRowCount(); j++){
					try{
						// The pattern's negative form uses a minus sign, so "-1,234.5" parses to
						// -1234.5 and turns red.
						double val = new DecimalFormat("#,##0.########").parse((String) breakdown.getTable().getObject(j, 5)).doubleValue();
						if (val < 0.0){
							breakdown.getTable().setForeground(j, 5, Color.RED);
					
						}
					} catch (ParseException pe){
					}
				}

			}
			sheet.setCurrentAlignment( 2 );
			sheet.setCurrentFont( ReportConstants.headerFont );
			sheet.addText( breakdown.getTitle());
			sheet.setCurrentFont( BudgetAppState.getInstance().getHeaderFont());
			sheet.addNewline(2);
			sheet.setCurrentTableLayout( 1 );
			sheet.addTable( breakdown.getTable());
		}
	}
}
