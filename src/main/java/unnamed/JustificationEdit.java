/*
 * Undoable change of one cell's justification, held as an integer before and after the change. The
 * constructor puts the cell's sheet in target, its row in startIndex and its column in endIndex.
 * undo and redo fetch the cell through getRowFormat and write the old or new value with
 * setFormatIndexFlagged. They then notify the cell's sheet that its data changed, and finally call
 * apply with the same row and column. The presentation name shows the raw integer values.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class JustificationEdit extends TargetUndoEdit {
    
    public int oldJustification ;
    public int newJustification ;
    
    public JustificationEdit(SpreadsheetCell cell, int oldJust, 
        int newJust) {
    
        super.target = cell.getSheet() ;
        super.startIndex = cell.getRow() ;
        super.endIndex = cell.getCol() ;
        this.oldJustification = oldJust ;
        this.newJustification = newJust ;
    }
    
    @Override
    public void undo() 
        throws CannotUndoException { 
     
        super.undo() ;
        // Without a sheet, only the inherited undo state changes.
        if (super.target != null) {
            SpreadsheetCell cell = super.target.
                getRowFormat(super.startIndex, super.endIndex)  ;
            // The integer recorded at construction is written back unchanged, with the same false
            // flag in both directions.
            cell.setFormatIndexFlagged(this.oldJustification, false) ;
            // Notifies the sheet that its data changed, so views of it can redraw the new
            // justification.
            cell.getSheet().fireTableDataChanged() ;
            super.apply(super.target, super.startIndex, super.endIndex) ;
        }
    }
  
    @Override
    public void redo() 
        throws CannotUndoException {
        
        super.redo(); 
        if (super.target != null) {
            SpreadsheetCell cell = super.target.
                getRowFormat(super.startIndex, super.endIndex)  ;
            
            cell.setFormatIndexFlagged(this.newJustification, false) ;
            cell.getSheet().fireTableDataChanged() ;
            super.apply(super.target, super.startIndex, super.endIndex) ;
        }    
    }

    @Override
    public String getPresentationName(){
        
       try {
           // Row 3, column 1 changing from 0 to 2 reads "Justification: 3:1 from 0 to 2".
           return "Justification: " + super.startIndex + ":" + super.endIndex
           + " from " + this.oldJustification + " to " + this.newJustification ;
       }catch (JustifyEditException er) {
           return null;
       }
    }

    @Override
    public String getUndoPresentationName(){
        
       try {
           return "Undo " + this.getPresentationName() ;
       }catch (JustifyEditException er) {
           return null;
       }
    }
    @Override
    public String getRedoPresentationName(){
        
       try {
           return "Redo " + this.getPresentationName() ;
       }catch (JustifyEditException er) {
           return null;
       }
    }
}
