package unnamed;

import javax.swing.undo.CannotUndoException;

/**
 * The DetailDeleteEdit class is the undoable edit implementation for the
 * deletion of a detail item.
 * 
 *  
 */
public class DetailDeleteEdit extends DetailEdit {

	/**
	 * Constructs a detail view edit.
	 * 
	 * @param owner
	 * 	owner of this edit (reference).
	 * 
	 * @param model
	 * 	view model of the edit.
	 * 
	 * @param account
	 * 	line item of target detail (reference).
	 * 
	 * @param detail
	 * 	target detail model (reference).
	 * 
	 * @param offset
	 * 	shifted edit beginning offset.
	 */
	public DetailDeleteEdit(Report owner, SpreadsheetPanel model, Account account,
			DetailLine detail, int offset) {
		
		// Length 1: undo puts one detail back and shifts markers by +1; redo removes it and shifts
		// by -1.
		super(owner, model, account, detail, offset, 1);
	}

	/**
	 * Undoes the deletion by putting the detail back at its offset.
	 */
	public void undo() throws CannotUndoException {

		try {
			super.undo();
			// startOffset must still index the deleted position in this account's details, which
			// holds only if later edits were undone first.
			group_.getDetails().add(startOffset, detail_);
			// Shift markers by the edit length from the offset
			shiftMarkers(length);
		} catch (UndoException ex) {
		}
	}

	/**
	 * Redoes the deletion by removing the detail at its offset.
	 */
	public void redo() throws CannotUndoException {

		try {
			super.redo(); 
			// Removes whatever detail now sits at startOffset, expected to be detail_ again.
			group_.getDetails().remove(startOffset);
			// Shift markers back by the edit length from the offset
			shiftMarkers(-length);
		} catch (UndoException ex) {
		}
	}
	
	/**
	 * a defined bevy of accessors fetching the presentation names
	 * relating to the edit type (deletion of detail), its undo
	 * state and its redo state.
	 * 
	 * @return String name.
	 */
	public String getPresentationName() {

		try {
			// The offset shown is the detail's position within its account.
			return "Delete Detail: " + startOffset;
		} catch (UndoException ex) {
		}
		return null;
	}

	public String getUndoPresentationName() {

		try {
			// Built from getPresentationName, so undo and redo labels carry the same offset.
			return "Undo " + getPresentationName();
		} catch (UndoException ex) {
		}
		return null;
	}

	public String getRedoPresentationName() {

		try {
			return "Redo " + getPresentationName();
		} catch (UndoException ex) {
		}
		return null;
	}
}
