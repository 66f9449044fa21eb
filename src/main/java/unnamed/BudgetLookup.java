/*
 * Runs a modal preferences dialog that edits a clone of the active report's BudgetSettings and,
 * when OK is pressed, hands the clone to the report and starts only the rebuilds its changes call
 * for. The constructor clones the settings, builds the panels, copies the clone into the controls
 * with populateControls and clears the dirty mark. Only then does it register listeners, so every
 * later control edit writes straight into the clone. Checkboxes and combo boxes commit as they
 * change, while the three text fields commit on focus loss and once more in OkAction. Choosing a
 * font updates the application properties and the header and body fonts at once, so CancelAction
 * puts those back before closeDialog disposes the dialog.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class BudgetLookup extends JDialog {

  /**
   * Taken once from the status bar's report holder when the dialog is built. closeDialog sets it
   * to null, so getReport returns null after the dialog has closed.
   */
  private Report report = BudgetAppState.getInstance().getStatusBar().reportHolder.getReport();

  /**
   * The report's own settings object as it stood on opening, kept as the reference that OkAction
   * compares the edited copy against. OkAction resets it and drops the reference once the copy is
   * applied.
   */
  private BudgetSettings savedSettings = null;


  /**
   * The working copy that every listener writes into. restoreDefaults swaps in a fresh
   * BudgetSettings, and the listeners then write into that one because they read this field on
   * each event.
   */
  private BudgetSettings settings = null;


  /**
   * Cleared on the first windowActivated so the missing-currency notice appears once, not each
   * time the dialog regains focus.
   */
  private boolean initialActivation = true;


  /**
   * The application header and body fonts as they were when the dialog opened. Cancel puts them
   * back.
   */
  private Font savedHeaderFont = BudgetAppState.getInstance().getHeaderFont();
  private Font savedBodyFont = BudgetAppState.getInstance().getBodyFont();


  /**
   * The panels are created in the constructor before populateControls runs. Their controls are
   * public so populateControls and registerListeners can read and set them directly.
   */
  public GeneralPropertiesPanel generalPanel ;


  public CurrencyPanel currencyPanel ;


  public FringePanel fringePanel;


  public DetailLevelPanel detailPanel;


  public TotalsPanel totalsPanel ;


  public AccountFormatPanel accountFormatPanel;


  public OptionalColumnsPanel optionalColumnsPanel ;


  /**
   * The window close button, Escape and the setup accelerator all act through this panel's Cancel
   * button, and Enter acts through its OK button, so each route gets the same checks.
   */
  private OkCancelPanel buttonPanel;


  /**
   * Same object as BudgetLookup.this, used as the parent for message boxes raised from anonymous
   * listeners and nested classes.
   */
  private BudgetLookup self = this;


  public static final String BUDGET_TYPE = "Budget";

  public static final String PRODUCTION_LEVEL = "Production Level";

  public static final String CATEGORY = "Category";

  public static final String ACCOUNT = "Account";

  /**
   * This text and FRINGE_PERCENT_OPTION are stored verbatim as the fringe label and reselected by
   * string in populateControls. Renaming either one breaks the match for settings saved with the
   * old text.
   */
  public static final String FRINGE_TOTAL_OPTION = "Fringe total / Line total";

  public static final String FRINGE_PERCENT_OPTION = "Sum of Fringe Percentage";

  /**
   * The position of each name is the budget id kept in the settings: Budget 0, Production Level 1,
   * Category 2, Account 3. postByBox lists them in this order and populateControls selects by that
   * index, so reordering the array changes how stored ids read back.
   */
  public static final String TYPE_NAMES[] = new String[]{
      BUDGET_TYPE, PRODUCTION_LEVEL, CATEGORY, ACCOUNT};


  /**
   * Created empty in the static initializer and filled on the first getTypeIndex call, mapping
   * each TYPE_NAMES entry to its index.
   */
  private static HashMap TYPE_INDEX_MAP;


  private static LoggerManager.LoggerWrapper logger;


  /**
   * Builds the dialog around a clone of the report's settings, and the order of steps matters.
   * Both settings fields must be set before GeneralPropertiesPanel is constructed, because that
   * panel writes the loaded budget font into both. Listeners are registered only after
   * populateControls and clearDirty, so filling the controls does not count as an edit.
   */
  public BudgetLookup(JFrame parent, String title) {
    super(parent, "Budget Preferences for " + title, true);
    logger.debug("Preferences is initialized.");
    this.setLocation(200, 200);
    this.setResizable(false);
    // Closing the window does nothing by itself. windowClosing below clicks Cancel instead, so a
    // window close gets the same unsaved-changes prompt as the button.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    savedSettings = report.getSettings();
    // Edits go into this clone, and the report keeps savedSettings until OkAction applies the
    // clone.
    settings = (BudgetSettings)savedSettings.clone();
    generalPanel = new GeneralPropertiesPanel();
    currencyPanel = new CurrencyPanel();
    fringePanel = new FringePanel();
    detailPanel = new DetailLevelPanel();
    totalsPanel = new TotalsPanel();
    accountFormatPanel = new AccountFormatPanel();
    buttonPanel = new OkCancelPanel();
    optionalColumnsPanel = new OptionalColumnsPanel();
    Container topPanel = this.getContentPane();
    topPanel.add(new PreferencesToolBar(), "North");
    JPanel bodyPanel = new JPanel();
    bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.Y_AXIS));
    generalPanel.setPreferredSize(new Dimension(10, 55));
    JPanel detailHolder = new JPanel();
    new Column( generalPanel,
                fringePanel,
                detailPanel)
            .makePanel(detailHolder);
    JPanel summaryHolder = new JPanel();
    new Column( currencyPanel,
                totalsPanel,
                accountFormatPanel,
                optionalColumnsPanel)
            .makePanel(summaryHolder);
    JPanel innerTopPanel = new JPanel();
    new Row(detailHolder,  summaryHolder)
            .makePanel(innerTopPanel);
    // The two panel columns sit side by side, with the OK/Cancel bar below them.
    new Column(innerTopPanel, buttonPanel)
            .makePanel(bodyPanel);
    topPanel.add(bodyPanel );
    this.populateControls();
    // populateControls and GeneralPropertiesPanel have already written into the clone. Clearing
    // the dirty mark here means Cancel and OK only see changes made after the dialog is shown.
    settings.clearDirty();
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent event) {
      }
      @Override
      public void windowClosing(WindowEvent event) {
        // Acts only while Cancel is enabled; when Cancel is disabled, closing the window is
        // ignored.
        if (BudgetLookup.this.buttonPanel.cancelButton.isEnabled()) {
          logger.info("Budget Preferences Window is closed.");
          BudgetLookup.this.buttonPanel.cancelButton.requestFocus();
          BudgetLookup.this.buttonPanel.cancelButton.doClick();
        }
      }
      @Override
      public void windowActivated(WindowEvent event) {
        super.windowActivated(event);
        if (initialActivation) {
          initialActivation = false;
          // A null conversion currency is only reported here. OkAction refuses to apply the
          // settings in the same case.
          if (settings.getConversionCurrency() == null) {
            JOptionPane.showMessageDialog(self, "There is no setting for Currency Conversion.\nPlease select a currency.", "REQUIRED", JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    });
    // Each keystroke handler is given this dialog as its container: Enter presses OK, while Escape
    // and the setup accelerator press Cancel.
    new EnterKeyStroke(this);
    new EscapeKeyStroke(this);
    new SetupBudgetKeyStroke(this);
    this.registerListeners();

    // The label gets the font held in the settings, which GeneralPropertiesPanel set from the
    // loaded budget font.
    Font font = this.settings.getFont();
    generalPanel.getFontLabel().setFont(font);
  }


  /**
   * Applies a newly chosen font everywhere at once: the working settings, the font label, the
   * three budget-font properties and the application's header and body fonts. The header font
   * takes the new face and style but keeps the previous header size. The body font is the bold
   * form of the header font unless the header is already bold. Example: choosing an italic face at
   * 10 points while the header is 14 points gives a 14-point italic header and a 14-point bold
   * body.
   */
  public void setBudgetFont(Font font)
  {
    this.settings.setFont(font);
    String text = this.generalPanel.formatFont(font);
    TextLabel fontLabel = this.generalPanel.getFontLabel();
    fontLabel.setFont( new Font(font.getName(), font.getStyle(), font.getSize()));
    // Label text is cut to its first 25 characters, the same limit GeneralPropertiesPanel uses
    // when it is built. The label font is a fresh Font with the chosen name, style and size.
    fontLabel.setText(text.length() > 25 ? text.substring(0, 25):text);


    BudgetAppState appState = BudgetAppState.getInstance();
    EPProperties props = EPProperties.getInstance();
    // The properties change at once, before OK is pressed. CancelAction rewrites them from the
    // saved font when the user discards the edits.
    props.setProperty("BUDGETFONT_NAME", font.getName());
    props.setProperty("BUDGETFONT_SIZE", String.valueOf(font.getSize()));
    props.setProperty("BUDGETFONT_STYLE", String.valueOf(font.getStyle()));
    Font lastHeaderFont = appState.getHeaderFont();
    Font headerFont = new Font(font.getName(), font.getStyle(), lastHeaderFont.getSize());
    appState.setHeaderFont(headerFont);
    if (headerFont.getStyle() != Font.BOLD) {
      appState.setBodyFont( new Font(headerFont.getName(), Font.BOLD, headerFont.getSize()));
    } else {
      appState.setBodyFont(headerFont);
    }
  }


  /**
   * Looks up a name by budget id, valid for 0 through 3 in TYPE_NAMES order; for example, 2 gives
   * "Category".
   */
  public static String getTypeName(int typeIndex) {
    try {
      return TYPE_NAMES[typeIndex];
    } catch (ValidationException ex) {
      return null;
    }
  }


  /**
   * Turns a TYPE_NAMES entry back into its budget id. The map is filled on the first call, while
   * it is still empty, and every later call reads from it; for example, "Account" gives 3. Names
   * are expected to come from TYPE_NAMES, as the postByBox items do.
   */
  public static int getTypeIndex(String typeName) {
    try {
      if (TYPE_INDEX_MAP.size() == 0) {
        for (int i=0; i < TYPE_NAMES.length; i++) {
          TYPE_INDEX_MAP.put(TYPE_NAMES[i], new Integer(i));
        }
      }
      return ((Integer)TYPE_INDEX_MAP.get(typeName)).intValue();
    } catch (ValidationException ex) {
      return 0;
    }
  }


  /**
   * Updates only the font label and the three budget-font properties. Unlike setBudgetFont, it
   * leaves the settings and the application header and body fonts alone, and it shows the full
   * formatted text without the 25-character cut.
   */
  private final void applyBudgetFont(Font font)
  {
    try {
      this.generalPanel.getFontLabel().setText(generalPanel.formatFont(font));
      this.generalPanel.getFontLabel().setFont(font);
      EPProperties props = EPProperties.getInstance();
      props.setProperty("BUDGETFONT_NAME", font.getName());
      props.setProperty("BUDGETFONT_SIZE", String.valueOf(font.getSize()));
      props.setProperty("BUDGETFONT_STYLE", String.valueOf(font.getStyle()));
    } catch (ValidationException ex) {
    }
  }


  /**
   * On macOS, BudgetUtil.pauseDefault runs before disposal. Dropping the report reference means
   * the static getReport accessor returns null from here on.
   */
  private final void closeDialog() {
    if (EPBudgeting.isMac()) {
      BudgetUtil.pauseDefault();
    }
    this.report = null;
    this.dispose();
  }


  /**
   * Copies every setting from the working copy into its control. It runs in the constructor before
   * any listener exists, and again from restoreDefaults after listeners are registered. On that
   * second run the combo-box and checkbox listeners may fire and write the same values back into
   * the new settings.
   */
  public final void populateControls() {
    try {
      this.accountFormatPanel.setCategoryWidth(settings.getCategoryWidth());
      this.accountFormatPanel.setAccountWidth(settings.getAccountWidth());
      this.accountFormatPanel.setSubAccountWidth(settings.getSubAccountWidth());
      this.accountFormatPanel.setSetWidth(settings.getSetWidth());
      this.accountFormatPanel.setSeparatorIndex(settings.getSeparator());
      // The optional-column pairs are 4th Multiplier with showFringe, 2nd Units with showTotals,
      // 3rd Units with showSubtotals and 4th Units with showTotalRow. registerListeners writes
      // them back in the same pairs.
      this.optionalColumnsPanel.fourthMultiplier.setSelected(settings.getShowFringe());
      this.optionalColumnsPanel.secondUnits.setSelected(settings.getShowTotals());
      this.optionalColumnsPanel.thirdUnits.setSelected(settings.getShowSubtotals());
      this.optionalColumnsPanel.fourthUnits.setSelected(settings.getShowTotalRow());
      // The base-currency checkbox mirrors the settings' locked flag.
      this.currencyPanel.getBaseCheck().setSelected(settings.isLocked());
      this.fringePanel.computationBox.setSelectedItem(settings.getFringeLabel());
      // The budget id is used directly as the combo index, so it has to lie in 0 to 3.
      this.fringePanel.postByBox.setSelectedIndex(settings.getBudgetId());
      this.fringePanel.fringeAccountField.setText(settings.getFringeAccount());
      this.fringePanel.cutoffField.setText(String.valueOf(settings.getPercentageCutoff()));
      // The detail checkboxes pair Fringe with copyFringe, Group with fringeOnly, Location with
      // lineOnly, Set with detailOnly and Currency with summaryOnly.
      this.detailPanel.fringeCheck.setSelected(settings.getCopyFringe());
      this.detailPanel.groupCheck.setSelected(settings.getFringeOnly());
      this.detailPanel.locationCheck.setSelected(settings.getLineOnly());
      this.detailPanel.setCheck.setSelected(settings.getDetailOnly());
      this.detailPanel.currencyCheck.setSelected(settings.getSummaryOnly());
      double rate = settings.getRate();
      // A rate of zero shows as an empty field. saveRate turns an empty or non-numeric field back
      // into 0.0, so zero round-trips as blank.
      if (rate == 0) {
        this.detailPanel.rateField.setText(null);
      } else {
        this.detailPanel.rateField.setText(String.valueOf(rate));
      }
      // -1 stands for the "Default" precision entry
      int cutoff = settings.getAboveCutoff();
      if (cutoff == -1) {
        this.detailPanel.aboveCutoffBox.setSelectedItem("Default");
      } else {
        this.detailPanel.aboveCutoffBox.setSelectedItem(String.valueOf(cutoff));
      }
      cutoff = settings.getBelowCutoff();
      if (cutoff == -1) {
        this.detailPanel.belowCutoffBox.setSelectedItem("Default");
      } else {
        this.detailPanel.belowCutoffBox.setSelectedItem(String.valueOf(cutoff));
      }

      // Flag "2" drives the summary-totals checkbox and flag "3" the lock checkbox. A missing flag
      // leaves the checkbox at its constructor default: checked for summary and unchecked for
      // lock.
      Boolean bool = settings.getFlag("2");
      if (bool != null) {
        this.totalsPanel.summaryCheck.setSelected(bool.booleanValue());
      }
      bool = settings.getFlag("3");
      if (bool != null) {
        this.totalsPanel.lockCheck.setSelected(bool.booleanValue());
      }
    } catch (ValidationException ex) {
    }
  }


  /**
   * Wires each control to its setter on the working settings. Listeners read the settings field at
   * event time rather than capturing it, so they keep working after restoreDefaults replaces the
   * object.
   */
  private final void registerListeners() {
    try {
      logger.info("setListeners() method is called.");
      this.currencyPanel.getBaseCheck().addActionListener(new ActionListener(){

        @Override
        public void actionPerformed(ActionEvent event) {
          // Locking is stored first. The notice then appears only when the Detail Level Currency
          // copy option is also on; nothing is changed to resolve the overlap.
          settings.setLocked(((JCheckBox)event.getSource()).isSelected());
          if (settings.isLocked()) {
            if (settings.getSummaryOnly()) {
              JOptionPane.showMessageDialog(BudgetLookup.this, "The copy currency setting will take precedence over this.");
            }
          }
        }
      });

      // Each width listener reads the current value back from the account format panel and stores
      // it; the separator listener stores the selected index.
      this.accountFormatPanel.addCategoryWidthListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            settings.setCategoryWidth(BudgetLookup.this.accountFormatPanel.getCategoryWidth());
          } catch (ValidationException ex) {
          }
        }
      });
      this.accountFormatPanel.addAccountWidthListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            settings.setAccountWidth(BudgetLookup.this.accountFormatPanel.getAccountWidth());
          } catch (ValidationException ex) {
          }
        }
      });
      this.accountFormatPanel.addSubAccountWidthListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            settings.setSubAccountWidth(BudgetLookup.this.accountFormatPanel.getSubAccountWidth());
          } catch (ValidationException ex) {
          }
        }
      });
      this.accountFormatPanel.addSetWidthListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            settings.setSetWidth(BudgetLookup.this.accountFormatPanel.getSetWidth());
          } catch (ValidationException ex) {
          }
        }
      });
      this.accountFormatPanel.addSeparatorListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            settings.setSeparator(BudgetLookup.this.accountFormatPanel.getSeparatorIndex());
          } catch (ValidationException ex) {
          }
        }
      });
      // A null selection is ignored, so clearing the combo does not erase the stored label.
      this.fringePanel.computationBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          String selectedItem = (String) ((JComboBox) event.getSource()).getSelectedItem();
          if (selectedItem != null) {
            settings.setFringeLabel(selectedItem);
          }
        }
      });
      this.fringePanel.postByBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          String selectedItem = (String) ((JComboBox) event.getSource()).getSelectedItem();
          if (selectedItem != null) {
            // The selected name is stored as its TYPE_NAMES index; for example, "Category" becomes
            // 2.
            settings.setBudgetId(BudgetLookup.getTypeIndex(selectedItem));

            String account = fringePanel.fringeAccountField.getText();
            // Warns, without undoing the choice, when Category is chosen while the fringe account
            // field is blank after trimming. Null text skips the check.
            if (account != null && account.trim().length() == 0) {
              if (selectedItem.equals(CATEGORY)) {
                JOptionPane.showMessageDialog(self, "You should specify an account number for fringe categories.", "Warning", JOptionPane.WARNING_MESSAGE);
              }
            }
          }
        }
      });
      // Text fields commit only when they lose focus. OkAction calls the same save methods again
      // in case focus never left the field.
      this.fringePanel.fringeAccountField.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent event) {
          try {
            saveFringeAccount();
          } catch (ValidationException ex) {
          }
        }
      });
      this.fringePanel.cutoffField.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent event) {
          try {
            savePercentageCutoff();
          } catch (ValidationException ex) {
          }
        }
      });
      this.detailPanel.fringeCheck.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          // Each detail checkbox stores true only for a SELECTED change and false for DESELECTED.
          boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
          settings.setCopyFringe(selected);
        }
      });
      this.detailPanel.groupCheck.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
          settings.setFringeOnly(selected);
        }
      });
      this.detailPanel.locationCheck.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          try {
            boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
            settings.setLineOnly(selected);
          } catch (ValidationException ex) {
          }
        }
      });
      this.detailPanel.setCheck.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          try {
            boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
            settings.setDetailOnly(selected);
          } catch (ValidationException ex) {
          }
        }
      });
      this.detailPanel.currencyCheck.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
          settings.setSummaryOnly(selected);
        }
      });
      this.detailPanel.rateField.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent event) {
          try {
            saveRate();
          } catch (ValidationException ex) {
          }
        }
      });
      this.detailPanel.belowCutoffBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            // "Default" maps to -1. Every other entry is one of the digits 0 to 8 from the
            // precision list, so parseInt always gets a single digit here.
            String selectedItem = (String) ((JComboBox) event.getSource()).getSelectedItem();
            if (selectedItem != null) {
              if (selectedItem.equals("Default")) {
                settings.setBelowCutoff(-1);
              } else {
                settings.setBelowCutoff(Integer.parseInt(selectedItem));
              }
            }
          } catch (ValidationException ex) {
          }
        }
      });
      this.detailPanel.aboveCutoffBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          // Uses the same mapping as the below-cutoff box: "Default" becomes -1 and a digit is
          // stored as its number. populateControls reverses this mapping.
          String selectedItem = (String) ((JComboBox) event.getSource()).getSelectedItem();
          if (selectedItem != null) {
            if (selectedItem.equals("Default")) {
              settings.setAboveCutoff(-1);
            } else {
              settings.setAboveCutoff(Integer.parseInt(selectedItem));
            }
          }
        }
      });
      this.totalsPanel.summaryCheck.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          // summaryChanged records that the user toggled the box. The state is stored as a Boolean
          // under flag key "2"; the lock checkbox below does the same with lockChanged and key
          // "3".
          totalsPanel.summaryChanged = true;
          // Any change other than DESELECTED counts as selected.
          boolean selected = (event.getStateChange() != ItemEvent.DESELECTED);
          settings.putFlag("2", new Boolean(selected));
        }
      });
      this.totalsPanel.lockCheck.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          totalsPanel.lockChanged = true;
          boolean selected = (event.getStateChange() != ItemEvent.DESELECTED);
          settings.putFlag("3", new Boolean(selected));
        }
      });
      this.optionalColumnsPanel.secondUnits.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          try {
            boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
            settings.setShowTotals(selected);
          } catch (ValidationException ex) {
          }
        }
      });

      this.optionalColumnsPanel.thirdUnits.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          try {
            boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
            settings.setShowSubtotals(selected);
          } catch (ValidationException ex) {
          }
        }
      });
      this.optionalColumnsPanel.fourthUnits.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          try {
            boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
            settings.setShowTotalRow(selected);
          } catch (ValidationException ex) {
          }
        }
      });
      this.optionalColumnsPanel.fourthMultiplier.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          try {
            boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
            settings.setShowFringe(selected);
          } catch (ValidationException ex) {
          }
        }
      });
    } catch (ValidationException ex) {
    }
  }


  /**
   * Commits the rate text field: trimmed numeric text is parsed and anything else stores 0.0,
   * while null text leaves the rate as it was. Example: " 2.5 " stores 2.5, and "abc" or an empty
   * field stores 0.0, which populateControls later shows as blank.
   */
  private final void saveRate()
  {
    String rate = this.detailPanel.rateField.getText();
    if (rate != null) {
      if (BudgetUtil.isNumeric(rate.trim(), false)) {
        settings.setRate(Double.parseDouble(rate.trim()));
      } else {
        settings.setRate(0.0);
      }
    }
  }


  /**
   * Commits the fringe cutoff field the same way as saveRate, except that text failing the numeric
   * check stores 1.0 instead of 0.0. Clearing the field therefore resets the factor to 1.0.
   */
  private final void savePercentageCutoff()
    {
      try {
        String cutoff = this.fringePanel.cutoffField.getText();
        if (cutoff != null) {
          if (BudgetUtil.isNumeric(cutoff.trim(), false)) {
            settings.setPercentageCutoff(Double.parseDouble(cutoff.trim()));
          } else {
            settings.setPercentageCutoff(1.0);
          }
        }
      } catch (ValidationException ex) {
      }
    }


  /**
   * Stores the fringe account with surrounding spaces trimmed; null text leaves it unchanged.
   */
  private final void saveFringeAccount()
    {
      String account = this.fringePanel.fringeAccountField.getText();
      if (account != null) {
        settings.setFringeAccount(account.trim());
      }
    }


  /**
   * The static accessors below take the dialog as an argument and read or write its private fields
   * and methods on behalf of the nested classes. None of them checks its argument.
   */
  public static OkCancelPanel getButtonPanel(BudgetLookup b) { return b.buttonPanel; }


  public static LoggerManager.LoggerWrapper getLogger() { return logger; }


  public static boolean isInitialActivation(BudgetLookup b) { return b.initialActivation; }


  /**
   * Sets the first-activation mark and returns the value passed in.
   */
  public static boolean setInitialActivation(BudgetLookup b, boolean value)
  {
    try {
      b.initialActivation = value;
      return value;
    } catch (ValidationException ex) {
      return false;
    }
  }


  public static BudgetSettings getSettings(BudgetLookup b) { return b.settings; }


  public static BudgetLookup getSelf(BudgetLookup b) { return b.self; }


  /**
   * Replaces the working settings and returns the new object; restoreDefaults calls it.
   */
  public static BudgetSettings setSettings(BudgetLookup b, BudgetSettings value)
  {
    try {
      b.settings = value;
      return value;
    } catch (ValidationException ex) {
      return null;
    }
  }


  public static Report getReport(BudgetLookup b) { return b.report; }


  public static void applyBudgetFont(BudgetLookup b, Font font)
  {
    try {
      b.applyBudgetFont(font);
    } catch (ValidationException ex) {
    }
  }


  public static BudgetSettings getSavedSettings(BudgetLookup b) { return b.savedSettings; }


  static {
    // Runs once when the class loads. The type map starts empty so getTypeIndex fills it on first
    // use, and the logger is obtained here because every constructor in this file logs through it.
    try {
      TYPE_INDEX_MAP = new HashMap();
      logger = LoggerManager.getInstance().getLogger(BudgetLookup.class.getName());
    } catch (ValidationException ex) {
    }
  }

  public static void closeDialog(BudgetLookup b) {
    b.closeDialog();
  }


  public static void saveFringeAccount(BudgetLookup b) {
    b.saveFringeAccount();
  }


  public static void savePercentageCutoff(BudgetLookup b) {
    b.savePercentageCutoff();
  }


  public static void saveRate(BudgetLookup b) {
    b.saveRate();
  }


  public static BudgetSettings setSavedSettings(BudgetLookup b, BudgetSettings value)
  {
    // OkAction sets this to null after resetting the saved settings, so getSavedSettings returns
    // null afterwards.
    try {
      b.savedSettings = value;
      return value;
    } catch (ValidationException ex) {
      return null;
    }
  }


  /**
   * Handles the keystroke registered under SETUP_BUDGET_PREFERENCES, taking both the key code and
   * the modifiers from that one lookup. Pressing it while the dialog is up acts as Cancel.
   */
  private class SetupBudgetKeyStroke extends EPCaptureKeyStroke {

    public SetupBudgetKeyStroke(Container component) {
      super(   component,
               AcceleratorManager.getInstance().lookupKeyStroke("SETUP_BUDGET_PREFERENCES").getKeyCode(),
               AcceleratorManager.getInstance().lookupKeyStroke("SETUP_BUDGET_PREFERENCES").getModifiers()
            );
    }

    public void captureKeyStroke(KeyEvent e) {
      try {
        getButtonPanel(BudgetLookup.this).cancelButton.doClick();
      } catch (ValidationException ex) {
      }
    }
  }

  /**
   * Escape presses Cancel, which brings the same dirty-check prompt as the button.
   */
  private class EscapeKeyStroke extends EPCaptureKeyStroke {

    public EscapeKeyStroke(Container component) {
      super(component, KeyEvent.VK_ESCAPE);
    }

    public void captureKeyStroke(KeyEvent e) {
      try {
        getButtonPanel(BudgetLookup.this).cancelButton.doClick();
      } catch (ValidationException ex) {
      }
    }
  }

  private class EnterKeyStroke extends EPCaptureKeyStroke {

    public EnterKeyStroke(Container component) {
      super(component, KeyEvent.VK_ENTER);
    }

    /**
     * Moves focus to OK and clicks it. OkAction commits the text fields itself, so their values
     * are saved even if focus has not moved yet.
     */
    public void captureKeyStroke(KeyEvent e) {
      try {
        ((ButtonBarPanel)getButtonPanel(BudgetLookup.this)).okButton.requestFocus();
        ((ButtonBarPanel)getButtonPanel(BudgetLookup.this)).okButton.doClick();
      } catch (ValidationException ex) {
      }
    }
  }

  /**
   * Shows the budget font next to a button that opens the font chooser. The constructor loads the
   * stored budget font and writes it into both the saved and the working settings, which is why
   * the dialog must set both before building this panel.
   */
  class GeneralPropertiesPanel extends JPanel {

    private JButton fontButton;
    private TextLabel fontLabel;


    public GeneralPropertiesPanel() {
      logger.debug("PnlGenProp is initialized -> General Properties Panel.");
      this.fontButton = new JButton("Set Budget Font");
      fontButton.setMnemonic('N');
      String trimmedLabel = "";
      Font font = BudgetUtil.loadBudgetFont();
      // With no stored font, the label starts empty.
      if (font != null) {
        trimmedLabel = formatFont(font);
      }
      // Label text is limited to its first 25 characters, the same cut setBudgetFont applies.
      this.fontLabel = new TextLabel(trimmedLabel.length() > 25 ? trimmedLabel.substring(0, 25) : trimmedLabel);
      this.fontLabel.setHorizontalAlignment(TextLabel.CENTER);
      this.fontLabel.setForeground(Color.black);
      fontLabel.setFont(font);
      getSavedSettings(BudgetLookup.this).setFont(font);
      getSettings(BudgetLookup.this).setFont(font);
      this.setBorder(EPUI.createTitledBorder("General Properties"));
      setLayout(new GridLayout(1, 2));
      add(fontButton);
      add(fontLabel);
      fontButton.addActionListener(new SetFontListener());
    }


    public JButton getFontButton() { return this.fontButton; }



    public void setFontButton(JButton value)
    {
      try {
        this.fontButton = value;
      } catch (ValidationException ex) {
      }
    }


    /**
     * Builds the label text from the name, size and style, with two spaces before each part after
     * the name. Example: a bold face named Serif at 12 points gives "Serif  12  BOLD". A size of
     * zero or less leaves the size out.
     */
    public String formatFont(Font font) {
      StringBuffer buf = new StringBuffer();
      if (font.getName() != null) {
        buf.append(font.getName());
      }
      if (font.getSize() > 0) {
        buf.append("  " + font.getSize());
      }
      String fontStyle = describeStyle(font);
      buf.append("  " + fontStyle);
      return buf.toString();
    }


    /**
     * Maps the style value to PLAIN, BOLD, ITALIC or BOLD AND ITALIC. Any other value gives an
     * empty string, so formatFont then ends in two spaces.
     */
    private final String describeStyle(Font font) {
      try {
        StringBuffer buf = new StringBuffer();
        String fontStyle = "";
        if (font.getStyle() == Font.PLAIN) {
          fontStyle = "PLAIN";
        } else if (font.getStyle() == Font.BOLD) {
          fontStyle = "BOLD";
        } else if (font.getStyle() == Font.ITALIC) {
          fontStyle = "ITALIC";
        } else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
          fontStyle = "BOLD AND ITALIC";
        }
        buf.append("  " + fontStyle);
        return fontStyle;
      } catch (ValidationException ex) {
      }
      return null;
    }


    public TextLabel getFontLabel() { return fontLabel; }


    public static TextLabel getFontLabel(GeneralPropertiesPanel g) { return g.fontLabel; }

  }


  /**
   * Holds the single base-currency checkbox, which registerListeners and populateControls bind to
   * the settings' locked flag.
   */
  class CurrencyPanel extends JPanel {

    public CurrencyPanel() {
      logger.debug("PnlCurrency is initialized -> Currency.");
      this.baseCheck = new JCheckBox("Display Base Currency on new row");
      this.setBorder(EPUI.createTitledBorder("Currency"));
      add(this.baseCheck);
    }


    private JCheckBox baseCheck;



    public JCheckBox getBaseCheck() { return baseCheck; }


  }


  /**
   * Toolbar at the top of the dialog; its Restore button asks for confirmation and then resets
   * every control to the defaults.
   */
  class PreferencesToolBar extends PrintButtonBar {

    public JButton restoreButton;
    public Action restoreAction;


    public PreferencesToolBar() {
      logger.debug("PreferencesTB is initialized(toolbar).");
      // The action delegates to confirmRestoreDefaults through the static runConfirmRestore.
      restoreAction = new AbstractAction("Restore", new ImageIcon(EPUI.getImage("common/revert16.png"))) {
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            PreferencesToolBar.runConfirmRestore(PreferencesToolBar.this);
          } catch (ImportException ex) {
          }
        }
      };
      this.restoreButton = this.add(this.restoreAction);
      this.restoreButton.setToolTipText("Restore Defaults");
      this.restoreButton.setMnemonic('R');
      this.setFloatable(false);
    }


    private final void confirmRestoreDefaults() {
      // The confirmation has no parent window. Only a Yes answer restores; No, or closing the box,
      // keeps the current edits.
      if(JOptionPane.showConfirmDialog(null, MessageUtil.restoreDefaultsMessage(), "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
        this.restoreDefaults();
      }
    }


    /**
     * Replaces the working settings with a fresh BudgetSettings, then uses the report currency
     * flagged as base as both the base and the conversion currency. If several are flagged, the
     * last one in the map's iteration order wins. populateControls then pushes the defaults into
     * the controls, and setBudgetFont applies the default font to the settings and application
     * fonts. applyBudgetFont then rewrites the label without the 25-character cut.
     */
    private final void restoreDefaults() {
      BudgetLookup.setSettings(BudgetLookup.this, new BudgetSettings());
      Object c[] = BudgetLookup.getReport(BudgetLookup.this).getCurrencies().values().toArray();
      for (int i=0; i<c.length; i++) {
        if (((CurrencyFormat)c[i]).getBase()) {
          getSettings(BudgetLookup.this).setBaseCurrency((CurrencyFormat)c[i]);
          getSettings(BudgetLookup.this).setConversionCurrency((CurrencyFormat)c[i]);
        }
      }
      populateControls();
      setBudgetFont(BudgetUtil.defaultFont());
      applyBudgetFont(BudgetLookup.this, BudgetUtil.defaultFont());
    }


    public static void runConfirmRestore(PreferencesToolBar p) {
      p.confirmRestoreDefaults();
    }
  }


  /**
   * Opens the font chooser when the Set Budget Font button is pressed.
   */
  class SetFontListener implements ActionListener {
      public SetFontListener() {
        logger.debug("SetFontListener is initialized.");
      }
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          // The chooser gets this dialog as its parent and is handed the working settings, not the
          // report's.
          FontSelection.ModalFontDialog fontDialog = new FontSelection().createDialog(getSelf(BudgetLookup.this), getSettings(BudgetLookup.this));
          EPUI.center(fontDialog);
          fontDialog.setVisible(true);
        } catch (ValidationException ex) {
        }
      }
    }

  /**
   * Lays out the fringe options. The computation and post-by combos sit in a two-column grid, with
   * labels right-aligned and boxes left-aligned, and the fringe account and cutoff-factor rows are
   * stacked below.
   */
  class FringePanel extends JPanel {
    public JComboBox computationBox;
    public JComboBox postByBox;
    public JTextField fringeAccountField;
    public JTextField cutoffField;

    public FringePanel() {
      logger.debug("PnlFringe is initialized -> Fringe Panel.");
      // These two strings are what is stored as the fringe label.
      String computation[] = new String[] { FRINGE_TOTAL_OPTION, FRINGE_PERCENT_OPTION };
      TextLabel aggregateLabel = new TextLabel("Aggr. Fringe % Computation : ");
      aggregateLabel.setDisplayedMnemonic('%');
      computationBox = new JComboBox(computation);

      TextLabel postLabel = new TextLabel("Post Fringes by : ");
      postLabel.setDisplayedMnemonic(':');
      // The post-by entries are TYPE_NAMES, so the selected index equals the stored budget id.
      postByBox = new JComboBox(BudgetLookup.TYPE_NAMES);

      TextLabel fringeCategoryLabel = new TextLabel("Fringe Category Acct No : ");
      fringeCategoryLabel.setDisplayedMnemonic(' ');
      fringeAccountField = new JTextField(20);

      TextLabel cutoffLabel = new TextLabel("Percentage Fringe Cutoff Factor : ");
      cutoffLabel.setDisplayedMnemonic('E');
      cutoffField = new JTextField(5);
      this.setBorder(EPUI.createTitledBorder("Fringe"));

      Box row1 = Box.createHorizontalBox();
      row1.add(aggregateLabel);
      row1.add(this.computationBox);

      Box row4 = Box.createHorizontalBox();
      row4.add(postLabel);
      row4.add(this.postByBox);
      Box row5 = Box.createHorizontalBox();
      row5.add(fringeCategoryLabel);
      row5.add(this.fringeAccountField);
      Box row2 = Box.createHorizontalBox();
      row2.add(cutoffLabel);
      row2.add(this.cutoffField);

      JPanel row9 = new JPanel();
      new Row( new Column(aggregateLabel, postLabel)
                      .setAnchor(Part.RIGHT),
              new Column( computationBox, postByBox)
                      .setAnchor(Part.LEFT)
              )
              .makePanel(row9);
      Box row13 = Box.createVerticalBox();
      row13.add(row9);
      row13.add(row5);
      row13.add(row2);
      this.add(row13);
    }
  }

  /**
   * Groups the checkboxes that pick which settings a new detail line copies from the line above,
   * followed by the rate display cutoff field and the two precision combos.
   */
  class DetailLevelPanel extends JPanel {
    public JTextField rateField;
    public JComboBox belowCutoffBox;
    public JComboBox aboveCutoffBox;
    public JCheckBox fringeCheck;
    public JCheckBox groupCheck;
    public JCheckBox locationCheck;
    public JCheckBox setCheck;
    public JCheckBox currencyCheck;

    public DetailLevelPanel() {
      logger.debug("PnlDetailLevel is initialized -> Detail Level Panel.");
      TextLabel detailLabel = new TextLabel("Adding a new Detail Line : ");
      TextLabel copyLabel = new TextLabel("Mark the settings to be copied from the above detail line.");
      // "Default" comes first and stands for -1; the digits 0 to 8 are stored as their numeric
      // value.
      String precisions[] = new String[]{"Default", "0", "1", "2", "3", "4", "5", "6", "7", "8"};
      TextLabel rateLabel = new TextLabel("Assign number of decimal places for rates at Rate Column :         ");
      TextLabel cutoffLabel = new TextLabel("Rate Column Display Cutoff : ");
      cutoffLabel.setDisplayedMnemonic(KeyEvent.VK_D);
      TextLabel belowLabel = new TextLabel("Precision Below Cutoff : ");
      belowLabel.setDisplayedMnemonic(KeyEvent.VK_B);
      TextLabel aboveLabel = new TextLabel("Precision Above Cutoff : ");
      aboveLabel.setDisplayedMnemonic(KeyEvent.VK_A);
      // This field holds the settings rate and is shown under the display cutoff label.
      rateField = new JTextField(10);
      belowCutoffBox = new JComboBox(precisions);
      aboveCutoffBox = new JComboBox(precisions);
      this.setBorder(EPUI.createTitledBorder("Detail Level"));
      fringeCheck = new JCheckBox("Fringe");
      fringeCheck.setMnemonic('F');
      groupCheck = new JCheckBox("Group");
      groupCheck.setMnemonic('P');
      locationCheck = new JCheckBox("Location");
      locationCheck.setMnemonic('L');
      setCheck = new JCheckBox("Set");
      setCheck.setMnemonic('S');
      currencyCheck = new JCheckBox("Currency");
      currencyCheck.setMnemonic('Y');


      JPanel row5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      row5.add(fringeCheck);
      row5.add(groupCheck);
      row5.add(locationCheck);
      row5.add(setCheck);
      row5.add(currencyCheck);

      JPanel row9 = new JPanel();
      new Column(detailLabel, copyLabel, row5)
              .setAnchor(Part.LEFT)
              .makePanel(row9);

      Box row1 = Box.createHorizontalBox();
      row1.add(rateLabel);
      Box row10 = Box.createHorizontalBox();
      row10.add(cutoffLabel);
      row10.add(this.rateField);
      Box row2 = Box.createHorizontalBox();
      row2.add(belowLabel);
      row2.add(this.belowCutoffBox);
      Box row3 = Box.createHorizontalBox();
      row3.add(aboveLabel);
      row3.add(this.aboveCutoffBox);

      Box row8 = Box.createVerticalBox();
      row8.add(row9);
      row8.add(new JSeparator());
      row8.add(Box.createVerticalStrut(15));
      row8.add(row1);
      row8.add(row10);
      row8.add(row2);
      row8.add(row3);
      this.add(row8);
    }
  }

  /**
   * Two checkboxes whose constructor defaults, summary on and lock off, are what populateControls
   * leaves in place when the matching flag is missing.
   */
  class TotalsPanel extends JPanel {
    public JCheckBox summaryCheck;
    public JCheckBox lockCheck;

    /**
     * The item listeners set these to true whenever the user toggles the matching checkbox; they
     * start false for each new panel.
     */
    public boolean summaryChanged, lockChanged;

    public TotalsPanel() {
      logger.debug("PnlTotals is initialized -> Totals Panel.");
      summaryChanged = false;
      lockChanged = false;
      this.summaryCheck = new JCheckBox("Display Summary Totals", true);
      this.summaryCheck.setMnemonic('M');
      this.lockCheck = new JCheckBox("Lock Original Totals for Comparison", false);
      this.lockCheck.setMnemonic('K');
      this.setBorder(EPUI.createTitledBorder("Totals"));
      new Column(this.summaryCheck, this.lockCheck)
          .setAnchor(Part.LEFT)
          .makePanel(this);
    }
  }

    /**
     * Adds the OK and Cancel behaviour to the inherited buttons, which are also what the keystroke
     * handlers and the window close reach.
     */
    class OkCancelPanel extends ButtonBarPanel {

      public OkCancelPanel() {
        super();
        logger.debug("PrefOkCancel is initialized-> Ok, Cancel buttons.");
        this.cancelButton.addActionListener( new CancelAction());
        this.okButton.addActionListener(new OkAction());
      }


  }

     /**
      * Applies the edited settings. If there is no conversion currency, it warns and skips saving
      * but still closes the dialog. Otherwise it commits the text fields and, when anything is
      * dirty, hands the clone to the report and marks the report modified. It then compares
      * against the saved settings to choose the follow-up work: renaming, refreshing, resetting
      * data, recalculating, refreshing views and persisting the font.
      */
     class OkAction implements ActionListener {

       public OkAction() {
       }
       @Override
       public void actionPerformed(ActionEvent event) {
         logger.info("OkAction is performed.");
         BudgetAppState appState = BudgetAppState.getInstance();
         boolean isProceed = true;
         if (settings.getConversionCurrency() == null) {
           logger.warn("There is no Currency Conversion. This might cause an error in calculation. Cancel this Preference Dialog then go to Setup Currency to select currency conversion.");
           JOptionPane.showMessageDialog(getSelf(BudgetLookup.this), "There is no Currency Conversion. This might cause an error in calculation.\nCancel this Preference Dialog then go to Setup Currency to select currency conversion.", "WARNING", JOptionPane.WARNING_MESSAGE);
           // The closeDialog call at the end is outside this check, so pressing OK here still
           // closes the dialog and drops every edit.
           isProceed = false;
         }
         if (isProceed) {
         try {
           // Commits the three text fields first so their latest text is part of the dirty check
           // below.
           saveFringeAccount();
           savePercentageCutoff();
           saveRate();
           // When nothing is dirty, the report is left untouched and the dialog just closes.
           if (settings.isDirty()) {
             // From here on the report holds the edited copy.
             getReport(BudgetLookup.this).setSettings(settings);
             getReport(BudgetLookup.this).setModified(true);
             boolean detailsRecalculated = true;

           BudgetSettings savedSettings = getSavedSettings(BudgetLookup.this);
             Boolean fringe = new Boolean(settings.getShowFringe());
             // The four optional-column flags are pushed every time the settings are applied,
             // whether or not they changed.
             BudgetDataManager.applyTotalsFlags(
                 new Boolean(settings.getShowTotals()),
                 new Boolean(settings.getShowSubtotals()),
                 new Boolean(settings.getShowTotalRow()),
                 fringe);

           // budget id 2 posts fringes by category
           if ((savedSettings.getBudgetId() != settings.getBudgetId())
               || ((settings.getFringeAccount() != null)
                   && !settings.getFringeAccount().equals(savedSettings.getFringeAccount())
                   && (settings.getBudgetId() == 2))) {

             // Runs when the post-by id changed, or when posting by Category and the fringe
             // account differs from the saved one; the budget is renamed from the saved name to
             // the new one. Example: switching from Budget (0) to Account (3) takes this branch,
             // and so does changing the account while id 2 stays selected.
             BudgetDataManager.renameBudget(getReport(BudgetLookup.this), savedSettings.getBudgetName(), settings.getBudgetName());
             detailsRecalculated = true;
           } else if ((savedSettings.getRate() != settings.getRate())
               || (savedSettings.getAboveCutoff() != settings.getAboveCutoff())
               || (savedSettings.getBelowCutoff() != settings.getBelowCutoff())) {
             detailsRecalculated = true;
           }
           // A missing flag counts as true on both sides, matching the checkbox default, so the
           // budget is refreshed only when the effective value differs.
           Boolean summary = settings.getFlag("2");
           boolean b1 = (summary != null ? summary.booleanValue() : true);
           Boolean savedSummary = savedSettings.getFlag("2");
           boolean b2 = (savedSummary != null ? savedSummary.booleanValue() : true);
           if (b1 != b2) {
             // Runs only when the effective summary value changed.
             BudgetDataManager.refreshBudget(getReport(BudgetLookup.this));
           }
           if ((savedSettings.getCategoryWidth() != settings.getCategoryWidth())
               || (savedSettings.getAccountWidth() != settings.getAccountWidth())
               || (savedSettings.getSubAccountWidth() != settings.getSubAccountWidth())
               || (savedSettings.getSeparator() != settings.getSeparator())) {
             // The extra sheets are closed and the top sheet selected before resetData, which runs
             // when any account-format width or the separator changed.
             BudgetInternalFrame.closeExtraSheets(appState.getStatusBar().getSheetHolder().getActiveFrame());
             // Runs only after the extra sheets are closed in the line above.
             BudgetDataManager.resetData();
             detailsRecalculated = true;
           }
           // The set width is pushed only when the budget has its set setup open.
           if (appState.getStatusBar().getSheetHolder().getActiveFrame().getTaxSheet() != null) {
             appState.getStatusBar().getSheetHolder().getActiveFrame().getTaxSheet().setDefaultValue(settings.getSetWidth());
           }
           // The currencies are copied back from the saved settings, so this dialog never changes
           // them. That includes the base and conversion currency picked by restoreDefaults.
           settings.setConversionCurrency(savedSettings.getConversionCurrency());
           settings.setBaseCurrency(savedSettings.getBaseCurrency());

           // A dirty cache schedules a full background recalculation, and it also keeps the view
           // refresh below from running.
           if (settings.isCacheDirty()) {
             BudgetCalculator.recalculateInBackground(true, null);
           }

           boolean fontChanged = false;
           // Face name, size and style are compared separately. Any difference stores the font and
           // refreshes the views and cell values.
           if ( (savedSettings.getFont().getName() != settings.getFont().getName())
                || (savedSettings.getFont().getSize() != settings.getFont().getSize())
                || (savedSettings.getFont().getStyle() != settings.getFont().getStyle())) {
             Font font = settings.getFont();

             settings.setFont(font);
             EPProperties props = EPProperties.getInstance();
             // Property writes are wrapped so that a failure is only printed and the font is still
             // applied to the report's settings.
             try {
                 // the default font is stored as empty properties
                 if (font.getName().equals("ARIAL")
                  && font.getStyle() == Integer.parseInt(EPProperties.DEFAULT_FONT_STYLE)
                  && font.getSize() == Integer.parseInt("12")) {
                   props.setProperty("BUDGETFONT_NAME", "");
                   props.setProperty("BUDGETFONT_SIZE", "");
                   props.setProperty("BUDGETFONT_STYLE", "");
                 } else {
                   props.setProperty("BUDGETFONT_NAME", font.getName());
                   props.setProperty("BUDGETFONT_SIZE", String.valueOf(font.getSize()));
                   props.setProperty("BUDGETFONT_STYLE", String.valueOf(font.getStyle()));
                 }
             } catch (Exception ex) {
               ex.printStackTrace(System.err);
             }
             // Also sets the font on whatever settings the report now returns, then refreshes the
             // views and cell values once.
             getReport(BudgetLookup.this).getSettings().setFont(font);
             BudgetDataManager.refreshViews();
             BudgetCalculator.refreshCellValues(getReport(BudgetLookup.this));
             if (!fontChanged) {
               fontChanged = true;
             }
           }
           // Runs only when the font branch did not already refresh and no background
           // recalculation is pending.
           if (!fontChanged && detailsRecalculated && !settings.isCacheDirty()) {
             BudgetDataManager.refreshViews();
             BudgetCalculator.refreshCellValues(getReport(BudgetLookup.this));
           }
           // Resets the saved settings object and clears the dialog's reference to it; nothing
           // later in this method reads it.
           getSavedSettings(BudgetLookup.this).reset();
           setSavedSettings(BudgetLookup.this, null);
         }
       } catch (PropertyVetoException e) {
         // A veto raised while applying is shown in an error dialog, and the dialog still closes
         // on the next line.
         MessageUtil.showErrorDialog(getSelf(BudgetLookup.this), e, "", "", "");
       }
       closeDialog(); }
      }
    }
     /**
      * Cancel with nothing dirty closes at once. With unsaved edits it asks whether to discard
      * them, and No keeps the dialog open with the edits. Yes rewrites the budget-font properties
      * from the saved font if the font changed, restores the header and body fonts captured on
      * opening, and closes.
      */
     class CancelAction implements ActionListener {


        public CancelAction() {
        }

        @Override
        public void actionPerformed(ActionEvent event) {
          logger.info("CancelAction is performed.");
          boolean hasChanges = false;
          if (settings.isDirty()) {
            if(JOptionPane.showConfirmDialog(BudgetLookup.this, MessageUtil.cancelChangesMessage("Preferences"), "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              hasChanges = true;
            }
          } else {
            // This path closes without touching the application fonts. hasChanges stays false, so
            // nothing below runs.
            closeDialog();
          }
          if (hasChanges) {
            // Fonts are compared by face name, size and style, as in OkAction.
            if (getSavedSettings(BudgetLookup.this).getFont().getName() != settings.getFont().getName()
                || getSavedSettings(BudgetLookup.this).getFont().getSize() != settings.getFont().getSize()
                || getSavedSettings(BudgetLookup.this).getFont().getStyle() != settings.getFont().getStyle()) {
            EPProperties props = EPProperties.getInstance();
            Font font = getSavedSettings(BudgetLookup.this).getFont();


            // Uses the same property encoding as OkAction, so both paths write the three
            // budget-font properties in the same form.
            if (font.getName().equals("ARIAL")
                && font.getStyle() == Integer.parseInt(EPProperties.DEFAULT_FONT_STYLE)
                && font.getSize() == Integer.parseInt("12")) {
              props.setProperty("BUDGETFONT_NAME", "");
              props.setProperty("BUDGETFONT_SIZE", "");
              props.setProperty("BUDGETFONT_STYLE", "");
            } else {
              props.setProperty("BUDGETFONT_NAME", font.getName());
              props.setProperty("BUDGETFONT_SIZE", String.valueOf(font.getSize()));
              props.setProperty("BUDGETFONT_STYLE", String.valueOf(font.getStyle()));
            }
       }

          BudgetAppState appState = BudgetAppState.getInstance();
          // The header and body fonts go back to the values captured when the dialog was built,
          // undoing any setBudgetFont call made while it was open.
          appState.setHeaderFont(savedHeaderFont);
          appState.setBodyFont(savedBodyFont);
          closeDialog();
          }
        }

    }

    /**
     * Four column checkboxes in two left-aligned columns: 2nd Units above 4th Multiplier, and 3rd
     * Units above 4th Units.
     */
    class OptionalColumnsPanel extends JPanel {

      public OptionalColumnsPanel() {
        logger.debug("PnlAddColumns is initialized-> View Budget Panel.");
        this.secondUnits = new JCheckBox("2nd Units");
        this.secondUnits.setMnemonic('2');
        this.thirdUnits = new JCheckBox("3rd Units");
        this.thirdUnits.setMnemonic('3');
        this.fourthUnits = new JCheckBox("4th Units");
        this.fourthUnits.setMnemonic('U');
        this.fourthMultiplier = new JCheckBox("4th Multiplier");
        this.fourthMultiplier.setMnemonic('4');
        this.setBorder(EPUI.createTitledBorder("Optional Columns"));
        new Row(
            new Column(this.secondUnits, this.fourthMultiplier)
                .setAnchor(Part.LEFT),
            new Column(this.thirdUnits, this.fourthUnits)
                .setAnchor(Part.LEFT))
                .makePanel(this);
      }

      public JCheckBox secondUnits;
      public JCheckBox thirdUnits;
      public JCheckBox fourthUnits;
      public JCheckBox fourthMultiplier;
    }

}
