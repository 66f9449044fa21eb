/*
 * Wraps a fringe total recalculation of a report as an undoable edit. The mode picks the
 * direction: 0 reruns BudgetDataManager.recalculateFringeTotals on undo, 1 on redo, and the other
 * direction only sets printing on.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * Undo/Redo edit for the fringe total calculations
 */
public class FringeTotalEdit extends AbstractUndoableEdit {
	public Report budget;
	/**
	 * Any value other than 0 or 1 never recalculates and sets printing on for both undo and redo.
	 */
	public int mode;

	public FringeTotalEdit(Report reportP, int modeP) {
		budget = reportP;
		mode = modeP;
		if(EPBudgeting.verbose) {
			System.out.println("undo total fringe total created");
		}
	}

	public void undo() throws CannotUndoException {
		// Runs first so AbstractUndoableEdit throws CannotUndoException before any state changes
		// when the edit cannot be undone.
		super.undo();

		if(mode==0) {
			BudgetAppState.getInstance().setPrinting(false);
			// The recalculation sits between adjustUpdateDepth(false) and adjustUpdateDepth(true),
			// so these two calls must stay paired around it.
			BudgetAppState.getInstance().getFormPane().getWorkBook().adjustUpdateDepth(false);
			BudgetDataManager.recalculateFringeTotals(budget);
			BudgetAppState.getInstance().getFormPane().getWorkBook().adjustUpdateDepth(true);
			if(EPBudgeting.verbose) {
				System.out.println("undo total fringe undone and undoing it");
			}
		} else {
			if(EPBudgeting.verbose) {
				System.out.println("undo total fringe undone and NOT undoing it");
			}
			BudgetAppState.getInstance().setPrinting(true);
		}
	}

	public void redo() throws CannotUndoException {
		super.redo();

		if( mode == 1 ) {
			BudgetAppState.getInstance().setPrinting(false);
			BudgetAppState.getInstance().getFormPane().getWorkBook().adjustUpdateDepth(false);
			BudgetDataManager.recalculateFringeTotals(budget);
			BudgetAppState.getInstance().getFormPane().getWorkBook().adjustUpdateDepth(true);
			if(EPBudgeting.verbose) {
				System.out.println("undo total fringe undone and undoing it");
			}
		} else {
			BudgetAppState.getInstance().setPrinting(true);
			if(EPBudgeting.verbose) {
				System.out.println("undo total fringe undone and NOT undoing it");
			}
		}
		if(EPBudgeting.verbose) {
			System.out.println("undo total fringe redone");
		}
	}
}
