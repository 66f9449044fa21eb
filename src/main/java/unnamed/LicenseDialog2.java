/*
 * Builds a modal dialog that shows license details (serial number, host ID, owner, license type)
 * and a monospaced table of modules, then records whether the user kept or rejected the license.
 * The constructor lays out the Swing components, replaces their texts from a resource bundle, and
 * wires the button and window handlers. Callers fill the fields through the setters and
 * setModuleTable, then call showCentered, which blocks until the dialog is hidden. OK and Escape
 * hide it and leave accepted true. The re-license button hides it and sets accepted false, which
 * isAccepted then reports.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class LicenseDialog2 extends JDialog
{
  /**
   * Outcome read through isAccepted; showCentered resets it to true before each showing, and only
   * the re-license action clears it.
   */
  public boolean accepted = true;
  public boolean shown = true;
  /**
   * Assigned by createRootPane while the JDialog superclass constructor runs; because it has no
   * initializer, this class's field initialization does not reset it afterwards.
   */
  public ActionListener escapeAction;
  /**
   * Guards addNotify so the inset adjustment is applied only once per dialog.
   */
  public boolean packed = false;

  public LicenseDialog2(Frame owner)
  {   
    // Passing true makes the dialog modal, so setVisible(true) in showCentered blocks the caller
    // until the dialog is hidden.
    super(owner, true); 
    setVisible(false);
    getContentPane().setLayout(new BorderLayout(0, 0));
    setSize(400, 360);
    buttonPanel.setLayout(new GridBagLayout());
    getContentPane().add("South", buttonPanel);
    okButton.setText("OK");
    okButton.setActionCommand("Register Application");
    // In these GridBag constraints, anchor 10 is CENTER and fill 1 is BOTH; the re-license button
    // in column 1 drops its left inset, so the two buttons share a single 16-pixel gap.
    buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(16, 16, 16, 16), 0, 0));
    relicenseButton.setText("Re-license Application");
    relicenseButton.setActionCommand("Cancel");
    buttonPanel.add(relicenseButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(16, 0, 16, 16), 0, 0));
    headerPanel.setLayout(new GridBagLayout());
    getContentPane().add("North", headerPanel);
    titleLabel.setText(" License");
    // If the icon resource is missing, the title simply shows no icon, because the exception is
    // swallowed.
    try {titleLabel.setIcon(new ImageIcon(getClass().getResource("common/runsheetnormal16.gif")));} catch(Exception e) {}
    headerPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(16, 16, 8, 16), 0, 0));
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
    contentPanel.setLayout(new BorderLayout(0, 0));
    getContentPane().add("Center", contentPanel);
    detailsPanel.setLayout(new GridBagLayout());
    contentPanel.add("North", detailsPanel);
    // Alignment 4 is SwingConstants.RIGHT, so each label sits flush against its field.
    serialLabel.setHorizontalAlignment(4);
    serialLabel.setText("Serial Number:");
    // Fill 2 is HORIZONTAL; labels get zero weight, so extra width goes to the fields.
    detailsPanel.add(serialLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 0, 8), 8, 0));
    serialField.setRequestFocusEnabled(false);
    serialField.setText("cq0037");
    serialField.setEditable(false);
    detailsPanel.add(serialField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 17, 2, new Insets(6, 0, 0, 8), 12, 4));
    serialField.setFont(new Font("Dialog", Font.PLAIN, 12));
    hostIdLabel.setHorizontalAlignment(4);
    hostIdLabel.setText("Host ID:");
    detailsPanel.add(hostIdLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 0, 8), 12, 0));
    hostIdField.setRequestFocusEnabled(false);
    hostIdField.setText("PR2315");
    hostIdField.setEditable(false);
    detailsPanel.add(hostIdField, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, 10, 2, new Insets(6, 0, 0, 16), 12, 4));
    hostIdField.setFont(new Font("Dialog", Font.PLAIN, 12));
    ownerLabel.setHorizontalAlignment(4);
    ownerLabel.setText("License Owner:");
    detailsPanel.add(ownerLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 0, 8), 8, 0));
    ownerField.setRequestFocusEnabled(false);
    ownerField.setText("ACME Inc.");
    ownerField.setEditable(false);
    // The owner and type fields span three columns, covering the host ID label and field columns
    // of the first row.
    detailsPanel.add(ownerField, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0, 10, 2, new Insets(6, 0, 0, 16), 12, 4));
    ownerField.setFont(new Font("Dialog", Font.PLAIN, 12));
    typeLabel.setHorizontalAlignment(4);
    typeLabel.setText("License Type:");
    detailsPanel.add(typeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 10, 2, new Insets(6, 16, 16, 8), 8, 0));
    typeField.setRequestFocusEnabled(false);
    typeField.setText("Network License for 5 Users");
    typeField.setEditable(false);
    detailsPanel.add(typeField, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0, 10, 2, new Insets(6, 0, 16, 16), 12, 4));
    typeField.setFont(new Font("Dialog", Font.PLAIN, 12));
    tablePanel.setLayout(new GridBagLayout());
    contentPanel.add("Center", tablePanel);
    columnHeaderField.setRequestFocusEnabled(false);
    // Placeholder header; setModuleTable overwrites it with columns padded to the actual data
    // widths.
    columnHeaderField.setText(" Module                Licensed   Expires");
    columnHeaderField.setEditable(false);
    tablePanel.add(columnHeaderField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 2, new Insets(0, 16, 0, 16), 0, 4));
    columnHeaderField.setBackground(Color.gray);
    columnHeaderField.setForeground(Color.white);
    // The header and the rows both use a monospaced font, so the space padding from setModuleTable
    // lines the columns up.
    columnHeaderField.setFont(new Font("MonoSpaced", Font.PLAIN, 12));
    scrollPane.setRequestFocusEnabled(false);
    // 31 is HORIZONTAL_SCROLLBAR_NEVER, so only vertical scrolling is offered.
    scrollPane.setHorizontalScrollBarPolicy(31);
    scrollPane.setOpaque(true);
    scrollPane.setDoubleBuffered(true);
    tablePanel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 10, 1, new Insets(0, 16, 0, 16), 0, 0));
    rowsArea.setRows(6);
    rowsArea.setRequestFocusEnabled(false);
    rowsArea.setEditable(false);
    scrollPane.getViewport().add(rowsArea);
    rowsArea.setFont(new Font("MonoSpaced", Font.PLAIN, 12));
    ButtonActionHandler buttonActionHandler = new ButtonActionHandler();
    relicenseButton.addActionListener(buttonActionHandler);
    okButton.addActionListener(buttonActionHandler);
    this.addWindowListener(new WindowHandler());

    // Bundle texts replace the defaults set above; getString throws MissingResourceException if a
    // key is absent, which aborts construction.
    ResourceBundle res = LicenseResources.getBundle();
    titleLabel.setText(res.getString("LICENSE_TITLE"));
    serialLabel.setText(res.getString("LICENSE_SERIAL"));
    hostIdLabel.setText(res.getString("LICENSE_HOST_ID"));
    ownerLabel.setText(res.getString("LICENSE_OWNER"));
    typeLabel.setText(res.getString("LICENSE_TYPE"));
    okButton.setText(res.getString("LICENSE_OK"));
    relicenseButton.setText(res.getString("LICENSE_RELICENSE"));
    // When relicensing is off, the button is both disabled and taken out of the layout, leaving OK
    // alone in the button row.
    if(!LicenseResources.isRelicenseEnabled())
    {
      relicenseButton.setEnabled(false);
      buttonPanel.remove(relicenseButton);
    }
  }

  public LicenseDialog2()
  {
    this((Frame)null);
  }

  public void showCentered()
  {
    try
    {
      // pack sizes the dialog to its preferred sizes, replacing the 400x360 set in the
      // constructor; 8 pixels of width are then added.
      pack();
      Dimension d = getSize();
      setSize(d.width + 8, d.height);
      Toolkit kit = Toolkit.getDefaultToolkit();
      Dimension sd = kit.getScreenSize();
      // The dialog is centered horizontally, but vertically the free space is divided by 2.5
      // instead of 2, placing it above center; a screen height of 1080 and a dialog of 400 gives y
      // = 272 rather than 340.
      setLocation((sd.width - getSize().width) / 2, (int)((double)(sd.height - getSize().height) / 2.5D));
      // Reset before each showing, so a previous re-license choice does not carry over.
      accepted = true;
      shown = true;
      // Blocks here until OK, Escape or re-license hides the dialog.
      setVisible(true);
    } catch(LicenseException3 e) { }
  }

  // Escape key closes the dialog
  @Override
  public JRootPane createRootPane()
  {
    try
    {
      escapeAction = new ActionListener()
      {
        public void actionPerformed(ActionEvent actionevent)
        {
          try { setVisible(false); } catch(LicenseException3 e) { }
        }
      };
      JRootPane jrootpane = new JRootPane();
      // 27 is the Escape key code with no modifiers, and condition 2 is WHEN_IN_FOCUSED_WINDOW, so
      // Escape works whichever child has focus; hiding this way leaves accepted true, the same as
      // OK.
      jrootpane.registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(27, 0), 2);
      return jrootpane;
    } catch(LicenseException3 e) { return null; }
  }

  @Override
  public void addNotify()
  {
    try
    {
      // The size is read before the native peer exists, while the insets are still zero.
      Dimension d = getSize();
      super.addNotify();
      if(packed) return;
      packed = true;
      Insets insets = getInsets();
      // Grows the window by the frame insets so the content area keeps the earlier size; for
      // example, 400x360 with insets of left 8, right 8, top 30 and bottom 8 becomes 416x398.
      setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
    } catch(LicenseException3 e) { }
  }

  public final void onRelicenseAction(ActionEvent actionevent)
  {
    try {
    setVisible(false);
    // Clearing accepted after hiding makes isAccepted return false for this showing.
    accepted = false;
    } catch(LicenseException3 e) { }
  }

  public final void onOkAction(ActionEvent actionevent)
  {
    try { setVisible(false); } catch(LicenseException3 e) { }
  }

  public void setSerial(String s)
  {
    try { serialField.setText(s); } catch(LicenseException3 e) { }
  }

  public void setHostId(String s)
  {
    try { hostIdField.setText(s); } catch(LicenseException3 e) { }
  }

  public void setOwner(String s)
  {
    try { ownerField.setText(s); } catch(LicenseException3 e) { }
  }

  public void setLicenseType(String s)
  {
    try { typeField.setText(s); } catch(LicenseException3 e) { }
  }

  // Lays out the module table as space-padded monospaced columns
  public void setModuleTable(String[] modules, String[] modes, String[] expDates)
  {
    // Only rows present in all three arrays are shown, because count is the smallest of the three
    // lengths.
    int count = modules.length;
    if(count > modes.length) count = modes.length;
    if(count > expDates.length) count = expDates.length;
    ResourceBundle res = LicenseResources.getBundle();
    int leftPad = 1;
    String moduleHeader = res.getString("COL_MODULE");
    int modeGap = 3;
    String modeHeader = res.getString("COL_MODE");
    int expGap = 3;
    String expHeader = res.getString("COL_EXPDATE");
    // Column widths start at the header lengths and grow to the longest entry; the expiry column
    // comes last and is never padded.
    int moduleWidth = moduleHeader.length();
    int modeWidth = modeHeader.length();
    for(int row = 0; row < count; row++)
    {
      if(moduleWidth < modules[row].length()) moduleWidth = modules[row].length();
      if(modeWidth < modes[row].length()) modeWidth = modes[row].length();
    }

    // Every padding amount is cut from this string, so no column may need more spaces than it
    // holds, or substring throws.
    String blanks = "                                                                                                        ";
    // Layout is one leading space, the module padded to moduleWidth, a 3-space gap, the mode
    // padded to modeWidth, another 3-space gap, then the expiry; a 6-letter module header with a
    // longest module of 10 letters gets 4 trailing spaces, and a 4-letter module entry gets 6.
    String header = blanks.substring(0, leftPad) + moduleHeader + blanks.substring(0, moduleWidth - moduleHeader.length()) + blanks.substring(0, modeGap) + modeHeader + blanks.substring(0, modeWidth - modeHeader.length()) + blanks.substring(0, expGap) + expHeader;
    columnHeaderField.setText(header);
    String rows = "";
    for(int row = 0; row < count; row++)
    {
      rows = rows + blanks.substring(0, leftPad) + modules[row] + blanks.substring(0, moduleWidth - modules[row].length()) + blanks.substring(0, modeGap) + modes[row] + blanks.substring(0, modeWidth - modes[row].length()) + blanks.substring(0, expGap) + expDates[row];
      // A newline goes only between rows, so there is no trailing empty line; with count 0 the
      // area is cleared while the header still shows.
      if(row < count - 1) rows = rows + "\n";
    }

    rowsArea.setText(rows);
  }

  public boolean isAccepted()
  {
    return accepted;
  }

  /**
   * Called by WindowHandler when the dialog first opens; moves keyboard focus to OK.
   */
  public final void requestOkFocusOnOpen(WindowEvent windowevent)
  {
    try { okButton.requestFocusInWindow(); } catch(LicenseException3 e) { }
  }

  /**
   * Called by WindowHandler each time the dialog is activated; returns keyboard focus to OK.
   */
  public final void requestOkFocusOnActivate(WindowEvent windowevent)
  {
    try { okButton.requestFocusInWindow(); } catch(LicenseException3 e) { }
  }

  /**
   * Component fields are initialized before the constructor body runs, so the constructor can lay
   * them out even though they are declared after it.
   */
  public JPanel buttonPanel = new JPanel();
  public JButton okButton = new JButton();
  public JButton relicenseButton = new JButton();
  public JPanel headerPanel = new JPanel();
  public JLabel titleLabel = new JLabel();
  public JPanel contentPanel = new JPanel();
  public JPanel detailsPanel = new JPanel();
  public JLabel serialLabel = new JLabel();
  public JTextField serialField = new JTextField();
  public JLabel hostIdLabel = new JLabel();
  public JTextField hostIdField = new JTextField();
  public JLabel ownerLabel = new JLabel();
  public JTextField ownerField = new JTextField();
  public JLabel typeLabel = new JLabel();
  public JTextField typeField = new JTextField();
  public JPanel tablePanel = new JPanel();
  public JTextField columnHeaderField = new JTextField();
  public JScrollPane scrollPane = new JScrollPane();
  public JTextArea rowsArea = new JTextArea();

  class WindowHandler extends WindowAdapter
  {

    @Override
    public void windowActivated(WindowEvent windowevent)
    {
      // Acts only on events whose source is this dialog.
      if(windowevent.getSource() == LicenseDialog2.this) requestOkFocusOnActivate(windowevent);
    }

    @Override
    public void windowOpened(WindowEvent windowevent)
    {
      if(windowevent.getSource() == LicenseDialog2.this) requestOkFocusOnOpen(windowevent);
    }

    public WindowHandler()
    {
    }
  }


  class ButtonActionHandler implements ActionListener
  {

    public void actionPerformed(ActionEvent actionevent)
    {
      try
      {
      // Dispatches by comparing the source component, not the action command strings set in the
      // constructor.
      Object obj = actionevent.getSource();
      if(obj == relicenseButton) onRelicenseAction(actionevent);
      else if(obj == okButton) onOkAction(actionevent);
      } catch(LicenseException3 e) { }
    }

    public ButtonActionHandler()
    {
    }
  }

}
