/*
 * Undoable record of inserting or deleting a run of rows, keeping the sheet as the inherited
 * target. Undoing a delete and redoing an insert call setStyleFlags on the run; undoing an insert
 * and redoing a delete call setLocked. Each path then passes the inherited startIndex and
 * endIndex, which the constructor does not set, to apply. The presentation name gives the first
 * and last row of the run.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class RowInsertDeleteEdit extends TargetUndoEdit {
    
    public static final int DELETE_ACTION = 1 ;
    public static final int INSERT_ACTION = 2 ;
        
    /**
     * First row of the run; 3 rows from row 4 end at row 6.
     */
    public int       startRow ;
    public int       rowCount ;
    /**
     * One of DELETE_ACTION or INSERT_ACTION; any other value skips both branches but still reaches
     * apply, and the name then reads Insert.
     */
    public int       action ;
            
    public RowInsertDeleteEdit(SpreadsheetModel sheet, int startRow, 
      int rowCount, int action) {
        super.target = sheet ;
        this.startRow = startRow ;
        this.rowCount = rowCount ;
        this.action = action ;
    }
   
    @Override
    public void undo() 
        throws CannotUndoException { 
     
        // Runs before the sheet is touched, so if it throws, the sheet is left as it was.
        super.undo() ;
        if (super.target != null) {
        
            if(action == DELETE_ACTION) {
              super.target.setStyleFlags(
                startRow, rowCount, 
                startRow + rowCount - 1,
                true, true, true) ;   
            }
            else if(action == INSERT_ACTION) {
                super.target.setLocked(
                  startRow, rowCount, 
                  startRow + rowCount - 1, true) ;   
            }
            // apply receives the inherited range, not startRow and rowCount.
            super.apply(super.target, super.startIndex, super.endIndex) ;
        }
      
    }
  
    @Override
    public void redo() 
        throws CannotUndoException {
        
        try{
        super.redo(); 
        if (super.target != null) {
        
            if(action == DELETE_ACTION) {
                super.target.setLocked(
                  startRow, rowCount, 
                  startRow + rowCount - 1, true) ;   
            }
            else if(action == INSERT_ACTION) {
                super.target.setStyleFlags(
                    startRow, rowCount, 
                    startRow + rowCount - 1,
                    true, true, true) ;  
            }
            super.apply(super.target, super.startIndex, super.endIndex) ;
        }    
        }catch(RowEditException er){}
    }

    @Override
    public String getPresentationName(){
        
       try {
           String state = "Insert " ;
           if(action == DELETE_ACTION) {
               state = "Delete " ;
           }
       // startRow 4 and rowCount 3 give "Delete Rows: 4:6" for a delete.
       return state + "Rows: " + startRow + ":" + (startRow + rowCount - 1) ;
       }catch (RowEditException er) {
           return null;
       }
    }

    @Override
    public String getUndoPresentationName(){
        
       try {
           return "Undo " + this.getPresentationName() ;
       }catch (RowEditException er) {
           return null;
       }
    }
    @Override
    public String getRedoPresentationName(){
        
       try {
           return "Redo " + this.getPresentationName() ;
       }catch (RowEditException er) {
           return null;
       }
    }
}
