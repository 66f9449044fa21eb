package unnamed;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * Undo/Redo edit for the cell value edits that occur on the spreadsheet
 */
public class CellValueEdit extends AbstractUndoableEdit {
	public DetailLine target; // reference to the line the edit was done to
	public int oldValue;
	public int newValue;
	public SpreadsheetPanel tableView;
	public int row;

	public CellValueEdit(DetailLine target, int oldValue, int newValue, int row) {
		// With no table view, undo and redo update only the DetailLine.
		this(target,oldValue,newValue,null,row);
	}

	public CellValueEdit(DetailLine target, int oldValue, int newValue, SpreadsheetPanel tableView, int row) {
		super();
		this.target = target;
		this.newValue = newValue;
		this.oldValue = oldValue;
		this.tableView = tableView;
		this.row = row;
	}

	public void undo() throws CannotUndoException {
		// super.undo() throws first if undo is not allowed, leaving the line and table untouched.
		super.undo();
		// Narrowed to byte, so only -128..127 survive unchanged; 200 would become -56.
		target.setFringeRange((byte)oldValue);
		if(tableView != null) {
			// The table is always updated in column 0.
			tableView.setBracket(row,0,oldValue);
		}
	}

	public void redo() throws CannotUndoException {
		super.redo();
		target.setFringeRange((byte)newValue);
		if(tableView != null) {
			tableView.setBracket(row,0,newValue);
		}
	}
}
