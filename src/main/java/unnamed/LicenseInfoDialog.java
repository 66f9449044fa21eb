/*
 * Builds a modal Swing dialog that shows read-only license details (serial number, host ID, owner
 * and type) above a scrollable, monospaced table of modules, with an OK button and a re-license
 * button. The constructor lays out the components, replaces their texts with localized ones from
 * LicenseStrings and drops the re-license button when LicenseInfo2 says re-licensing is not
 * allowed. Callers fill the fields through the setters and setModuleTable, then call showCentered,
 * which blocks while the modal dialog is visible. Afterwards isConfirmed reports false only if the
 * re-license button closed the dialog. OK, the re-license button and Escape all hide the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class LicenseInfoDialog extends JDialog {
  /**
   * Reset to true by each showCentered call and cleared only by onCancelClicked, which the
   * re-license button triggers, so closing with OK or Escape leaves it true.
   */
  public boolean confirmed=true;
  public boolean packed=true;
  /**
   * Assigned inside createRootPane, which JDialog's constructor calls before this class's field
   * initializers run. The field has no initializer, and adding one would overwrite the listener
   * after super() returns.
   */
  public ActionListener escapeListener;
  /**
   * Lets addNotify grow the size by the insets only once, even when addNotify runs again after a
   * dispose and a later showing.
   */
  public boolean sizeAdjusted=false;
  // GUI controls
  public JPanel buttonBar=new JPanel();
  public JButton registerButton=new JButton();
  /**
   * A click hides the dialog and sets confirmed to false; the button is removed from buttonBar
   * when re-licensing is not allowed.
   */
  public JButton reLicenseButton=new JButton();
  public JPanel headerPanel=new JPanel();
  public JLabel titleLabel=new JLabel();
  public JPanel centerPanel=new JPanel();
  public JPanel infoPanel=new JPanel();
  public JLabel serialLabel=new JLabel();
  public JTextField serialField=new JTextField();
  public JLabel hostIdLabel=new JLabel();
  public JTextField hostIdField=new JTextField();
  public JLabel ownerLabel=new JLabel();
  public JTextField ownerField=new JTextField();
  public JLabel typeLabel=new JLabel();
  public JTextField typeField=new JTextField();
  public JPanel modulesPanel=new JPanel();
  public JTextField moduleHeader=new JTextField();
  public JScrollPane scrollPane=new JScrollPane();
  /**
   * Filled by setModuleTable with one padded line per module, aligned under moduleHeader because
   * both use a monospaced font.
   */
  public JTextArea moduleList=new JTextArea();
  public LicenseInfoDialog(Frame frame)
   {
    // Modal, so setVisible(true) in showCentered blocks the caller until a button or Escape hides
    // the dialog.
    super(frame, true);
    setVisible(false);
    getContentPane().setLayout(new BorderLayout(0, 0));
    // Starting size only; showCentered packs to the preferred size before showing.
    setSize(400, 360);
    buttonBar.setLayout(new GridBagLayout());
    getContentPane().add("South", buttonBar);
    registerButton.setText("OK");
    // Neither action command is used: ButtonActionListener decides by the event source, so a click
    // on this button goes to onOkClicked.
    registerButton.setActionCommand("Register Application");
    // GridBagConstraints arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty,
    // anchor, fill, insets, ipadx and ipady. Anchor 10 is CENTER and fill 1 is BOTH, and both
    // buttons have weightx 1.0, so they share the bar's width equally.
    buttonBar.add(registerButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(16, 16, 16, 16), 0, 0));
    reLicenseButton.setText("Re-license Application");
    reLicenseButton.setActionCommand("Cancel");
    // Its left inset is 0 because the OK button's right inset already gives the 16-pixel gap
    // between the two buttons.
    buttonBar.add(reLicenseButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(16, 0, 16, 16), 0, 0));
    headerPanel.setLayout(new GridBagLayout());
    getContentPane().add("North", headerPanel);
    titleLabel.setText(" License");
    headerPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(16, 16, 8, 16), 0, 0));
    // Style 1 is Font.BOLD; the later font calls use 0, which is Font.PLAIN.
    titleLabel.setFont(new Font("Dialog", 1, 24));
    centerPanel.setLayout(new BorderLayout(0, 0));
    getContentPane().add("Center", centerPanel);
    infoPanel.setLayout(new GridBagLayout());
    centerPanel.add("North", infoPanel);
    serialLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    serialLabel.setText("Serial Number:");
    // infoPanel is a four-column grid. Row 0 puts the serial number in columns 0 and 1 and the
    // host ID in columns 2 and 3. Rows 1 and 2 stretch the owner and type fields across columns 1
    // to 3 with gridwidth 3. Fill 2 is HORIZONTAL.
    infoPanel.add(serialLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 0, 8), 8, 0));
    // The info fields are read-only and do not take focus on a mouse click, so focus stays on the
    // OK button.
    serialField.setRequestFocusEnabled(false);
    serialField.setText("cq0037");
    serialField.setEditable(false);
    // Anchor 17 is WEST.
    infoPanel.add(serialField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 17, 2, new Insets(6, 0, 0, 8), 12, 4));
    serialField.setFont(new Font("Dialog", 0, 12));
    hostIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    hostIdLabel.setText("Host ID:");
    infoPanel.add(hostIdLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 0, 8), 12, 0));
    hostIdField.setRequestFocusEnabled(false);
    hostIdField.setText("PR2315");
    hostIdField.setEditable(false);
    infoPanel.add(hostIdField, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, 10, 2, new Insets(6, 0, 0, 16), 12, 4));
    hostIdField.setFont(new Font("Dialog", 0, 12));
    ownerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    ownerLabel.setText("License Owner:");
    infoPanel.add(ownerLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 0, 8), 8, 0));
    ownerField.setRequestFocusEnabled(false);
    ownerField.setText("ACME Inc.");
    ownerField.setEditable(false);
    infoPanel.add(ownerField, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0, 10, 2, new Insets(6, 0, 0, 16), 12, 4));
    ownerField.setFont(new Font("Dialog", 0, 12));
    typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    typeLabel.setText("License Type:");
    infoPanel.add(typeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 16, 8), 8, 0));
    typeField.setRequestFocusEnabled(false);
    typeField.setText("Network License for 5 Users");
    typeField.setEditable(false);
    infoPanel.add(typeField, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0, 10, 2, new Insets(6, 0, 16, 16), 12, 4));
    typeField.setFont(new Font("Dialog", 0, 12));
    modulesPanel.setLayout(new GridBagLayout());
    centerPanel.add("Center", modulesPanel);
    moduleHeader.setRequestFocusEnabled(false);
    // setModuleTable rebuilds this header from the localized labels, using the same column widths
    // as the rows.
    moduleHeader.setText(" Module                Licensed   Expires");
    moduleHeader.setEditable(false);
    // Weighty 0 keeps the header at one line, so the scroll pane below takes all the extra height.
    modulesPanel.add(moduleHeader, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 2, new Insets(0, 16, 0, 16), 0, 4));
    moduleHeader.setBackground(Color.gray);
    moduleHeader.setForeground(Color.white);
    moduleHeader.setFont(new Font("MonoSpaced", 0, 12));
    scrollPane.setRequestFocusEnabled(false);
    // With horizontal scrolling turned off, rows wider than the view are clipped instead of
    // scrolled.
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setOpaque(true);
    scrollPane.setDoubleBuffered(true);
    modulesPanel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 10, 1, new Insets(0, 16, 0, 16), 0, 0));
    // Six rows set the preferred height of the list area that pack uses.
    moduleList.setRows(6);
    moduleList.setRequestFocusEnabled(false);
    moduleList.setEditable(false);
    scrollPane.getViewport().add(moduleList);
    moduleList.setFont(new Font("MonoSpaced", 0, 12));
    // One listener serves both buttons and picks the handler from the event source.
    ButtonActionListener actionListener=new ButtonActionListener();
    reLicenseButton.addActionListener(actionListener);
    registerButton.addActionListener(actionListener);
    // Moves focus to the OK button whenever the dialog opens or is activated again.
    WindowActivationAdapter windowAdapter=new WindowActivationAdapter();
    addWindowListener(windowAdapter);
    // localized labels
    titleLabel.setText(LicenseStrings.licenseTitle);
    serialLabel.setText(LicenseStrings.serialNumberLabel);
    hostIdLabel.setText(LicenseStrings.hostIdLabel);
    ownerLabel.setText(LicenseStrings.licenseOwnerLabel);
    typeLabel.setText(LicenseStrings.licenseTypeLabel);
    registerButton.setText(LicenseStrings.okButtonLabel2);
    reLicenseButton.setText(LicenseStrings.reLicenseTitle);
    // check if re-licensing is allowed
    if (!LicenseInfo2.canReLicense()) {
       reLicenseButton.setEnabled(false);
       buttonBar.remove(reLicenseButton);

    }
   }
  public LicenseInfoDialog()
   {
    this(null);
   }
  /**
   * Sizes, positions and shows the dialog, and returns only after the modal dialog has been
   * hidden.
   */
  public void showCentered()
   {
    try{
    pack();
    Dimension frameSize=getSize();
    // Adds 8 pixels to the packed width and keeps the packed height.
    setSize(frameSize.width + 8, frameSize.height);
    Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
    int x = (screenSize.width - getSize().width) / 2;
    // Dividing by 2.5 instead of 2 puts the dialog above the vertical center. A 400-pixel-high
    // dialog on a 1080-pixel screen gets y = 680 / 2.5 = 272 instead of 340.
    int y = (int)((screenSize.height - getSize().height) / 2.5);
    setLocation(x, y);
    // Reset before each showing, so a re-license choice from an earlier showing does not carry
    // over.
    confirmed=true;
    packed=true;
    setVisible(true);
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }
   }
  /**
   * Called by JDialog's constructor to build the root pane, so the Escape binding exists before
   * any other component is added.
   */
  public JRootPane createRootPane() {

    try{
       escapeListener=new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
           {

             try{
              setVisible(false);
             }
             catch (LicenseAbortException ex)
             {
                //don't do anything...
             }
           }
        };
        JRootPane rootPane=new JRootPane();
        // WHEN_IN_FOCUSED_WINDOW fires whichever component has focus. Escape only hides the dialog
        // and leaves confirmed unchanged, so it counts the same as OK.
        rootPane.registerKeyboardAction(escapeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }
    catch (LicenseAbortException ex)
    {
      return null;
    }
  }
    /**
     * Runs when the dialog becomes displayable, for example when pack is called in showCentered.
     */
    public void addNotify() {

      try{
         // The size is read before super.addNotify creates the native window, and the insets read
         // after it are added on top. For example, 400 by 360 with 8-pixel sides, a 30-pixel top
         // and an 8-pixel bottom becomes 416 by 398.
         Dimension frameSize=getSize();
        super.addNotify();
        if (sizeAdjusted) {
            return;
        }
        sizeAdjusted=true;
        Insets frameInsets=getInsets();
        setSize(frameInsets.left + frameInsets.right + frameSize.width, frameInsets.top + frameInsets.bottom + frameSize.height);
      }
      catch (LicenseAbortException ex)
      {
         //don't do anything
      }
    }
  /**
   * Used by the re-license button: it hides the dialog, which lets showCentered return, and clears
   * confirmed for isConfirmed.
   */
  public final void onCancelClicked(ActionEvent e)
   {

    try{
    setVisible(false);
    confirmed=false;
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  public final void onOkClicked(ActionEvent e)
   {

    try{
    setVisible(false);
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  /**
   * Each of the four setters replaces the text of one read-only field; calling them before
   * showCentered lets pack size the fields for their real text.
   */
  public void setSerialNumber(String serial)

   {
    try{
    serialField.setText(serial);
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  public void setHostId(String hostId)

   {
    try{
    hostIdField.setText(hostId);
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  public void setLicenseOwner(String owner)
   {
    try{
    ownerField.setText(owner);
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  public void setLicenseType(String type)
   {
    try{
    typeField.setText(type);
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  /**
   * Lays out a three-column text table: the header line goes into moduleHeader and the rows into
   * moduleList. Every line uses the same widths, so the columns line up in the monospaced font,
   * and the three arrays are read in parallel by index.
   */
  public void setModuleTable(String[] modules, String[] licenses, String[] expires)
   {
    // Only as many rows as the shortest array are shown, and extra entries in longer arrays are
    // dropped; a null array or null entry throws.
    int count=modules.length;
    if (count>licenses.length) count=licenses.length;
    if (count>expires.length) count=expires.length;
    // All padding is cut from this run of spaces, so every gap must fit within its length or
    // substring throws StringIndexOutOfBoundsException.
    final String blanks="                                                                                                        ";
    // rightPadding is the single space at the start of each line, leftPadding is the gap after the
    // module column and centerPadding is the gap after the licensed column.
    final int rightPadding=1;
    final int leftPadding=3;
    final int centerPadding=3;
    final String mod=LicenseStrings.moduleLabel;
    final String lic=LicenseStrings.licensedLabel;
    final String exp=LicenseStrings.expiresLabel;
    int len1, len2;
    len1=mod.length();
    len2=lic.length();
    int nLen;
    // widen the first two columns to the longest entry
    for (int i=0; i<count; i++)
     {
      nLen=modules[i].length();
      if (len1<nLen) len1=nLen;
      nLen=licenses[i].length();
      if (len2<nLen) len2=nLen;
     }
    String s;
    s=blanks.substring(0, rightPadding) + mod;
    // Pads the label to the column width. With a 6-character module label and the modules Core and
    // Reports, len1 is 7, so the header gets 1 space here and the Core row later gets 3.
    s += blanks.substring(0, len1-mod.length());
    s += blanks.substring(0, leftPadding);
    s += lic;
    s += blanks.substring(0, len2-lic.length());
    s += blanks.substring(0, centerPadding) + exp;
    moduleHeader.setText(s);
    // now module table
    s="";


    for (int i=0; i<count; i++)
     {
      s=s + blanks.substring(0, rightPadding) + modules[i];
      s += blanks.substring(0, len1-modules[i].length());
      s += blanks.substring(0, leftPadding);
      s += licenses[i];
      s += blanks.substring(0, len2-licenses[i].length());
      s += blanks.substring(0, centerPadding) + expires[i];
      // No newline follows the last row, so the area has no empty trailing line; when count is 0
      // the list is set to empty text.
      if (i<count - 1) s += "\n";
     }
    moduleList.setText(s);
   }
  public boolean isConfirmed()
   {
    return confirmed;
   }
  /**
   * Puts focus on the OK button when the dialog first opens.
   */
  public final void onWindowOpened(WindowEvent e)
   {
    try{
    registerButton.requestFocusInWindow();
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  /**
   * Does the same on every activation, so focus returns to OK when the user switches back to the
   * dialog.
   */
  public final void onWindowActivated(WindowEvent e)
   {
    try{
    registerButton.requestFocusInWindow();
    }
    catch (LicenseAbortException ex)
    {
       //don't do anything
    }

   }
  /**
   * Routes clicks by comparing the source with the two button fields; any other source is ignored.
   */
  class ButtonActionListener implements ActionListener

   {
    public void actionPerformed(ActionEvent e)

     {
      Object src=e.getSource();
      if (src==reLicenseButton)
       {
        onCancelClicked(e);
       }
      else
       {
        if (src==registerButton) onOkClicked(e);
       }
     }
   }
  /**
   * Forwards an event only when it comes from this dialog.
   */
  class WindowActivationAdapter extends WindowAdapter

   {
    public void windowOpened(WindowEvent e)
     {
      if (e.getSource()==LicenseInfoDialog.this) onWindowOpened(e);
     }
    public void windowActivated(WindowEvent e)
     {
      if (e.getSource()==LicenseInfoDialog.this) onWindowActivated(e);
     }
   }
}
