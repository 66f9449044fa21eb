/*
 * Undoable change of one row's header label in a RowNumberTable. undo and redo write the old or
 * new label back with setRowLabel, passing false. Only when an inherited target sheet is present
 * do they then call apply with the row and the inherited endIndex. The constructor sets neither
 * target nor endIndex, so those hold the superclass values. The presentation names show the row
 * with both labels.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class RowHeaderEdit extends TargetUndoEdit {
    
    public RowNumberTable rowHeaders ;
    public int row ;
    public String oldHeader ;
    public String newHeader ;
    
    public RowHeaderEdit(RowNumberTable headerTable, int row,
        String oldHeader, String newHeader) {
    
        super();
        this.rowHeaders = headerTable;
        this.row = row;
        this.oldHeader = oldHeader ;
        this.newHeader = newHeader ;
    }
    
    @Override
    public void undo() 
        throws CannotUndoException { 
     
    try{
        super.undo() ;
        // Without a header table, only the inherited undo state changes.
        if (this.rowHeaders != null) {
        
            this.rowHeaders.setRowLabel(this.oldHeader, this.row, false) ;
            // When no target sheet is assigned, apply is skipped and only the label changes.
            if (super.target != null) {
                super.apply(super.target, this.row, super.endIndex) ;
            }
        }
        }catch(RowHeaderEditException er){}
    }
  
    @Override
    public void redo() 
        throws CannotUndoException {
        
        super.redo(); 
        if (this.rowHeaders != null) {
        
            this.rowHeaders.setRowLabel(this.newHeader, this.row, false) ;
            if (super.target != null) {
                super.apply(super.target, this.row, super.endIndex) ;
            }
        }    
    }
    
    @Override
    public String getPresentationName(){
        
       try {
           // Row 4 relabelled from "A" to "B" reads "RowHeaders: 4 from A to B"; a null label
           // prints as "null".
           return "RowHeaders: " + this.row + 
           " from " + this.oldHeader + " to " + this.newHeader ;
       }catch (RowHeaderEditException er) {
           return null;
       }
    }

    @Override
    public String getUndoPresentationName(){
        
       try {
           return "Undo " + this.getPresentationName() ;
       }catch (RowHeaderEditException er) {
           return null;
       }
    }
    @Override
    public String getRedoPresentationName(){
        
       try {
           return "Redo " + this.getPresentationName() ;
       }catch (RowHeaderEditException er) {
           return null;
       }
    }
}
