/*
 * Recalculates a budget report from its detail lines up through accounts, categories, fringes,
 * groups, ranges and grand totals, then pushes the results to the open views. The static entry
 * points reach the BudgetCalculator instance returned by the app's getPrinterSettings and call one
 * of its flag-setting methods. Each of those sets the scope fields (current category, current
 * account, evaluate-all, stop-on-failure, skip evaluation) and then runs calculateBudget or
 * calculateBudgetFor. Those bind the report and tables to instance fields, run calculateCore and
 * clear them again. A static selectedNames filter, set by the background run, limits which plain
 * lines are re-evaluated.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.SwingWorker;
import com.bradania.util.EPMath;

import java.awt.Cursor;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Keeps the per-run scope flags and working tables on an instance. The entry points, the screen
 * refresh helpers and the group-name filter are static and shared by every instance.
 */
public class BudgetCalculator {
    /**
     * Resolved once in the static initializer and used by the static entry points to reach the
     * calculator instance, the report and the screens.
     */
    private static BudgetAppState app;//reference to application state
    /**
     * Bound for the length of one run, either by calculateBudget to the app's first panel or by
     * calculateBudgetFor to a throwaway workbook. calculateRowValue hands it to the line
     * evaluators, and it is set back to null afterwards.
     */
    private WorkBook calcTable;//calculation table
    private SpreadsheetPanel viewTable;//view table

    /**
     * calculateCore reads everything from this report, so it must be set before calculateCore
     * runs. It is reset to null when the run ends.
     */
    private Report budget;//budget being calculated

    /**
     * Filled by calculateCore from the report and left in place after the run. calculateAllGroups
     * and calculateGroupTotals depend on that when they allocate fringes and format percentages.
     */
    private SparseObjectArray fringes;//defined fringes
    /**
     * Its capacity sets how many group slots calculateCore and accumulateRow scan for each line.
     */
    private SparseObjectArray groups;//defined groups
    /**
     * Read from the report's charges; calculateRangeTotals skips all range work when it holds no
     * entries.
     */
    private SparseObjectArray ranges;//defined ranges

    /**
     * When non-null, calculateCore recalculates only this category and takes the stored totals of
     * all the others.
     */
    private BudgetCategory currentItem;//current category selected
    /**
     * When non-null, calculateItemTotals re-evaluates only this account within the current
     * category.
     */
    private Account currentPayItem;//current account selected
    /**
     * Passed to calculateRowValue as the evaluate-all flag for plain lines, so false evaluates
     * only changed rates.
     */
    private boolean updateAll;//evaluate all rows instead of local rows
    /**
     * When true, the first failed category, account or adjustment evaluation makes the run return
     * false at once, so later categories, fringes and groups are not updated.
     */
    private boolean checkRequired;//stop when a calculation fails
    /**
     * When true, calculateRowValue reports success without evaluating any rate, though currency
     * conversion is still applied.
     */
    private boolean skipValidation;//bypass validation
    /**
     * When true, calculateCore recalculates no category and only rolls up the stored category
     * totals.
     */
    private boolean forceNoValidation;//skip calculation of the categories completely
    //currencies
    private CurrencyFormat budgetDetail;
    /**
     * Conversion currency, assigned to each subtotal adjustment line in calculateGroupAmounts
     * before that line is evaluated.
     */
    private CurrencyFormat productionDetail;
    /**
     * Its budget name ("Account", "Category", "Production Level" or "Budget") decides at which
     * level fringe totals are folded into the running totals.
     */
    private BudgetSettings budgetInfo;//budget settings

    /**
     * Per-group sum of the totals of unmarked detail lines selected for that group. It is rebuilt
     * on each calculateCore run and read when group balances are set.
     */
    private DoubleVector accumulator;//totals for group set
    /**
     * Per-group sum of the fringe amount vectors of those same lines, keyed by group index. A
     * vector is created the first time a group receives a line.
     */
    private HashMap<Integer, DoubleVector> pageTotals;//amounts for group set

    //current groups applied for calculation
    private static String[] selectedNames;

