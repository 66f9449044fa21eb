package unnamed;

import java.util.EventObject;

/**
 * Rows inserted into or removed from a sheet: the inclusive range from the start row to the end
 * row. The flag tells whether the change came from the user, so that the listeners create the
 * entries for the new rows.
 */
public class CellChangeEvent extends EventObject {

	public int startRow;
	public int endRow;
	public boolean notify;

	public CellChangeEvent(SpreadsheetPanel sheet, int startRow, int endRow, boolean notify) {
		super(sheet);
		this.startRow = startRow;
		this.endRow = endRow;
		this.notify = notify;
	}

	public SpreadsheetPanel getSheet() {
		return (SpreadsheetPanel) getSource();
	}

	public SpreadsheetPanel getTable() {
		return getSheet();
	}

	public int getStartRow() {
		return startRow;
	}

	public int getFirstRow() {
		return startRow;
	}

	public int getStart() {
		return startRow;
	}

	public int getRow() {
		return startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getLastRow() {
		return endRow;
	}

	public int getEnd() {
		return endRow;
	}

	public boolean isRange() {
		return notify;
	}

	public boolean isBefore() {
		return notify;
	}
}
