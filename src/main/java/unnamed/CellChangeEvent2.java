package unnamed;

import javax.swing.event.ChangeEvent;

/**
 * An event object describing a change of a cell in the spreadsheet table.
 * Contains a reference to the table, the reference to the cell and the texts
 * of the cell.
 */
public class CellChangeEvent2 extends ChangeEvent {
	public SpreadsheetPanel table;
	public CellReference2 cell;
	public String value;
	public String formula;
	public String actualValue;
	public String[] displayLines;

	/**
	 * Captures the cell's value, formula, actual value and display lines at
	 * construction time.
	 * 
	 * @param table
	 *            the table
	 * @param cell
	 *            the cell
	 */
	public CellChangeEvent2(SpreadsheetPanel table, CellReference2 cell) {
		// The panel is passed as the event source, so getSource() and getTable() return the same
		// object.
		super(table);

		SpreadsheetCell snapshot = null;

		this.table = table;
		this.cell = cell;
		try {
			this.value = table.getCellValue(cell.getRow(), cell.getColumn());
		} catch (InvalidException e) {
			// When reading the value fails, the exception's text is stored as the value, so
			// listeners still get a string to show.
			this.value = e.getText();
		}
		this.formula = table.getFormula(cell.getRow(), cell.getColumn());

		try {

			// The model entry must be a SpreadsheetCell. A null cell or a null value object leaves
			// actualValue null, which getActualValue reports as "".
			snapshot = (SpreadsheetCell) table.getTable().getModel()
					.getValueAt(cell.getRow(), cell.getColumn());

			if (snapshot != null) {
				if (snapshot.getValueObject() != null)
					this.actualValue = snapshot.getRawText();
			}
		} catch (InvalidException e) {
			// A formula that does not evaluate is still reported as entered, so the listeners
			// see the entry and not the error text.
			this.actualValue = snapshot.getRawText();
		}

		this.displayLines = table.getCellText(cell.getRow(), cell.getColumn(), false);
	}

	public SpreadsheetPanel getTable() {
		return table;
	}

	public String getValue() {
		try {
			// A value that was never captured is reported as "" and never as null. getFormula and
			// getActualValue follow the same rule.
			if (this.value == null) {
				return "";
			}
			return this.value;
		} catch (CellAccessException2 cae) {
			return null;
		}
	}
	
	public String getFormula() {
		try {
			if (this.formula == null) {
				return "";
			}
			return this.formula;
		} catch (CellAccessException2 cae) {
			return null;
		}
	}

	

	public String[] getDisplayLines() {
		return this.displayLines;
	};

	public String getActualValue() {
		try {
			if (this.actualValue == null) {
				return "";
			}
			return this.actualValue;
		} catch (CellAccessException2 cae) {
			return null;
		}
	}

	public CellReference2 getCell() {
		return this.cell;
	}

	public String toString() {
		try {
			return "cell is " + this.cell.getRow() + ":"
					+ this.cell.getColumn() + "value :" + this.value + ": formula :" + this.formula
					+ ": actualValue :" + this.actualValue + ":";
		} catch (CellAccessException2 cae) {
			return null;
		}
	}

}