    static {
        // Runs at class load, so BudgetAppState must be obtainable before this class is first
        // used. selectedNames starts unfiltered.
        try {
            app = BudgetAppState.getInstance();
            selectedNames = null;
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Run the default calculation and refresh the screen.
     */
    public static void recalculateAll() {
        // Runs calculateDefault, which recalculates no category, and then refreshes all pages. The
        // result only decides whether the navigation totals and dialogs are refreshed.
        try {
            refreshScreen(app.getPrinterSettings().calculateDefault());
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Calculate category line item.
     * @param target BudgetCategory
     */
    public static void recalculateLineItem(BudgetCategory target, boolean force) {
        try {
            // Recalculates only the target category, evaluating only changed rates; force makes
            // the first failure stop the run.
            refreshScreen(app.getPrinterSettings().calculateItem(target, force));
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Calculate category line item with the update flag.
     * @param target BudgetCategory
     */
    public static void recalculateLineItemFull(BudgetCategory target, boolean force,
                                               boolean flag) {
        try {
            // Same as recalculateLineItem, but flag chooses whether every rate of each plain line
            // is evaluated instead of only the changed ones.
            refreshScreen(app.getPrinterSettings().calculateItemWithFlags(target,
                    force, flag));
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Calculate account group fringes and groups.
     * @param target Account
     */
    public static void recalculateGroup(Account target, boolean force) {
        try {
            // Re-evaluates only the target account inside its category, with changed rates only,
            // then rolls the totals up and refreshes every page.
            refreshScreen(app.getPrinterSettings().calculateGroupWithFlags(target, force, false));
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Calculate a single row fringes, groups and ranges.
     * @param line DetailLine
     */
    public static void recalculateFringeRow(String type, int index, DetailLine line,
                                            boolean force) {
        try {
            // Only the account of the line is recalculated. type then picks the row refresher:
            // Fringe refreshes row amounts, Group the row at index, FringeRange the row totals.
            // Any other type refreshes nothing, though the calculation has still run.
            boolean status = app.getPrinterSettings().calculateGroupWithFlags(line.getAccount(), force, false);
            if (type.equals("Fringe")) {
                updateScreenAfterRow(status, line);
            } else if (type.equals("Group")) {
                updateScreenForRowAt(status, line, index);
            } else if (type.equals("FringeRange")) {
                updateScreenForRow(status, line);
            }
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Calculate a specified number of rows fringes, groups and ranges.
     * @param lines List
     */
    public static void recalculateFringeRows(String type, int index,
                                             List<DetailLine> lines, boolean force) {
        // A null or empty list does nothing. The calculation runs once, for the account of the
        // first line, and its status is reused for every line refreshed afterwards.
        if (lines != null && lines.size() > 0) {
            boolean status = app.getPrinterSettings().calculateGroupWithFlags(
                    lines.get(0).getAccount(), force, false);
            for (DetailLine line : lines) {
                if (type.equals("Fringe")) {
                    updateScreenAfterRow(status, line);
                } else if (type.equals("Group")) {
                    updateScreenForRowAt(status, line, index);
                } else if (type.equals("FringeRange")) {
                    updateScreenForRow(status, line);
                }
            }
        }
    }

    /**
     * Calculate account group fringes and groups on a tab page.
     * @param account Account
     */
    public static void recalculatePageGroup(Account account, boolean refresh,
                                            boolean modified) {
        try {
            // refresh becomes the stop-on-failure flag and modified the evaluate-all flag. true is
            // passed as the all-pages choice, so every page is redrawn.
            recalculatePageGroupAt(account, refresh, modified, true, 0);
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    public static void recalculatePageGroupOpt(Account account, boolean  refresh,
                                               boolean modified,
                                               boolean optimized) {
        try {
            // optimized is passed through as the all-pages choice: true redraws every page, false
            // redraws only the account's line at position 0.
            recalculatePageGroupAt(account, refresh, modified, optimized, 0);
        } catch (CalcException e) { /* suppressed */ }
    }


    public static void recalculatePageGroupAt(Account account, boolean  refresh,
                                              boolean modified, boolean opt,
                                              int targetPage) {
        // A targetPage of -1 calculates without touching the screen. Any other value is handed to
        // updateScreen as the line index.
        boolean status = app.getPrinterSettings().calculateGroupWithFlags(account,
                refresh, modified);
        if (targetPage != -1) {
                updateScreen(status, opt, account, targetPage);
        }
    }

    /**
     * Calculate account group fringes and groups and refresh all pages.
     * @param account Account
     */
    public static void recalculateGroupWithSummary(Account account,
                                                   boolean force) {
        try {
            // Passes true for optimized, so all pages are redrawn after the account is totalled.
            recalculateGroupWithRefresh(account, force, true);
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Calculate account group fringes and groups.
     * @param account Account
     */
    public static void recalculateGroupWithRefresh(Account account,
                                                   boolean force,
                                                   boolean optimized) {
        try {
            // calculateGroupOnly skips rate evaluation, so this re-totals the account from its
            // existing line values before refreshing. force is the stop-on-failure flag.
            updateScreen(
                    app.getPrinterSettings().calculateGroupOnly(account, force),
                    optimized, account, 0);
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    public static void recalculateWithPage(Account account, boolean force,
                                           boolean opt, boolean refreshCells,
                                           int targetPage,
                                           int index,
                                           BudgetLine line) {
        // Totals the account without evaluating rates, then optionally redraws one cell through
        // the form pane before the screen update. line must be a DetailLine when refreshCells is
        // true, because of the cast.
        boolean status = app.getPrinterSettings().calculateGroupOnly(account, force);
        if (refreshCells) {
            BudgetDataManager.refreshCell(app.getFormPane(), index, targetPage,
                                          (DetailLine) line);
        }
        updateScreen(status, opt, account, index);
    }

    /**
     * Calculate account group fringes and groups, refreshing only on request.
     * @param account Account
     */
    public static void recalculateGroupSilently(Account account, boolean derive,
                                                boolean param2,
                                                boolean refresh) {
        // derive is only the stop-on-failure flag here, since calculateGroupOnly skips evaluation
        // whatever it holds. param2 chooses between all pages and the account line at position 0.
        boolean status = app.getPrinterSettings().calculateGroupOnly(account, derive);
        if (refresh) {
            updateScreen(status, param2, account, 0);
        }
    }

    /**
     * Perform background calculation.
     */
    public static void recalculateInBackground(boolean updateStatus,
                                               String[] groupNames) {
        try {
            // The cursor and glass pane state are captured here so finished can put them back
            // after the calculation.
            final Cursor previousCursor  = app.getMainFrame().getCursor();
            EPBudgeting.setCursorRecursively( app.getMainFrame(), new Cursor( Cursor.WAIT_CURSOR ) );
            final BudgetInternalFrame activeFrame = app.getStatusBar().reportHolder.getActiveFrame();
             if (activeFrame != null && activeFrame.getGlassPane() != null)
            activeFrame.getGlassPane().setVisible(true);
            // construct installs the group filter and runs the full calculation, keeping its
            // result in calculated. finished redraws, then undoes the filter, cursor and glass
            // pane changes.
            SwingWorker w = new SwingWorker() {
                public boolean calculated = false;

                public Object construct() {
                    try {
                        // selectedNames is static, so this filter applies to calculateGroupAmounts
                        // in any run until finished clears it.
                        setSelectedNames(groupNames);
                        // A CalcException leaves calculated false. finished then still redraws the
                        // pages but skips the totals notifications.
                        calculated = getApp().getPrinterSettings().calculateEntireBudget(updateStatus);
                    } catch (CalcException e) {
                        /* suppressed */
                    }
                    return null;
                }

                //Runs on the event-dispatching thread.
                public void finished() {
                    try {
                        refreshScreenOnly(calculated);
                        // Clearing the filter matters: while it stays set, later calculations keep
                        // skipping plain lines that mention none of the selected groups.
                        setSelectedNames((String[])null);
                        getApp().getStatusBar().getDocumentManager().getActiveView().
                        getActiveFrame().refresh();
                        EPBudgeting.setCursorRecursively(getApp().getMainFrame(), previousCursor );
                        if (activeFrame != null && activeFrame.getGlassPane() != null)
                        activeFrame.getGlassPane().setVisible(false);
                    } catch (CalcException e) {
                        /* suppressed */
                    }
                }
            };
            w.start();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Run calculation with refresh.
     */
    public static void recalculateAndRefresh(boolean updateStatus) {
        try {
            // Runs the full calculation directly. updateStatus decides whether every rate is
            // evaluated, and a failed category ends the run.
            refreshScreen(app.getPrinterSettings().calculateEntireBudget(updateStatus));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Run calculation and refresh from an index.
     */
    public static void recalculateFromIndex(boolean updateStatus, int method) {
        try {
            // Full calculation followed by a refresh that starts from the index given by method.
            updateScreenFromIndex(app.getPrinterSettings().
                                  calculateEntireBudget(updateStatus), method);
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Calculate a category and refresh the given item.
     * @param item BudgetItem
     */
    public static void recalculateWithTarget(boolean update, BudgetCategory parent,
                                             BudgetItem item) {
        // Recalculates the parent category without stop-on-failure. item is redrawn only when the
        // calculation succeeded, while the page refresh happens in both cases.
        boolean status = app.getPrinterSettings().calculateItemWithFlags(parent, false,
                                                     update);
        if (status) {
                BudgetDataManager.refreshItem(item);
        }
        refreshScreen(status);
    }

    /**
     * Refresh screen.
     */
    private static void refreshScreen(boolean allPages) {
        try {
            // The argument becomes updateScreen's changed flag; all pages are redrawn whatever it
            // holds.
            updateScreen(allPages, true, null, 0);
         } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Redraws either every page or the one line at index. Then, only when the calculation reported
     * success, it refreshes the navigation totals and each of the four totals dialogs whose getter
     * returns non-null.
     */
    private static void updateScreen(boolean changed, boolean allPages,
                                     BudgetLine line, int index) {
        // Printed on every call, not only when verbose output is on.
        System.out.println("*******updateScreen: bUpdateAllPages: " + allPages);
        if (allPages) {
            BudgetDataManager.refreshAllPages();
        } else {
            BudgetDataManager.refreshLine(line, index);
        }
        //notify changes to all components
        if (changed) {

            //refresh navigation panel

            BudgetAppState app = BudgetAppState.getInstance();
            app.getNavigationState().refreshTotals(true);
            if (app.getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleFringesDialog().applyTotalsBySelection();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog().refreshTotals();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleContractualDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleContractualDialog().refreshView();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleCreditDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleCreditDialog().refreshView();
            }
        }
    }


    /**
     * Same notification sequence as updateScreen, after a refresh starting from the given index.
     */
    private static void updateScreenFromIndex(boolean changed,
                                              int method) {
        BudgetDataManager.refreshFromIndex(method);
        //notify changes to all components
        if (changed) {
            BudgetAppState app = BudgetAppState.getInstance();
            app.getNavigationState().refreshTotals(true);
            if (app.getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleFringesDialog().applyTotalsBySelection();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog().refreshTotals();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleContractualDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleContractualDialog().refreshView();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleCreditDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleCreditDialog().refreshView();
            }
        }
    }

    /**
     * Refreshes the totals of a single row and, on success, the same set of totals views.
     */
    private static void updateScreenForRow(boolean changed, DetailLine line) {
        BudgetDataManager.refreshRowTotals(line);
        //notify changes to all components
        if (changed) {

            //refresh navigation panel
            BudgetAppState app = BudgetAppState.getInstance();
            app.getNavigationState().refreshTotals(true);
            if (app.getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleFringesDialog().applyTotalsBySelection();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog().refreshTotals();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleContractualDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleContractualDialog().refreshView();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleCreditDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleCreditDialog().refreshView();
            }
        }
    }

    /**
     * Refreshes a row's amounts. Unlike the other row refreshers, a CalcException raised by the
     * refresh or the notifications is swallowed here.
     */
    private static void updateScreenAfterRow(boolean changed, DetailLine line) {
        try {
            //refresh row
            BudgetDataManager.refreshRowAmounts(line);
            //notify changes to all components
            if (changed) {

                //refresh navigation panel
                BudgetAppState app = BudgetAppState.getInstance();
                app.getNavigationState().refreshTotals(true);
                if (app.getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null) {
                    app.getStatusBar().getBudgetMenu().getVisibleFringesDialog().applyTotalsBySelection();
                }
                if (app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null) {
                    app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog().refreshTotals();
                }
                if (app.getStatusBar().getBudgetMenu().getVisibleContractualDialog() != null) {
                    app.getStatusBar().getBudgetMenu().getVisibleContractualDialog().refreshView();
                }
                if (app.getStatusBar().getBudgetMenu().getVisibleCreditDialog() != null) {
                    app.getStatusBar().getBudgetMenu().getVisibleCreditDialog().refreshView();
                }
            }
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Refreshes the row at index and, on success, notifies the totals views like the other
     * refreshers.
     */
    private static void updateScreenForRowAt(boolean changed,
                                             DetailLine line, int index) {
        //refresh row
        BudgetDataManager.refreshRowAt(line, index);
        //notify changes to all components
        if (changed) {

            //refresh navigation panel
            BudgetAppState app = BudgetAppState.getInstance();
            app.getNavigationState().refreshTotals(true);
            if (app.getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleFringesDialog().applyTotalsBySelection();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog().refreshTotals();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleContractualDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleContractualDialog().refreshView();
            }
            if (app.getStatusBar().getBudgetMenu().getVisibleCreditDialog() != null) {
                app.getStatusBar().getBudgetMenu().getVisibleCreditDialog().refreshView();
            }
        }
    }

    /**
     * Apply budget settings and currencies to detail line.
     * @param line DetailLine
     */
    public static void applyBudgetInfo(DetailLine line) {
        try {
            // Settings come from the report held by the status bar, not from the budget field, so
            // the show-fringe flag and currencies of that report are used.
            BudgetSettings info = app.getStatusBar().reportHolder.getReport().
                                  getSettings();
            line.computeTotal(info.getShowFringe(), info.getBaseCurrency(),
                                 info.getConversionCurrency());
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Run default calculation.
     */
    private final boolean calculateDefault() {
        // With forceNoValidation true, no category is recalculated; the run only rolls up the
        // stored totals, fringes, ranges and groups.
        try {//reset required fields
            currentItem = null;
            currentPayItem = null;
            updateAll = false;
            checkRequired = false;
            skipValidation = false;
            forceNoValidation = true;
            //perform calculation
            return calculateBudget();
        } catch (CalcException e) {
            return false;
        }
    }

    /**
     * Calculate budget for a specified line item.
     * @param item BudgetCategory
     * @param updateStatus boolean
     */
    private final boolean calculateItem(BudgetCategory item, boolean updateStatus) {
        // Scopes the run to item, recalculating all of its accounts with changed rates only.
        // updateStatus makes the first failure end the run.
        try {//reset required fields
            currentItem = item;
            currentPayItem = null;
            updateAll = false;
            checkRequired = updateStatus;
            skipValidation = false;
            forceNoValidation = false;
            //perform calculation
            return calculateBudget();
        } catch (CalcException e) {
            return false;
        }
    }

    /**
     * Calculate budget for a specified line item.
     * @param item BudgetCategory
     * @param updateStatus boolean
     * @param updateAll boolean
     */
    private final boolean calculateItemWithFlags(BudgetCategory item,
                                                 boolean updateStatus,
                                                 boolean updateAll) {
        // The parameter shadows the field, hence this.updateAll. When it is true, every rate of
        // the scoped category's plain lines is evaluated.
        try {//reset required fields
            currentItem = item;
            currentPayItem = null;
            this.updateAll = updateAll;
            checkRequired = updateStatus;
            skipValidation = false;
            forceNoValidation = false;
            //perform calculation
            return calculateBudget();
        } catch (CalcException e) {
            return false;
        }
    }

    /**
     * Calculate account group fringes and groups.
     * @param target Account
     */
    private final boolean calculateGroupWithFlags(Account target,
                                                  boolean updateStatus,
                                                  boolean updateAll) {
        try {//reset required fields
            // The account's own category becomes the current item. calculateCore then touches only
            // that category, and calculateItemTotals only this account.
            currentItem = target.getCategory();
            currentPayItem = target;
            this.updateAll = updateAll;
            checkRequired = updateStatus;
            skipValidation = false;
            forceNoValidation = false;
            //perform calculation
            return calculateBudget();
        } catch (CalcException e) {
            return false;
        }
    }


    /**
     * Calculate budget for a account group
     * @param item Account
     * @param updateStatus boolean
     */
    private final boolean calculateGroupOnly(Account item,
                                             boolean updateStatus) {
        try {//reset required fields
            // With skipValidation true, the account's rows keep their values but are still
            // converted, while subtotals and fringe ranges are rebuilt.
            currentItem = item.getCategory();
            currentPayItem = item;
            updateAll = false;
            checkRequired = updateStatus;
            skipValidation = true;
            forceNoValidation = false;
            //perform calculation
            return calculateBudget();
        } catch (CalcException e) {
            return false;
        }
    }

    /**
     * Generate entire budget and apply defaults.
     */
    public boolean calculateEntireBudget(boolean updateBudget) {
        // Both scope fields are null, so every plain category and every plain account is
        // recalculated. With checkRequired true, the first failure ends the run with false.
        if (EPBudgeting.verbose) {
            System.out.println("calculateEntireBudget: " + new Date() +
                               " Complete Calculation? = " + updateBudget);
        }
        currentItem = null;
        currentPayItem = null;
        this.updateAll = updateBudget;
        checkRequired = true;
        skipValidation = false;
        forceNoValidation = false;
        //perform calculation
        return calculateBudget();
    }

    /**
     * Generate entire budget of the given report and apply defaults.
     */
    public boolean calculateEntireBudgetFor(boolean updateBudget, Report report) {
        // Same settings as calculateEntireBudget, but the given report is calculated on a separate
        // workbook.
        if (EPBudgeting.verbose) {
            System.out.println("calculateEntireBudget: " + new Date() +
                               " Complete Calculation? = " + updateBudget);
        }
        currentItem = null;
        currentPayItem = null;
        this.updateAll = updateBudget;
        checkRequired = true;
        skipValidation = false;
        forceNoValidation = false;
        //perform calculation
        return calculateBudgetFor(report);
    }

    /**
     * Retotals accounts from stored values without evaluating rows. The running total is reset
     * after each category so it does not carry into the next.
     */
    public void calculateAllGroups(Report budget){
        try {
            // Uses the budgetInfo, fringes and groups fields left by an earlier calculateCore run,
            // because calculateGroupTotals reads them. budget here is the parameter, not the
            // field.
            Enumeration e = budget.categoryElements();
            BudgetCategory category = null;
            Account account = null;
            double accountTotal = 0;
            while (e.hasMoreElements()) {
                category = (BudgetCategory) e.nextElement();
                if (category != null) {
                    ArrayList lines = category.getLineItems();
                    if (lines != null && lines.size() > 0) {
                        for (int i=0; i<lines.size(); i++) {
                            account = (Account) lines.get(i);
                            // Re-totals the account from its lines' stored totals before its total
                            // is added.
                            calculateGroupTotals(account);
                            accountTotal += account.getTotal();
                        }
                     }
                    //categories of type 1 take the total of their accounts
                    if(category.getType() == BudgetLine.TYPE_PLAIN){
                        category.setTotal(accountTotal);
                    }
                    accountTotal = 0.0;
                }
            }
       } catch (CalcException ex1) {
            /* suppressed */
       }
    }


    /**
     * Rebuilds an account's totals from the lines' stored totals without evaluating any rate.
     * Plain lines are rounded and used as their own base, and subtotal adjustments take the
     * running subtotal and are converted. Subtotal rows take the group total and the summed units,
     * and fringe ranges are reallocated when their end row is reached. Returns false only on a
     * CalcException.
     */
    private final boolean calculateGroupTotals(Account account) {
        try {
            ArrayList lines = account.getDetails();
            DetailLine line = null;
            double subtotal = 0;
            double groupTotal = 0;
            double accountFringe = 0;
            double sumUnits =0.0;
            int type;
            int lastGroupRow = 0;
            DoubleVector fringeTotals = new DoubleVector();
            for (int i = 0; i < lines.size(); i++) {//handle non-fringe cells
                line = (DetailLine) lines.get(i);
                if (line != null) {
                    type = line.getType();//retrieve type
                    if (type == BudgetLine.TYPE_PLAIN) {//handle simple lines
                        //round line to 2 decimals(round to cents) to prevent adding
                        //floating point mantissa values of different values.
                        line.setTotal(EPMath.round(line.getTotal(), 2));
                        //round line to 0 decimals(round to the dollar);
                        line.setTotal(EPMath.round(line.getTotal(), 0));
                        line.setBase(line.getTotal());
                        if (!line.isMarked()) {//include line
                            // Marked lines keep their rounded total but are left out of every
                            // running sum.
                            subtotal += line.getTotal();
                            groupTotal += line.getTotal();
                            accountFringe += line.getTotal();
                            sumUnits += line.getRate0();
                        }
                    } else if (type == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {//handle subtotals
                        // The adjustment takes the plain lines since the last adjustment; for
                        // example, plain lines of 120 and 80 give 200, and the subtotal then
                        // restarts at 0.
                        line.setFieldValue(LineItemData.FIELD_TOTAL, TableUtil.formatDouble(subtotal));
                        //use grouping total for conversion
                        line.setTotal(subtotal);
                        subtotal = 0;
                        applyBudgetInfo(line);
                        //round line to cents
                        line.setTotal(EPMath.round(line.getTotal(), 2));
                        //round line to the dollar
                        line.setTotal(EPMath.round(line.getTotal(), 0));
                        line.setBase(line.getTotal());
                        if (!line.isMarked()) {//include subtotal
                            groupTotal += line.getTotal();
                            accountFringe += line.getTotal();
                        }
                    } else if (type == BudgetLine.TYPE_SUBTOTAL) {//handle group subtotal
                            // A subtotal row takes everything since the previous subtotal row,
                            // adjustments included, plus the summed first-rate units; both
                            // counters then restart.
                            line.setTotal(groupTotal);
                            line.setRate0(sumUnits);
                            line.setRateFormula0(Double.toString(sumUnits));
                            groupTotal = 0;
                            sumUnits =0;
                    }  else if (type == BudgetLine.CODE_TOTAL_FRINGES) {//handle allocations
                        // At this point fringeTotals holds only the fringe ranges closed on
                        // earlier rows.
                        line.setTotal(fringeTotals.sum());
                    } else if (type == BudgetLine.CODE_TOTAL) {//handle grouping
                        // Fringes are added to the account total only when the budget is set to
                        // the Account level.
                        if(budgetInfo.getBudgetName().equals("Account"))
                        accountFringe += fringeTotals.sum();
                        line.setTotal(accountFringe);
                        line.setAmounts(fringeTotals);
                    }
                    // A start row only records its position. The range is allocated when an end
                    // row is reached, from the last start up to and including that end row; with
                    // no start row before it, the range begins at row 0.
                    if (line.isFringeRangeStart()) {//handle fringe start line
                        lastGroupRow = i;
                    }
                    if (line.isFringeRangeEnd()) {//handle fringe group end line
                        //process group
                        calculateFringeRange(lastGroupRow, i, lines,
                                             fringeTotals);
                    }
                }
            }
            // The fringe field gets the sum of all ranges, and the variance compares the rebuilt
            // total with the original amount kept on the account.
            account.setFringe(fringeTotals.sum());
            account.setTotal(accountFringe);
            account.setVariance(account.getTotal() - account.getOriginal());
            account.setAmounts(fringeTotals);
            //compute for the percentages of the row and sum up the groups
            DoubleVector pageAmounts = new DoubleVector();
            GrowableIntArray lineGroups = new GrowableIntArray();
            // Runs after all fringe ranges are allocated, so percentages and group sums see the
            // final fringe amounts. The aggregate text is cleared first, so rows that get no
            // percentage show none.
            for (int i = 0; i < lines.size(); i++) {
                line = (DetailLine) lines.get(i);
                line.setAggregate(null);
                if ( (line.getType() == BudgetLine.TYPE_PLAIN) ||
                    (line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)) {
                    formatPercentage(line, budgetInfo, fringes);
                    accumulateRow(line, pageAmounts, lineGroups);
                } else  if(line.getType() == BudgetLine.CODE_TOTAL){
                  // A total row receives the group vectors built from the rows above it, and the
                  // same vectors are then stored on the account.
                  line.setGroupAmounts(pageAmounts);
                  line.setGroupLines(lineGroups);
                }
            }
            account.setGroupAmounts(pageAmounts);
            account.setGroupLines(lineGroups);
            return true;
        } catch (CalcException e) {
            return false;
        }
    }

    /**
     * Calculate the given report on a temporary calculation table.
     */
    private final boolean calculateBudgetFor(Report modified) {
        // The document manager's report is swapped to the given one for the run and restored in
        // the finally block, even when calculateCore throws.
        budget = modified;
        Report report = BudgetAppState.getInstance().getStatusBar().
                        getDocumentManager().getReport();
        if (budget != report) {
            BudgetAppState.getInstance().getStatusBar().getDocumentManager().
            setReport(budget);
        }
        // A fresh basic workbook serves as the calculation table and its sheet "0" as the view
        // table, so the on-screen tables are not used.
        calcTable = WorkBook.createWorkBook(WorkBook.TYPE_BASIC);
        calcTable.insertSheetWithSize(4, "0", 1, 7);
        viewTable = calcTable.getSheet("0");
        boolean calculated = false;
        try {
            calculated = calculateCore();
        } finally {
            // Clearing these fields keeps a later calculateBudget from seeing this workbook or
            // report.
            viewTable = null;
            for (int i = 0; i < calcTable.getSheetCount(); i++) {
                calcTable.removeSheet(i);
            }
            if( calcTable!= null){
                calcTable.dispose();
            }
            calcTable = null;
            budget = null;
            BudgetAppState.getInstance().getStatusBar().getDocumentManager().
            setReport(report);
        }
        return calculated;
    }

    /**
     * The main calculation engine
     * @return boolean
     */
    private final boolean calculateBudget() {
        // Always calculates the report held by the status bar, using the app's first panel and
        // form pane for rate evaluation.
        try {
            BudgetAppState app = BudgetAppState.getInstance();
            budget = app.getStatusBar().reportHolder.getReport();
            calcTable = app.getFirstPanel();
            viewTable = app.getFormPane();
            boolean b = calculateCore();
            // Fields are cleared after a normal return, so the next run binds them again.
            budget = null;
            calcTable = null;
            viewTable = null;
            return b;
        } catch (CalcException e) {
            return false;
        }
    }

    private final boolean calculateCore() {
        // Everything below reads the report bound to budget, so calculateBudget or
        // calculateBudgetFor must set it first.
        budgetInfo = budget.getSettings(); //budget info
        budgetDetail = budgetInfo.getBaseCurrency();
        productionDetail = budgetInfo.getConversionCurrency();
        fringes = budget.getFringes();
        groups = budget.getGroups();
        ranges = budget.getCharges();
        accumulator = new DoubleVector();
        pageTotals = new HashMap<Integer, DoubleVector> ();
        //total of the budget before this calculation
        double originalBudgetTotal = 0;
        //perform calculations for each category page
        ArrayList sheets = budget.getCategories();
        double subtotal = 0;
        BudgetCategory totalCategory = null;
        //total of the categories of the range items of the second kind
        double netTotal = 0;
        DoubleVector fringeTotals = new DoubleVector();
        DoubleVector pageAmounts = new DoubleVector();
        DoubleVector productionAmounts = new DoubleVector();
        GrowableIntArray fringeFlags = new GrowableIntArray();
        // Category rows are handled in list order, so each summary row sums only the rows above
        // it. For example, plain categories of 1000 and 500 with fringe vectors summing 150 in a
        // Budget-level report give the total row 1650, plus any contractual charges computed from
        // 1650.
        for (int i = 0; i < sheets.size(); i++) {
            BudgetCategory category = (BudgetCategory) sheets.get(i);
            if (category.getType() == BudgetLine.TYPE_PLAIN) {
                //calculate the category page
                if (!forceNoValidation) {
                    if (currentItem != null) {
                        if (currentItem == category) {
                            if (!calculateItemTotals(category)) {
                                if (checkRequired) {
                                    // Returning here leaves the fringe masters, locations, sets,
                                    // groups and the calculated flag unchanged.
                                    return false;
                                }
                            }
                        }
                    }
                    else {
                      if (!calculateItemTotals(category)) {
                          if (checkRequired) {
                              return false;
                          }
                      }
                    }
                }
                subtotal += category.getTotal();
                if (category.getAmounts() != null) {
                    fringeTotals.addVector(category.getAmounts());
                    // Production-level fringe amounts are collected per section and folded in at
                    // the next production fringes row.
                    if(budgetInfo.getBudgetName().equals("Production Level"))
                    pageAmounts.addVector(category.getAmounts());
                }
                if(category.getGroupAmounts() != null){
                 productionAmounts.addVector(category.getGroupAmounts());
                }
                if(category.getGroupLines() != null){
                 fringeFlags.addAll(category.getGroupLines());
                }
             } else if (category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES) { //handle subtotal
                // Takes the fringe amounts collected since the previous such row, adds them to the
                // running subtotal and clears the collection for the next section; for example,
                // fringes of 40 and 60 give a row of 100.
                double sum = pageAmounts.sum();
                pageAmounts.clear();
                category.setTotal(sum);
                category.setVariance(category.getTotal() - category.getOriginalTotal());
                subtotal += sum;
            } else if (category.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
                // Total of all fringe amounts gathered from the plain categories up to this row;
                // it is not added to the subtotal here.
                category.setTotal(fringeTotals.sum());
                category.setVariance(category.getTotal() - category.getOriginalTotal());
            } else if (category.getType() == BudgetLine.CODE_TOTAL) { //allocation of fringes
                // The stored grand total from before this run is kept to decide the calculated
                // flag at the end.
                originalBudgetTotal = category.getTotal();
                if(budgetInfo.getBudgetName().equals("Budget"))
                subtotal += fringeTotals.sum();
                //project the total and apply range if applicable
                double complete = calculateRangeTotals(subtotal);
                //calculate the category level totals for each category
                calculateCategoryTotals();
                // Range charges are computed from the subtotal before they are added, so no charge
                // is part of its own base. calculateCategoryTotals runs in between and sees the
                // charge categories already updated.
                subtotal += complete;
                category.setTotal(subtotal);
                category.setVariance(category.getTotal() - category.getOriginalTotal());
                category.setAmounts(fringeTotals);
                category.setGroupAmounts(productionAmounts);
                category.setGroupLines(fringeFlags);
                totalCategory = category;
                budget.setSelectedIndex(i); // the row the View/Apply dialogs show by Budget
             } else if (category.getType() == BudgetLine.TYPE_CHARGE &&
                        budget.getItem(category.getContractId()) instanceof BudgetItem2) {
                // Charge categories backed by a BudgetItem2 feed the net total with whatever total
                // they hold at this point in the loop.
                netTotal += category.getTotal();
            }
            // Net rows are filled only when the layout shows net totals; the net total row adds
            // the charges to the running subtotal.
            if (LayoutSettings.getInstance().isShowNetTot()) {
                if (category.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL) {
                    category.setTotal(netTotal);
                     category.setVariance(category.getTotal() -
                             category.getOriginalTotal());
                } else if (category.getType() == BudgetLine.CODE_NET_TOTAL) {
                    category.setTotal(subtotal + netTotal);
                   category.setVariance(category.getTotal() -
                            category.getOriginalTotal());
                }
            }
        } //end loop for category level
        //update fringe amounts at the master list
        Fringe f = null;
        // totalCategory is set only by a type 201 row; when present, every defined fringe and
        // group reads its amounts from it.
        for (int i = 0; i < fringes.capacity(); i++) {
            f = (Fringe) fringes.get(i);
            if (f != null && totalCategory != null) {
                // getAmount(i) reads slot i of the total row's fringe vector, which matches fringe
                // index i.
                f.setTotal(totalCategory.getAmount(i));
            }
        }
        //reset group record totals
        for (LocationLineItemXml g : (Collection<LocationLineItemXml>) budget.getLocations().values()) {
            // Zeroed first because the loop below adds into them.
            g.setTotal(0.0);
        }
        //reset tag record totals
        for (SetLineItemData t : (Collection<SetLineItemData>) budget.getSets().values()) {
            t.setTotal(0.0);
        }
        // Each included line adds its total plus its fringe to its location and to its set, whose
        // totals were zeroed above.
        Enumeration set = budget.detailLineElements();
        DetailLine detail = null;
        double rowFringe = 0;
        while (set.hasMoreElements()) { //loop thru detail lines and groups
            detail = (DetailLine) set.nextElement();
            if (!detail.isMarked()) {
                if (detail.getLocation() != null ||
                    detail.getSet() != null) {
                    // rowFringe is recomputed only for lines with a location or set and is used only
                    // for them.
                    rowFringe = ApplyFringeDialog.sumAppliedFringes(detail);
                }
                if (detail.getLocation() != null) {
                    detail.getLocation().setTotal(detail.getLocation().getTotal() +
                            detail.getTotal()+rowFringe);
                }
                 if (detail.getSet() != null) {
                    detail.getSet().setTotal(detail.getSet().getTotal() +
                            detail.getTotal()+rowFringe);
                }
                // Each selected group receives the line total and its fringe amount vector, so one
                // line can count toward several groups.
                for (int index = 0; index < groups.capacity(); index++) {
                    //check if applied to a group
                    if (detail.isGroupSelected(index)) {
                        //increment group totals
                        accumulator.addAt(index, detail.getTotal());
                        DoubleVector amountPerPage = pageTotals.get(index);
                        if (amountPerPage == null){
                            amountPerPage = new DoubleVector();
                            pageTotals.put(index, amountPerPage);
                        }
                        amountPerPage.addVector(detail.getAmounts());
                    }
                }

          }
            }
        for (int index = 0; index < groups.capacity(); index++) {
            // Each defined group is rebuilt: total and lines from the total row when one exists,
            // balance and amounts from the per-line sums gathered above.
            Account2 group = (Account2)groups.get(index);
            if(group != null){
                 group.resetAmounts();
                 if (totalCategory != null) {
                     group.setTotal(totalCategory.getGroupAmount(index));
                     group.setLines(totalCategory.getGroupLine(index));
                 }
                 group.setBalance(accumulator.get(index));
                 group.addAmounts(pageTotals.get(index));
             }
           }

        if (EPBudgeting.verbose) {
            System.out.println(
                    "-------------CALCULATION IS DONE--------------");
        }
        budget.setCalculated(true);
        if(totalCategory != null){
        // Dirty (needing recalculation) only when the grand total differs from the one before this
        // run; with no type 201 row it stays calculated. The save flag is not touched.
        budget.setCalculated(totalCategory.getTotal()==originalBudgetTotal);
        }
        return true;
    }
    /**
     * Rescales the cutoff of every defined fringe of the on-screen report by (base total / target
     * total) × (base currency total / conversion currency total); for example, 1/2 × 1/1 = 0.5
     * turns a cutoff of 1000 into 500. The local variables shadow the fields, so no calculation
     * run is needed first.
     */
    public void adjustFringes(CurrencyFormat target, CurrencyFormat base){
        Report report = app.getStatusBar().reportHolder.getReport();
        BudgetSettings info = report.getSettings(); //budget info
        CurrencyFormat  budgetDetail = info.getBaseCurrency();
        CurrencyFormat productionDetail = info.getConversionCurrency();
        SparseObjectArray fringes = report.getFringes();
        double factor = 0;
        for (int index = 0; index < fringes.capacity(); index++) {
                Fringe fringe = (Fringe) fringes.get(index);
                if (fringe != null) {//convert the cutoff between currencies
                  factor = (base.getTotal()/target.getTotal())*(budgetDetail.getTotal()/productionDetail.getTotal());
                  fringe.setCutoff(fringe.getCutoff()*(factor));
                }
         }

    }
    /**
     * Records the original fringe figures. Each plain category keeps its own fringe sum, each
     * production total row the sum since the previous production total, and each total row the sum
     * since the previous total row; for example, category fringes of 30 and 20 give 50. The open
     * sheets are then updated through refreshCellValues.
     */
    public static void calculateSums(Report budget){
        DoubleVector productionAmounts = new DoubleVector();
        DoubleVector categoryAmounts = new DoubleVector();
        ArrayList sheets = budget.getCategories();
        BudgetCategory category = null;
        DoubleVector amounts = null;
        for (int i=0; i<sheets.size();i++){
            category = (BudgetCategory)sheets.get(i);
            if(category != null){
                if(category.getType() == BudgetLine.TYPE_PLAIN){
                    amounts = category.getAmounts();
                    if(amounts != null){
                        productionAmounts.addVector(amounts);
                        categoryAmounts.addVector(amounts);
                        category.setOriginalCategoryFringe(amounts.sum());
                    }
                } else if(category.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL){
                  category.setOriginalProductionFringe(categoryAmounts.sum());
                  categoryAmounts.clear();
                } else if(category.getType() == BudgetLine.CODE_TOTAL){
                  category.setOriginalBudgetFringe(productionAmounts.sum());
                  productionAmounts.clear();
                }
            }
        }
        refreshCellValues(budget);
    }

    /**
     * Copies the originals recorded by calculateSums into the open sheet frames of the second
     * desktop, choosing rows by the budget level. Nothing happens when that desktop is absent.
     */
    public static void refreshCellValues(Report budget){
        SpreadsheetPanel sheet;
        BudgetCategory category = null;
        BudgetCategory nextCategory = null;
        ArrayList recordList;
        Account account = null;
        JDesktopPane desktop = BudgetAppState.getInstance().getSecondDesktopPane();
        if(desktop!=null){
          JInternalFrame frame[] = desktop.getAllFrames();
          if("Budget".equals(budget.getSettings().getBudgetName()) || "Production Level".equals(budget.getSettings().getBudgetName()))
          {
            for(int x=0; x<frame.length;x++){
                if(frame[x] instanceof TopsheetFrame){
                    sheet = ((BudgetSheetFrame)frame[x]).getSheet();
                    recordList = ((BudgetSheetFrame)frame[x]).getRows();
                    for (int i=0; i<recordList.size();i++){
                        category = (BudgetCategory)recordList.get(i);
                        if(category != null){
                          // A production fringes row reads the original production fringe of the
                          // following row, which is the value calculateSums stores on production
                          // total rows. Column 4 shows the original and column 6 the variance.
                          if(category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES){
                            nextCategory = (BudgetCategory)recordList.get(i+1);
                            if(nextCategory !=null){
                              category.setOriginalTotal(nextCategory.getOriginalProductionFringe());
                              category.setVariance(category.getTotal()-category.getOriginalTotal());
                              sheet.setCellValue(i, 4, TableUtil.formatDouble(category.getOriginalTotal()));
                              sheet.setCellValue(i, 6, TableUtil.formatDouble(category.getVariance()));
                            }
                          } else if (category.getType() == BudgetLine.CODE_TOTAL_FRINGES){
                            // A total fringes row does the same with the following row's original
                            // budget fringe.
                            nextCategory = (BudgetCategory)recordList.get(i+1);
                            if(nextCategory != null){
                              category.setOriginalTotal(nextCategory.getOriginalBudgetFringe());
                              category.setVariance(category.getTotal()-category.getOriginalTotal());
                              sheet.setCellValue(i, 4, TableUtil.formatDouble(category.getOriginalTotal()));
                              sheet.setCellValue(i, 6, TableUtil.formatDouble(category.getVariance()));
                            }
                          }
                        }
                    }
                }
            }
          } else if("Category".equals(budget.getSettings().getBudgetName())){
            // At Category level only account rows of the total-fringes type change. Column 4 and
            // the account's original take the category's original fringe, and the variance is not
            // recomputed.
            for(int x=0; x<frame.length;x++){
                if(frame[x] instanceof BudgetSheetFrame){
                    sheet = ((BudgetSheetFrame)frame[x]).getSheet();
                    recordList = ((BudgetSheetFrame)frame[x]).getRows();
                    for (int i=0; i<recordList.size();i++){
                        account = (Account)recordList.get(i);
                        if(account != null && account.getType() == BudgetLine.CODE_TOTAL_FRINGES){
                            category = account.getCategory();
                            if(category != null){
                              sheet.setCellValue(i, 4, TableUtil.formatDouble(category.getOriginalCategoryFringe()));
                              account.setOriginal(category.getOriginalCategoryFringe());
                            }
                        }
                    }
                }
            }
          }
        }
    }
     /**
      * Rolls a category up from its accounts. Plain accounts are recalculated (all of them, or
      * only currentPayItem) and add their totals, fringe vectors and group vectors. A total
      * fringes row takes the fringe sum so far, and a total row takes the account subtotal, plus
      * the fringes at Category level. Returns false only when a recalculation fails with
      * checkRequired set.
      */
     private final boolean calculateItemTotals(BudgetCategory category) {
        ArrayList accounts = category.getLineItems(); //page rows
        Account account = null;
        //holder for category totals
        DoubleVector rowTotal = new DoubleVector();
        DoubleVector pageAmounts = new DoubleVector();
        GrowableIntArray fromCategory = new GrowableIntArray();
        double categorySubTotal=0;
        for (int i = 0; i < accounts.size(); i++) {
            account = (Account) accounts.get(i);
            if (account.getType() == BudgetLine.TYPE_PLAIN) {
                if (currentPayItem != null) {
                    if (currentPayItem == account) {
                        if (!calculateGroupAmounts(account)) {
                            if (checkRequired) {
                                return false;
                            }
                        }
                    }
                }
                else {
                  if (!calculateGroupAmounts(account)) {
                      if (checkRequired) {
                          return false;
                      }
                  }
                }
                // Stored totals of accounts outside the scope are still summed, so the category
                // total stays complete.
                categorySubTotal += account.getTotal();
                rowTotal.addVector(account.getAmounts());
                pageAmounts.addVector(account.getGroupAmounts());
                fromCategory.addAll(account.getGroupLines());

            } else if (account.getType() == BudgetLine.CODE_TOTAL_FRINGES) { //handle allocations
                    account.setTotal(rowTotal.sum());
                    account.setVariance(account.getTotal() -
                                         account.getOriginal());
            } else if (account.getType() == BudgetLine.CODE_TOTAL) { //handle grouping
                     if(budgetInfo.getBudgetName().equals("Category"))
                     categorySubTotal += rowTotal.sum();
                    account.setTotal(categorySubTotal);
                    account.setVariance(account.getTotal() -
                                         account.getOriginal());
                    account.setAmounts(rowTotal);
                    account.setGroupAmounts(pageAmounts);
                    account.setGroupLines(fromCategory);
            }
        }

        // The category total excludes fringes unless a Category-level total row added them, while
        // its fringe field carries the fringe sum of every plain account.
        category.setFringe(rowTotal.sum());
        category.setTotal(categorySubTotal);
        category.setVariance(category.getTotal() - category.getOriginalTotal());
        category.setAmounts(rowTotal);
        category.setGroupAmounts(pageAmounts);
        category.setGroupLines(fromCategory);
        return true;
    }

    /**
     * Perform calculation for account group.
     * @param account Account
     * @return boolean
     */
    private final boolean calculateGroupAmounts(Account account) {
        // Recalculates an account row by row. Plain lines are re-evaluated when they pass the
        // group filter and are then summed, and subtotal adjustments are set from the rounded
        // running subtotal and fully evaluated. Subtotal and total rows take rounded running sums,
        // and each fringe range is allocated at its end row. A second pass formats percentages and
        // builds the group vectors.
        ArrayList lines = account.getDetails();
        DetailLine line = null;
        double subtotal = 0;
        double groupTotal = 0;
        double accountFringe = 0;
        double sumUnits =0.0;
        int type;
        int lastGroupRow= 0;
        DoubleVector fringeTotals = new DoubleVector();
        boolean add = false;
        for (int i = 0; i < lines.size(); i++) {//handle non-fringe cells
            line = (DetailLine) lines.get(i);
            type = line.getType();
            //only compute for groups with selected names
            if(type == BudgetLine.TYPE_PLAIN){
                add = false;
                // With no filter, every plain line is evaluated. Otherwise a line is evaluated
                // only if one of its rate formulas names a selected group, compared
                // case-insensitively; lines that are not evaluated still add their stored totals
                // below.
                if(selectedNames == null){
                    add = true;
                } else {
                    for (int x=0; x<selectedNames.length;x++){
                        for(int y=0; y<line.rateFormulas.length; y++){
                          String search = line.getRateFormula(y);
                          if(search != null){
                            ArrayList list = BudgetUtil.findIdentifiers(search);
                            for(int z=0; z<list.size(); z++){
                                String group = (String)list.get(z);
                                if(selectedNames[x].equalsIgnoreCase(group)){
                                    add = true;
                                    break;
                                }
                            }
                          }
                          if(add){
                            break;
                          }
                        }
                    }
                }
                // The result of a plain line's evaluation is not checked, so its current total is
                // summed either way.
                if(add)
                calculateRowValue(line, i, updateAll);//calculate for groups only
                if (!line.isMarked()) {//include line
                    subtotal += line.getTotal();
                    groupTotal += line.getTotal();
                    accountFringe += line.getTotal();
                    sumUnits += line.getRate0();
                }
            } else if (type == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {//handle grouped data
                // Rounded to a whole amount first; for example, a subtotal of 349.6 becomes 350
                // before the adjustment is converted and evaluated.
                double value = Math.round(subtotal);
                line.setCurrency(productionDetail);
                line.setFieldValue(LineItemData.FIELD_TOTAL, TableUtil.formatDouble(value));
                //use grouping total for conversion
                line.setTotal(value);
                subtotal = 0;
                // Adjustments evaluate every rate whatever updateAll holds, unless skipValidation
                // is set.
                if (!calculateRowValue(line, i, true)) {//calculate subtotal
                    if (checkRequired) {
                        return false;
                    }
                }
                if (!line.isMarked()) {//include subtotal
                    groupTotal += line.getTotal();
                    accountFringe += line.getTotal();
                }
             } else if (type == BudgetLine.TYPE_SUBTOTAL) { //handle subtotal of budget items
                    // For example, plain lines of 100 and 250 followed by an adjustment evaluated
                    // to 35 give 385 here. The units count only the first rates of unmarked plain
                    // lines.
                    line.setTotal(Math.round(groupTotal));
                    line.setRate0(sumUnits);
                    line.setRateFormula0(Double.toString(sumUnits));
                    groupTotal=0;
                    sumUnits =0;
            } else if (type == BudgetLine.CODE_TOTAL_FRINGES) { //handle allocations
                line.setTotal(fringeTotals.sum());
            } else if (type == BudgetLine.CODE_TOTAL) { //handle grouping
                 if(budgetInfo.getBudgetName().equals("Account"))
                  accountFringe += fringeTotals.sum();
                 // The account total is rounded to a whole amount at each total row; lines after
                 // the last total row still add unrounded values.
                 accountFringe =Math.round(accountFringe);
                 line.setTotal(accountFringe);
                 line.setAmounts(fringeTotals);
            }
            // A start row only records its position; the range from the last start to the end row,
            // inclusive, is allocated when the end row is reached.
            if (line.isFringeRangeStart()) {//handle fringe start line
                lastGroupRow = i;
            }
            if (line.isFringeRangeEnd()) {//handle fringe group end line
                                        //process group
                calculateFringeRange(lastGroupRow, i, lines, fringeTotals);
            }
        }
        account.setFringe(fringeTotals.sum());
        account.setTotal(accountFringe);
        account.setVariance(account.getTotal() - account.getOriginal());
        account.setAmounts(fringeTotals);
        //compute for the percentages of the row

          DoubleVector pageAmounts1 = new DoubleVector();
          // Runs after every range is allocated, so the percentages and group vectors use final
          // fringe amounts.
          GrowableIntArray fromCategory = new GrowableIntArray();
          for (int i = 0; i < lines.size(); i++) {
              line = (DetailLine) lines.get(i);
              line.setAggregate(null);
              if ( (line.getType() == BudgetLine.TYPE_PLAIN) ||
                  (line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)) {
                  formatPercentage(line, budgetInfo, fringes);
                  accumulateRow(line, pageAmounts1, fromCategory);
              } else if(line.getType() == BudgetLine.CODE_TOTAL){
                line.setGroupAmounts(pageAmounts1);
                line.setGroupLines(fromCategory);
              }
          }
          account.setGroupAmounts(pageAmounts1);
          account.setGroupLines(fromCategory);

        return true;
    }

    /**
     * Sets the line's aggregate text to a two-decimal percentage. Under the Sum of Fringe
     * Percentage label it adds the percentages of the selected fringes that are not enabled, the
     * ones calculateFringeRange treats as percent fringes; for example, 0.075 and 0.0145 give
     * 8.95%. Otherwise it divides the line's fringe sum by its total, so 150 on 1000 gives 15.00%.
     * A zero or negative result, or a zero total, leaves the aggregate unset.
     */
    public static void formatPercentage(DetailLine line, BudgetSettings info,
                                         SparseObjectArray fringes) {
        //compute for the percentages of the row
        DecimalFormat form = new DecimalFormat("###,##0.00");
        form.setMinimumFractionDigits(2);
        form.setMaximumFractionDigits(2);
        if (line.hasFringeSelected()) {
            if (info.getFringeLabel().equals(
                    "Sum of Fringe Percentage")) { //get sum of fringe percentage
                double fringePercent = 0;
                for (int index = 0; index < fringes.capacity();
                     index++) {//check fringe
                    if (line.isFringeSelected(index)) {
                        Fringe fringe = (Fringe) fringes.get(index);
                        if (!fringe.isEnabled()) { //it should be percentage
                            fringePercent +=
                                    ( (PercentFringeEntry) fringe).getPercent();
                        }
                    }
                }
                if (fringePercent > 0) {
                    line.setAggregate(form.format(EPMath.round(fringePercent * 100, 2)) + "%");
                }
            } else { //get fringe percentage
                if (line.getAmounts() != null) {
                    double sumFringeThisRow = line.getAmounts().sum();
                    if (sumFringeThisRow > 0 && line.getTotal() != 0) {
                        line.setAggregate(form.format(EPMath.round( (sumFringeThisRow / line.getTotal()) * 100, 2)) +
                                             "%");
                    }
                }
            }

        }
    }

    /**
     * Apply calculation to row.
     * @param line DetailLine
     * @param row int
     * @param flag boolean
     * @return boolean
     */
    private final boolean calculateRowValue(DetailLine line, int row,
                                            boolean flag) {
        // Returns whether the line evaluated. Under skipValidation it reports success without
        // evaluating, yet conversion still runs. An exception thrown during evaluation is printed
        // and leaves the result false.
        boolean b = false;
        try {
            //perform evaluation
            if (skipValidation) {
                b = true;
            } else if (flag) {
                // Both tables come from the current run: the app's panels, or the workbook and
                // sheet made by calculateBudgetFor.
                b = line.evaluateAllRates(calcTable, viewTable);
            } else {
                b = line.evaluateChangedRates(calcTable, viewTable);
            }
            if (b) {
                //application of conversions
                applyBudgetInfo(line);
            }
        } catch (InvalidException e) {
            if (!e.isCompatible(e)) {
                e.printStackTrace(System.err);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace(System.err);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return b;
    }

    /**
     * Calculate fringe allocations.
     * @param start int
     * @param end int
     * @param lines ArrayList
     * @param fringeTotals DoubleVector
     */
    private final void calculateFringeRange(int start, int end, ArrayList lines,
                                            DoubleVector fringeTotals) {
        // Resets the range's rows, then allocates each defined fringe across rows start to end
        // inclusive: enabled fringes by rate, the others by percentage. Each allocator adds its
        // fringe's range total into fringeTotals at the fringe's index, so the totals of several
        // ranges in one account add up.
        try {//first clear all flags and totals
            for (int i = start; i <= end; i++) {
                ( (DetailLine) lines.get(i)).clearGroupLines();
                ( (DetailLine) lines.get(i)).clearAmounts();
            }
            // With no fringes defined, the rows are only cleared.
            if (fringes.count() != 0) {//process fringes according to cell index
                for (int index = 0; index < fringes.capacity(); index++) {
                    Fringe fringe = (Fringe) fringes.get(index);
                    if (fringe != null) {
                        if (fringe.isEnabled()) {
                            allocateFringeRange(start, end, lines,
                                                (RateItem) fringe, index,
                                                fringeTotals);
                        } else {
                            allocateFringe(start, end, lines,
                                           (PercentFringeEntry) fringe, index,
                                           fringeTotals);
                        }
                    }
                }
            }
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Apply percent fringe cell.
     * @param start int
     * @param end int
     * @param lines ArrayList
     * @param fringe PercentFringeEntry
     * @param index int
     * @param fringeTotals DoubleVector
     */
    private final void allocateFringe(int start, int end, ArrayList lines,
                                      PercentFringeEntry fringe, int index,
                                      DoubleVector fringeTotals) {
        try {//use percentage
            double percent = 0;
            double currentSum = 0;
            boolean noLimit = (fringe.getCutoff() == 0);
            double limit = fringe.getCutoff() * budgetInfo.getPercentageCutoff();
            DetailLine line = null;
            for (int i = start; i <= end; i++) {
                line = (DetailLine) lines.get(i);
                // Every row in the range is zeroed for this fringe first, so marked or unselected
                // rows end up with no amount.
                line.setFringeAmount(index, 0);
                line.setFringeBase(index, 0);
                if (!line.isMarked()) {
                    if (line.isFringeSelected(index)) {
                        if (noLimit || currentSum < limit) {
                            if (noLimit || currentSum + line.getTotal() <= limit) { //apply percentage to total
                                double value = EPMath.round(line.getTotal() *
                                        fringe.getPercent(), 4);
                                line.setFringeAmount(index, value);
                                line.setFringeBase(index, line.getTotal());
                                currentSum += line.getTotal();
                                percent += value; //accumulate amount
                            } else { //apply limit
                                double diff = limit - currentSum;
                                double value = EPMath.round(diff * fringe.getPercent(),
                                                            4);
                                line.setFringeAmount(index, value);
                                line.setFringeBase(index, diff);
                                currentSum += diff;
                                percent += value;
                            }
                        }
                    }
                }
            }
            fringeTotals.addAt(index, percent);
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Apply rate fringe cell.
     * @param start int
     * @param end int
     * @param lines ArrayList
     * @param fringe RateItem
     * @param index int
     * @param fringeTotals DoubleVector
     */
    private final void allocateFringeRange(int start, int end, ArrayList lines,
                                           RateItem fringe, int index,
                                           DoubleVector fringeTotals) {
        try {
            double percent = 0;
            double currentSum = 0;
            // customRate is the rate per unit of the fringe's base factor, and limit caps the
            // units; for example, a factor of 8, a rate of 40 and a cutoff of 10 give 5 per unit
            // and a cap of 80 units.
            double baseFactor = fringe.getDetail().getFactor();
            //rate per unit of the base factor
            double customRate = fringe.getRate()/baseFactor;
            double limit = fringe.getCutoff()*baseFactor; //to be used for percentage
            double rate = fringe.getRate();
            double factor = baseFactor;
            boolean noLimit = (fringe.getCutoff() == 0);
          double simpleLimit = fringe.getCutoff()*rate;//to be used for fixed
            boolean simpleFringe = false;
            DetailLine line = null;
            for (int i = start; i <= end; i++) {
                simpleFringe = false;
                line = (DetailLine) lines.get(i);
                line.setFringeAmount(index, 0);
                line.setFringeBase(index, 0);
                if (!line.isMarked()) {
                    if (line.isFringeSelected(index)) { //process only fringes that applies
                        // A line is unit based only when its first unit is a UnitItem with a
                        // non-zero factor and the base factor is non-zero; every other case is
                        // treated as a fixed fringe.
                        if (line.getUnit0() instanceof UnitItem) { //get factor of the unit
                            factor = ((UnitItem) line.getUnit0()).getFactor();
                            if (factor == 0 || baseFactor == 0) {
                                simpleFringe = true;
                             }
                          } else if (line.getUnit0() != null && !(line.getUnit0() instanceof UnitItem)) {
                              simpleFringe = true;
                          } else if(baseFactor == 0){
                              simpleFringe = true;
                          } else if (line.getUnit0() == null) {
                              simpleFringe = true;
                          }
                          if(simpleFringe) { //if fixed fringe
                          // A fixed fringe gives the plain rate per line, or 0 when the line's
                          // first rate is 0. With a cutoff, lines stop receiving it once the
                          // accumulated amount reaches cutoff × rate, so a rate of 50 with a
                          // cutoff of 2 stops after two lines; that accumulated amount includes
                          // unit-based values from earlier lines.
                          double calcRate = rate;
                          if (line.getRate0() == 0){
                              calcRate=0.0;
                            }
                          if (noLimit){
                              line.setFringeAmount(index, calcRate);
                              percent += calcRate;
                          } else if(percent < simpleLimit){
                              line.setFringeAmount(index, calcRate);
                              percent += calcRate; //accumulate amount
                          }
                        } else if (noLimit || currentSum < limit) { //if unit based fringe
                            // Continuing the example above, a line of 5 units at factor 8 gives 40
                            // units and an amount of 200. A following line of 48 units would pass
                            // the cap, so only 40 units are charged, again 200.
                            double units = line.getRate0()*factor;
                            if (noLimit || currentSum + units <= limit) { //apply rate to units
                                double value = EPMath.round(units *
                                        customRate, 4);
                                line.setFringeAmount(index, value);
                                currentSum += units;
                                percent += value; //accumulate amount
                            } else { //apply limit
                                double diff = limit - currentSum;
                                double value = EPMath.round(diff *customRate,
                                                            4);
                                line.setFringeAmount(index, value);
                                currentSum += diff;
                                percent += value;
                            }
                        }
                    }
                }
            }
            // Amounts are added, not set, so a fringe's total over several ranges of an account
            // builds up in the same slot.
            fringeTotals.addAt(index, percent);
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     *  Calculate ranges.
     * @param subTot double
     * @return double
     */
    private final double calculateRangeTotals(double subTot) {
        // Rebuilds every range item from the category, account and line flags, then prices each
        // charge category from subTot. Only charges whose item is a ContractualCharge add to the
        // returned total, which is 0 when there are no ranges or on a CalcException.
        try {//process ranges only if present
            double total = 0;
            if (ranges.count() > 0) {
                DoubleVector amounts = new DoubleVector();
                //retrieve all ranges defined
                for (Enumeration rec = ranges.elements();
                     rec.hasMoreElements(); ) {
                    BudgetItem item = (BudgetItem) rec.nextElement();
                    //reset item totals
                    item.clearAll();
                    // Adjustments for this item collect into fresh copies of the selected
                    // accounts.
                    SparseObjectArray fromRanges = copyFringeSet(item, budget);
                    //recursively process the page amounts
                    applyToPages(item, budget.getCategories(),
                                         amounts, fromRanges);
                    if (item instanceof BudgetItem2) {
                        ((BudgetItem2) item).removeStaleBudgetLines();
                    }
                }
                //perform calculation using categories
                BudgetCategory category = null;
                ArrayList cats = budget.getCategories();
                for (int i = 0; i < cats.size(); i++) {//apply range adjustment
                    category = (BudgetCategory) cats.get(i);
                    if (category.getType() == BudgetLine.TYPE_CHARGE) { //calculate charge for the category page
                        int index = category.getContractId();
                        BudgetItem item = (BudgetItem) ranges.
                                          get(index);
                        // The item receives the summed amount gathered for its index before its
                        // charge is computed from the subtotal.
                        item.setWorksheetExcluded(
                                amounts.get(index));
                        //calculate total for category
                        double categoryTotal = item.
                                               computeCharge(subTot);
                        category.setTotal(categoryTotal);
                        category.setVariance(category.getTotal() - category.getOriginalTotal());
                        if (budget.getItem(category.getContractId()) instanceof
                            ContractualCharge) {
                            total += categoryTotal;
                        }
                    }
                }
            }
            return total;
        } catch (CalcException e) {
            return 0.0;
        }
    }

    /**
     * Calculate category totals and fringe allocations.
     */
    private final void calculateCategoryTotals() {
        // Splits the category list into sections closed by production total rows; plain,
        // production fringes and charge rows add their total and fringe vector to the open
        // section. The first section goes to the above-the-line sum and later ones to the
        // below-the-line sum, so 1000 followed by 200 + 300 gives 1000, 500 and 1500 on the three
        // summary rows. Rows of other types are skipped.
        double grandSubTotal = 0,adjTotal = 0;
        double total = 0;
        int subsection = 0;
        DoubleVector fringes = new DoubleVector();
        ArrayList sheets = budget.getCategories();
        BudgetCategory category = null;
        for (int i = 0; i < sheets.size(); i++) { //calculate totals
            category = (BudgetCategory) sheets.get(i);
            if ( (category.getType() != BudgetLine.TYPE_PLAIN) &&
                (category.getType() != BudgetLine.CODE_PRODUCTION_FRINGES) &&
                (category.getType() != BudgetLine.TYPE_CHARGE)) {
                 if (category.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) { //add all subsection
                    category.setTotal(total);
                    category.setVariance(category.getTotal() - category.getOriginalTotal());
                    category.setAmounts(fringes);
                    subsection++;
                    if (subsection <= 1) {
                        grandSubTotal += total; //first section goes to the subtotal
                    }
                    else {
                        adjTotal += total;
                    }
                    total = 0;
                    // A new vector is needed because the finished section's vector now belongs to
                    // its production total row.
                    fringes = new DoubleVector();
                } else if (category.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE) { //print subtotal
                        category.setTotal(grandSubTotal);
                        category.setVariance(category.getTotal() - category.getOriginalTotal());
                } else if (category.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE) { //print total of adjustment
                        category.setTotal(adjTotal);
                        category.setVariance(category.getTotal() - category.getOriginalTotal());
                } else if (category.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW) { //print sum of both
                        category.setTotal(grandSubTotal+adjTotal);
                        category.setVariance(category.getTotal() - category.getOriginalTotal());
                }
            } else {
                //add all fringes
                total += category.getTotal();
                if (category.getAmounts() != null) {
                    fringes.addVector(category.getAmounts());
                }
            }
        }
    }

    /**
     * Apply calculation for pages.
     * @param item BudgetItem
     * @param categories ArrayList
     * @param fringes DoubleVector
     */
    private final void applyToPages(BudgetItem item, ArrayList categories,
                                    DoubleVector fringes,
                                    SparseObjectArray fromRanges) { //process all categories
        // Adds to slot item.getIndex() of fringes the total of each flagged category, plus its
        // fringe sum unless the budget is at Category or Account level. Accounts are visited when
        // the item is a BudgetItem2 or the category is not flagged, so for other items a flagged
        // category counts once as a whole and not again through its accounts.
        for (int i = 0; i < categories.size(); i++) {
            BudgetLine category = (BudgetLine) categories.get(i);
            if (category.isFlagSet(item.getIndex())) {
                //increase fringe total
                fringes.addAt(item.getIndex(), category.getTotal());
                //add to category pages
                item.addLine(category);
                if (!budgetInfo.getBudgetName().equals("Category") && !budgetInfo.getBudgetName().equals("Account"))
                    fringes.addAt(item.getIndex(), category.getAmounts() != null ?category.getAmounts().sum():0.0);
            }
            if ( (item instanceof BudgetItem2) ||
                (!category.isFlagSet(item.getIndex()))) {
                //recursively process groups for each page
                applyToGroups(item, ((BudgetCategory) category).getLineItems(),
                              fringes, fromRanges);
            }
        }
    }

    /**
     * Apply calculation for groups.
     * @param item BudgetItem
     * @param fringeGroups ArrayList
     * @param fringes DoubleVector
     */
    private final void applyToGroups(BudgetItem item,
                                     ArrayList fringeGroups,
                                     DoubleVector fringes,
                                     SparseObjectArray fromRanges) {
        // Same rule one level down: flagged accounts add their total, plus their fringes unless at
        // Account level. Lines are visited when the item is a BudgetItem2 or the account is not
        // flagged.
        for (int i = 0; i < fringeGroups.size(); i++) {
            BudgetLine group = (BudgetLine) fringeGroups.get(i);
            if (group.isFlagSet(item.getIndex())) {
                //increase fringe total
                fringes.addAt(item.getIndex(), group.getTotal());
                //add to category pages
                item.addLine(group);
                if (!budgetInfo.getBudgetName().equals("Account"))
                fringes.addAt(item.getIndex(), group.getAmounts() != null ? group.getAmounts().sum() : 0.0);
            }
            if ( (item instanceof BudgetItem2) ||
                (!group.isFlagSet(item.getIndex()))) {
                //recursively process rows
                applyToRows(item, ((Account) group).getDetails(), fringes, fromRanges);
            }
        }
    }

    /**
     * Apply calculation for rows.
     * @param item BudgetItem
     * @param lines ArrayList
     * @param fringes DoubleVector
     */
    private final void applyToRows(BudgetItem item,
                                   ArrayList lines,
                                   DoubleVector fringes,
                                   SparseObjectArray fromRanges) {
        try {
            DetailLine row = null;
            BitSet flags = null;
            Account2 adjustment = null;
            // Unmarked flagged rows add their total and fringe sum. For each row reaching the
            // adjustment step, every selected excluded group's adjustment is registered with the
            // item. A range line flagged for that group adds its total and amounts to the
            // adjustment, and items other than BudgetItem2 stop at the first such group, so the
            // row counts in one adjustment only.
            for (int i = 0; i < lines.size(); i++) {
                row = (DetailLine) lines.get(i);
                //process included rows only
                if (!row.isMarked()) {
                    //process only matches
                    if (row.isFlagSet(item.getIndex())) {
                        //increment the subtotal
                        fringes.addAt(item.getIndex(), (row.getTotal())+(row.getAmounts() != null ? row.getAmounts().sum():0.0));
                        item.addLine(row);
                    }
                    if ( (item instanceof BudgetItem2) ||
                        (!row.isFlagSet(item.getIndex()))) {
                        //process to adjustments
                        if (item.getExcludedGroups() != null) {
                            flags = item.getExcludedGroups();
                            for (int grp = 0; grp < flags.length(); grp++) {
                                if (flags.get(grp)) {
                                    adjustment = (Account2) fromRanges.get(grp);
                                    item.addAdjustment(adjustment);
                                    if (DetailLine.isRangeLine(row.getType()) &&
                                        row.getFlags().get(grp)) {
                                        adjustment.setBalance(adjustment.getBalance() +
                                                row.getTotal());
                                        adjustment.addAmounts(row.getAmounts());
                                        if (!(item instanceof BudgetItem2)) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (CalcException e) {
            /* suppressed */
        }
    }

    /**
     * Populate sets with affected budget elements.
     * @param item BudgetItem
     * @return List
     */
    public static ArrayList collectItems(BudgetItem item) {
        // For one item, gathers the flagged categories, then accounts, then plain and adjustment
        // lines of the on-screen report, following the same nesting rule as applyToPages, and
        // finally the adjustment copies. Returns null instead of an empty list.
        Report budget = app.getStatusBar().reportHolder.getReport();
        ArrayList elements = new ArrayList();
        //reset item components
        item.clearAll();
        BudgetCategory page = null;
        Account row = null;
        DetailLine line = null;
        for (Enumeration w = budget.categoryElements();
             w.hasMoreElements(); ) { //Page groups
            page = (BudgetCategory) w.nextElement();
            if (page.isFlagSet(item.getIndex())) {
                elements.add(page);
                item.addLine(page);
            }
        }
        //process setup groups
        for (Enumeration cur = budget.getAccounts();
             cur.hasMoreElements(); ) { //Account groups
            row = (Account) cur.nextElement();
            if ( (item instanceof BudgetItem2) ||
                !row.getCategory().isFlagSet(item.getIndex())) {
                if (row.isFlagSet(item.getIndex())) {
                    elements.add(row);
                    item.addLine(row);
                }
            }
        }
        BitSet fringes = item.getExcludedGroups();
        SparseObjectArray currentItems = copyFringeSet(
                    item, budget);
        //process only visible that applies to the flags
        for (Enumeration w = budget.detailLineElements();
             w.hasMoreElements(); ) { //detail lines
            line = (DetailLine) w.nextElement();
            if ( (line.getType() == BudgetLine.TYPE_PLAIN) ||
                (line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)) {
                // A line is considered when the item is a BudgetItem2, or when neither its account
                // nor its category is flagged, since && binds before ||.
                if ( (item instanceof BudgetItem2) ||
                    (!line.getAccount().isFlagSet(item.getIndex())) &&
                    (!line.getAccount().getCategory().isFlagSet(
                            item.getIndex()))) {
                    if (!line.isMarked()) {
                        if (line.isFlagSet(item.getIndex())) {
                            elements.add(line);
                            item.addLine(line);
                        }
                        if ( (item instanceof BudgetItem2) ||
                            (!line.isFlagSet(item.getIndex()))) {
                            if (fringes != null) {
                                for (int grp = 0; grp < fringes.length();
                                     grp++) {
                                    if (fringes.get(grp)) {
                                        Account2 adjustment = (Account2)
                                                currentItems.get(grp);
                                        item.addAdjustment(adjustment);
                                        if (DetailLine.isRangeLine(line.getType()) &&
                                            line.getFlags().get(
                                                    grp)) {
                                            adjustment.setBalance(adjustment.
                                                    getBalance() +
                                                    line.getTotal());
                                            adjustment.addAmounts(line.
                                                    getAmounts());
                                            if (!(item instanceof BudgetItem2)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Adjustment copies are appended after all lines, and empty slots are skipped.
        if (currentItems != null) {
            for (int i = 0; i < currentItems.usedLength(); i++) {
                Account2 zone = (Account2) currentItems.get(i);
                if (zone != null) {
                    elements.add(zone);
                }
            }
        }
        if (item instanceof BudgetItem2) { //remove stale budget lines
            ( (BudgetItem2) item).removeStaleBudgetLines();
        }
        return elements.size() > 0 ? elements : null;
    }

    /**
     * Copy the adjustments selected by the item.
     * @param item BudgetItem
     * @param budget Report
     * @return SparseObjectArray
     */
    private static SparseObjectArray copyFringeSet(BudgetItem item, Report budget) {
        // Returns null when the item excludes no groups. Otherwise, for each set bit whose account
        // exists, it stores a new Account2 with that account's name, display id and active flag at
        // the same index. Balances and amounts added later go to these copies, not to the report's
        // accounts.
        BitSet fromRanges = item.getExcludedGroups();
        SparseObjectArray currentItems = null;
        //copy references to the selected adjustments
        if (fromRanges != null) {
            currentItems = new
                           SparseObjectArray();
            for (int grp = 0; grp < fromRanges.length(); grp++) {
                if (fromRanges.get(grp)) {
                    Account2 adjustment = budget.getAccount(
                            grp);
                    Account2 zone = new Account2();
                    if (adjustment != null) {
                        zone.setName(adjustment.getName());
                        zone.setId(adjustment.getDisplayId());
                        zone.setActive(adjustment.isActive());
                        currentItems.set(grp, zone);
                    }
                }
            }
        }
        return currentItems;
    }

    private final void accumulateRow(DetailLine line, DoubleVector pageAmounts,
                                     GrowableIntArray fromCategory) {
        //check if applied to a group
        for (int index = 0; index < groups.capacity(); index++) {
            if (line.isGroupSelected(index)) {
                //increase group amount
                pageAmounts.addAt(index, line.getTotal());
                if (budgetInfo.getGroupTotalType() == 1) {
                    pageAmounts.addAt(index, line.getAmounts() != null ? line.getAmounts().sum()
                                                                : 0.0);

                }
                fromCategory.add(index, 1);
             }
        }
    }


    /**
     * Set apply group names.
     * @param names String[]
     * @return String[]
     */
    public static String[] setSelectedNames(String[] names) {
        try {
            // Replaces the shared filter and returns the array just set; null turns filtering off.
            return selectedNames = names;
        } catch (CalcException e) {
            /* suppressed */
        }
        return null;
    }

    /**
     * Retrieve application state.
     * @return BudgetAppState
     */
    public static BudgetAppState getApp() {
        // Lets the anonymous worker reach the state kept in the static field.
        return app;
    }

    /**
     * Refresh screen.
     * @param calculated boolean
     */
    public static void refreshScreenOnly(boolean calculated) {
        // Public route to refreshScreen: all pages are redrawn, and the totals views are notified
        // only when calculated is true.
        refreshScreen(calculated);
    }

}
