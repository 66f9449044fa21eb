/*
 * Records a font change on one cell for undo and redo. The cell is found again by the stored
 * sheet, row and column. Undo sets fromFont and redo sets toFont through setFont, and apply then
 * records the change in the sheet's history and moves the view to the cell.
 */
package unnamed;

import java.awt.Font;

import javax.swing.undo.CannotUndoException;

public class FontEdit extends TargetUndoEdit {
    public Font fromFont;
    public Font toFont;
    
    public FontEdit(SpreadsheetCell target, Font fromFont, Font toFont) {
        super.target = target.getSheet(); 
        super.startIndex = target.getRow(); 
        super.endIndex = target.getCol(); 
        this.fromFont = fromFont;
        this.toFont = toFont;
    }
    
    public void undo() throws CannotUndoException {
	    // super.undo() runs before the font is set, so an edit in the wrong state throws
	    // CannotUndoException and leaves the cell unchanged.
	    super.undo();
        if (super.target != null) {
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);
            format.setFont(this.fromFont, false);
            super.apply(super.target, super.startIndex, super.endIndex);
        }
    }

    public void redo() throws CannotUndoException {
        super.redo();
        if (super.target != null) {
            SpreadsheetCell format = super.target.getRowFormat(super.startIndex, super.endIndex);
            format.setFont(this.toFont, false);
            super.apply(super.target, super.startIndex, super.endIndex);
        }
    }

    public String getPresentationName() {
        try {
            // Fonts appear through Font.toString, and a null font appears as "null".
            return "Font: " + super.startIndex + ":" + super.endIndex + " from " + this.fromFont + " to " + this.toFont;
        }
        catch (FontGuardException e){
            return null;
        }
    }

    public String getUndoPresentationName() {
        try {
            return "Undo " + getPresentationName();
        }
        catch (FontGuardException e){
            return null;
        }
    }

    public String getRedoPresentationName() {
        try {
            return "Redo " + getPresentationName();
        }
        catch (FontGuardException e){
            return null;
        }
    }
    
}
