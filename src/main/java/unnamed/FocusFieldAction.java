package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

/**
 * Acts only when a form pane exists and the selected frame on the second desktop is a
 * DetailSheetFrame. It sets the toolbar search mode to 2 (command shortcut) before focusing the
 * field.
 */
public class FocusFieldAction extends AbstractAction
{
    private JTextField textField = new JTextField();

    public FocusFieldAction(JTextField field) {
        textField = field;
    }

    public void actionPerformed(ActionEvent e)
    {
        SpreadsheetPanel sheet = BudgetAppState.getInstance().getFormPane();
        if(sheet != null) {
            JInternalFrame frame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
            if(frame != null && frame instanceof DetailSheetFrame) {
                sheet.commitPendingEdit();
                BudgetAppState.getInstance().getStatusBar().getToolBar().searchMode = 2;
                textField.requestFocus();
                textField.setBackground(GotoAccountDialog.KHAKI);
            }
        }
    }
}
