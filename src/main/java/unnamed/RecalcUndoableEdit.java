package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the recalculation undo edits. The subclasses recalculate after the superclass undo or
 * redo step; phase (also read as mode) picks the direction: 0 after undo, 1 after redo.
 */
public class RecalcUndoableEdit extends AbstractUndoableEdit {
	public Report report;
	public BudgetCategory item;
	public Account account;
	public int phase;
	public int mode;

	public RecalcUndoableEdit(Report report, BudgetCategory item, Account account, int phase) {
		this.report = report;
		this.item = item;
		this.account = account;
		this.phase = phase;
		this.mode = phase;
	}
}
