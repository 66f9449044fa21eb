/*
 * Ties each Options item to the EPProperties store and to the part of the UI it drives. The
 * constructor restores states mostly with setState, which fires no ActionEvent, so loading neither
 * re-applies nor re-saves anything; Large Toolbar Icons is the exception and goes through doClick.
 * Each listener reacts to a user toggle. It changes the live UI or posts an event on EPBudgeting's
 * event bus, then saves the new state. refresh, called separately, enables items by the active app
 * state and re-reads two check marks from the components they control.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Options menu. It builds its items, restores their check states from EPProperties, and writes each
 * state back under the same key when the user toggles it. It is its own MenuListener so that a
 * cancelled menu can give the focus back to the sheet.
 */
public class OptionsMenu extends JMenu implements MenuListener {
  public JMenuItem securityItem;
  public JMenu autoCompleteMenu, keyboardShortcutsMenu;
  public JRadioButtonMenuItem defaultShortcutItem, classicShortcutItem;
  /**
   * Read by SetupMenu's Globals and Fringes actions through the status bar's Options menu, so this
   * check state reaches the editors those actions open.
   */
  public JCheckBoxMenuItem unitsItem;
  public JCheckBoxMenuItem ratesItem;
  public JCheckBoxMenuItem amountItem;
  public JCheckBoxMenuItem autoCompleteXItem;
  public JCheckBoxMenuItem tabNavigatorItem;
  public JCheckBoxMenuItem statusbarItem;
  public JCheckBoxMenuItem singleDocumentItem;
  public JCheckBoxMenuItem scrollWrapItem;
  public JCheckBoxMenuItem largeIconsItem;
  public JCheckBoxMenuItem gridLinesItem;
  public JMenuItem saveReminderItem, paginateItem;
  /**
   * Makes the two shortcut radio items mutually exclusive once buildMenu adds both of them.
   */
  public ButtonGroup shortcutGroup = new ButtonGroup();
  private JCheckBoxMenuItem welcomeScreenItem;
  
  private SkinMenu window = null;
  /**
   * Shared properties singleton. Every key the constructor reads is the same key that the matching
   * item's listener writes.
   */
  private EPProperties settings = EPProperties.getInstance();
  private static LoggerManager.LoggerWrapper logger;

  static {
    try {
      logger = LoggerManager.getInstance().getLogger(OptionsMenu.class.getName());
    } catch (ActionException6 e) {
    }
  }
  
