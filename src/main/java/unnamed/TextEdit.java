/*
 * Records a change to the contents of one cell. As in the border edit, the row and column are kept
 * in startIndex and endIndex. Undo and redo put the old or the new text into the cell's format,
 * fire a cell event so the sheet's listeners store the text, and then call apply to mark the
 * workbook changed and move the view. The presentation name shows the position and both texts.
 */
package unnamed;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TextEdit extends TargetUndoEdit {

    public String fromText;
    public String toText;
    
    public TextEdit(SpreadsheetCell target, String fromText, String toText) {
        super.target = target.getSheet(); 
        super.startIndex = target.getRow(); 
        super.endIndex = target.getCol(); 
        this.fromText = fromText;
        this.toText = toText;
    }
    
    public void undo() throws CannotUndoException {
	    // super.undo() first lets AbstractUndoableEdit refuse an undo that is not allowed before
	    // any text changes.
	    super.undo();
        if (super.target != null) {
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);
            format.setText(fromText, true);
            // The sheet's listeners store the text again, as when the editor commits the cell.
            super.target.getGridTable().fireCellRemovedAt(super.startIndex, super.endIndex);
            // apply runs after the event, so the view moves only once the listeners have stored
            // the restored text.
            super.apply(super.target, super.startIndex, super.endIndex);
            
        }
    }

    public void redo() throws CannotRedoException {
        super.redo();
        if (super.target != null) { 
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);
            format.setText(toText, true);
            // The sheet's listeners store the text again, as when the editor commits the cell.
            super.target.getGridTable().fireCellRemovedAt(super.startIndex, super.endIndex);
            // Redo repeats the undo steps in the same order, so both directions leave the sheet in
            // a consistent state.
            super.apply(super.target, super.startIndex, super.endIndex);
        }
    }

    public String getPresentationName() {
        try {      
            // For example, row 2, column 4 changed from "a" to "b" gives "Contents: 2:4 from a to
            // b". A null text shows as "null" through string concatenation.
            return "Contents: " + super.startIndex + ":" + super.endIndex + " from " + this.fromText + " to " + this.toText;
        }
        catch (TextGuardException e){
            return null;
        }
        
    }

    public String getUndoPresentationName() {
        try {
            // The undo and redo names only prefix the shared presentation name, so any change to
            // its format shows up in both menu labels.
            return "Undo " + getPresentationName();
        }
        catch (TextGuardException e){
            return null;
        }
    }

    public String getRedoPresentationName() {
        try {
            return "Redo " + getPresentationName();
        }
        catch (TextGuardException e){
            return null;
        }
    }  
    
}
