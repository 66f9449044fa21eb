package unnamed;

import javax.swing.undo.CannotUndoException;

/**
 * The DetailInsertEdit class is the undoable edit implementation for the
 * addition of a new detail item, shifting the markers by the edit length.
 * 
 * 
 */
public class DetailInsertEdit extends DetailEdit {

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
	public DetailInsertEdit(Report owner, SpreadsheetPanel model, Account account,
			DetailLine detail, int offset) {
		
		// Length -1, so undo removes one detail and shifts markers by -1, while redo re-adds it
		// and shifts by +1.
		super(owner, model, account, detail, offset, -1);
	}

	/**
	 * Undoes the insertion by removing the detail at its offset.
	 */
	public void undo() throws CannotUndoException {

		try {
			super.undo();
			// Expects the inserted detail to still sit at startOffset in this account's details.
			group_.getDetails().remove(startOffset);
			// Shift markers by the edit length from the offset
			shiftMarkers(length);
		} catch (RedoException ex) {
		}
	}

	/**
	 * Redoes the insertion by adding the detail at its offset.
	 */
	public void redo() throws CannotUndoException {

		try {
			super.redo(); 
			// Puts the same detail object back, so references to it stay valid across redo.
			group_.getDetails().add(startOffset, detail_);
			// Shift markers back by the edit length from the offset
			shiftMarkers(-length);
		} catch (RedoException ex) {
		}
	}

	/**
	 * a defined bevy of accessors fetching the presentation names
	 * relating to the edit type (insertion of detail), its undo
	 * state and its redo state.
	 * 
	 * @return String name.
	 */
	public String getPresentationName() {

		try {
			// The offset shown is the detail's position within its account.
			return "Insert Detail: " + startOffset;
		} catch (RedoException ex) {
		}
		return null;
	}

	public String getUndoPresentationName() {

		try {
			// Built from getPresentationName, so undo and redo labels carry the same offset.
			return "Undo " + getPresentationName();
		} catch (RedoException ex) {
		}
		return null;
	}

	public String getRedoPresentationName() {

		try {
			return "Redo " + getPresentationName();
		} catch (RedoException ex) {
		}
		return null;
	}
}
