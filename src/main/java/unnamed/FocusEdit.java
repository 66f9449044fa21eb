/*
 * Records a change of the selected cell in a grid table, so that undo and redo move the selection
 * back and forth. Because isSignificant returns false, an UndoManager undoes or redoes this edit
 * along with the next significant edit rather than as a step of its own. The constructor leaves
 * target unset, so the apply step runs only if that field has been assigned elsewhere.
 */
package unnamed;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class FocusEdit extends TargetUndoEdit {
    public SpreadsheetPanel.GridTable focusTarget;
    public CellReference2 oldFocus;
    public CellReference2 newFocus;
    
    public FocusEdit(SpreadsheetPanel.GridTable focusTarget, CellReference2 oldFocus, CellReference2 newFocus) {
        this.focusTarget = focusTarget;
        this.oldFocus = oldFocus;
        this.newFocus = newFocus;
    }
    
    /**
     * The name comes from the focus table's panel rather than the model used by the base class.
     */
    public String getTargetName() {
        try {
            if (focusTarget != null ) {
                return focusTarget.getPanel().getName();
            }
            else {
                return null;
            }
        }
        catch (FocusGuardException e){
            return null;
        }
    }
    
    public void undo() throws CannotUndoException {
	    super.undo();
        // Both the table and the old position must be present. Otherwise undo only changes the
        // state kept by super.undo().
        if ((focusTarget != null) && (oldFocus != null)) {
            focusTarget.updateSelection(oldFocus.getRow(), oldFocus.getColumn(), false);
            if ( super.target != null) {
                super.apply(super.target, super.startIndex, super.endIndex);
            }
        }
        
    }

    /**
     * Returning false lets focus moves ride along with real edits instead of taking their own undo
     * step.
     */
    public boolean isSignificant() {
	    return false;
    }

    public void redo() throws CannotRedoException {
        try {
            super.redo();
            
            if ((focusTarget != null) && (newFocus != null)) {
                // This mirrors undo but uses the new position, so undo followed by redo returns
                // the selection to where the user left it.
                focusTarget.updateSelection(newFocus.getRow(), newFocus.getColumn(), false);
                if ( super.target != null) {
                    super.apply(super.target, super.startIndex, super.endIndex);
                }
            }
        }
        catch (FocusGuardException e){
            // Squelch
        }
    }

    public String getPresentationName() {
        // A fixed label, so the undo and redo names read "Undo Focus" and "Redo Focus".
        return "Focus";
    }

    public String getUndoPresentationName() {
        try {
            return "Undo " + getPresentationName();
        }
        catch (FocusGuardException e){
            return null;
        }
    }

    public String getRedoPresentationName() {
        try {
            return "Redo " + getPresentationName();
        }
        catch (FocusGuardException e){
            return null;
        }
    }
    
}
