/*
 * Offers one popup item that toggles the amount subtotal of one detail line in the selected
 * DetailSheetFrame, writing its formatted rate into grid cell (column, 7) or clearing that cell.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SubtotalPopupMenu extends JPopupMenu {
	public JMenuItem subtotalItem;

	public SubtotalPopupMenu(final SpreadsheetPanel.GridTable table,final int column) //Constructor
	{
		// Makes the popup use a heavyweight window instead of a lightweight one.
		setLightWeightPopupEnabled(false);
		subtotalItem=add("Show/Hide Amount Subtotal");
		subtotalItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					table.getSpreadsheet().getCellValue(column, 7);
					// The selected frame is cast to DetailSheetFrame, and column indexes its
					// detail lines.
					DetailLine line = (DetailLine)((DetailSheetFrame)BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame()).getRows().get(column);
					// Flips the line's flag. When shown, getRate0 is written with at most two
					// fraction digits, e.g. 1234.5678 gives "1,234.57" in an English locale.
					boolean visible = line.isAmountSubtotalShown();
					if (!visible) {
						line.setAmountSubtotalShown(true);
						NumberFormat nf=NumberFormat.getInstance();
						nf.setMaximumFractionDigits(2);
						table.getSpreadsheet().setCellValue(column,7, nf.format(line.getRate0()));
					}
					else {
							// Hiding clears the cell through the table model instead of writing an
							// empty value.
							line.setAmountSubtotalShown(false);
							((WorkSheetTableModel) table.getModel()).clearCellValue(column, 7);
					}
				} catch (InvalidException ex) {
					ex.printStackTrace();
				}
			}
		});
	} //End Constructor
} //End Subtotal Menu
