/*
 * Records a border change on one spreadsheet cell so that it can be undone and redone. The
 * constructor stores the cell's sheet as the target, its row in startIndex and its column in
 * endIndex. Undo and redo look up the cell format at that position, set the old or the new border,
 * and then call apply, which marks the workbook changed and moves the view to the cell.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class BorderEdit extends TargetUndoEdit {
    public CellBorder fromBorder;
    public CellBorder toBorder;
    
    public BorderEdit(SpreadsheetCell target, CellBorder fromBorder, CellBorder toBorder) {
        // Here startIndex and endIndex hold a row and a column, not a range, and apply and the
        // presentation name read them that way.
        super.target = target.getSheet(); 
        super.startIndex = target.getRow(); 
        super.endIndex = target.getCol(); 
        this.fromBorder = fromBorder;
        this.toBorder = toBorder;
    }
    
    public void undo() throws CannotUndoException {
	    // super.undo() runs first, so AbstractUndoableEdit throws CannotUndoException before the
	    // cell is touched when the edit cannot be undone.
	    super.undo();
        if (super.target != null) {
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);
            format.setBorder(this.fromBorder, false);
            super.apply(super.target, super.startIndex, super.endIndex);
        }
    }

    public void redo() throws CannotUndoException {
	    super.redo();
        if (super.target != null) {
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);
            format.setBorder(this.toBorder, false);
            super.apply(super.target, super.startIndex, super.endIndex);
        }
    }

    public String getPresentationName() {
        try {
            // For a border change at row 3, column 5, this reads "Border: 3:5 from " followed by
            // each border's toString text.
            return "Border: " + super.startIndex + ":" + super.endIndex + " from " + this.fromBorder + " to " + this.toBorder;
        }
        catch (CellEditException e) {
            return null;
        }
    }

    public String getUndoPresentationName() {
        try {
            return "Undo " + getPresentationName();       
        }
        catch (CellEditException e) {
            return null;
        }
    }

    public String getRedoPresentationName() {
        try {
            return "Redo " + getPresentationName();
        }
        catch (CellEditException e) {
            return null;
        }
    }
    
}
