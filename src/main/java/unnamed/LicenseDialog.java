/*
 * Shows a modal licensing prompt that reports how many times the program has run and offers Trial,
 * Purchase, Get Activation Key and Activate buttons. The result comes back through the static
 * choice field. The constructor resets it to -1; Trial and Activate set it to 0 or 1 and dispose
 * the dialog. Closing the window without a choice sets it to 99. A modal show blocks until the
 * dialog closes, so choice can be read once that call returns. Purchase and Get Activation Key go
 * to BrowserLaunchAction instances and leave choice alone.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Inner classes read the outer runCount and write the static choice, so one instance's result is
 * seen by every other instance and by code holding no reference to the dialog.
 */
public class LicenseDialog extends JDialog
{
    /**
     * Records a cancel when the user closes the window; only windowClosing acts.
     */
    class WindowCloseHandler implements WindowListener {

        public void windowActivated(WindowEvent e) 	{
        }
        public void windowClosed(WindowEvent e)		{
        }
        public void windowClosing(WindowEvent e)	{
            // The -1 test keeps a choice already made by Trial or Activate from being overwritten.
            if (choice == -1)
                choice = 99; // Cancel
        }
        public void windowDeactivated(WindowEvent e) {
        }
        public void windowDeiconified(WindowEvent e) {
        }
        public void windowIconified(WindowEvent e)	{
        }
        public void windowOpened(WindowEvent e)		{
        }
    }

    class TrialListener implements ActionListener {

        /**
         * Sets choice before disposing, so the value is in place when the blocked modal show
         * returns. If DialogAbortException is raised, the listener returns quietly with choice
         * already 0.
         */
        public void actionPerformed(ActionEvent event) {

            try
            {
                choice = 0;
                LicenseDialog.requestClose(LicenseDialog.this);
                return;
            }
            catch(DialogAbortException abortexception)
            {
                return;
            }
        }
    }


    class ActivateListener implements ActionListener {

        /**
         * Same pattern as TrialListener, with choice 1.
         */
        public void actionPerformed(ActionEvent event) {

            try
            {
                choice = 1;
                LicenseDialog.requestClose(LicenseDialog.this);
                return;
            }
            catch(DialogAbortException abortexception)
            {
                return;
            }

        } // actionPerformed ()
    }


    /**
     * Modal because true is passed to super. runCount must be assigned before MessagePanel is
     * built, because the panel's constructor reads it through getRunCount for the first line;
     * swapping these steps would print 0. Resetting the static choice clears a result left by an
     * earlier dialog.
     */
    public LicenseDialog(JFrame parent, int count)
    {
        super(parent, true);

        runCount = count;
        choice = -1;

        messagePanel = new MessagePanel();
        Container c = getContentPane();
        // Stacks children vertically; the message panel is the only one added.
        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

        c.add(messagePanel);

        WindowCloseHandler handler = new WindowCloseHandler();
        addWindowListener(handler);

    }


    /**
     * dispose releases the window and ends a modal show. It fires windowClosed, not windowClosing,
     * so the close handler's 99 is not applied on this path.
     */
    private final void closeDialog()
    {
        dispose();
    }


    /**
     * Lays out the message text and four buttons in one GridBag column, rows 0 to 23. Each button
     * sits under the text that explains it, and 5-pixel struts separate the sections.
     */
    class MessagePanel extends JPanel
    {

        /**
         * Must be the highest setText index plus one; indices 0 to 12 are filled below, so a
         * smaller value throws ArrayIndexOutOfBoundsException.
         */
        private final int LINE_COUNT = 13;

        private JLabel[] messageLines;
        private JButton trialButton    = new JButton("Trial");
        private JButton purchaseButton = new JButton("Purchase");
        private JButton activateButton = new JButton("Activate");
        private JButton keyButton      = new JButton("Get Activation Key");

