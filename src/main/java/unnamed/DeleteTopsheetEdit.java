/*
 * Undoable edit for a topsheet row that was deleted: undo puts the row back and redo removes it
 * again, and each then shifts markers by length in opposite directions. A charge row is restored
 * through ContractualChargeDialog2.insertCharge from the saved context, while an ordinary category
 * is re-added to the sheet's category list and its details are re-included; redo reverses that
 * work. Each step runs after the superclass undo or redo and stops quietly on
 * UndoRuntimeException.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class DeleteTopsheetEdit extends TopsheetEdit {

    /**
     * Passes 1 as the last superclass argument, where InsertTopsheetEdit passes -1.
     */
    public DeleteTopsheetEdit(
            Report fileRef,
            SpreadsheetPanel sheet,
            BudgetCategory cat,
            BudgetGroup context,
            int index
    ) {
        super(fileRef, sheet, cat, context, index, 1);
    }

    @Override
    public void undo() throws CannotUndoException {
        try {
            super.undo();

            // Undo picks its path by whether a charge context was saved; redo below picks by the
            // row's type instead.
            if (this.context != null) {
                // insertCharge runs inside an adjustUpdateDepth(false)/(true) pair, so the
                // workbook ends at the depth it started with.
                this.document.getWorkBook().adjustUpdateDepth(false);
                ContractualChargeDialog2.insertCharge(
                        this.context,
                        this.sheet,
                        this.startOffset
                );
                this.document.getWorkBook().adjustUpdateDepth(true);
            } else {
                // The category goes back at its old index, then every detail of every line item is
                // marked included again, reversing what redo sets to false.
                this.sheet.getCategories().add(this.startOffset, this.row);

                for (int i = 0; i < this.row.getLineItems().size(); i++) {
                    Account account = this.row.getLineItems().get(i);
                    for (int g = 0; g < account.getDetails().size(); g++) {
                        account.getDetails().get(g).setIncluded(true);
                    }
                }
            }

            // Shifts by length once the row is back; redo shifts by -length.
            this.shiftMarkers(this.length);
        } catch (UndoRuntimeException ex) {
            return;
        }
    }

    @Override
    public void redo() throws CannotUndoException {
        try {
            super.redo();

            // Charge rows are removed by sheet index and their contract refreshed; other rows are
            // removed from the category list by identity and their details excluded.
            if (this.row.getType() == BudgetLine.TYPE_CHARGE) {
                sheet.removeRow(startOffset);
                BudgetDataManager.refreshContract(this.row.getContractId());
            } else {
                sheet.getCategories().remove(this.row);
                for (int i = 0; i < this.row.getLineItems().size(); i++) {
                    Account account = this.row.getLineItems().get(i);
                    for (int g = 0; g < account.getDetails().size(); g++) {
                        account.getDetails().get(g).setIncluded(false);
                    }
                }
            }

            shiftMarkers(-this.length);
        } catch (UndoRuntimeException ex) {
            return;
        }
    }

    @Override
    public String getPresentationName() {
        try {
            // Names carry the row index, e.g. startOffset 3 gives "Delete Topsheet: 3" and "Undo
            // Delete Topsheet: 3".
            return "Delete Topsheet: " + this.startOffset;
        } catch (UndoRuntimeException ex) {
            return null;
        }
    }

    @Override
    public String getUndoPresentationName() {
        try {
            return "Undo " + getPresentationName();
        } catch (UndoRuntimeException ex) {
            return null;
        }
    }

    @Override
    public String getRedoPresentationName() {
        try {
            return "Redo " + getPresentationName();
        } catch (UndoRuntimeException ex) {
            return null;
        }
    }
}