  /**
   * buildMenu must run before the restores below, since it creates every item they set.
   */
  public OptionsMenu() {
    super("Options");
    logger.debug("Options Menu is initialized.");
    this.setMnemonic(KeyEvent.VK_N);
    this.buildMenu();
    this.addMenuListener(this);
    
    // A missing key defaults to checked. Otherwise only text that trims and upper-cases to TRUE
    // counts: " true" checks the item, while "yes" or "1" leaves it clear.
    String ds = this.settings.getProperty("SINGLEDOC");
    this.singleDocumentItem.setState(ds != null ? ds.trim().toUpperCase().equals("TRUE")
        : true);
    
    String bs = this.settings.getProperty("STATUSBAR");
    this.statusbarItem.setState(bs != null ? bs.trim().toUpperCase().equals("TRUE")
        : true);
    
    String hs = this.settings.getProperty("TABNAVIGATOR");
    this.tabNavigatorItem.setState(hs != null ? hs.trim().toUpperCase().equals("TRUE")
        : true); // default is on
    
    String swrapstr = this.settings.getProperty("SCROLL_WRAP");
    String shortcuts = AcceleratorManager.getInstance().getPropertiesName();
    // When the active shortcut properties name starts with mmb, scroll wrap is forced off and
    // greyed out whatever SCROLL_WRAP holds. The stored value stays as it was, because setState
    // writes nothing.
    if (shortcuts.startsWith("mmb")) {
      this.scrollWrapItem.setState(false);
      this.scrollWrapItem.setEnabled(false);
    }
    else {
      this.scrollWrapItem.setState(swrapstr != null ? swrapstr.trim().toUpperCase().equals("TRUE")
          : true);
    }
    
    String largeIcons = this.settings.getProperty("LARGE_ICON");
    // doClick is used instead of setState so the listener also runs. The item goes from its
    // built-in unchecked state to checked, the toolbar switches to large icons and LARGE_ICON is
    // written again as TRUE. Any other value leaves the item unchecked and the toolbar untouched.
    if (largeIcons != null && largeIcons.trim().toUpperCase().equals("TRUE"))
      this.largeIconsItem.doClick();
    
    String isCello = this.settings.getProperty("SHOW_GRID");
    // Grid lines default to off. setState skips the listener, so the value the listener would hand
    // to setClosing is passed directly on the next statement.
    this.gridLinesItem.setState(isCello != null ? isCello.trim().toUpperCase().equals("TRUE")
        : false);
    BudgetAppState.getInstance().setClosing(this.gridLinesItem.getState());
    
    String auovstr = this.settings.getProperty("AUTOCOMPLETE_UNIT");
    // The four auto-complete keys default to off. They check only when the trimmed, upper-cased
    // text is exactly T: " t" checks the item, but "TRUE" does not.
    this.unitsItem.setState(auovstr != null ? auovstr.trim().toUpperCase().equals("T") : false);
    
    String aurstr = this.settings.getProperty("AUTOCOMPLETE_RATE");
    this.ratesItem.setState(aurstr != null ? aurstr.trim().toUpperCase().equals("T") : false);
    
    String auastr = this.settings.getProperty("AUTOCOMPLETE_AMOUNT");
    this.amountItem.setState(auastr != null ? auastr.trim().toUpperCase().equals("T") : false);
    
    String auxstr = this.settings.getProperty("AUTOCOMPLETE_X");
    this.autoCompleteXItem.setState(auxstr != null ? auxstr.trim().toUpperCase().equals("T")
        : false);
    
    String ws = this.settings.getProperty("WELCOME_SCREEN");
    // The welcome screen item defaults to off when the key is missing.
    this.welcomeScreenItem.setState(ws != null ? ws.trim().toUpperCase().equals("TRUE") : false);
  }
  
  public SkinMenu getWindow() {
    return this.window;
  }
  
  /**
   * The single-document listener calls this after Swing has already toggled the item, so the value
   * returned is the newly chosen mode.
   */
  public boolean isSingleDocument() {
    try {
      return this.singleDocumentItem.getState();
    } catch (ActionException6 ae) {
    }
    
    return false;
  }
  
  public void menuSelected(MenuEvent evt) {}
  
  public void menuDeselected(MenuEvent evt) {}
  
  /**
   * Only cancellation acts. It hands focus back to the frame so keyboard input goes to the sheet
   * after the menu closes without a choice.
   */
  public void menuCanceled(MenuEvent evt) {
    try {
      BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
    } catch (ActionException6 ae) {
    }
  }
  
