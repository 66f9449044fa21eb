/*
 * Builds the Comparison Totals submenu with two items: one flips the show-original-and-variance
 * layout setting and relabels itself, and the other refreshes the budget frame's sheets, then
 * resets original totals and recalculates unless flag "3" is set in the active budget's settings.
 * The menu and both items take their icon from the status bar's app state. The constructor calls
 * registerShortcut last, which attaches the toggle item's accelerator through AcceleratorManager.
 * The toggle label is rebuilt from columnsLabel through getColumnsLabel, so its Hide/Show prefix
 * follows the LayoutSettings value set just before it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Comparison menu which contains toggle and update totals menu items.
 */
@SuppressWarnings("serial")
public class ComparisonMenu extends JMenu {
  public JMenuItem toggleItem; // stores the toggle item.
  public JMenuItem updateTotalsItem; // stores the update totals item.
  /**
   * The leading space is needed because this is appended to "Hide" or "Show", giving for example
   * "Hide Original & Variance Columns".
   */
  private String columnsLabel = " Original & Variance Columns"; // local column label
  
  /**
   * Set once by the static block and shared by every instance; the inner ToggleVarianceAction
   * reaches it through getLogger().
   */
  private static LoggerManager.LoggerWrapper logger;
  static {
    try {
      // initializing logger.
      logger = 
          LoggerManager.getInstance().getLogger(ComparisonMenu.class.getName());
    } catch (ComparisonMenuException cme) {
      
    }
  }

  public ComparisonMenu() {
    super("Comparison Totals"); // calling super.
    logger.debug("CompareMenu is initialized.");
    // making CompareMenu.
    setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
    setMnemonic(KeyEvent.VK_O);
    // The first label follows the current setting: with isShowOrigVar true the item reads "Hide
    // ...", naming the action a click will take.
    toggleItem = 
        add((LayoutSettings.getInstance().isShowOrigVar() ? "Hide" : "Show") + 
            columnsLabel);
    toggleItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
    toggleItem.setMnemonic(KeyEvent.VK_S);
    // The listener keeps a reference to this item so it can rewrite the item's text after each
    // toggle.
    toggleItem.addActionListener(new ToggleVarianceAction(toggleItem));
    updateTotalsItem = add("Update Original Column Totals");
    updateTotalsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
    updateTotalsItem.setMnemonic(KeyEvent.VK_U);
    updateTotalsItem.addActionListener(new ActionListener() {

          /**
         * Action listener for update original column totals menu item.
         * 
         * @param ae
         */
        @Override
		public void actionPerformed(ActionEvent ae) {
            try {
              logger.info("Update Original Column Totals action is performed.");
              BudgetAppState bAppState = BudgetAppState.getInstance();
              BudgetInternalFrame bframe = 
                bAppState.getStatusBar().getNavigationState().getBudgetFrame();
              
              // Sheets are refreshed only when a budget frame is open; the flag check below runs
              // either way.
              if (bframe != null) {
                bframe.refreshSheets();
              }
              
              // When flag "3" of the active budget's settings is true, no totals are touched and
              // only the error dialog is shown.
              if (!(bAppState.getStatusBar().getNavigationState().getActiveBudget()).getSettings().getFlag("3").booleanValue()) {
                // The reset runs before recalculateAndRefresh(true) and before calculateSums on
                // the active budget, so both of those steps follow it.
                BudgetDataManager.resetOriginalTotals();
                BudgetCalculator.recalculateAndRefresh(true);
                BudgetCalculator.calculateSums(bAppState.getStatusBar().getNavigationState().getActiveBudget());
              } else {
                JOptionPane.showMessageDialog(bAppState.getMainFrame(),
                                              "You cannot do this until you uncheck 'Lock Original Totals for Comparison'\n" +
                                              "in Budget Preferences!", "Update Original Column Totals", JOptionPane.ERROR_MESSAGE);
              }
            } catch (ComparisonMenuException cme) {
              
            }
          }
        });
    // Called last because it dereferences toggleItem, which must already exist; it can be called
    // again later to rebind the key.
    registerShortcut();
  }
  
  /**
   * Binds accelerators to menu actions for this menu component.
   */
  public void registerShortcut() {
    try {
      // binding required accelerator to menu. 
      // ------------ BINDINGS -------------
      // clear previous bindings.
      toggleItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
      // Both the focused-window input map and the action map are emptied before binding, so a
      // repeated call starts from empty maps instead of leftover entries.
      toggleItem.getActionMap().clear();
      AcceleratorManager.getInstance().bindAccelerator(toggleItem,
                                                     CommandId.forName("DATA_SHOW_HIDE_ORIGINAL_VARIANCE_COLUMNS"));
      // ------------ END BINDINGS -------------
    } catch (ComparisonMenuException cme) {
      
    }
  }
  
  /**
   * Returns the system logger.
   * 
   * @return logger
   */
  public static LoggerManager.LoggerWrapper getLogger() {
    return logger;
  }
  
  /**
   * Static accessor taking an instance; the inner listener passes ComparisonMenu.this to read the
   * private label.
   */
  public static String getColumnsLabel(ComparisonMenu winComparisonMenu) {
    return winComparisonMenu.columnsLabel;
  }
  
  /**
   * Action listener for toggle menu item.
   */
  private class ToggleVarianceAction implements ActionListener {

    /**
     * The item whose text is switched between Hide and Show on each click.
     */
    private JMenuItem menuItem = null;
    
    public ToggleVarianceAction(JMenuItem menuItem) {
      this.menuItem = menuItem;
    }

    /**
     * @param ae
     */
    @Override
	public void actionPerformed(ActionEvent ae) {
      try {
        // The setting is flipped before the log line, so the log shows the old label, i.e. the
        // action just taken. For example, true becomes false, the log reads "Hide ... action is
        // performed." and the new text is "Show ...".
        LayoutSettings.getInstance().setShowOrigVar(!LayoutSettings.getInstance().isShowOrigVar());
        getLogger().info((menuItem.getText() + " action is performed."));
        menuItem.setText((LayoutSettings.getInstance().isShowOrigVar() ? "Hide" : 
                          "Show") + getColumnsLabel(ComparisonMenu.this));
        BudgetAppState.getInstance().getStatusBar().getNavigationState().getBudgetFrame();
        // After relabeling, all sheets are refreshed and the active budget's cell values are
        // refreshed.
        BudgetInternalFrame.refreshAllSheets();
    
        BudgetCalculator.refreshCellValues(BudgetAppState.getInstance().getStatusBar().getNavigationState().getActiveBudget());
      } catch (ComparisonMenuException cme) {
        
      }
  
    }
  }
}
