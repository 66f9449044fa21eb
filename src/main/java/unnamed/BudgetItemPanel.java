/*
 * A tri-state button, labelled with a budget item's name, toggles whether that item is checked. A
 * press marks the report modified, passes the item's index and the new checked state to
 * BudgetDataManager.updateItemState, and then returns focus to the spreadsheet panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BudgetItemPanel extends TriStateButton {
    private BudgetItem item;
    private Report record;
    private SpreadsheetPanel panel;
    private boolean updated;

    public BudgetItemPanel(final BudgetItem item, final Report record, final SpreadsheetPanel panel) {
        super(item.getName());
        this.updated = false;
        this.item = item;
        this.record = record;
        this.panel = panel;
        this.setListener(new ActionHandler());
    }

    /**
     * Drops the references and the listener; the panel must not be pressed after this.
     */
    public void dispose() {
        this.item = null;
        this.record = null;
        this.panel = null;
        this.setListener((ActionListener)null);
    }

    public boolean isUpdated() {
        return this.updated;
    }

    private class ActionHandler implements ActionListener {
        public void actionPerformed(final ActionEvent evt) {
            // The updated flag is set only when a report is attached, but the item state is passed
            // on either way.
            if (BudgetItemPanel.this.record != null) {
                BudgetItemPanel.this.record.setModified(true);
                BudgetItemPanel.this.updated = true;
            }
            BudgetDataManager.updateItemState(BudgetItemPanel.this.item.getIndex(), ((BudgetItemPanel)evt.getSource()).getState() == STATE_CHECKED, BudgetItemPanel.this.record);
            BudgetItemPanel.this.panel.requestFocus();
        }
    }
}
