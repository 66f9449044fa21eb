/*
 * A non-modal dialog holding a Calculator, placed from bounds saved under the key
 * CALCULATOR_DIALOG and saving them again when the user closes it. A window listener toggles the
 * menu item that opens the dialog: it is disabled on opening and enabled again on activation,
 * deactivation and closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

public class CalculatorDialog extends JDialog {
    private JMenuItem menuItem;
    private static LoggerManager.LoggerWrapper logger;

    public CalculatorDialog(final JFrame parent, final JMenuItem menuItem) {
        super(parent, "Calculator", false);
        CalculatorDialog.logger.debug("CalcToolDialog  is initialized.");
        this.setResizable(false);
        // Uses the same key that windowClosing saves under, so the bounds the user last closed
        // with are restored.
        EPProperties.getInstance().restoreDialogLocationAndSize("CALCULATOR_DIALOG", this, 525, 389, 252, 230);
        this.menuItem = menuItem;
        this.getContentPane().add(new Calculator());
        this.addWindowListener(new WindowAdapter() {
            public void windowOpened(final WindowEvent windowevent) {
                CalculatorDialog.this.menuItem.setEnabled(false);
            }

            public void windowClosing(final WindowEvent e) {
                // Only a user close request saves the bounds; hiding or disposing the dialog from
                // code does not pass through this handler.
                EPProperties.getInstance().saveDialogBounds("CALCULATOR_DIALOG", CalculatorDialog.this.getDialog());
            }

            public void windowIconified(final WindowEvent windowevent) {
            }

            public void windowDeiconified(final WindowEvent windowevent) {
            }

            public void windowActivated(final WindowEvent windowevent) {
                CalculatorDialog.this.menuItem.setEnabled(true);
            }

            public void windowDeactivated(final WindowEvent windowevent) {
                CalculatorDialog.this.menuItem.setEnabled(true);
            }

            public void windowClosed(final WindowEvent windowevent) {
                CalculatorDialog.this.menuItem.setEnabled(true);
            }

            public void windowLostFocus(final WindowEvent windowevent) {
                CalculatorDialog.this.toFront();
            }
        });
    }

    /**
     * Gives the anonymous listener the dialog itself, since this inside the listener is the
     * adapter.
     */
    private final JDialog getDialog() {
        return this;
    }

    static {
        // Runs when the class loads, before any constructor, so the debug call in the constructor
        // has a logger.
        logger = LoggerManager.getInstance().getLogger(CalculatorDialog.class.getName());
    }
}
