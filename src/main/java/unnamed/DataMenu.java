/*
 * Builds the Data menu in groups: recalculation, session-total reset with the Comparison Totals
 * submenu, fringe-total and net-total toggles, fringe-range make and remove, and notes. The
 * constructor creates comparisonMenu before buildMenu so the submenu can be placed in that order,
 * and buildMenu ends by calling bindShortcuts to attach accelerators through AcceleratorManager.
 * refreshMenuState uses the active application number to show or hide the menu and to enable
 * items. The toggles keep their labels in step with the new value through updateFringeTotalText
 * and updateNetTotalText. recalculate wraps the recalculation in a wait cursor and disables the
 * File menu's print item while it runs.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Data menu with recalculation, totals, fringe range and note actions.
 */
@SuppressWarnings("serial")
public class DataMenu extends JMenu {
  /**
   * These item fields are assigned in buildMenu; refreshMenuState, bindShortcuts and the text
   * updaters dereference them, so they need buildMenu to have run or the setters to have supplied
   * items.
   */
  public JMenuItem resetItem;
  public JMenuItem recalcItem;
  public JMenuItem makeFringeItem;
  public JMenuItem noteItem;
  public JMenuItem removeFringeItem;
  public JMenuItem detailItem;
  public JMenuItem showFringeTotalItem;
  public JMenuItem showNetTotalItem;
  public ComparisonMenu comparisonMenu; // stores the compare menu, contains
                                        // update and toggle menu item.
  private static LoggerManager.LoggerWrapper logger;
  static {
    try {
      // initializing logger.
      logger = LoggerManager.getInstance().getLogger(DataMenu.class.getName());
    } catch (DataMenuException rme) {
      
    }
  }

  public DataMenu() {
    super("Data"); // calling super.
    logger.debug("DataMenu is initialized.");
    setMnemonic(KeyEvent.VK_D);
    // Must exist before buildMenu, which adds this submenu right after the reset item.
    comparisonMenu = new ComparisonMenu();
    buildMenu();
    // Only menuCanceled acts: when the menu closes without a choice, the status bar is asked to
    // put focus back on the frame.
    addMenuListener(new MenuListener() {

        /**
         * Empty.
         * 
         * @param me
         */
        @Override
		public void menuSelected(MenuEvent me) {
          //do nothing.
        }

        /**
         * Empty.
         * 
         * @param me
         */
        @Override
		public void menuDeselected(MenuEvent me) {
          //do nothing.
        }

        /**
         * Cancelled hotkeys.
         * 
         * @param me
         */
        @Override
		public void menuCanceled(MenuEvent me) {
          try {
            //cancel hotkeys assignment.
            BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
          } catch (DataMenuException dme) {
            
          }
        }
      });
  }
  
  public ComparisonMenu getComparisonMenu() {
    return comparisonMenu;
  }
  
  public JMenuItem getDetailItem() {
    return detailItem;
  }
  
  /**
   * Replaces the field only. The new item is not added to the menu and gets no listener, and it
   * has no accelerator until bindShortcuts runs again.
   */
  public void setDetailItem(JMenuItem detailItem) {
    try {
      this.detailItem = detailItem;
    } catch (DataMenuException dme) {
      
    }
  }
  
  public JMenuItem getShowFringeTotalItem() {
    return showFringeTotalItem;
  }
  
  public void setShowFringeTotalItem(JMenuItem showFringeTotalItem) {
    try {
      this.showFringeTotalItem = showFringeTotalItem;
    } catch (DataMenuException dme) {
      
    }
  }

  public JMenuItem getShowNetTotalItem() {
    return showNetTotalItem;
  }

  public void setShowNetTotalItem(JMenuItem showNetTotalItem) {
    try {
      this.showNetTotalItem = showNetTotalItem;
    } catch (DataMenuException dme) {
      
    }
  }
 
  public JMenuItem getMakeFringeItem() {
    return makeFringeItem;
  }
  
  public void setMakeFringeItem(JMenuItem makeFringeItem) {
    try {
      this.makeFringeItem = makeFringeItem;
    } catch (DataMenuException dme) {
      
    }
  }
  
  public JMenuItem getNoteItem() {
    return noteItem;
  }
  
  public void setNoteItem(JMenuItem noteItem) {
    try {
      this.noteItem = noteItem;
    } catch (DataMenuException dme) {
      
    }
  }
  
  public JMenuItem getRemoveFringeItem() {
    return removeFringeItem;
  }
  
