/*
 * Records a change to a cell's extra-flag integer so an undo manager can reverse and reapply it.
 * The sheet, row and column captured at construction find the cell again on undo or redo. Each
 * direction writes the old or new value through setExtraFlagsChecked, then lets apply record the
 * change and navigate to the cell.
 */
package unnamed;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class FlagEdit extends TargetUndoEdit {
    public int fromValue;
    public int toValue;
    
    public FlagEdit(SpreadsheetCell target, int fromValue, int toValue) {
        super.target = target.getSheet(); 
        super.startIndex = target.getRow(); 
        super.endIndex = target.getCol(); 
        this.fromValue = fromValue;
        this.toValue = toValue;
    }
    
    public void undo() throws CannotUndoException {
	    // Calling super.undo() first lets AbstractUndoableEdit refuse an edit that is in the wrong
	    // state before any flags change.
	    super.undo();
        if (super.target != null) {    
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);  
            format.setExtraFlagsChecked(this.fromValue, false);
            super.apply(super.target, super.startIndex, super.endIndex);
            
        }
    }

    /**
     * Marked significant so an UndoManager treats this edit as a step of its own rather than
     * passing over it.
     */
    public boolean isSignificant() {
	    return true;
    }

    public void redo() throws CannotRedoException {
	    super.redo();
        if (super.target != null) {           
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);  
            format.setExtraFlagsChecked(this.toValue, false);
            super.apply(super.target, super.startIndex, super.endIndex);
            
        }
    }

    public String getPresentationName() {
        try {
	        // Row 3, column 2 changed from 0 to 1 gives "UndoEditFlag: 3:2 from 0 to 1"; the undo
	        // name puts "Undo " in front of that.
	        return "UndoEditFlag: " + super.startIndex + ":" + super.endIndex + " from " + this.fromValue + " to " + this.toValue;
        }
        catch (FlagGuardException e) {
            return null;
        }
        
    }

    public String getUndoPresentationName() {
        try {
	        return "Undo " + getPresentationName();
        }
        catch (FlagGuardException e) {
            return null;
        }
    }

    public String getRedoPresentationName() {
        try {
            return "Redo " + getPresentationName();
        }
        catch (FlagGuardException e) {
            return null;
        }
    }   
    
}
