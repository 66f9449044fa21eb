/*
 * Undoable change of one cell's number format. The constructor stores the cell's row in the
 * inherited startIndex, its column in endIndex and its sheet as target, along with the format
 * before and after the change. undo and redo look the cell up again through getRowFormat with that
 * row and column, install the old or new pattern with setNumberFormatFull, and then pass the same
 * row and column to apply. The presentation name embeds both patterns through their string form.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class FormatStringEdit extends TargetUndoEdit {
    
    public FormatPattern oldFormat ;
    public FormatPattern newFormat ;
    
    public FormatStringEdit(SpreadsheetCell cell, FormatPattern oldFormat, 
        FormatPattern newFormat) {
    
        // The inherited index pair holds a row and a column here rather than a range, and
        // getRowFormat and apply receive it in that form.
        super.startIndex = cell.getRow() ;
        super.endIndex = cell.getCol() ;
        super.target = cell.getSheet() ;
        this.oldFormat = oldFormat ;
        this.newFormat = newFormat ;
    }
    
    @Override
    public void undo() 
        throws CannotUndoException { 
     
        super.undo() ;
        // Without a sheet, only the inherited undo state changes.
        if (super.target != null) {
            // The cell is fetched again on each undo rather than kept, and the false and true
            // flags are the same in both directions.
            super.target.getRowFormat(super.startIndex, super.endIndex).
                setNumberFormatFull(this.oldFormat, false, true) ;
            super.apply(super.target, super.startIndex, super.endIndex) ;
        }
    }
  
    @Override
    public void redo() 
        throws CannotUndoException {
        
        super.redo(); 
        if (super.target != null) {
            super.target.getRowFormat(super.startIndex, super.endIndex).
                setNumberFormatFull(this.newFormat, false, true) ;
            super.apply(super.target, super.startIndex, super.endIndex) ;
        }    
    }
    
    @Override
    public String getPresentationName(){
        
       try {
           // Row 2, column 5 gives "Format String for cell: 2:5 from … to …", with each pattern's
           // toString in place of the dots.
           return "Format String for cell: " + super.startIndex + ":" + super.endIndex
           + " from " + this.oldFormat + " to " + this.newFormat ;
       }catch (FormatEditException er) {
           return null;
       }
    }

    @Override
    public String getUndoPresentationName(){
        
       try {
           return "Undo " + this.getPresentationName() ;
       }catch (FormatEditException er) {
           return null;
       }
    }
    @Override
    public String getRedoPresentationName(){
        
       try {
           return "Redo " + this.getPresentationName() ;
       }catch (FormatEditException er) {
           return null;
       }
    }
}
