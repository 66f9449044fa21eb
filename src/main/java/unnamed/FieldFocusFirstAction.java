package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

public class FieldFocusFirstAction extends AbstractAction
{
    public JTextField textField = new JTextField();

    public FieldFocusFirstAction(JTextField field) {
        textField = field;
    }

    /**
     * Sets the toolbar search mode to 1 (fourth level) before focusing the field, then marks the
     * field lavender.
     */
    public void actionPerformed(ActionEvent e)
    {
        try {
            BudgetAppState.getInstance().getStatusBar().getToolBar().searchMode = 1;
            textField.requestFocus();
            textField.setBackground(GotoAccountDialog.LAVENDER);
        } catch(FieldFocusException ffe) {
        }
    }
}