  public void setRemoveFringeItem(JMenuItem removeFringeItem) {
    try {
      this.removeFringeItem = removeFringeItem;
    } catch (DataMenuException dme) {
      
    }
  }
  
  public JMenuItem getRecalcItem() {
    return recalcItem;
  }
  
  public void setRecalcItem(JMenuItem recalcItem) {
    try {
      this.recalcItem = recalcItem;
    } catch (DataMenuException dme) {
      
    }
  }
  
  public JMenuItem getResetItem() {
    return resetItem;
  }
  
  public void setResetItem(JMenuItem resetItem) {
    try {
      this.resetItem = resetItem;
    } catch (DataMenuException dme) {
      
    }
  }
  
  /**
   * The text names the action a click will take: true means the column is now shown, so the item
   * offers "Hide".
   */
  public void updateFringeTotalText(boolean showFringeTot) {
	  if (showFringeTot) {
		  showFringeTotalItem.setText("Hide Fringe Total Column");
	  } else {
		  showFringeTotalItem.setText("Show Fringe Total Column");
	  }
  }
  
  /**
   * Unlike updateFringeTotalText, this reads the value from LayoutSettings, so the label is right
   * only once LayoutSettings holds the new value.
   */
  public void updateNetTotalText() {
    if (LayoutSettings.getInstance().isShowNetTot()) {
      showNetTotalItem.setText("Hide Net Total");
    } else {
      showNetTotalItem.setText("Show Net Total");
    }
    
  }
  
  /**
   * Shows or hides this menu and enables its items depending on the
   * active application.
   */
  public void refreshMenuState() {
    try {
      // Only setEnabled(true) is called here, so no item is disabled by this method. Worked cases:
      // activeApp 7 enables note, reset, the comparison submenu and recalc and leaves the fringe
      // and net items as they were, while activeApp 8 enables recalc alone.
      int activeApp = BudgetAppState.getInstance().getActiveApp();
      
      BudgetAppState.getInstance().getStatusBar().setTransactionMenu(this); 
      // Visibility is set to true before the switch, so only cases 2 and 3 hide the menu; any
      // other value, including unlisted ones, leaves it shown.
      setVisible(true);

      // the cases fall through so each application enables the items of the ones below it
      switch (activeApp) {
        case 1:
        case 4:
        case 5:
        case 6:
          makeFringeItem.setEnabled(true);
          removeFringeItem.setEnabled(true);
          showFringeTotalItem.setEnabled(true);
          showNetTotalItem.setEnabled(true);

        case 7:
          noteItem.setEnabled(true);
          
        case 9:
          resetItem.setEnabled(true);
          comparisonMenu.setEnabled(true);

        case 8:
          recalcItem.setEnabled(true);
          // This break stops the fall-through chain before case 2, so applications 1 and 4 to 9
          // never hide the menu.
          break;

        case 2:
        case 3:
          setVisible(false);
          break;

        // An unlisted value shows the menu but enables nothing.
        default:
          break;
      }
    } catch (DataMenuException dme) {
      
    }
  }

  /**
   * The print item is disabled and the wait cursor is set before the work, and both are restored
   * after it, so printing is unavailable while the recalculation runs.
   */
  public void recalculate() {
    logger.info("doRecalc() method is called for recalculation.");

    BudgetAppState.getInstance().getStatusBar().getFileMenu().printItem.setEnabled(false);
    
    EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), 
                                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    BudgetInternalFrame bframe = 
      BudgetAppState.getInstance().getStatusBar().getNavigationState().getBudgetFrame();

    // Sheets are refreshed only with an open budget frame; recalculateAndRefresh(true) runs
    // regardless.
    if (bframe != null) {

      bframe.refreshSheets();
    }

