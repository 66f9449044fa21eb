/*
 * Swing action installed by ShortcutManager2.bindFieldFocusSecond: it re-runs the selected
 * document frame's internalFrameActivated handler with a null event, then focuses the text field
 * and paints it white.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

public class FieldFocusSecondAction extends AbstractAction
{
    public JTextField textField = new JTextField();

    public FieldFocusSecondAction(JTextField field) {
        textField = field;
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            BudgetAppState.getInstance().getStatusBar().getDocumentManager().getSelectedFrame().internalFrameActivated(null);
            textField.requestFocus();
            textField.setBackground(GotoAccountDialog.WHITE);
        } catch(FieldSelectionException fse) {
        }

    }
}
