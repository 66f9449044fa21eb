/*
 * Undoable record of a selection change on a SpreadsheetModel. undo puts back the earlier
 * selection list, and redo restores the later one before reapplying the inherited start and end
 * range.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SelectionEdit extends TargetUndoEdit {
    
    public ArrayList beforeSelection ;
    public ArrayList afterSelection ;
    
    public SelectionEdit(SpreadsheetModel target, 
        ArrayList before, ArrayList after) {
       
        super();
        super.target = target;
        beforeSelection = before ;
        afterSelection = after ;
    }
    
    @Override
    public void undo() 
        throws CannotUndoException { 
      
        super.undo();
        // The base call runs first, so its state change or exception comes before the selection is
        // touched; a null target leaves only that.
        if (super.target != null) {
            super.target.setSelections(beforeSelection) ;
        }
    }
    /**
     * UndoManager undoes and redoes insignificant edits along with a neighbouring significant one,
     * so selection changes never form an undo step of their own.
     */
    @Override
    public boolean isSignificant(){
    
        return false ;
    }
    @Override
    public void redo() 
        throws CannotRedoException {
        
        super.redo(); 
        if (super.target != null) {
            super.target.setSelections(this.afterSelection) ;
            super.apply(super.target, super.startIndex, super.endIndex) ;
        }    
    }

    @Override
    public String getPresentationName(){
        
           return "Selection" ;
    }

    @Override
    public String getUndoPresentationName(){
        
       try{
           return "Undo " + this.getPresentationName() ;
       }catch (SelectionEditException  er) {
           return null;
       }
    }
    @Override
    public String getRedoPresentationName(){
        
       try {
           return "Redo " + this.getPresentationName() ; 
       }catch (SelectionEditException  er) {
           return null;
       }
    }
}
