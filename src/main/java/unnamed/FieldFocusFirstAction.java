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
     * Sets the toolbar focusState to 1 before focusing the field, then marks the field lavender.
     */
    public void actionPerformed(ActionEvent e)
    {
        try {
            BudgetAppState.getInstance().getStatusBar().getToolBar().focusState = 1;
            textField.requestFocus();
            textField.setBackground(GotoAccountDialog.LAVENDER);
        } catch(FieldFocusException ffe) {
        }
    }
}
