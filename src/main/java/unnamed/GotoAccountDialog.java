package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * The AccountDialog. Simple little form for typing in the name of an account to go to.
 */
public class GotoAccountDialog extends JDialog
{
    // Static constants
    public static int instanceCount = 0;
    public static final int FIELD_WIDTH = 30;
    public static final int FIELD_HEIGHT = 30;
    public final static Color WHITE = Color.white;
    public final static Color KHAKI = new Color(201, 201, 162);
    public final static Color LAVENDER = new Color(214, 174, 251);

    // Private instance variables
    private JTextField accountField;
    private JDialog dialog;

    // Initialize logger
    private static LoggerManager.LoggerWrapper log = LoggerManager.getInstance().
                                       getLogger(GotoAccountDialog.class.getName());

    // Constructor...
    public GotoAccountDialog(JFrame jfOwner, String sBudgetName)
    {
        // Modal dialog: the owner is blocked while it is open.
        super(jfOwner, "Goto Account for " + sBudgetName, true);
        log.debug("GotoAccountDialog(JFrame jfOwner, String sBudgetName) is initialized.");
        // Kept so the inner listeners can hide this dialog.
        this.dialog = this;

        // Initialize the dialog's close behaviour and layout...
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // The later pack() resizes to the preferred size, replacing the 200x125 set in
        // buildLayout.
        buildLayout();

        // Define the bounds...
        pack();

        // Center the dialog 
        EPUI.center(this);
    }

    // Basic interface builder....
    private final void buildLayout()
    {
        // Define the bounds.
        setSize(new Dimension(200, 125));

        // Set up the content pane.
        JPanel jpContentPane = new JPanel();
        jpContentPane.setLayout(new BorderLayout());
        // InputPanel stores the text field in accountField, so it must be built before any submit.
        jpContentPane.add(new InputPanel(), BorderLayout.CENTER);
        jpContentPane.add(new ButtonPanel(), BorderLayout.SOUTH);

        // Initialize the content panel
        this.getContentPane().add(jpContentPane);

        // Set key listeners
        new EnterKeyListener(this);
        // Enter submits the account and Escape hides the dialog; both are bound to the dialog
        // itself.
        new EscapeKeyListener(this);
    }

    /**
     * Submits text from accountField to be searched against the current accounts list.
     */
    private final void submitAccount()
    {
        // The dialog hides only when the trimmed text is non-empty and the active budget finds and
        // shows that account. Otherwise it stays open with no message.
        String sAccount = accountField.getText();

        if(sAccount != null &&
                sAccount.trim().length() > 0 &&
                BudgetAppState.getInstance().getStatusBar().accounts.getActiveFrame().
                         gotoAccount(sAccount.trim()))
        {
            dialog.setVisible(false);
        }
    }

    /**
     * Closes the dialog.
     */
    private final void cancelDialog()
    {
        dialog.setVisible(false);
    }

    /**
     * The ButtonPanel.
     */
    class ButtonPanel extends ButtonBarPanel
    {
        public ButtonPanel()
        {
            log.debug("AcctPanel2 is initialized.");

            // Setup listeners
            cancelButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    // Inner classes reach the private methods through these static helpers.
                    GotoAccountDialog.closeDialog(GotoAccountDialog.this);
                }
            });

            okButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    GotoAccountDialog.submitFrom(GotoAccountDialog.this);
                }
            });
        }
    }
    /**
     * The input panel with the text field.
     */
    class InputPanel extends JPanel
    {
        public InputPanel()
        {
            GotoAccountDialog.getLog().debug("AcctPanel1 is initialized.");

            // Define the border for the input panel
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

            // Add components to the panel
            TextLabel tlLabel = new TextLabel("Account : ");
            tlLabel.setForeground(Color.black);
            add(tlLabel);
            add(GotoAccountDialog.setAccountField(GotoAccountDialog.this, new JTextField(20)));
        }
    }

    private class EnterKeyListener extends EPCaptureKeyStroke
    {
        public EnterKeyListener(Container cAction)
        {
            super(cAction, KeyEvent.VK_ENTER);
        }

        @Override
        public void captureKeyStroke(KeyEvent ae)
        {
            GotoAccountDialog.submitFrom(GotoAccountDialog.this);
        }
    }

    private class EscapeKeyListener extends EPCaptureKeyStroke
    {
        public EscapeKeyListener(Container cAction)
        {
            super(cAction, KeyEvent.VK_ESCAPE);
        }

        @Override
        public void captureKeyStroke(KeyEvent ae)
        {
            GotoAccountDialog.closeDialog(GotoAccountDialog.this);
        }
    }



    public static LoggerManager.LoggerWrapper getLog()
    {
        return log;
    }

    /**
     * Returns the field it stores, so the caller can add it in the same expression.
     */
    public static JTextField setAccountField(GotoAccountDialog gotoAccountDialog, JTextField accountField)
    {
        gotoAccountDialog.accountField = accountField;
        return accountField;
    }

    public static void closeDialog(GotoAccountDialog gotoAccountDialog)
    {
        gotoAccountDialog.cancelDialog();
    }

    public static void submitFrom(GotoAccountDialog gotoAccountDialog)
    {
        gotoAccountDialog.submitAccount();
    }
}
