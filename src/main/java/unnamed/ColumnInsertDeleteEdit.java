/*
 * Undoable record of inserting or deleting a run of columns in a SpreadsheetModel. The constructor
 * keeps the sheet in its own sheet field rather than in the inherited target, and undo and redo
 * both act on that field. Undoing a delete and redoing an insert call applyStyleFlags over the
 * run, while undoing an insert and redoing a delete call setMerged. Each path then hands the sheet
 * and the inherited index range to apply. The presentation names describe the run by its first and
 * last column.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class ColumnInsertDeleteEdit extends TargetUndoEdit {
    
    /**
     * Values expected in action; any other value leaves undo and redo with only the inherited
     * calls and apply, and the name then reads Insert.
     */
    public static final int DELETE_ACTION = 1 ;
    public static final int INSERT_ACTION = 2 ;
    public SpreadsheetModel sheet ;
    public int       startColumn ;
    /**
     * Length of the run; the last column is startColumn + columnCount - 1, so 3 columns from
     * column 4 cover 4 to 6.
     */
    public int       columnCount ;
    public int       action ;
            
    public ColumnInsertDeleteEdit(SpreadsheetModel sheet, int startColumn, 
      int columnCount, int action) {
        this.sheet = sheet ;
        this.startColumn = startColumn ;
        this.columnCount = columnCount ;
        this.action = action ;
    }
   
    @Override
    public void undo() 
        throws CannotUndoException { 
     
        // The inherited undo runs before anything touches the sheet, so if it throws, the sheet is
        // left unchanged.
        super.undo() ;
        // With no sheet, only the inherited undo state changes.
        if (this.sheet != null) {
        
            if(this.action == this.DELETE_ACTION) {
                this.sheet.applyStyleFlags(this.startColumn, this.columnCount, 
                  this.startColumn + this.columnCount - 1, true, true, true) ;   
            }else if(this.action == this.INSERT_ACTION) {
                this.sheet.setMerged(this.startColumn, this.columnCount, 
                  this.startColumn + this.columnCount - 1, true) ;   
            }
            // startIndex and endIndex are inherited and not set by this constructor, so apply
            // receives whatever values the superclass holds.
            super.apply(this.sheet, super.startIndex, super.endIndex) ;
        }
      
    }
  
    @Override
    public void redo() 
        throws CannotUndoException {
        
        super.redo(); 
        if (this.sheet != null) {
        
            if(this.action == this.DELETE_ACTION) {
                this.sheet.setMerged(this.startColumn, this.columnCount, 
                  this.startColumn + this.columnCount - 1, true) ;   
            }else if(this.action == this.INSERT_ACTION) {
                this.sheet.applyStyleFlags(this.startColumn, this.columnCount, 
                  this.startColumn + this.columnCount - 1, true, true, true) ;   
            }
            super.apply(this.sheet, super.startIndex, super.endIndex) ;
        }    
    }

    @Override
    public String getPresentationName(){
        
       try {
           String state = "Insert " ;
           if(this.action == this.DELETE_ACTION) {
               state = "Delete " ;
           }
           // startColumn 4 and columnCount 3 give "Insert Columns: 4:6", or "Delete Columns: 4:6"
           // for a delete.
           return state + "Columns: " + this.startColumn + ":" + 
             (this.startColumn + this.columnCount - 1) ;
       }catch (ColumnEditException er) {
           return null;
       }
    }

    @Override
    public String getUndoPresentationName(){
        
       try {
           return "Undo " + this.getPresentationName() ;
       }catch (ColumnEditException er) {
           return null;
       }
    }
    @Override
    public String getRedoPresentationName(){
        
       try {
           return "Redo " + this.getPresentationName() ;
       }catch (ColumnEditException er) {
           return null;
       }
    }
}
