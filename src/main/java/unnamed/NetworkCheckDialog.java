/*
 * Shows the progress of a network check and, when needed, a blocking notice the user must answer.
 * A non-modal instance collects status text through appendMessage. showBlockingMessage hides it,
 * opens a modal copy carrying the same text and a given notice, waits for that copy to close and
 * copies its accepted flag back. On the non-modal window, closing or pressing Escape asks whether
 * to terminate, and the first option exits the process. Modal instances just hide, and only their
 * Continue button clears accepted.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * The public fields below are shared with the inner listener classes, and showBlockingMessage sets
 * them directly on its modal copy.
 */
public class NetworkCheckDialog extends JDialog implements DialogHost
{

    public NetworkCheckDialog()
    {
        // Non-modal with no owner, so no south panel and no button listeners are set up.
        this(null, false);
    }


    public NetworkCheckDialog(Frame frame, boolean modal)
    {
        // JDialog's constructor calls createRootPane before returning, so escapeAction is assigned
        // before the lines below run. Its declaration has no initializer, which keeps that
        // assignment from being reset after super returns.
        super(frame, modal);
        accepted = true;
        focusPending = false;
        firstMessage = true;
        hasContinue = false;
        packed = false;
        owner = frame;
        topPanel = new JPanel();
        statusLabel = new JLabel();
        centerPanel = new JPanel();
        messageScroll = new JScrollPane();
        messageArea = new JTextArea();
        southPanel = new JPanel();
        licenseArea = new JTextArea();
        continueButton = new JButton();
        quitButton = new JButton();
        emptyBorder = new EmptyBorder(0, 0, 0, 0);
        setVisible(false);
        // Operation 0 is do-nothing, so the close box reaches only WindowEventHandler and
        // closeRequested.
        setDefaultCloseOperation(0);
        getContentPane().setLayout(new BorderLayout(0, 0));
        // Modal instances start 70 pixels taller to leave room for the notice and the Quit button.
        setSize(400, modal ? 230 : 160);
        topPanel.setLayout(new GridBagLayout());
        getContentPane().add("North", topPanel);
        // Placeholder, replaced by LicenseStrings.checkingNetworkMessage near the end of the
        // constructor.
        statusLabel.setText(" Checking Network...");
        topPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(16, 16, 8, 16), 0, 0));
        statusLabel.setFont(new Font("Dialog", 1, 24));
        centerPanel.setLayout(new GridBagLayout());
        getContentPane().add("Center", centerPanel);
        // 31 and 22 are the ScrollPaneConstants for never showing a horizontal bar and always
        // showing a vertical one, so wrapped text scrolls only downward.
        messageScroll.setHorizontalScrollBarPolicy(31);
        messageScroll.setVerticalScrollBarPolicy(22);
        messageScroll.setOpaque(true);
        // The ipady of 32 adds 32 pixels to the scroll pane's minimum height.
        centerPanel.add(messageScroll, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(8, 16, 16, 16), 0, 32));
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setEditable(false);
        messageScroll.getViewport().add(messageArea);
        messageArea.setFont(new Font("SansSerif", 3, 12));
        // Only modal instances get the notice area and buttons; hasContinue is decided here and
        // stays false for non-modal ones.
        if(modal)
        {
            hasContinue = LicenseInfo2.canContinue();
            southPanel.setLayout(new GridBagLayout());
            getContentPane().add("South", southPanel);
            licenseArea.setRows(2);
            // Default notice; showBlockingMessage overwrites it with its own text.
            licenseArea.setText("All 5 available licenses are currently being used on the hosts listed above. Please try again later.");
            licenseArea.setLineWrap(true);
            licenseArea.setWrapStyleWord(true);
            licenseArea.setOpaque(false);
            licenseArea.setBorder(emptyBorder);
            licenseArea.setEditable(false);
            southPanel.add(licenseArea, new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, 10, 1, new Insets(0, 20, 0, 12), 0, 12));
            licenseArea.setFont(new Font("SansSerif", 1, 12));
            quitButton.setText("Quit");
            quitButton.setActionCommand("Quit");
            southPanel.add(quitButton, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, 10, 0, new Insets(8, 2, 8, 0), 12, 0));
        }
        addWindowListener(new WindowEventHandler());
        if(modal)
        {
            // One router serves both buttons and tells them apart by event source. The continue
            // listener is added only when LicenseInfo2.canContinue() returned true.
            ButtonEventRouter buttoneventrouter = new ButtonEventRouter();
            if(hasContinue)
                continueButton.addActionListener(buttoneventrouter);
            quitButton.addActionListener(buttoneventrouter);
            // Moves focus from the read-only message area to the continue button when one exists.
            FocusGainListener focusgainlistener = new FocusGainListener();
            messageArea.addFocusListener(focusgainlistener);
        }
        statusLabel.setText(LicenseStrings.checkingNetworkMessage);
        if(modal)
        {
            if(hasContinue)
                continueButton.setText(LicenseStrings.viewerButtonLabel);
            quitButton.setText(LicenseStrings.quitButtonLabel);
        }
    }


    /**
     * Packs, widens to at least 400 pixels, then centers horizontally and places the dialog one
     * third of the way down: on a 1920x1080 screen a 400x230 dialog lands at (760, 283). The
     * message area and firstMessage are reset, so a reused dialog starts empty.
     */
    public void showCentered()
    {
        pack();
        Dimension dimension = getSize();
        if(dimension.width < 400)
        {
            dimension.width = 400;
            setSize(400, dimension.height);
        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - dimension.width) / 2, (screenSize.height - dimension.height) / 3);
        firstMessage = true;
        messageArea.setText("");
        setVisible(true);
    }


    /**
     * Asks whether to terminate or keep going. Answer 0, the terminate label, runs the exit
     * delegate if one is set and ignores any exception it throws, so System.exit(1) is always
     * reached. Any other answer returns and leaves the check running.
     */
    private final void confirmQuit()
    {

        // Highest index, giving a two-element array in the order the answer indexes it.
        byte lastIndex = 1;
        String[] options = new String[lastIndex + 1];
        options[0] = LicenseStrings.terminateLabel;
        options[1] = LicenseStrings.continueLabel;
        int answer = OptionDialog.showOptionsSafely(LicenseInfo2.getDialogParent(), LicenseStrings.interruptCheckWarning, 2, options);
        if(answer == 0)
        {
            try
            {
                LicenseExitDelegate exitDelegate = LicenseInfo2.getExitDelegate();
                if(exitDelegate != null)
                    exitDelegate.exit();
            }
            catch(Exception exception) { }
            System.exit(1);
        }

    }


    /**
     * Joins messages with " ..." and puts nothing before the first, so appending "A" then "B"
     * shows "A ...B". Calling setVisible each time brings a hidden dialog back.
     */
    public void appendMessage(String s)
    {
        if(firstMessage)
            firstMessage = false;
        else
            messageArea.append(" ...");
        messageArea.append(s);
        setVisible(true);
    }

    /**
     * Hands a notice to a fresh modal copy and blocks until the user closes it. The copy gets this
     * dialog's owner, title, location and message text. Its focusPending flag makes the open or
     * activate handler focus the default button. This dialog is hidden first and stays hidden. The
     * copy's accepted flag becomes this dialog's result before the copy is disposed.
     */
    public void showBlockingMessage(String s)
    {
        NetworkCheckDialog networkCheckDialog = new NetworkCheckDialog(owner, true);
        networkCheckDialog.setTitle(getTitle());
        networkCheckDialog.setLocation(getLocation());
        networkCheckDialog.accepted = true;
        this.accepted = true;

        networkCheckDialog.licenseArea.setText(s);
        networkCheckDialog.pack();
        Dimension dimension = networkCheckDialog.getSize();
        if (dimension.width < 400)
        {
            dimension.width = 400;
            networkCheckDialog.setSize (400, dimension.height);
        }

        networkCheckDialog.messageArea.append(messageArea.getText());
        networkCheckDialog.focusPending = true;
        setVisible(false);
        Toolkit.getDefaultToolkit().beep();
        // Blocks here because the copy is modal; execution resumes once cancel, dismiss, Escape or
        // the close box hides it.
        networkCheckDialog.setVisible(true);
        this.accepted = networkCheckDialog.accepted;
        networkCheckDialog.setVisible(false);
        networkCheckDialog.dispose();
    }


    /**
     * True unless cancel ran on this instance or, through showBlockingMessage, on its modal copy.
     */
    public boolean isAccepted()
    {
        return accepted;
    }


    /**
     * Binds Escape, key code 27, with condition 2 (WHEN_IN_FOCUSED_WINDOW). isModal is checked at
     * key press, so a modal dialog hides itself and a non-modal one goes through confirmQuit.
     */
    @Override
    public JRootPane createRootPane()
    {
        try
        {
            escapeAction = new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {

                    try
                    {
                        if(isModal())
                            setVisible(false);
                        else
                            NetworkCheckDialog.runConfirmQuit(NetworkCheckDialog.this);
                        return;
                    }
                    catch(UiAbortException e)
                    {
                        return;
                    }

                }
            };
            JRootPane jrootpane = new JRootPane();
            jrootpane.registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(27, 0), 2);
            return jrootpane;
        }
        catch(UiAbortException e)
        {
            return null;
        }
    }

    /**
     * Adds the window insets to the existing size once, so the content keeps its set dimensions
     * inside the decorations. With insets of 4, 4, 30 and 4, a 400x160 size becomes 408x194.
     */
    @Override
    public void addNotify()
    {
        try
        {
            // The size is read before super.addNotify creates the native window; the insets are
            // read after it, once the decorations are known.
            Dimension dimension = getSize();
            super.addNotify();
            if (packed)
                return;
            // Setting packed stops later addNotify calls from growing the size again.
            packed = true;
            Insets insets = getInsets();
            setSize(insets.left + insets.right + dimension.width, insets.top + insets.bottom + dimension.height);
            return;
        }
        catch(UiAbortException e)
        {
            return;
        }
    }

    /**
     * Bound to the Continue button: hides the dialog and marks it not accepted.
     */
    public final void cancel(ActionEvent actionevent)
    {

        try
        {
            setVisible(false);
            accepted = false;
        }
        catch(UiAbortException uIAbortException)
        {
            return;
        }
    }

    /**
     * Bound to Quit: hides the dialog and leaves accepted unchanged.
     */
    public final void dismiss(ActionEvent e)
    {
        try
        {
            setVisible(false);
        }
        catch(UiAbortException uIAbortException)
        {
            return;
        }
    }

    /**
     * One-shot: focusPending, set by showBlockingMessage, is cleared after the first request, so
     * later events leave focus where the user put it. Continue is preferred and Quit is the
     * fallback.
     */
    public final void focusDefaultOnOpen(WindowEvent windowevent)
    {
        if(focusPending)
        {
            if(hasContinue)
                continueButton.requestFocusInWindow();
            else
                quitButton.requestFocusInWindow();
            focusPending = false;
        }
    }


    /**
     * Same step as on open; whichever window event arrives first does the work.
     */
    public final void focusDefaultOnActivate(WindowEvent e)
    {
        try
        {
            if(focusPending)
            {
                if(hasContinue)
                    continueButton.requestFocusInWindow();
                else
                    quitButton.requestFocusInWindow();
                focusPending = false;
            }
            return;
        }
        catch(UiAbortException uIAbortException)
        {
            return;
        }

    }

    /**
     * Reached only from the close box: modal dialogs hide, and a non-modal one asks before
     * quitting.
     */
    public final void closeRequested(WindowEvent windowevent)
    {

        try
        {
            if(isModal())
                setVisible(false);
            else
                confirmQuit();
        }
        catch(UiAbortException e)
        {
            return;
        }

    }


    /**
     * Moves focus only when a Continue button exists; otherwise the message area keeps it.
     */
    public final void focusOnFocusGain(FocusEvent focusevent)
    {
        if(hasContinue)
            continueButton.requestFocusInWindow();

    }


    public static void runConfirmQuit(NetworkCheckDialog networkcheckdialog)
    {
        networkcheckdialog.confirmQuit();
    }

    public JPanel topPanel;
    public JLabel statusLabel;
    public JPanel centerPanel;
    public JScrollPane messageScroll;
    public JTextArea messageArea;
    public JPanel southPanel;
    public JTextArea licenseArea;
    public JButton continueButton;
    public JButton quitButton;
    public EmptyBorder emptyBorder;
    public Frame owner;
    /**
     * Starts true; only cancel sets it false.
     */
    public boolean accepted;
    /**
     * Set by showBlockingMessage on the copy and consumed by its first open or activate event.
     */
    public boolean focusPending;
    /**
     * Controls whether appendMessage adds the separator; reset by showCentered.
     */
    public boolean firstMessage;
    public boolean hasContinue;
    public ActionListener escapeAction;
    /**
     * Makes the inset adjustment in addNotify happen once per instance.
     */
    public boolean packed;

    class ButtonEventRouter implements ActionListener
    {

        /**
         * Continue maps to cancel and Quit to dismiss; other sources are ignored.
         */
        public void actionPerformed(ActionEvent event)
        {
            try
            {
                Object source = event.getSource();
                if(source == continueButton)
                    cancel(event);
                else
                if(source == quitButton)
                    dismiss(event);
                return;
            }
            catch(UiAbortException uIHandlerAbortException)
            {
                return;
            }

        }

        ButtonEventRouter()
        {
        }
    }


    class FocusGainListener extends FocusAdapter
    {

        public void focusGained(FocusEvent focusevent)
        {
            if(focusevent.getSource() == messageArea)
                focusOnFocusGain(focusevent);
        }

        FocusGainListener()
        {
        }
    }


    class WindowEventHandler extends WindowAdapter
    {

        /**
         * Each handler checks that the source is this dialog before forwarding.
         */
        public void windowOpened(WindowEvent windowevent)
        {
            if(windowevent.getSource() == NetworkCheckDialog.this)
                focusDefaultOnOpen(windowevent);
        }

        public void windowActivated(WindowEvent windowevent)
        {
            if(windowevent.getSource() == NetworkCheckDialog.this)
                focusDefaultOnActivate(windowevent);
        }

        public void windowClosing(WindowEvent windowevent)
        {
            if(windowevent.getSource() == NetworkCheckDialog.this)
                closeRequested(windowevent);
        }

        WindowEventHandler()
        {
        }
    }

}
