/*
 * Undoable change of one row's height in a SpreadsheetPanel. The constructor records the panel,
 * the row and both heights. undo and redo call setRowHeight with the old or new height, then call
 * apply with the row and the inherited endIndex, but only if an inherited target sheet is set.
 * getTargetName reports the panel's name. The presentation name shows the row and both heights.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class RowHeightEdit extends TargetUndoEdit {
    
    public SpreadsheetPanel rowSheet ;
    public int row ;
    public int oldHeight ;
    public int newHeight ;
    
    public RowHeightEdit(SpreadsheetPanel targetSheet,
        int row, int oldHeight, int newHeight) {
    
        super();
        this.rowSheet = targetSheet ;
        this.row = row;
        this.oldHeight = oldHeight ;
        this.newHeight = newHeight ;
    }
    
    @Override
    public String getTargetName(){
        try{
        // Returns null when no panel was given, instead of any inherited name.
        return this.rowSheet != null ? this.rowSheet.getName() : null ;
        }catch(RowHeightEditException er){return null;}
    }
    @Override
    public void undo() 
        throws CannotUndoException { 
     
    try{    
        super.undo() ;
        if (this.rowSheet != null) {
        
            // The height is restored before apply runs; without a panel, only the inherited undo
            // state changes.
            this.rowSheet.setRowHeight(this.row, this.oldHeight) ;
            if (super.target != null) {
                super.apply(super.target, this.row, super.endIndex) ;
            }
        }
    }catch(RowHeightEditException er){}
    }
  
    @Override
    public void redo() 
        throws CannotUndoException {
        
        super.redo(); 
        if (this.rowSheet != null) {
        
            this.rowSheet.setRowHeight(this.row, this.newHeight) ;
            if (super.target != null) {
                super.apply(super.target, this.row, super.endIndex) ;
            }
        }    
    }
    
    @Override
    public String getPresentationName(){
        
       try {
           // Row 2 changing from 16 to 24 reads "Row Height: 2 from 16 to 24".
           return "Row Height: " + this.row + 
           " from " + this.oldHeight + " to " + this.newHeight ;
       }catch (RowHeightEditException er) {
           return null;
       }
    }

    @Override
    public String getUndoPresentationName(){
        
       try {
           return "Undo " + this.getPresentationName() ;
       }catch (RowHeightEditException er) {
           return null;
       }
    }
    @Override
    public String getRedoPresentationName(){
        
       try {
           return "Redo " + this.getPresentationName() ;
       }catch (RowHeightEditException er) {
           return null;
       }
    }
}