        public MessagePanel()
        {
            messageLines = new JLabel[LINE_COUNT];

            // Creates every label first, so the setText calls below never hit a null slot.
            for (int i = 0; i < LINE_COUNT; i++)
                messageLines[i] = new JLabel();

            // LicenseDialog.this reaches the enclosing dialog, whose runCount was set before this
            // panel was constructed.
            messageLines[0].setText("You have run the program " + LicenseDialog.getRunCount(LicenseDialog.this) + " times.");
            messageLines[1].setText("To try the product prior to purchasing, click on 'Trial' button. You will have full functionality of the");
            messageLines[2].setText("product for 15 uses. After the 15-use grace period, the application reverts to Viewer Mode and");
            messageLines[3].setText("you will be unable to print, save or export to standard accounting packages other than Vista systems.");
            messageLines[4].setText("To purchase this product click on the 'Purchase' button. Once you have completed your purchase ");
            messageLines[5].setText("you will be entitled to Activate this product and enjoy full functionality.");
            messageLines[6].setText("If you do not have an internet connection contact Acme Production Services Sales department at");
            messageLines[7].setText("555-555-0100 to purchase your product via telephone.");
            messageLines[8].setText("To activate this product, click on the 'Get Activation Key' button to get the key.");
            messageLines[9].setText("Once you have received your activation key from our Web Server click on the 'Activate' button");
            messageLines[10].setText("to complete the product activation cycle.");
            messageLines[11].setText("If you do not have an internet connection contact Acme Production Services Customer Support");
            messageLines[12].setText("department at 555-555-0101 (US) or 555-555-0102 (International) to activate.");

            setBorder(EPUI.createTitledBorder(""));
            setLayout(new GridBagLayout());

            // Text lines start at column 1 and fill horizontally, while buttons span one column.
            // Every weight is zero, so GridBagLayout keeps the grid at its preferred size and
            // centers it in the panel.
            add(messageLines[0], new GridBagConstraints(1,0,6,1,0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // Row 1 separates the run count from the Trial section; the struts at rows 6, 9, 13,
            // 16, 19 and 23 do the same between later sections.
            add(Box.createVerticalStrut(5),
                    new GridBagConstraints(1,1,6,1,0.0,0.0,
                            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                            new Insets(1,1,1,1),0,0));

            add(messageLines[1],new GridBagConstraints(1,2,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(messageLines[2],new GridBagConstraints(1,3,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(messageLines[3],new GridBagConstraints(1,4,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(trialButton,new GridBagConstraints(1,5,1,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // separator

            add(Box.createVerticalStrut(5),
                    new GridBagConstraints(1,6,1,1,0.0,0.0,
                            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                            new Insets(1,1,1,1),0,0));

            add(messageLines[4],new GridBagConstraints(1,7,3,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(messageLines[5],new GridBagConstraints(1,8,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // separator

            add(Box.createVerticalStrut(5),
                    new GridBagConstraints(1,9,1,1,0.0,0.0,
                            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                            new Insets(1,1,1,1),0,0));

            add(messageLines[6],new GridBagConstraints(1,10,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(messageLines[7],new GridBagConstraints(1,11,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(purchaseButton,new GridBagConstraints(1,12,1,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // separator

            add(Box.createVerticalStrut(5),
                    new GridBagConstraints(1,13,1,1,0.0,0.0,
                            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                            new Insets(1,1,1,1),0,0));

            add(messageLines[8],new GridBagConstraints(1,14,3,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(keyButton, new GridBagConstraints(1,15,1,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // separator

            add(Box.createVerticalStrut(5),
                    new GridBagConstraints(1,16,1,1,0.0,0.0,
                            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                            new Insets(1,1,1,1),0,0));

            add(messageLines[9],new GridBagConstraints(1,17,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(messageLines[10],new GridBagConstraints(1,18,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // separator

            add(Box.createVerticalStrut(5),
                    new GridBagConstraints(1,19,1,1,0.0,0.0,
                            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                            new Insets(1,1,1,1),0,0));

            add(messageLines[11],new GridBagConstraints(1,20,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            add(messageLines[12],new GridBagConstraints(1,21,6,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // Activate comes after the support contact lines in rows 20 and 21, not directly after
            // the lines in rows 17 and 18 that describe it.
            add(activateButton, new GridBagConstraints(1,22,1,1, 0.0,0.0,
                    GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                    new Insets(1,1,1,1),0,0));

            // separator

            add(Box.createVerticalStrut(5),
                    new GridBagConstraints(1,23,1,1,0.0,0.0,
                            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                            new Insets(1,1,1,1),0,0));

            // Trial and Activate end the dialog with a result. Purchase hands clicks to a
            // BrowserLaunchAction built with LicenseStrings.homePageUrl and LicenseInfo2.cdKey,
            // and sets no choice.
            trialButton.addActionListener(new TrialListener());
            purchaseButton.addActionListener(new BrowserLaunchAction("Demo",LicenseStrings.homePageUrl,LicenseInfo2.cdKey));

            activateButton.addActionListener(new ActivateListener());
            BrowserLaunchAction keyAction = new BrowserLaunchAction("Activate",LicenseStrings.websiteUrl,LicenseInfo2.cdKey);
            // The host id from LicenseInfo2 passes through HostIdEncoder.encode twice, the first
            // result fed into the second call, before it is attached to the key action.
            keyAction.setHostId(HostIdEncoder.encode(HostIdEncoder.encode(LicenseInfo2.getHostId())));
            keyButton.addActionListener(keyAction);
        }
    }


    /**
     * Static accessor that lets the inner panel read runCount through an explicit dialog
     * reference.
     */
    public static int getRunCount(LicenseDialog dialog) {
        return dialog.runCount;
    }


    /**
     * Static entry point used by the listeners; every listener close goes through closeDialog and
     * so ends in dispose.
     */
    public static void requestClose(LicenseDialog licensedialog) {
        licensedialog.closeDialog();
    }

    private MessagePanel messagePanel;
    private int runCount;
    /**
     * Trial length. The panel's message text writes 15 out as a literal, so the two must be kept
     * in step by hand.
     */
    public static final int TRIAL_USES = 15;
    /**
     * Static and shared by every LicenseDialog: -1 means no answer yet, 0 Trial, 1 Activate, 99
     * closed from the window. Creating a second dialog before the first result is read resets it
     * to -1.
     */
    public static int choice;


}
