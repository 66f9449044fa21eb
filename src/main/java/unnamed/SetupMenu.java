/*
 * Builds the Setup menu, whose items open setup editors for the budget shown in the active
 * BudgetInternalFrame. The frame-based actions call refreshSheets and then fetch their editor from
 * the frame through a getter/setter pair. They create and store the editor when it is missing, so
 * each open frame keeps its own instances, and they do nothing when no frame is active. Budget
 * Preferences and Captions instead build a fresh dialog for the sheet pane's title on each choice.
 * buildMenu creates the items and then calls resetShortcuts, which needs those items to exist.
 * refresh shows the menu and enables items by the active app state.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class SetupMenu extends JMenu {
  /**
   * unitsItem here is the Units... setup item. It is a separate field from OptionsMenu's Units
   * auto-complete check item.
   */
  public JMenuItem budgetPreferencesItem, globalsItem, fringesItem, groupsItem, locationsItem,
      setsItem, currenciesItem, unitsItem, captionsItem;
  private static LoggerManager.LoggerWrapper logger;

  static {
    try {
      logger = LoggerManager.getInstance().getLogger(SetupMenu.class.getName());
    } catch (SetupActionException se) {
    }
  }

  /**
   * buildMenu runs inside the constructor, so every item and its accelerator exist before the menu
   * is used.
   */
  public SetupMenu() {
    super("Setup");
    logger.debug("SetupMenu is initialized.");
    this.setMnemonic(KeyEvent.VK_P);
    this.buildMenu();
    this.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent evt) {}

      public void menuDeselected(MenuEvent evt) {}

      // Only cancellation acts, giving the focus back to the frame through the status bar.
      public void menuCanceled(MenuEvent evt) {
        try {
          BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
        } catch (SetupActionException se) {
        }
      }
    });
  }

  public void refresh() {
    // For states 1 and 4 through 9 all nine items are enabled. States 2 and 3 hide the menu, and
    // any other state, for example 10, changes nothing.
    int state = BudgetAppState.getInstance().getActiveApp();
    // StatusBar
    BudgetAppState.getInstance().getStatusBar().setHelpMenu(this);
    // The menu is made visible first, so a menu hidden while the state was 2 or 3 reappears on the
    // next refresh in any other state.
    this.setVisible(true);
    switch (state) {
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        // Nothing in refresh ever disables these items, so a state outside this list leaves them
        // as the last refresh set them.
        this.budgetPreferencesItem.setEnabled(true);
        this.globalsItem.setEnabled(true);
        this.fringesItem.setEnabled(true);
        this.groupsItem.setEnabled(true);
        this.locationsItem.setEnabled(true);
        this.currenciesItem.setEnabled(true);
        this.unitsItem.setEnabled(true);
        this.setsItem.setEnabled(true);
        this.captionsItem.setEnabled(true);
        break;
      case 2:
      case 3:
        // Hides the whole menu, then falls into the empty default.
        this.setVisible(false);
      default:
    }
  }

  public void buildMenu() {
    try {
      logger.info("createSetupMenu() method is called.");
      this.budgetPreferencesItem = this.add("Budget Preferences...");
      this.budgetPreferencesItem.setIcon(BudgetAppState.getInstance().getStatusBar()
          .getAppState());
      this.budgetPreferencesItem.setMnemonic(KeyEvent.VK_P);
      this.budgetPreferencesItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Budget Preferences... action is performed.");
            // A new BudgetLookup is built on each choice for the current sheet pane's title, then
            // packed and centred by EPUI.
            BudgetLookup dlg = new BudgetLookup(
                BudgetAppState.getInstance().getMainFrame(), BudgetAppState.getInstance()
                    .getStatusBar().getDesktopArea().getSheetPane().getTitle());
            dlg.pack();
            EPUI.center(dlg);
            dlg.setVisible(true);
          } catch (SetupActionException se) {
          }
        }
      });

      this.captionsItem = this.add("Captions...");
      this.captionsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.captionsItem.setMnemonic(KeyEvent.VK_A);
      this.captionsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Captions... action is performed.");
            CaptionDialog cd = new CaptionDialog(BudgetAppState.getInstance().getMainFrame(),
                BudgetAppState.getInstance().getStatusBar().getDesktopArea().getSheetPane()
                    .getTitle());
            // Opened for the sheet pane's title; this call does no pack or centring.
            cd.setVisible(true);
          } catch (SetupActionException se) {
          }
        }
      });
      this.addSeparator();

      this.globalsItem = this.add("Globals...");
      this.globalsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.globalsItem.setMnemonic(KeyEvent.VK_G);
      this.globalsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Globals... action is performed.");
          BudgetInternalFrame frame = BudgetAppState.getInstance().getStatusBar()
              .getDesktopArea().getActiveFrame();
          // The shared CommandDispatcher is created once, on first use, even when no frame is
          // active. With a frame present, the frame gets an ItemGroupStore view state if it has none,
          // and the editor opens on that state. Active app 10 then falls into the default branch
          // of both refresh methods. The units auto-complete state from the Options menu is posted
          // so the editor matches it.
          if (BudgetAppState.getInstance().getCurrentDocument() == null) {
            CommandDispatcher editor = new CommandDispatcher(BudgetAppState.getInstance()
                .getMainFrame());
            BudgetAppState.getInstance().setCurrentDocument(editor);
          }
          if (frame != null) {
            if (frame.getViewState() == null)
              frame.setViewState(new ItemGroupStore());

            // The editor is fetched from the app state, so the same instance is used whether it
            // was created just now or on an earlier choice.
            CommandDispatcher editor = BudgetAppState.getInstance().getCurrentDocument();
            editor.setQuery(frame.getViewState());
            editor.setVisible(true);
            editor.getEditor().requestFocus();
            // The dispatcher's editor, which was just given focus, is also recorded as the
            // application's current editor.
            BudgetAppState.getInstance().setCurrentEditor(
                BudgetAppState.getInstance().getCurrentDocument().getEditor());

            BudgetAppState.getInstance().setActiveApp(10);
            BudgetAppState.getInstance().getStatusBar().setGlobalsDialogOpen(false);

            EPBudgeting.getEventBus().fire(
                SheetEventListener.class,
                SheetEvent.CHILD_ADDED,
                new SheetEvent(new Boolean(BudgetAppState.getInstance().getStatusBar()
                    .getOptionsMenu().unitsItem.getState())));
          }
        }
      });

      this.fringesItem = this.add("Fringes...");
      this.fringesItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.fringesItem.setMnemonic(KeyEvent.VK_F);
      this.fringesItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Fringes... action is performed.");
          BudgetInternalFrame frame = BudgetAppState.getInstance().getStatusBar()
              .getDesktopArea().getActiveFrame();
          if (frame != null) {
            // Each frame-based action calls refreshSheets on the frame before it looks up its
            // cached editor.
            frame.refreshSheets();
            FringeSetup fs = frame.getSummarySheet();
            // Any cached FringeSetup has its dialog disposed and is dropped. That leaves fs null
            // on every path past this point, so a new FringeSetup is stored on the frame each
            // time.
            if (fs != null) {
              fs.disposeDialog();
              fs = null;
            }
            if (fs == null) {
              fs = new FringeSetup();
              frame.setSummarySheet(fs);
            }
            fs.show(
                BudgetAppState.getInstance().getMainFrame(),
                BudgetAppState.getInstance().getStatusBar().getDesktopArea().getSheetPane()
                    .getTitle());
            // The units auto-complete state from the Options menu is posted as a FlagEvent after
            // show and before the dialog is made visible.
            EPBudgeting.getEventBus().fire(FlagListener.class, FlagEvent.ACTION_FLAG,
                new FlagEvent(new Boolean(BudgetAppState.getInstance()
                    .getStatusBar().getOptionsMenu().unitsItem.getState())));
            fs.setDialogVisible(true);
          }
        }
      });

      this.groupsItem = this.add("Groups...");
      this.groupsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.groupsItem.setMnemonic(KeyEvent.VK_O);
      this.groupsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Groups... action is performed.");
          BudgetInternalFrame frame = BudgetAppState.getInstance().getStatusBar()
              .getDesktopArea().getActiveFrame();
          if (frame != null) {
            frame.refreshSheets();
            // The groups dialog is built once per frame with the budget name. Later choices reuse
            // it and call loadLabels instead.
            SetupGroupsDialog sgd = frame.getReportSheet();
            if (sgd == null) {
              sgd = new SetupGroupsDialog(BudgetAppState.getInstance().getMainFrame(), frame
                  .getBudget().getBudgetName());
              frame.setReportSheet(sgd);
            }
            else
              sgd.loadLabels();
            sgd.setVisible(true);
          }
        }
      });
      this.locationsItem = this.add("Locations...");
      this.locationsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.locationsItem.setMnemonic(KeyEvent.VK_L);
      this.locationsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Locations... action is performed.");
            BudgetInternalFrame frame = BudgetAppState.getInstance().getStatusBar()
                .getDesktopArea().getActiveFrame();
            if (frame != null) {
              frame.refreshSheets();
              // Created once per frame and cached. show runs on every choice with the budget name
              // before the dialog is made visible.
              LocationSetup jSetup = frame.getJournalSheet();
              if (jSetup == null) {
                jSetup = new LocationSetup();
                frame.setJournalSheet(jSetup);
              }
              jSetup.show(BudgetAppState.getInstance().getMainFrame(), frame.getBudget()
                  .getBudgetName());
              jSetup.setDialogVisible(true);
            }
          } catch (SetupActionException se) {
          }
        }
      });

      this.currenciesItem = this.add("Currencies...");
      this.currenciesItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.currenciesItem.setMnemonic(KeyEvent.VK_C);
      this.currenciesItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            logger.info("Currencies... action is performed.");
            BudgetInternalFrame frame = BudgetAppState.getInstance().getStatusBar()
                .getDesktopArea().getActiveFrame();
            if (frame != null) {
              frame.refreshSheets();
              // Same caching as Locations, stored through the frame's chart-sheet pair and opened
              // with open instead of show.
              CurrencySetup cd = frame.getChartSheet();
              if (cd == null) {
                cd = new CurrencySetup();
                frame.setChartSheet(cd);
              }
              cd.open(BudgetAppState.getInstance().getMainFrame(), frame.getBudget()
                  .getBudgetName());
              cd.setDialogVisible(true);
            }
          } catch (SetupActionException se) {
          }
        }
      });

      this.unitsItem = this.add("Units...");
      this.unitsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.unitsItem.setMnemonic(KeyEvent.VK_U);
      // Units uses the named UnitsAction class instead of an anonymous listener.
      this.unitsItem.addActionListener(new UnitsAction());
      this.setsItem = this.add("Sets...");
      this.setsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      this.setsItem.setMnemonic(KeyEvent.VK_S);
      this.setsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          logger.info("Sets... action is performed.");
          BudgetInternalFrame frame = BudgetAppState.getInstance().getStatusBar()
              .getDesktopArea().getActiveFrame();
          if (frame != null) {
            frame.refreshSheets();
            // Same caching as Currencies, stored through the frame's tax-sheet pair.
            SetSetup setSetup = frame.getTaxSheet();
            if (setSetup == null) {
              setSetup = new SetSetup();
              frame.setTaxSheet(setSetup);
            }
            setSetup.open(BudgetAppState.getInstance().getMainFrame(), frame.getBudget()
                .getBudgetName());
            setSetup.setDialogVisible(true);
          }
        }
      });

      // Runs last, since it needs the eight items it binds to exist.
      this.resetShortcuts();
    } catch (SetupActionException se) {
    }
  }

  /**
   * For each of eight items, clears the WHEN_IN_FOCUSED_WINDOW input map and the action map, then
   * binds the accelerator for that item's SETUP_ command id through AcceleratorManager. Because
   * the maps are cleared first, entries left in them by an earlier binding do not survive a call.
   */
  public void resetShortcuts() {
    try {
      InputMap inputMap2 = this.budgetPreferencesItem
          .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.budgetPreferencesItem.getActionMap().clear();
      inputMap2 = this.globalsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.globalsItem.getActionMap().clear();
      inputMap2 = this.fringesItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.fringesItem.getActionMap().clear();
      inputMap2 = this.groupsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.groupsItem.getActionMap().clear();
      inputMap2 = this.locationsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.locationsItem.getActionMap().clear();
      inputMap2 = this.currenciesItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.currenciesItem.getActionMap().clear();
      inputMap2 = this.unitsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.unitsItem.getActionMap().clear();
      inputMap2 = this.setsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap2.clear();
      this.setsItem.getActionMap().clear();
      // Binding starts only after all eight input and action maps have been cleared.
      AcceleratorManager.getInstance().bindAccelerator(this.budgetPreferencesItem,
          CommandId.forName("SETUP_BUDGET_PREFERENCES"));
      AcceleratorManager.getInstance().bindAccelerator(this.globalsItem,
          CommandId.forName("SETUP_GLOBALS"));
      AcceleratorManager.getInstance().bindAccelerator(this.fringesItem,
          CommandId.forName("SETUP_FRINGES"));
      AcceleratorManager.getInstance().bindAccelerator(this.groupsItem,
          CommandId.forName("SETUP_GROUPS"));
      AcceleratorManager.getInstance().bindAccelerator(this.locationsItem,
          CommandId.forName("SETUP_LOCATIONS"));
      AcceleratorManager.getInstance().bindAccelerator(this.currenciesItem,
          CommandId.forName("SETUP_CURRENCIES"));
      AcceleratorManager.getInstance().bindAccelerator(this.unitsItem,
          CommandId.forName("SETUP_UNITS"));
      AcceleratorManager.getInstance().bindAccelerator(this.setsItem,
          CommandId.forName("SETUP_SETS"));
    } catch (SetupActionException se) {
    }
  }

  public JMenuItem getGlobalsItem() {
    return globalsItem;
  }

  public JMenuItem getFringesItem() {
    return fringesItem;
  }

  public JMenuItem getGroupsItem() {
    return groupsItem;
  }

  public JMenuItem getLocationsItem() {
    return locationsItem;
  }

  public JMenuItem getSetsItem() {
    return setsItem;
  }

  public JMenuItem getCurrenciesItem() {
    return currenciesItem;
  }

  public JMenuItem getUnitsItem() {
    return unitsItem;
  }

  public static LoggerManager.LoggerWrapper getLogger() {
    return logger;
  }

  /**
   * Units...: opens the units setup of the active budget frame, created once per frame and cached
   * like the other setup dialogs.
   */
  class UnitsAction implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      logger.info("Units... action is performed.");
      BudgetInternalFrame frame = BudgetAppState.getInstance().getStatusBar()
          .getDesktopArea().getActiveFrame();
      if (frame != null) {
        frame.refreshSheets();
        // Cached through the frame's cash-sheet getter and setter. Unlike the other setup dialogs,
        // it is packed on every opening, after show and before it is made visible.
        UnitSetupDialogController unitSetup = frame.getCashSheet();
        if (unitSetup == null) {
          unitSetup = new UnitSetupDialogController();
          frame.setCashSheet(unitSetup);
        }
        unitSetup.show(BudgetAppState.getInstance().getMainFrame(), frame.getBudget()
            .getBudgetName());
        unitSetup.packDialog();
        unitSetup.setDialogVisible(true);
      }
    }
  }
}
