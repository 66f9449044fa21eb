package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Modal dialog that edits the AutosaveDelay and AutosaveEnable properties and restarts autosave to
 * match.
 */
public class SaveReminderDialog extends JDialog {

  private SettingsPanel settingsPanel = new SettingsPanel();
  private ButtonPanel buttonPanel = new ButtonPanel();
  private static LoggerManager.LoggerWrapper log;

  static {
    try {
      log = LoggerManager.getInstance().getLogger(SaveReminderDialog.class.getName());
    } catch (SaveReminderLogException ex) {
    }
  }

  /**
   * Constructor
   */
  public SaveReminderDialog(final JFrame jfOwner) {
    // Modal, so it blocks input to the owner frame until it is disposed.
    super(jfOwner, "Save Reminder", true);
    log.info("SaveReminderDialog(JFrame jfOwner) is initialized");
    setSize(new Dimension(200, 80));
    setResizable(false);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(settingsPanel, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    getContentPane().add(mainPanel);

    // Enter goes through doClick, so it follows the same path as pressing OK.
    new EPCaptureKeyStroke(this, KeyEvent.VK_ENTER) {
      public void captureKeyStroke(KeyEvent e) {
        try {
          log.info("OK action is performed in SaveReminderDialog(JFrame jfOwner).");
          buttonPanel.okButton.doClick();
        } catch (SaveReminderLogException ex) {
        }
      }
    };

    // Escape closes the dialog without storing any property.
    new EPCaptureKeyStroke(this, KeyEvent.VK_ESCAPE) {
      public void captureKeyStroke(KeyEvent e) {
        try {
          log.info("Cancel action is performed in SaveReminderDialog(JFrame jfOwner).");
          closeDialog();
        } catch (SaveReminderLogException ex) {
        }
      }
    };

  }


  /**
   * Closes this dialog instance
   */
  private final void closeDialog() {
    dispose();
  }


  class SettingsPanel extends JPanel {
    /**
     * The chosen entry is stored verbatim as AutosaveDelay, which SaveReminder parses as whole
     * minutes.
     */
    private String[] delayValues = {"10", "15", "20", "25", "30", "35", "40"};
    public JComboBox delayBox = new JComboBox(delayValues);
    public JCheckBox enableBox = new JCheckBox("Enable Save Reminder");

    public SettingsPanel() {
      // get values from properties file and change default selections
      // accordingly
      EPProperties props = EPProperties.getInstance();
      String selected = props.getProperty("AutosaveDelay");
      String checkbox = props.getProperty("AutosaveEnable");
      boolean enable = true;

      // View-only mode always shows autosave disabled. Otherwise AutosaveEnable must be present,
      // or equals throws NullPointerException.
      if (BudgetMenuBar.isViewOnly())
        enable = false;
      else if (checkbox.equals("false"))
        enable = false;

      // The combo is not editable, so a stored value not in the list, such as "12", leaves the
      // first entry "10" selected.
      delayBox.setSelectedItem(selected != null ? selected : "20");
      enableBox.setSelected(enable);
      setBorder(EPUI.createTitledBorder("Setup"));

      TextLabel label = new TextLabel("       Remind me every : ");
      label.setForeground(Color.black);
      add(enableBox);
      add(label);
      add(delayBox);
    }
  }

  class ButtonPanel extends ButtonBarPanel {
    public ButtonPanel() {
      // Add listeners to buttons
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            closeDialog();
          } catch (SaveReminderDialogException ex) {
          }
        }
      }
      );

      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // set new property values
          EPProperties props = EPProperties.getInstance();
          // The delay is stored even when autosave is being disabled.
          props.setProperty("AutosaveDelay", (String) settingsPanel.delayBox.getSelectedItem());
          props.setProperty("AutosaveEnable",
              settingsPanel.enableBox.isSelected() ? "true" : "false");

          // The main frame must be an EPBudgeting, or this cast throws ClassCastException.
          EPBudgeting epb = (EPBudgeting) BudgetAppState.getInstance().getMainFrame();
          // Any running reminder is stopped first, so at most one is started here, and only when
          // the box is checked.
          if (epb.isAutoSaveRunning()) {
            // stop the running reminder
            epb.disableAutoSave();
          }
          if (settingsPanel.enableBox.isSelected())
            epb.enableAutoSave();
          // finish
          SaveReminderDialog.this.dispose();
        }
      }
      );
    }
  }

  /**
   * Returns the log object for this dialog
   * @return a LoggerWrapper instance
   */
  public static LoggerManager.LoggerWrapper getLog() {
    return log;
  }

  /**
   * Returns the settingsPanel field of the SaveReminderDialog
   * class
   * @param gen a SaveReminderDialog instance
   * @return a SettingsPanel instance
   */
  public static SettingsPanel getSettingsPanel(SaveReminderDialog gen) {
    return gen.settingsPanel;
  }

  /**
   * Returns the buttonPanel field of the SaveReminderDialog
   * @param gen a SaveReminderDialog instance
   * @return a ButtonPanel object implementing the control buttons for this dialog
   */
  public static ButtonPanel getButtonPanel(SaveReminderDialog gen) {
    return gen.buttonPanel;
  }

  /**
   * Exposes the SaveReminderDialog's closeDialog method as a static
   * method.
   * @param gen reference to a live SaveReminderDialog instance.
   */
  public static void closeDialog(SaveReminderDialog gen) {
    gen.closeDialog();
  }
}
