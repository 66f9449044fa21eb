/*
 * Undoable edit for recalculating one account: mode 0 reruns BudgetCalculator.recalculatePageGroup
 * on undo, mode 1 on redo, each with printing turned off first, while the other direction only
 * turns printing on.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

/**
 * The undo/redo recalc class for an individual Account recalc
 */
public class RecalculateAccountEdit extends RecalcUndoableEdit {

	/**
	 * Undo and redo read the account and mode as inherited fields set through this call.
	 */
	public RecalculateAccountEdit(Report reportP, Account accountP, int modeP) {
		// Create the superclass with the report and account, passing null for the second argument
		super(reportP,null,accountP,modeP);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		if( mode == 0 ) {
			BudgetAppState.getInstance().setPrinting(false);
			BudgetCalculator.recalculatePageGroup( account, false, true );
		} else {
			BudgetAppState.getInstance().setPrinting(true);
		}
	}

	public void redo() throws CannotUndoException {
		super.redo();
		if( mode == 1 ) {
			BudgetAppState.getInstance().setPrinting(false);
			BudgetCalculator.recalculatePageGroup( account, false, true );
		} else {
			BudgetAppState.getInstance().setPrinting(true);
		}
	}

	public String getPresentationName() {
		return "Account Recalculate: ";
	}

	public String getUndoPresentationName() {
		try {
			// Yields "Undo Account Recalculate: ", keeping the trailing colon and space of the
			// presentation name.
			return "Undo " + getPresentationName();
		} catch (ReservedGuardException e) {
			return null;
		}
	}

	public String getRedoPresentationName() {
		try {
			return "Redo " + getPresentationName();
		} catch (ReservedGuardException e) {
			return null;
		}
	}
}
