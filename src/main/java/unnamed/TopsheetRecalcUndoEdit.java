/*
 * Undo-history entry built with no category or item that, after the base class's undo or redo,
 * calls BudgetCalculator.recalculateAll depending on its phase, with labels "Undo Topsheet
 * Recalculate: " and "Redo Topsheet Recalculate: ".
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class TopsheetRecalcUndoEdit extends RecalcUndoableEdit {
	public TopsheetRecalcUndoEdit(Report report, int phase) {
		super(report, null, null, phase);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// Phase 0 recalculates only after undo and phase 1 only after redo; other phases never
		// recalculate.
		if (phase == 0)
			BudgetCalculator.recalculateAll();
	}

	public void redo() throws CannotUndoException {
		super.redo();
		if (phase == 1)
			BudgetCalculator.recalculateAll();
	}

	public String getPresentationName() {
		return "Topsheet Recalculate: ";
	}

	public String getUndoPresentationName() {
		String result = null;
		try {
			result = "Undo " + getPresentationName();
		} catch (TopsheetUndoNameGuardException e) {
			// Guard catch
		}
		return result;
	}

	public String getRedoPresentationName() {
		String result = null;
		try {
			result = "Redo " + getPresentationName();
		} catch (TopsheetUndoNameGuardException e) {
			// Guard catch
		}
		return result;
	}
}
