/*
 * Displays a tri-state button labelled with an account's name that ties the account to a report
 * and a spreadsheet panel. Each action marks the report modified if one is set, passes the
 * account's index and whether the button is now checked to BudgetDataManager.applyState, then
 * returns focus to the panel. release drops all three references and the listener, so it must come
 * after the last action the button will handle.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionLinkRow
 * Button for an account; toggling it applies the account's state to the report.
 */
public class ActionLinkRow extends TriStateButton {

    // Private instance variables
    private Account2 owner;
    private Report target;
    private SpreadsheetPanel focusTarget;

    // Constructor
    public ActionLinkRow(Account2 owner, Report target, SpreadsheetPanel focusTarget){
        // The label is taken once from the account's name and does not follow later renames.
        super(owner.getName());

        this.owner = owner;
        this.target = target;
        this.focusTarget = focusTarget;

        setListener(new ActionLinkHandler());
    }

    public void release()
    {
        try
        {
            owner = null;
            target = null;
            focusTarget = null;

            // Clearing the listener stops further clicks from reaching the handler, which reads
            // the owner and panel without null checks.
            setListener((ActionListener)null);
        }
        catch(LinkException exc){ }
    }

    public static Report getTarget(ActionLinkRow actionLinkRow)
    {
        return actionLinkRow.target;
    }

    public static Account2 getOwner(ActionLinkRow actionLinkRow)
    {
        return actionLinkRow.owner;
    }

    public static SpreadsheetPanel getFocusTarget(ActionLinkRow actionLinkRow)
    {
        return actionLinkRow.focusTarget;
    }


    // Action listener for the button.
    private class ActionLinkHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            if(ActionLinkRow.getTarget(ActionLinkRow.this) != null)
                ActionLinkRow.getTarget(ActionLinkRow.this).setModified(true);
            // The event source is cast back to ActionLinkRow, so only this button may fire the
            // handler; only STATE_CHECKED counts as on.
            BudgetDataManager.applyState(ActionLinkRow.getOwner(ActionLinkRow.this).getIndex(),
                                    ((ActionLinkRow)evt.getSource()).getState() == STATE_CHECKED,
                                    ActionLinkRow.getTarget(ActionLinkRow.this));
            ActionLinkRow.getFocusTarget(ActionLinkRow.this).requestFocus();
        }
    }
}