  /**
   * Creates the items in menu order and attaches a listener to each; the constructor calls it
   * once.
   */
  public void buildMenu() {
    try {
      logger.info("createOptionsMenu() method is called. ");
      
      // add(String) returns the JMenuItem it creates, so the item can be kept and configured.
      this.securityItem = this.add("Security...");
      this.securityItem.setIcon(IconCache.getInstance().loadIcon("common/lock16.png"));
      this.securityItem.setMnemonic(KeyEvent.VK_S);
      this.securityItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Security... action is performed.");
            // The dialog is built for the title of the current sheet pane, and dispose runs as
            // soon as setVisible returns.
            PasswordProtectDialog dlg = new PasswordProtectDialog(BudgetAppState.getInstance()
                .getMainFrame(), BudgetAppState.getInstance().getStatusBar().getDesktopArea()
                .getSheetPane().getTitle());
            dlg.pack();
            EPUI.center(dlg);
            dlg.setVisible(true);
            dlg.dispose();
          } catch (ActionException6 ae) {
          }
        }
      });
      
      this.saveReminderItem = this.add("Save Reminder...");
      this.saveReminderItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.saveReminderItem.setMnemonic(KeyEvent.VK_A);
      this.saveReminderItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Save Reminder... action is performed.");
            // A new dialog is created each time the item is chosen.
            SaveReminderDialog dlg = new SaveReminderDialog(BudgetAppState.getInstance()
                .getMainFrame());
            dlg.pack();
            EPUI.center(dlg);
            dlg.setVisible(true);
          } catch (ActionException6 ae) {
          }
        }
      });
      
      this.paginateItem = this.add("Paginate");
      this.paginateItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.paginateItem.setMnemonic(KeyEvent.VK_P);
      this.paginateItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Paginate action is performed.");
          // The open budget's own print options are used. When it has none, the application-wide
          // print setup is used instead, and the two ranges are written into that shared object.
          PrintOptions printOptions = BudgetAppState.getInstance().getStatusBar()
              .getDesktopArea().getSheetPane().getBudget().getPrintOptions();
          if (printOptions == null)
            printOptions = BudgetAppState.getInstance().getPrintSetup();
          // The primary range is fixed at 0 to 0 and the secondary at ALL to ALL before
          // pagination. BudgetDataManager.refreshAll runs once pagination returns.
          printOptions.setPrimaryFormat(new IntRange(0, 0));
          printOptions.setSecondaryFormat(new IntRange(IntRange.ALL, IntRange.ALL));
          ReportPaginator.paginate(printOptions);
          
          BudgetDataManager.refreshAll();
        }
      });
      this.addSeparator();
      
      // ========================================
      // Single Document
      
      this.add(this.singleDocumentItem = new JCheckBoxMenuItem("    Single Document", true));
      this.singleDocumentItem.setMnemonic(KeyEvent.VK_I);
      this.singleDocumentItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Single Document action is performed.");
          // The window manager learns the new mode first. Turning single document on drops the
          // extra sheets. Turning it off shows the top sheet before converting to multi-document.
          // Focus then returns to the active sheet, when a budget is open.
          BudgetAppState.getInstance().getStatusBar().getDesktopManager()
              .setReuseFrames(OptionsMenu.this.isSingleDocument());
          if (OptionsMenu.this.isSingleDocument()) {
            BudgetInternalFrame.removeExtraSheets();
          }
          else {
            BudgetInternalFrame.showTopSheet();
            BudgetInternalFrame.convertToMultiDoc();
          }
          OptionsMenu.getSettings(OptionsMenu.this).setProperty("SINGLEDOC",
              OptionsMenu.this.singleDocumentItem.getState() ? "TRUE" : "FALSE");
          if (BudgetAppState.getInstance().getStatusBar().getDesktopArea().getActiveFrame() != null)
            BudgetAppState.getInstance().getStatusBar().getDesktopArea().getActiveFrame()
                .getActiveSheet().getSheet().requestFocus();
        }
      });
      
      // ========================================
      // Tab Navigator
      
      this.add(this.tabNavigatorItem = new JCheckBoxMenuItem("    Tab Navigator", true));
      this.tabNavigatorItem.setMnemonic(KeyEvent.VK_T);
      this.tabNavigatorItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Tab Navigator action is performed.");
          // Swing has already flipped the state when this runs. For example, unchecking hides the
          // tabbed pane and saves FALSE.
          BudgetAppState.getInstance().getTabbedPane()
              .setVisible(OptionsMenu.this.tabNavigatorItem.getState());
          OptionsMenu.getSettings(OptionsMenu.this).setProperty("TABNAVIGATOR",
              OptionsMenu.this.tabNavigatorItem.getState() ? "TRUE" : "FALSE");
        }
      });
      
      // ========================================
      // Statusbar
      
      this.add(this.statusbarItem = new JCheckBoxMenuItem("    Budget Statusbar", true));
      this.statusbarItem.setMnemonic(KeyEvent.VK_B);
      this.statusbarItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Budget Statusbar action is performed.");
          // Shows or hides the component returned by getNavigationState, then saves STATUSBAR with
          // the same value.
          BudgetAppState.getInstance().getNavigationState()
              .setVisible(OptionsMenu.this.statusbarItem.getState());
          OptionsMenu.getSettings(OptionsMenu.this).setProperty("STATUSBAR",
              OptionsMenu.this.statusbarItem.getState() ? "TRUE" : "FALSE");
        }
      });
      
      // ========================================
      // Scroll Wrap
      
      this.add(this.scrollWrapItem = new JCheckBoxMenuItem("    Scroll Wrap", true));
      this.scrollWrapItem.setMnemonic(KeyEvent.VK_W);
      this.scrollWrapItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Scroll Wrap action is performed.");
            // The new state is saved before it is pushed to the frames, so it is stored even if
            // applying stops partway.
            OptionsMenu.getSettings(OptionsMenu.this).setProperty("SCROLL_WRAP",
                OptionsMenu.this.scrollWrapItem.getState() ? "TRUE" : "FALSE");
            
            JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane()
                .getAllFrames();
            // Every internal frame on the desktop pane is visited. Only BudgetInternalFrame
            // instances have a sheet view, so other frames are skipped.
            for (int x = 0; x < frames.length; x++) {
              JInternalFrame frame = frames[x];
              if (frame instanceof BudgetInternalFrame)
                ((BudgetInternalFrame) frame).getSheetView().setScrollWrap(
                    OptionsMenu.this.scrollWrapItem.getState());
            }
          } catch (ActionException6 ae) {
          }
        }
      });
      
      // ===========================================
      // Large Toolbar Icons
      
      this.add(this.largeIconsItem = new JCheckBoxMenuItem("    Large Toolbar Icons", false));
      this.largeIconsItem.setMnemonic(KeyEvent.VK_R);
      this.largeIconsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Large Toolbar Icons action is performed.");
          // The toolbar takes the new size first, then LARGE_ICON records it for the constructor
          // to replay through doClick.
          BudgetAppState.getInstance().getStatusBar().getToolBar()
              .setLargeIcons(OptionsMenu.this.largeIconsItem.getState());
          OptionsMenu.getSettings(OptionsMenu.this).setProperty("LARGE_ICON",
              OptionsMenu.this.largeIconsItem.getState() ? "TRUE" : "FALSE");
        }
      });
      
      // ==========================================
      // Show Grid Lines
      
      this.add(this.gridLinesItem = new JCheckBoxMenuItem("    Show Grid Lines", false));
      this.gridLinesItem.setMnemonic(KeyEvent.VK_G);
      this.gridLinesItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Show Grid Lines Icons action is performed.");
          // setClosing receives the grid-line state, which is the same call the constructor makes
          // at startup.
          BudgetAppState.getInstance().setClosing(OptionsMenu.this.gridLinesItem.getState());
          // Every sheet of every open report's workbook is repainted, so the change shows at once.
          for (Report report : BudgetAppState.getInstance().getStatusBar()
              .getDesktopArea().getReports().values()) {
            WorkBook wb = report.getWorkBook();
            for (int x = 0; x < wb.getSheetCount(); x++) {
              wb.getSheetAt(x).repaint();
            }
          }
          OptionsMenu.getSettings(OptionsMenu.this).setProperty("SHOW_GRID",
              (OptionsMenu.this.gridLinesItem.getState()) ? "TRUE" : "FALSE");
        }
      });
      
      // ===========================================
      // Keyboard Shortcuts
      
      this.add(this.keyboardShortcutsMenu = new JMenu("    Keyboard Shortcuts"));
      this.defaultShortcutItem = new JRadioButtonMenuItem("Default");
      this.classicShortcutItem = new JRadioButtonMenuItem("Classic MMB");
      // Each radio item's name is the shortcut properties name it selects: "epb" or "mmb", plus
      // ".pc", or ".apple" on a Mac, e.g. "mmb.apple". AcceleratorManager receives both selections.
      String platform = ".pc";
      if (EPBudgeting.isMac())
        platform = ".apple";
      this.defaultShortcutItem.setName("epb" + platform);
      this.defaultShortcutItem.addActionListener(AcceleratorManager.getInstance());
      this.classicShortcutItem.setName("mmb" + platform);
      this.classicShortcutItem.addActionListener(AcceleratorManager.getInstance());
      
      // Select the appropriate item
      String shortcuts = EPProperties.getInstance().getProperty(
          AcceleratorManager.acceleratorPropertiesKey);
      // A stored name such as "mmb.pc" or "mmb.apple" selects Classic. Any other name, for example
      // "epb.pc", selects Default.
      if (shortcuts.startsWith("mmb."))
        this.classicShortcutItem.setSelected(true);
      else
        this.defaultShortcutItem.setSelected(true);
      // setSelected runs before the items join the group. Exactly one item was selected, so the
      // group starts with that one, and from then on selecting either item clears the other.
      this.shortcutGroup.add(this.defaultShortcutItem);
      this.shortcutGroup.add(this.classicShortcutItem);
      this.keyboardShortcutsMenu.add(this.defaultShortcutItem);
      this.keyboardShortcutsMenu.add(this.classicShortcutItem);
      
      // ====================================================
      // Auto Complete
      
      this.add(this.autoCompleteMenu = new JMenu("    Auto Complete"));
      // Auto-complete items have no mnemonic and start unchecked. The constructor sets them from
      // the stored keys.
      this.autoCompleteMenu.add(this.amountItem = new JCheckBoxMenuItem("    Amount"));
      this.amountItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Amount action is performed.");
            
            // Listeners registered for BooleanEventListener get ACTION_AUTOCOMPLETE_AMOUNT with
            // the new state, and the state is then saved with setBoolean. isSelected and getState
            // return the same value on a JCheckBoxMenuItem.
            EPBudgeting.getEventBus().fire(BooleanEventListener.class, BooleanEvent.ACTION_AUTOCOMPLETE_AMOUNT,
                new BooleanEvent(new Boolean(OptionsMenu.this.amountItem.getState())));
            OptionsMenu.getSettings(OptionsMenu.this).setBoolean("AUTOCOMPLETE_AMOUNT",
                OptionsMenu.this.amountItem.isSelected());
          } catch (ActionException6 ae) {
          }
        }
      });
      this.autoCompleteMenu.add(this.unitsItem = new JCheckBoxMenuItem("    Units"));
      this.unitsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Units action is performed.");
            
            EPBudgeting.getEventBus().fire(BooleanEventListener.class,
                BooleanEvent.ACTION_AUTOCOMPLETE_UNITS, new BooleanEvent(new Boolean(
                    OptionsMenu.this.unitsItem.getState())));
            // Units also posts a SheetEvent to SheetEventListener with id 1, as opening Globals in
            // SetupMenu does.
            EPBudgeting.getEventBus().fire(SheetEventListener.class,
                SheetEvent.CHILD_ADDED, new SheetEvent(new Boolean(
                    OptionsMenu.this.unitsItem.getState())));
            OptionsMenu.getSettings(OptionsMenu.this).setBoolean("AUTOCOMPLETE_UNIT",
                OptionsMenu.this.unitsItem.isSelected());
          } catch (ActionException6 ae) {
          }
        }
      });
      this.autoCompleteMenu.add(this.autoCompleteXItem = new JCheckBoxMenuItem("    X"));
      this.autoCompleteXItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("X action is performed.");
            // Same pattern as Amount, with the ACTION_AUTOCOMPLETE_X id and the AUTOCOMPLETE_X
            // key.
            EPBudgeting.getEventBus().fire(BooleanEventListener.class,
                BooleanEvent.ACTION_AUTOCOMPLETE_X, new BooleanEvent(new Boolean(
                    OptionsMenu.this.autoCompleteXItem.getState())));
            OptionsMenu.getSettings(OptionsMenu.this).setBoolean("AUTOCOMPLETE_X",
                OptionsMenu.this.autoCompleteXItem.isSelected());
          } catch (ActionException6 ae) {
          }
        }
      });
      this.autoCompleteMenu.add(this.ratesItem = new JCheckBoxMenuItem("    Rates"));
      this.ratesItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Rates action is performed.");
            
            // Same pattern as Amount, with the ACTION_AUTOCOMPLETE_RATES id and the
            // AUTOCOMPLETE_RATE key.
            EPBudgeting.getEventBus().fire(BooleanEventListener.class, BooleanEvent.ACTION_AUTOCOMPLETE_RATES,
                new BooleanEvent(new Boolean(OptionsMenu.this.ratesItem.getState())));
            OptionsMenu.getSettings(OptionsMenu.this).setBoolean("AUTOCOMPLETE_RATE",
                OptionsMenu.this.ratesItem.isSelected());
          } catch (ActionException6 ae) {
          }
        }
      });
      
      // ===========================================
      // Welcome Screen
      
      this.add(this.welcomeScreenItem = new JCheckBoxMenuItem("    Welcome Screen", false));
      // This listener only saves WELCOME_SCREEN; nothing else in this menu reacts to it.
      this.welcomeScreenItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info(" Welcome Screen action is performed.");
          OptionsMenu.getSettings(OptionsMenu.this).setProperty("WELCOME_SCREEN",
              OptionsMenu.getWelcomeScreenItem(OptionsMenu.this).getState() ? "TRUE" : "FALSE");
        }
      });
    } catch (ActionException6 ae) {
    }
  }
  
  public void refresh() {
    // Active app 1 and 4 through 9 enable the budget items. Any other value, such as 10 set by
    // SetupMenu's Globals action, disables only Tab Navigator and Budget Statusbar and leaves
    // every other item as it was.
    int state = BudgetAppState.getInstance().getActiveApp();
    // Registers this menu with the status bar on every refresh.
    BudgetAppState.getInstance().getStatusBar().setOptionsMenu(this);
    
    if (window != null)
      window.setEnabled(true);
    
    // Options
    
    switch (state) {
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        this.tabNavigatorItem.setEnabled(true);
        // Check marks are re-read from the tabbed pane and the navigation state, so they match
        // those components whatever last changed them.
        this.tabNavigatorItem.setState(BudgetAppState.getInstance().getTabbedPane().isVisible());
        this.statusbarItem.setEnabled(true);
        this.statusbarItem.setState(BudgetAppState.getInstance().getNavigationState().isVisible());
        this.singleDocumentItem.setEnabled(true);
        // Mirrors the constructor's mmb rule. Scroll wrap is greyed out under mmb shortcuts, and
        // its check state is left alone here.
        String shortcuts = AcceleratorManager.getInstance().getPropertiesName();
        if (shortcuts.startsWith("mmb")) {
          this.scrollWrapItem.setEnabled(false);
        }
        else
          this.scrollWrapItem.setEnabled(true);
        this.securityItem.setEnabled(true);
        this.paginateItem.setEnabled(true);
        this.largeIconsItem.setEnabled(true);
        this.gridLinesItem.setEnabled(true);
        this.autoCompleteMenu.setEnabled(true);
        break;
      default:
        this.tabNavigatorItem.setEnabled(false);
        this.statusbarItem.setEnabled(false);
    }
    // These two items are enabled in every state.
    this.keyboardShortcutsMenu.setEnabled(true);
    this.welcomeScreenItem.setEnabled(true);
  }
  
  /**
   * setState fires no ActionEvent, so this call does not write WELCOME_SCREEN.
   */
  public void setWelcomeScreen(boolean isWelcomeScreen) {
    try {
      this.welcomeScreenItem.setState(isWelcomeScreen);
    } catch (ActionException6 ae) {
    }
  }
  
  public static LoggerManager.LoggerWrapper getLogger() {
    return logger;
  }
  
  /**
   * These static accessors give the anonymous listeners the private fields through
   * OptionsMenu.this.
   */
  public static EPProperties getSettings(OptionsMenu optionsMenu) {
    return optionsMenu.settings;
  }
  
  public static JCheckBoxMenuItem getWelcomeScreenItem(OptionsMenu optionsMenu) {
    return optionsMenu.welcomeScreenItem;
  }
}
