/*
 * Undoable edit for a topsheet row that was inserted, mirroring DeleteTopsheetEdit: undo removes
 * the row and redo adds it back. Charge rows are removed by sheet index with a contract refresh,
 * and re-added through ContractualChargeDialog2.insertCharge from the saved context; other
 * categories leave or rejoin the sheet's category list with their details excluded or included.
 * Markers shift by length on undo and by -length on redo. Only redo and the name methods catch
 * RedoRuntimeException; undo lets failures propagate.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class InsertTopsheetEdit extends TopsheetEdit {

    /**
     * Passes -1 as the last superclass argument, where DeleteTopsheetEdit passes 1.
     */
    public InsertTopsheetEdit(
            Report fileRef,
            SpreadsheetPanel sheet,
            BudgetCategory cat,
            BudgetGroup context,
            int index
    ) {
        super(fileRef, sheet, cat, context, index, -1);
    }

    @Override
    public void undo() throws CannotUndoException {
        // Removal is chosen by the row's type here, whereas redo restores by whether a context was
        // saved.
        super.undo();

        if (this.row.getType() == BudgetLine.TYPE_CHARGE) {
            // For a Budget contract with net totals hidden, BudgetDataManager is suspended before
            // the item is removed.
            if (sheet.getItem(this.row.getContractId()) instanceof BudgetItem2 && !LayoutSettings.getInstance().isShowNetTot()) {
                BudgetDataManager.setSuspended(true);
            }

            // Removes by index startOffset, so the sheet must still hold this row at that
            // position.
            sheet.removeRow(startOffset);
            BudgetDataManager.refreshContract(this.row.getContractId());
        } else {
            // Removed by identity from the category list, then every detail of every line item is
            // marked excluded.
            sheet.getCategories().remove(this.row);

            for (int i = 0; i < this.row.getLineItems().size(); i++) {
                Account account = this.row.getLineItems().get(i);
                for (int g = 0; g < account.getDetails().size(); g++) {
                    account.getDetails().get(g).setIncluded(false);
                }
            }
        }

        shiftMarkers(length);
    }

    @Override
    public void redo() throws CannotUndoException {
        try {
            super.redo();

            // The charge is rebuilt from context inside an adjustUpdateDepth(false)/(true) pair.
            if (context != null) {
                document.getWorkBook().adjustUpdateDepth(false);
                ContractualChargeDialog2.insertCharge(context, sheet, startOffset);
                document.getWorkBook().adjustUpdateDepth(true);
            } else {
                // Re-adds the category at its original index and re-includes all of its details.
                sheet.getCategories().add(startOffset, row);

                for (int i = 0; i < this.row.getLineItems().size(); i++) {
                    Account account = this.row.getLineItems().get(i);
                    for (int g = 0; g < account.getDetails().size(); g++) {
                        account.getDetails().get(g).setIncluded(true);
                    }
                }
            }

            shiftMarkers(-length);
        } catch (RedoRuntimeException ex) {
            return;
        }
    }

    @Override
    public String getPresentationName() {
        try {
            // E.g. startOffset 4 gives "Insert Topsheet: 4"; the undo and redo names prefix this
            // text.
            return "Insert Topsheet: " + this.startOffset;
        } catch (RedoRuntimeException ex) {
            return null;
        }
    }

    @Override
    public String getUndoPresentationName() {
        try {
            return "Undo " + getPresentationName();
        } catch (RedoRuntimeException ex) {
            return null;
        }
    }

    @Override
    public String getRedoPresentationName() {
        try {
            return "Redo " + getPresentationName();
        } catch (RedoRuntimeException ex) {
            return null;
        }
    }
}