    BudgetCalculator.recalculateAndRefresh(true);
    // Restores the default cursor across the main frame's component tree, undoing the wait cursor
    // set above.
    EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(),
                                Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    BudgetAppState.getInstance().getStatusBar().getFileMenu().printItem.setEnabled(true);
  }
  
  /**
   * Item order and separators fix the layout: Recalculate, then reset and Comparison Totals, then
   * the two total toggles, then the fringe range items, then Note. Every item except the net total
   * toggle gets a mnemonic.
   */
  public void buildMenu() {
    try {
      logger.info("createToolsMenu() method is called.");
      // creating data menu items.
      recalcItem = add("Recalculate");
      recalcItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      recalcItem.setMnemonic(KeyEvent.VK_C);
      recalcItem.addActionListener(new ActionListener() {

        /**
         * Action listener for recalc menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
          try {
            logger.info("Recalculate action is performed.");
            recalculate();
          } catch (DataMenuException dme) {
            
          }
        }
      });
      addSeparator();
      resetItem = add("Reset Session & Change Totals");
      resetItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      resetItem.setMnemonic(KeyEvent.VK_G);
      resetItem.addActionListener(new ActionListener() {

        /**
         * Action listener for reset menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
            try {
              logger.info("Reset Session & Change Totals action is performed.");
              // This reaches the navigation state through BudgetAppState directly, not through the
              // status bar as the other actions in this file do.
              BudgetAppState.getInstance().getNavigationState().resetSessionTotals();
            } catch (DataMenuException dme) {
              
            }
          }
      });
      // this adds the comparison submenu.
      add(comparisonMenu);
      addSeparator();
      // This starts as the Show label whatever the stored setting is; updateFringeTotalText is
      // what later matches it to the value.
      showFringeTotalItem = add("Show Fringe Total Column"); // Toggle Fringe Total Column
      showFringeTotalItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      showFringeTotalItem.setMnemonic(KeyEvent.VK_I);
      showFringeTotalItem.addActionListener(new ActionListener() {
        
        /**
         * Action listener for fringe total show/hide menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
          try {
            logger.info(showFringeTotalItem.getText() + " action is performed.");
            BudgetInternalFrame budgetFrame = BudgetAppState.getInstance().getStatusBar().getNavigationState().getBudgetFrame();
            // The new value is computed here but stored only at the end, after the tables and the
            // label have been updated.
            boolean showFringeTot = !LayoutSettings.getInstance().isShowFringeTot();
            // show or hide the fringe total column as needed
            JInternalFrame[] insideJifs = budgetFrame == null ? new JInternalFrame[0] : budgetFrame.getDesktop().getAllFrames();

            // With no budget frame the array is empty, so no table changes, yet the label and
            // setting still flip. Only TopsheetFrame and AccountSheetFrame tables get column index
            // 3 shown or hidden; other internal frames are skipped.
            for (int i = 0; i < insideJifs.length; i++) {
              if (insideJifs[i] instanceof TopsheetFrame) {
                ((TopsheetFrame)insideJifs[i]).getSheet().getTable().setColumnVisible(showFringeTot, 3);
              } else if (insideJifs[i] instanceof AccountSheetFrame) {
                ((AccountSheetFrame)insideJifs[i]).getSheet().getTable().setColumnVisible(showFringeTot, 3);
              }
            }

            // recalculate after showing columns
            if (showFringeTot) {
              // doClick fires the recalc item's listener, i.e. recalculate(), only when the column
              // becomes visible; hiding it skips the recalculation.
              recalcItem.doClick();
            }

            // Example, hidden to shown: column 3 is made visible on each sheet, recalc runs, the
            // text becomes "Hide Fringe Total Column", and the setting is stored as true.
            updateFringeTotalText(showFringeTot);
            LayoutSettings.getInstance().setShowFringeTot(showFringeTot);
          } catch (DataMenuException dme) {
            
          }
        }
      });
      // No mnemonic here, and bindShortcuts binds no accelerator for this item.
      showNetTotalItem = add("Show Net Total"); // Toggle Net Total
      showNetTotalItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
      showNetTotalItem.addActionListener(new ActionListener() {

        /**
         * Action listener for show/hide total menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
          logger.info((showNetTotalItem.getText() + 
                       " action is performed."));
          // The flipped value is passed on, then the item's text follows the new setting.
          boolean showTotal = !LayoutSettings.getInstance().isShowNetTot();
          BudgetDataManager.setNetTotalVisible(showTotal);
          updateNetTotalText();
        }
      });
      addSeparator();
      makeFringeItem = add("Make Fringe Range");
      // These later items load their icons from IconCache instead of using the status bar's app
      // state icon.
      makeFringeItem.setIcon(IconCache.getInstance().loadIcon("common/createfringe16.png"));
      makeFringeItem.setMnemonic(KeyEvent.VK_R);
      makeFringeItem.addActionListener(new ActionListener() {
        
        /**
         * Action listener for 'make fringe range' menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
            try {
              logger.info("Make Fringe Range action is performed.");
              // Make and Remove both call setFringeRange and differ only in the true or false
              // argument.
              BudgetDataManager.setFringeRange(true);
            } catch (DataMenuException dme) {
              
            }
          }
      });
      removeFringeItem = add("Remove Fringe Range");
      removeFringeItem.setIcon(IconCache.getInstance().loadIcon("common/removefringe16.png"));
      removeFringeItem.setMnemonic(KeyEvent.VK_V);
      removeFringeItem.addActionListener(new ActionListener() {
        
        /**
         * Action listener for 'remove fringe menu' menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
            try {
              logger.info("Remove Fringe Range action is performed.");
              BudgetDataManager.setFringeRange(false);
            } catch (DataMenuException dme) {
              
            }
          }
      });
      addSeparator();
      noteItem = add("Note...");
      noteItem.setIcon(IconCache.getInstance().loadIcon("common/redtack16.png"));
      noteItem.setMnemonic(KeyEvent.VK_T);
      noteItem.addActionListener(new ActionListener() {
        
        /**
         * Action listener for note menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
          logger.info("Note... action is performed.");
          BudgetInternalFrame budgetFrame = BudgetAppState.getInstance().getStatusBar().getNavigationState().getBudgetFrame();
          if (budgetFrame != null) {
            // Sheets are refreshed before the selected tab is examined, and this happens even when
            // no tab is selected.
            budgetFrame.refreshSheets();
          }
          // With no tab selected nothing happens. A selected component is cast to
          // FrameHolderException, and a SheetFrame to BudgetSheetFrame, so both casts must
          // hold for the note to open on a sheet. Other frames get the general note dialog.
          Component c = BudgetAppState.getInstance().getTabbedPane().getSelectedComponent();
          if (c != null) {
            JInternalFrame ifr = ((FrameHolderException)c).getFrame();
            if (ifr instanceof SheetFrame) {
              NoteDialog.showNoteFor(((BudgetSheetFrame)ifr).getSheet());
            } else {
              NoteDialog.showNoteDialog();
            }
          }
        }
      });
      // Accelerators are bound only after every item exists, since bindShortcuts dereferences each
      // one.
      bindShortcuts();
    } catch (DataMenuException dme) {
      
    }
  }
  
  /**
   * Binds accelerator keys to data menu actions.
   */
  public void bindShortcuts() {
    try {
      // ------------ BINDINGS -------------
      // clear previous bindings.
      recalcItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
      // Each item's focused-window input map and action map are emptied first, so repeated calls
      // start from empty maps.
      recalcItem.getActionMap().clear();
      resetItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
      resetItem.getActionMap().clear();
      showFringeTotalItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
      showFringeTotalItem.getActionMap().clear();
      makeFringeItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
      makeFringeItem.getActionMap().clear();
      removeFringeItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
      removeFringeItem.getActionMap().clear();
      noteItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
      noteItem.getActionMap().clear();
      // Each command is looked up by name through CommandId.forName; the comparison toggle is
      // bound separately by ComparisonMenu.registerShortcut.
      AcceleratorManager.getInstance().bindAccelerator(recalcItem, 
                                                     CommandId.forName("DATA_RECALCULATE"));
      AcceleratorManager.getInstance().bindAccelerator(resetItem,
                                                     CommandId.forName("DATA_RESET_SESSION_CHANGE_TOTALS"));
      AcceleratorManager.getInstance().bindAccelerator(showFringeTotalItem, 
                                                     CommandId.forName("DATA_SHOW_FRINGE_TOTAL_COLUMN"));
      AcceleratorManager.getInstance().bindAccelerator(makeFringeItem, 
                                                     CommandId.forName("DATA_MAKE_FRINGE_RANGE"));
      AcceleratorManager.getInstance().bindAccelerator(removeFringeItem,
                                                     CommandId.forName("DATA_REMOVE_FRINGE_RANGE"));
      AcceleratorManager.getInstance().bindAccelerator(noteItem, CommandId.forName("DATA_NOTE"));
      // ------------ END BINDINGS -------------
    } catch (DataMenuException dme) {
      
    }
  }
  
  /**
   * Only the field changes: the submenu already added in buildMenu stays in the menu, while
   * refreshMenuState and getComparisonMenu will use the new one.
   */
  public void setComparisonMenu(ComparisonMenu comparisonMenu) {
    try {
      this.comparisonMenu = comparisonMenu;
    } catch (DataMenuException dme) {
      
    }
  }
  
  /**
   * Returns system logger.
   * 
   * @return logger
   */
  public static LoggerManager.LoggerWrapper getLogger() {
    return logger;
  }
}
