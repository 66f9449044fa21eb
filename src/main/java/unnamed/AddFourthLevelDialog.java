/*
 * A modal dialog that asks for a worksheet name and, when OK is pressed, creates the sheet through
 * the navigation menu held in the global app state. OK goes through the static submit into
 * createWorksheet, which trims and lowercases the name. A blank name is ignored, and a name
 * already in the sheet registry's list model gets an error box; in both cases the dialog stays
 * open. The dialog closes after a successful creation or when Cancel is pressed.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddFourthLevelDialog extends JDialog {
    private JTextField nameField;
    private ButtonBarPanel buttonPanel;
    private static LoggerManager.LoggerWrapper log;

    static {
        // The logger is looked up once for the class; if that lookup throws DialogException, log
        // stays null.
        try {
            log = LoggerManager.getInstance().getLogger(AddFourthLevelDialog.class.getName());
        } catch (DialogException ex) {
        }

    }

    // the following constructor creates a modal dialog box that asks for
    // the name of a new 4th level worksheet.
    //
    public AddFourthLevelDialog(JFrame parent) {
        // The true flag makes the dialog modal, so showing it blocks input to the parent frame
        // until dispose is called.
        super(parent, "New 4th Level", true);
        log.debug("NewFourthLevel(JFrame parent) is initialized.");
        JLabel promptLabel = new JLabel("Enter 4th Level Name : ");
        nameField = new JTextField(20);

        this.buttonPanel = new ButtonBarPanel();

        Box box = Box.createHorizontalBox();
        box.add(promptLabel);
        box.add(this.nameField);

        JPanel mainPanel = new JPanel();
        mainPanel.add(box);
        mainPanel.setBorder(EPUI.createTitledBorder(""));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        contentPane.add(mainPanel);
        contentPane.add(this.buttonPanel);

        // OK does not close the dialog directly; createWorksheet decides whether to dispose it
        // after validating the name.
        this.buttonPanel.getOkButton().addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent aEvent) {
                        try {
                            AddFourthLevelDialog.submit(AddFourthLevelDialog.this);
                        } catch (DialogException ex) {
                            return;
                        }
                    }
                }
        );

        // Cancel closes the dialog without reading the text field or touching any sheet.
        this.buttonPanel.getCancelButton().addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent aEvent) {
                        try {
                            AddFourthLevelDialog.this.dispose();
                        } catch (DialogException ex) {
                            return;
                        }
                    }
                }
        );
    }

    // accessors
    //
    public JTextField getNameField() {
        return nameField;
    }

    public ButtonBarPanel getButtonPanel() {
        return buttonPanel;
    }

    private final void createWorksheet() {
        // This is the list of existing sheet names from the status bar's registry; the duplicate
        // check below looks names up in this model.
        DefaultListModel aModel = BudgetAppState.getInstance().getStatusBar().getSheetRegistry().getModel().getListModel();

        String textValue = this.nameField.getText();

        // A null field text means nothing is created and the dialog stays open.
        if (null == textValue) {
            return;
        }
        textValue = textValue.trim();

        // An empty or all-space name is ignored with no message, so the user can simply type
        // again.
        if (null != textValue && 0 < textValue.trim().length()) {
            // The lookup uses the trimmed, lowercased name, so typing " Travel " checks for
            // "travel" and matches only a model entry equal to that exact lowercase string.
            if (aModel.contains(textValue.trim().toLowerCase())) {
                log.error("Worksheet creation error - <HTML>The FourthLevel worksheet <FONT COLOR=RED> " + textValue.trim() + "</FONT> already exists.</HTML> Please use another name.");

                // The error box leaves the dialog open so another name can be entered.
                JOptionPane.showMessageDialog(this, "<HTML>The FourthLevel worksheet <FONT COLOR=RED>" + textValue.trim() + "</FONT> already exists.</HTML>\nPlease use another name.", "Worksheet creation error", JOptionPane.ERROR_MESSAGE);
            } else {
                // The sheet is created with the same trimmed, lowercased name that was checked,
                // and the dialog closes only after this call returns.
                BudgetAppState.getInstance().getStatusBar().getNavigationMenu().createSheet(textValue.trim().toLowerCase());
                dispose();
            }
        }
    }

    // Called by the OK button listener; creates the worksheet named in the
    // text field of the given dialog.
    //
    public static void submit(AddFourthLevelDialog dialogBox) {
        // This is the OK button's entry point; all validation and creation happen in the instance
        // method it calls.
        dialogBox.createWorksheet();
    }
}
