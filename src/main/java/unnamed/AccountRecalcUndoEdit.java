/*
 * Undo-history entry that runs the base class's undo or redo and then, depending on its phase,
 * reruns a full recalculation of the inherited line item. Its undo and redo labels put "Undo " or
 * "Redo " before a fixed name.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class AccountRecalcUndoEdit extends RecalcUndoableEdit {
	public AccountRecalcUndoEdit(Report report, BudgetCategory category, int phase) {
		super(report, category, null, phase);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// A phase-0 edit recalculates only after undo and a phase-1 edit only after redo; any
		// other phase never recalculates.
		if (phase == 0)
			BudgetCalculator.recalculateLineItemFull(item, false, true);
	}

	public void redo() throws CannotUndoException {
		super.redo();
		if (phase == 1)
			BudgetCalculator.recalculateLineItemFull(item, false, true);
	}

	public String getPresentationName() {
		return "Account Recalculate: ";
	}

	public String getUndoPresentationName() {
		String result = null;
		try {
			result = "Undo " + getPresentationName();
		} catch (AccountUndoNameGuardException e) {
			// Guard catch
		}
		return result;
	}

	public String getRedoPresentationName() {
		String result = null;
		try {
			result = "Redo " + getPresentationName();
		} catch (AccountUndoNameGuardException e) {
			// Guard catch
		}
		return result;
	}
}
