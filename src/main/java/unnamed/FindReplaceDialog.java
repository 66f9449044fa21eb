/*
 * Builds and runs a non-modal Find or Replace dialog over the current budget. Mode 0 is Find and
 * mode 1 is Replace, and both share one set of tabs: eight in Find, seven in Replace. The tabs
 * hold text options and list pickers, and below them sit scope, direction and origin combos. When
 * the Find button is pressed, validateCriteria checks the inputs and buildCriteria turns the
 * selected tab's widgets into a FindReplaceOperation. performSearch then runs findFirst, records
 * the search in the budget's history of at most 15 entries, and hands control to the Find Next or
 * Replace Confirm dialog. Opening the dialog runs that path in reverse: populateHistory lists this
 * mode's past searches and restoreCriteria writes the latest one back into the widgets, while the
 * static findNext and confirmWrapSearch drive later searches and the prompt to restart from the
 * topsheet.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPComboBox;
import com.bradania.ui.EPScrollPane;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//.............................................................................
//
//  Implements the Find/Replace dialog.
//
//.............................................................................
public final class FindReplaceDialog extends JDialog {
    //  Constants:
    private static final int MAX_HISTORY = 15;

    /**
     * The budget this dialog searches. Its name, settings, search history and last search are read
     * and written through this field.
     */
    private final Report budget;
    /**
     * Column settings of the budget. Its four show flags decide whether check boxes 13, 10, 12 and
     * 14 are created, and every later read of those boxes checks the same flag first.
     */
    private final BudgetSettings columnOptions;
    /**
     * Either "Find" or "Replace", used in the window title and as the title of the scope and
     * origin conflict message.
     */
    private final String title;
    /**
     * 0 for Find and 1 for Replace. Find mode disables the replace widgets, adds the <<Invalid>>
     * tab, skips the replace lists in validation and in buildCriteria, and shows only Find entries
     * from the history.
     */
    private final int mode;
    /**
     * The sheet frame that was active when the dialog opened. validateCriteria checks its type
     * against the chosen scope when the search starts from the cursor.
     */
    private final BudgetSheetFrame sheet;
    /**
     * Stays true while the constructor builds and fills the widgets, so the Recent Searches
     * listener ignores the action events that filling its combo raises. During that time
     * populateHistory restores the first entry itself.
     */
    private boolean initializing = true;

    // Panels
    private javax.swing.JTabbedPane tabs;
    /**
     * Scope combo. Its selected index is passed to buildCriteria as the scope and is set again
     * from getScope when a search is restored.
     */
    private javax.swing.JComboBox scopeCombo;
    /**
     * Scope labels. validateCriteria compares them by equals against the combo's selected item,
     * and ScopePanel lists them in index order.
     */
    private final String CURRENT_SELECTION = "Current Selection";
    private final String CURRENT_SHEET = "Current Sheet";
    private final String ENTIRE_BUDGET = "Entire Budget";
    private final String TOPSHEET_ONLY = "Topsheet Only";
    private final String ACCOUNT_SHEETS_ONLY = "Account Sheets Only";
    private final String DETAIL_SHEETS_ONLY = "Detail Sheets Only";
    private final String FOURTH_LEVEL_ONLY = "4th Level Only";
    /**
     * Direction combo, with index 0 for Forward and 1 for Backward. The index goes into
     * buildCriteria as the direction and is restored from getOrder.
     */
    private javax.swing.JComboBox directionCombo;
    private final String DIRECTION_FORWARD = "Forward";
    private final String DIRECTION_BACKWARD = "Backward";
    /**
     * Origin combo, with index 0 for From Cursor and 1 for Entire Scope. The index is passed as
     * buildCriteria's last argument and restored from getPosition.
     */
    private javax.swing.JComboBox originCombo;
    private final String ORIGIN_FROM_CURSOR = "From Cursor";
    private final String ORIGIN_ENTIRE_SCOPE = "Entire Scope";
    /**
     * The button bar that holds the Find and Cancel buttons, assigned by RecentSearchPanel's
     * constructor. The Enter and Escape key handlers click its buttons.
     */
    private RecentSearchPanel recentSearchPanel;
    /**
     * Text tab options. buildCriteria copies each into a FindReplaceTask flag, and restoreCriteria
     * copies the flags back.
     */
    private javax.swing.JCheckBox matchCaseBox;
    private javax.swing.JCheckBox wholeWordsBox;
    private javax.swing.JCheckBox wildcardsBox;
    /**
     * The All, Text and Numeric Columns boxes are kept exclusive with the column boxes by
     * CheckBoxGroupListener. validateText needs one of these or a column box to be checked.
     */
    private javax.swing.JCheckBox allColumnsBox;
    private javax.swing.JCheckBox textColumnsBox;
    private javax.swing.JCheckBox numericColumnsBox;
    /**
     * Account No., Description and boxes 7, 9, 11 and 8 always exist once the Text/Numeric tab is
     * built.
     */
    private javax.swing.JCheckBox accountNoBox;
    private javax.swing.JCheckBox descriptionBox;
    private javax.swing.JCheckBox column7Box;
    private javax.swing.JCheckBox column9Box;
    private javax.swing.JCheckBox column11Box;
    /**
     * Created only when getShowFringe is true, and null otherwise.
     */
    private javax.swing.JCheckBox column13Box;
    private javax.swing.JCheckBox column8Box;
    /**
     * Created only when getShowTotals is true, and null otherwise.
     */
    private javax.swing.JCheckBox column10Box;
    /**
     * Created only when getShowSubtotals is true, and null otherwise.
     */
    private javax.swing.JCheckBox column12Box;
    /**
     * Created only when getShowTotalRow is true, and null otherwise.
     */
    private javax.swing.JCheckBox column14Box;
    /**
     * Search text. It is trimmed before it is stored, and blank text fails validateText.
     */
    private javax.swing.JTextField findField;
    /**
     * Replacement text. Null or whitespace-only text is stored as the empty string, and anything
     * else is trimmed.
     */
    private javax.swing.JTextField replaceField;
    /**
     * Label beside replaceField, disabled with it in Find mode.
     */
    private TextLabel textReplaceLabel;
    /**
     * Multi-select list whose row 0 is <All Fringes> and whose other rows wrap fringes through
     * ListItem.
     */
    private JList fringeFindList;
    /**
     * Single-select list whose row 0 is <None>. It is disabled in Find mode.
     */
    private JList fringeReplaceList;
    private TextLabel fringeReplaceLabel;
    /**
     * The group, location, set, currency and contractual pairs below follow the fringe layout.
     * Each has a multi-select find list with an all-items row 0 and a single-select replace list
     * with a <None> row 0, and its label is disabled in Find mode.
     */
    private JList groupFindList;
    private JList groupReplaceList;
    private TextLabel groupReplaceLabel;
    private JList locationFindList;
    private JList locationReplaceList;
    private TextLabel locationReplaceLabel;
    private JList setFindList;
    private JList setReplaceList;
    private TextLabel setReplaceLabel;
    private JList currencyFindList;
    private JList currencyReplaceList;
    private TextLabel currencyReplaceLabel;
    private JList contractualFindList;
    private JList contractualReplaceList;
    private TextLabel contractualReplaceLabel;
    /**
     * Recent Searches combo. It holds only this mode's history entries, newest first, each
     * labelled with its 1-based position in the full history.
     */
    private EPComboBox recentCombo;
    /**
     * Component that receives focus after packing, set by selectDefaults or restoreCriteria.
     */
    private javax.swing.JComponent focusTarget;
    /**
     * Created by ControlsPanel. setPanelsEnabled switches their combos off while the <<Invalid>>
     * tab is selected.
     */
    private ScopePanel scopePanel;
    private DirectionPanel directionPanel;
    private OriginPanel originPanel;
    /**
     * Class logger. It is final, so the static block below assigns it exactly once.
     */
    private final static LoggerManager.LoggerWrapper log;

    static {
        // A local collects the result so that the final field gets a single assignment whether or
        // not the lookup throws. A final field assigned in both the try and the catch would not
        // compile.
        LoggerManager.LoggerWrapper l = null;
        try {
            l = LoggerManager.getInstance().getLogger(FindReplaceDialog.class.getName());
        } catch (FindException e) { ; }
        log = l;
    }

    /**
     * Wraps a domain object as a list row. JList renders the row's toString, and getValue returns
     * the object that buildCriteria and getSelectedItems read from a selection.
     */
    private interface ListItem {
        public Object getValue();
    }

    //.........................................................................
    // invalid <label>
    //.........................................................................
    private String invalidCellsLabel = "All <<Invalid>> cells";

    //.........................................................................
    // Constructor.
    //.........................................................................
    private FindReplaceDialog(int m, Report b) {
        // The owner is the main frame. The last argument, false, makes the dialog non-modal, so
        // the sheets stay usable while it is open.
        super(BudgetAppState.getInstance().getMainFrame(), (m == 0 ? "Find" : "Replace"), false);
        initializing = true;

        // General setup
        title = (m == 0 ? "Find" : "Replace");
        // For example, mode 1 on a budget named Pilot gives the title "Replace for Pilot".
        this.setTitle(title + " for " + b.getBudgetName());

        //  Save fields
        mode = m;
        budget = b;
        columnOptions = b.getSettings();

        //  Determine the sheet which should be active.
        sheet = findActiveSheet(m);

        // Close behavior
        setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

        // Build and display the dialog
        buildLayout();
        // Packing sizes the window to the preferred size of the largest tab. EPUI.center needs
        // that final size, so it must follow pack.
        pack();
        if ( focusTarget != null )
            focusTarget.requestFocus();
        EPUI.center( this );
        // From here on, picking a Recent Searches entry restores that search into the widgets.
        initializing = false;
    }

    //.........................................................................
    // Open the Find dialog.
    //.........................................................................
    public static void openFind() {
        // The sheet check runs before the dialog is built, so no dialog appears after the error
        // message has been shown. The constructor looks the sheet up again.
        log.info("find() method is called -> Find.");

        // Find the sheet (if none, message already shown)
        if (findActiveSheet(0) == null)
            return;

        // Display the dialog
        new FindReplaceDialog(0, BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget()).setVisible(true);
    }

    //.........................................................................
    // Open the Replace dialog.
    //.........................................................................
    public static void openReplace() {
        // Takes the same path as openFind, with mode 1.
        log.info("replace() method is called -> Find and Replace.");

        // Find the sheet (if none, message already shown)
        if (findActiveSheet(1) == null)
            return;

        // Display the dialog
        new FindReplaceDialog(1, BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget()).setVisible(true);
    }

    //.........................................................................
    // Find the next occurrence.
    //.........................................................................
    public static void findNext(FindReplaceOperation frd) {
        // Outcomes: a null operation does nothing, and a match leaves the rest to the operation.
        // With no match, an exhausted search offers the wrap prompt unless it is still running.
        // Otherwise a set error flag shows the error message, and any other miss also offers the
        // wrap prompt.
        log.info("findNext(final SearchDriver frd) method is called -> FindNext.");

        // We may have no search to repeat
        if (frd == null)
            ;

        // We have a search to perform
        else if (!frd.findNext())
        {
            // Nothing more found
            if (frd.isExhausted())
            {
                // An exhausted search that is still running gets no prompt.
                if (frd.isRunning())
                    ;

                // Offer to search again
                else {
                    confirmWrapSearch(frd);
                }
            }

            else if (frd.hasErrorFlag())
            {
                // Show the message
                showSearchMessage(frd);
            }
            else
            {    // Give them a chance to wrap
                confirmWrapSearch(frd);
            }
        }
    }

    //...........................................................................
    // When the search is exhausted, a prompt to wrap the search is needed.
    //...........................................................................
    private static void confirmWrapSearch(FindReplaceOperation frd) {
        //  Ask whether the search should continue from the beginning.
        if (JOptionPane.showConfirmDialog(BudgetAppState.getInstance().getMainFrame(),
            "End of search, no more occurrences found. Continue search from beginning of budget?",
            frd.getLabel(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
            ) {
            //  Reset statistics, and recall the search function.
            frd.resetMatchCount();
            // The search runs again once the view is on the topsheet. If it finds nothing there,
            // findNext prompts again, so the loop ends only on a No answer or a match.
            //  Go to the topsheet ...
            GotoMenu.gotoTopsheetAt(0, 0);

            //  ... and repeat search again.
            findNext(frd);
        }
    }

    //...........................................................................
    // Show the search error message.
    //...........................................................................
    public static void showSearchMessage(FindReplaceOperation frd) {
        // Called by findNext when the error flag is set, and by performSearch when findFirst fails
        // without exhausting the search.
        try {
            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), frd.getErrorMessage(), frd.getLabel(), JOptionPane.ERROR_MESSAGE);
        }
        catch(FindException e) {
            ; // Nothing we can do
        }
    }

//...........................................................................
//  Get the active select sheet
//...........................................................................
private static BudgetSheetFrame findActiveSheet(int m) {
    JInternalFrame o;
    BudgetSheetFrame sheet;

    // Find the active frame.  If it is not a sheet, then get the most
    // recent sheet, if there is one.

    o = BudgetAppState.getInstance().getStatusBar().documents.getDesktop().getSelectedFrame();
    // Only a selected SheetFrame is used directly. Any other frame, or none, falls back to the
    // desktop's last sheet.
    if ( o instanceof SheetFrame )
        sheet = (BudgetSheetFrame) o;
    else
        sheet = BudgetAppState.getInstance().getStatusBar().documents.getCurrentCategory();

    // Give them a message if we cannot proceed
    if ( sheet == null )
        JOptionPane.showMessageDialog( BudgetAppState.getInstance().getMainFrame(),
                                      "No Topsheet, Account, Detail or 4th Level sheet is showing!",
                                      m == 0 ? "Find" : "Replace",
                                      JOptionPane.ERROR_MESSAGE );

    // Null only after the error message has been shown. openFind and openReplace stop on null.
    return sheet;
}

//.........................................................................
//  Build the user interface.
//.........................................................................
    private final void buildLayout() {
        //  Tabbed pane.
        GridBagLayout g1 = new GridBagLayout();
        // The tabs, the controls and the recent-search bar share one panel, which is then placed
        // in the content pane.
        Container content = new JPanel( g1 );
        // Order matters. SearchTabsPanel creates tabs and every field, list and label,
        // ControlsPanel creates the three control combos and RecentSearchPanel creates
        // recentCombo, and the steps below use all of them.
        BudgetUtil.addComponent(g1, content, new SearchTabsPanel(),
            1, 1, 1, 1, 1.0, 1.0, 0, 'B', 0, 0, 0, 0,
            0, 0);

        //  Panel for the controls and the recent searches combo box.
        BudgetUtil.addComponent(g1, content, new ControlsPanel(),
            1, 2, 1, 1, 1.0, 1.0, 0, 'B', 5, 5, 5, 5,
            0, 0);
        // Constructing this panel also sets recentSearchPanel, which the key handlers added at the
        // end of this method depend on.
        BudgetUtil.addComponent(g1, content, new RecentSearchPanel(),
            2, 1, 2, 1, 1.0, 1.0, 0, 'H', 5, 5, 5, 5,
            0, 0);

        //  Frame for dialog.
        GridBagLayout g2 = new GridBagLayout();
        this.getContentPane().setLayout(g2);
        BudgetUtil.addComponent(g2, this.getContentPane(), content,
            1, 1, 1, 1, 1.0, 1.0, 0, 'N', 0, 0, 0, 0,
            0, 0);

        // In Find mode every replace field, list and label is disabled. They stay in the layout,
        // so the tabs look the same in both modes.
        if (mode == 0) {
            replaceField.setEnabled(false);
            fringeReplaceList.setEnabled(false);
            groupReplaceList.setEnabled(false);
            locationReplaceList.setEnabled(false);
            setReplaceList.setEnabled(false);
            currencyReplaceList.setEnabled(false);
            contractualReplaceList.setEnabled(false);

            textReplaceLabel.setEnabled(false);
            fringeReplaceLabel.setEnabled(false);
            groupReplaceLabel.setEnabled(false);
            locationReplaceLabel.setEnabled(false);
            setReplaceLabel.setEnabled(false);
            currencyReplaceLabel.setEnabled(false);
            contractualReplaceLabel.setEnabled(false);
        }
        // getSearchHistory may return null, and both null and an empty list lead to the defaults.
        ArrayList recentSearches = budget.getSearchHistory();

        // With no history the defaults apply. Otherwise populateHistory restores the latest search
        // of this dialog's mode.
        if ( recentSearches == null || recentSearches.size() == 0 )
            selectDefaults();
        else
            populateHistory();

        // The key handlers are attached last because they click buttons on recentSearchPanel,
        // which exists only once RecentSearchPanel has been built.
        new EnterKeyStroke(this);
        new EscapeKeyStroke(this);
    }

    //...........................................................................
    //  Sets up default settings for a brand new find/replace!
    //...........................................................................
    private final void selectDefaults()
    {
        // Selects the Text/Numeric tab, All Columns, Entire Budget, Forward and Entire Scope, and
        // aims focus at the find field.
        try {
            tabs.setSelectedIndex(0);
            allColumnsBox.setSelected(true);
            scopeCombo.setSelectedItem(ENTIRE_BUDGET);
            directionCombo.setSelectedItem(DIRECTION_FORWARD);
            originCombo.setSelectedItem(ORIGIN_ENTIRE_SCOPE);
            focusTarget = findField;
        }
        catch(FindException e) {
            ; // Nothing we can do
        }
    }

    //...........................................................................
    //  Populates the Recent Searches drop-down from the search history.
    //...........................................................................
    private final void populateHistory()
    {
        // Use the search history only if it is relevant for the current operation

        DecimalFormat df = new DecimalFormat("00");
        // buildLayout calls this only when the history is non-null and non-empty.
        ArrayList recentSearches = budget.getSearchHistory();
        FindReplaceOperation frd;

        // i runs over the full history, so each label keeps its history position. With history
        // [Replace, Find] in Find mode the only item is "02: " followed by the describe text.
        // DecimalFormat "00" pads to two digits, which covers the 15-entry cap.
        for (int i=0; i<recentSearches.size(); i++) {
            frd = (FindReplaceOperation) recentSearches.get(i);
            // For modes 0 and 1 this is the same test as frd.getMode() == mode.
            if (mode == 0 && frd.getMode() == 0 || mode == 1 && frd.getMode() == 1)
                recentCombo.addItem(df.format(i+1) + ": " + frd.describe());
        }
        // The combo is non-empty only if some history entry matched this mode. Its first item,
        // the most recent search of this mode, is then selected and restored. With no match the
        // defaults apply instead.
        if (recentCombo.getItemCount() > 0)
            restoreCriteria(selectedSearch(recentSearches));
        else
            selectDefaults();
    }

    //...........................................................................
    //  The history entry of the selected Recent Searches item. The combo lists
    //  only the searches of this dialog's mode, so its index counts those alone.
    //...........................................................................
    private final FindReplaceOperation selectedSearch(ArrayList recentSearches)
    {
        // Stays null when the combo has no selection, because the loop below then never runs.
        FindReplaceOperation frd = null;
        // left starts at the selected combo index and drops by one at each history entry of this
        // mode, and the loop ends once it falls below zero. History modes [1, 0, 0] in Find mode
        // with combo index 1: i=0 is skipped, i=1 makes left 0 and i=2 makes left -1, so entry 2
        // is returned.
        for (int i = 0, left = recentCombo.getSelectedIndex(); left >= 0; i++) {
            frd = (FindReplaceOperation) recentSearches.get(i);
            if (frd.getMode() == mode)
                left--;
        }
        return frd;
    }

    //...........................................................................
    //  Pulls out the GUI elements of the specified dialog state and restores
    //  the GUI to that specified state.
    //...........................................................................
    private final void restoreCriteria(FindReplaceOperation frd)
    {
        // The stored scope, origin and direction are the list indices buildCriteria was given.
        scopeCombo.setSelectedIndex(frd.getScope());
        // Origin and direction go back into their combos from getPosition and getOrder. The stored
        // indices must still match the item order built by OriginPanel and DirectionPanel.
        originCombo.setSelectedIndex(frd.getPosition());
        directionCombo.setSelectedIndex(frd.getOrder());

        // Each branch selects the tab that built this kind of operation and reselects the stored
        // widget state. The tab numbers must match SearchTabsPanel's order.
        if (frd instanceof FindReplaceTask)
        {
            FindReplaceTask rs = (FindReplaceTask) frd;
            tabs.setSelectedIndex(0);
            focusTarget = findField;
            findField.setText(rs.getSearchText());
            replaceField.setText(rs.getReplaceText());
            // Boxes are paired with getters exactly as buildCriteria pairs them with setters, so a
            // change to one pairing needs the same change in the other. A true flag checks its
            // box, and a false flag leaves the box as it is.
            if (rs.getMatchCase())
                matchCaseBox.setSelected(true);
            if (rs.getWholeWord())
                wholeWordsBox.setSelected(true);
            if (rs.getRegex())
                wildcardsBox.setSelected(true);
            if (rs.getWrapAround())
                allColumnsBox.setSelected(true);
            if (rs.getSearchSelectionOnly())
                textColumnsBox.setSelected(true);
            if (rs.getIgnoreAccents())
                numericColumnsBox.setSelected(true);
            if (rs.getSearchRows())
                accountNoBox.setSelected(true);
            if (rs.getSearchColumns())
                descriptionBox.setSelected(true);
            if (rs.getSearchHeaders())
                column7Box.setSelected(true);
            if (rs.getSearchNotes())
                column9Box.setSelected(true);
            if (rs.getSearchLinks())
                column11Box.setSelected(true);
            if (rs.getSearchComments())
                column13Box.setSelected(true);
            if (rs.getSearchValues())
                column8Box.setSelected(true);
            if (rs.getSearchNames())
                column10Box.setSelected(true);
            if (rs.getSearchErrors())
                column12Box.setSelected(true);
            if (rs.getSearchFormulas())
                column14Box.setSelected(true);
        }
        else if (frd instanceof FringeSearch)
        {
            FringeSearch fs = (FringeSearch)frd;
            tabs.setSelectedIndex(1);
            focusTarget = fringeFindList;
            // The list positions saved by buildCriteria are reselected as they are. They count
            // list rows, including the all-items and <None> rows at 0.
            fringeFindList.setSelectedIndices(fs.getSearchColumns());
            fringeReplaceList.setSelectedIndices(fs.getReplaceColumns());
        }
        else if (frd instanceof GroupSearch)
        {
            GroupSearch gs = (GroupSearch)frd;
            tabs.setSelectedIndex(2);
            focusTarget = groupFindList;
            groupFindList.setSelectedIndices(gs.getSearchColumns());
            groupReplaceList.setSelectedIndices(gs.getReplaceColumns());
        }
        else if (frd instanceof LocationFilter)
        {
            LocationFilter lf = (LocationFilter)frd;
            tabs.setSelectedIndex(3);
            focusTarget = locationFindList;
            // Location rows sit at seqNo + 1, so the stored positions select the same locations
            // only while each location keeps its seqNo.
            locationFindList.setSelectedIndices(lf.getLocationIds());
            locationReplaceList.setSelectedIndices(lf.getReplacementIds());
        }
        else if (frd instanceof ApplySetOperation)
        {
            ApplySetOperation as = (ApplySetOperation)frd;
            tabs.setSelectedIndex(4);
            focusTarget = setFindList;
            // Set rows also sit at seqNo + 1, so the same condition applies here.
            setFindList.setSelectedIndices(as.getPrimaryIndexes());
            setReplaceList.setSelectedIndices(as.getSecondaryIndexes());
        }
        else if (frd instanceof CurrencyFilter)
        {
            CurrencyFilter cf = (CurrencyFilter)frd;
            tabs.setSelectedIndex(5);
            focusTarget = currencyFindList;
            // Currency rows sit at seqNo + 1 as well.
            currencyFindList.setSelectedIndices(cf.getCurrencyIds());
            currencyReplaceList.setSelectedIndices(cf.getReplacementIds());
        }
        else if (frd instanceof ContrChangeRange)
        {
            ContrChangeRange cf = (ContrChangeRange)frd;
            tabs.setSelectedIndex(6);
            focusTarget = contractualFindList;
            // For this tab the find positions come back through getRowNumbers and the replace
            // positions through getColNumbers, the names under which buildCriteria stored them.
            contractualFindList.setSelectedIndices(cf.getRowNumbers());
            contractualReplaceList.setSelectedIndices(cf.getColNumbers());
        }
        // <<Invalid>> is a static text. No need to do anything
        else if (frd instanceof InvalidCellSearch)
        {
            // Selecting index 7 makes the tab listener disable the scope, direction and origin
            // combos. focusTarget is not changed in this branch.
            tabs.setSelectedIndex(7);
        }
        // Focus goes to the restored tab's find input, or to whatever focusTarget held before for
        // an <<Invalid>> entry.
        if (focusTarget != null)
            focusTarget.requestFocus();
    }

    private final String describeSearch(FindReplaceOperation frd)
    {
        return null;
    }

    //...........................................................................
    //  Build a new find or replace based on the state of the dialog
    //  as specified.
    //...........................................................................
    private final FindReplaceOperation buildCriteria(int tab, int mode, int scope, int direction, int wrap)
    {
        // The factory chooses the operation class from its arguments. Each instanceof block below
        // fills in the fields that one tab supplies.
        FindReplaceOperation frd = FindReplaceFactory.create(tab, mode, scope, direction, wrap);

        if (frd instanceof FindReplaceTask)
        {
            FindReplaceTask rs = (FindReplaceTask)frd;
            // The options and column boxes are copied one to one, and restoreCriteria reads the
            // same pairs back.
            rs.setMatchCase(matchCaseBox.isSelected());
            rs.setWholeWord(wholeWordsBox.isSelected());
            rs.setRegex(wildcardsBox.isSelected());
            rs.setWrapAround(allColumnsBox.isSelected());
            rs.setSearchSelectionOnly(textColumnsBox.isSelected());
            rs.setIgnoreAccents(numericColumnsBox.isSelected());
            rs.setSearchRows(accountNoBox.isSelected());
            rs.setSearchColumns(descriptionBox.isSelected());
            rs.setSearchHeaders(column7Box.isSelected());
            rs.setSearchNotes(column9Box.isSelected());
            rs.setSearchLinks(column11Box.isSelected());
            rs.setSearchValues(column8Box.isSelected());
            // The four optional boxes exist only when their setting is on. Their flags are
            // therefore set only then, and otherwise keep the value the factory gave them.
            if (columnOptions.getShowFringe())
                rs.setSearchComments(column13Box.isSelected());
            if (columnOptions.getShowTotals())
                rs.setSearchNames(column10Box.isSelected());
            if (columnOptions.getShowSubtotals())
                rs.setSearchErrors(column12Box.isSelected());
            if (columnOptions.getShowTotalRow())
                rs.setSearchFormulas(column14Box.isSelected());
            // The search text is trimmed, so "  rent " is stored as "rent".
            rs.setSearchText(findField.getText().trim());
            // Null, empty or whitespace-only replacement text becomes the empty string, and
            // anything else is stored trimmed.
            if (replaceField.getText() == null || replaceField.getText().trim().length() == 0)
                rs.setReplaceText("");
            else
                rs.setReplaceText(replaceField.getText().trim());
        }
        if (frd instanceof FringeSearch)
        {
            FringeSearch fs = (FringeSearch)frd;

            // Row 0 is <All Fringes>. AllItemSelectionListener never lets it stay selected
            // together with other rows, so a selected row 0 means the whole fringe set.
            if (fringeFindList.isSelectedIndex(0))
                frd.setFindAll(true);
            else
            {
                // One bit is set per chosen fringe, at that fringe's getIndex value. Fringes with
                // indices 3 and 7 give the bits {3, 7}.
                BitSet fringeBits = new BitSet();
                Object[] fringes = fringeFindList.getSelectedValues();

                for (int i=0; i<fringes.length; i++)
                    fringeBits.set(((Fringe)((ListItem)fringes[i]).getValue()).getIndex());
                fs.setFringeBits(fringeBits);
            }

            // Replace mode only. Row 0, <None>, sets replace-none, and any other row supplies the
            // replacement fringe's index. validateLists has already made sure a replace row is
            // selected.
            if (mode == 1)
            {
                if (fringeReplaceList.isSelectedIndex(0))
                    frd.setReplaceNone(true);
                else
                    fs.setReplaceIndex(((Fringe)((ListItem)fringeReplaceList.getSelectedValue()).getValue()).getIndex());
            }
            // Raw list positions kept for restoreCriteria. Rows skip empty or unnamed fringe
            // slots, so a position can differ from the fringe's getIndex.
            fs.setSearchColumns(fringeFindList.getSelectedIndices());
            fs.setReplaceColumns(fringeReplaceList.getSelectedIndices());
        }
        if (frd instanceof GroupSearch)
        {
            GroupSearch gs = (GroupSearch)frd;

            // Same pattern for groups, with Account2.getIndex giving both the find bits and the
            // replacement index.
            if (groupFindList.isSelectedIndex(0))
                frd.setFindAll(true);
            else
            {
                BitSet groupBits = new BitSet();
                Object[] groups = groupFindList.getSelectedValues();

                for (int i=0; i<groups.length; i++)
                    groupBits.set(((Account2)((ListItem)groups[i]).getValue()).getIndex());
                gs.setGroupBits(groupBits);
            }

            // Row 0 of the group replace list is <None> and sets replace-none.
            if (mode == 1)
            {
                if (groupReplaceList.isSelectedIndex(0))
                    frd.setReplaceNone(true);
                else
                    gs.setReplaceIndex(((Account2)((ListItem)groupReplaceList.getSelectedValue()).getValue()).getIndex());
            }
            gs.setSearchColumns(groupFindList.getSelectedIndices());
            gs.setReplaceColumns(groupReplaceList.getSelectedIndices());
        }
        // Contractual charges follow the same pattern, with BudgetItem.getIndex stored through
        // setBits and setIndex.
        if (frd instanceof ContrChangeRange)
        {
            ContrChangeRange ccr = (ContrChangeRange)frd;

            if (contractualFindList.isSelectedIndex(0))
                frd.setFindAll(true);
            else
            {
                BitSet contrBits = new BitSet();
                Object[] contr = contractualFindList.getSelectedValues();

                for (int i=0; i<contr.length; i++)
                    contrBits.set(((BudgetItem)((ListItem)contr[i]).getValue()).getIndex());
                ccr.setBits(contrBits);
            }

            if (mode == 1)
            {
                if (contractualReplaceList.isSelectedIndex(0))
                    frd.setReplaceNone(true);
                else
                    ccr.setIndex(((BudgetItem)((ListItem)contractualReplaceList.getSelectedValue()).getValue()).getIndex());
            }
            // The find positions are stored as row numbers and the replace positions as column
            // numbers, which restoreCriteria reads back under the same names.
            ccr.setRowNumbers(contractualFindList.getSelectedIndices());
            ccr.setColNumbers(contractualReplaceList.getSelectedIndices());
        }
        if (frd instanceof LocationFilter)
        {
            LocationFilter lf = (LocationFilter)frd;

            // The location, set and currency tabs store the selected domain objects themselves
            // instead of index bits. getSelectedItems builds an array typed to match each setter.
            if (locationFindList.isSelectedIndex(0))
                frd.setFindAll(true);
            else
                lf.setLocations((LocationLineItemXml[])getSelectedItems(locationFindList, new LocationLineItemXml[0]));

            // In Replace mode the single selected row's location object becomes the replacement,
            // unless that row is <None>.
            if (mode == 1)
            {
                if (locationReplaceList.isSelectedIndex(0))
                    frd.setReplaceNone(true);
                else
                    lf.setReplacement((LocationLineItemXml)((ListItem)locationReplaceList.getSelectedValue()).getValue());
            }
            // Raw positions for restoreCriteria. Each location sits at its seqNo + 1.
            lf.setLocationIds(locationFindList.getSelectedIndices());
            lf.setReplacementIds(locationReplaceList.getSelectedIndices());
        }
        if (frd instanceof ApplySetOperation)
        {
            ApplySetOperation as = (ApplySetOperation)frd;

            // Row 0 is <All Sets> and means every set.
            if (setFindList.isSelectedIndex(0))
                frd.setFindAll(true);
            else
                as.setSets((SetLineItemData[])getSelectedItems(setFindList, new SetLineItemData[0]));

            if (mode == 1)
            {
                if (setReplaceList.isSelectedIndex(0))
                    frd.setReplaceNone(true);
                else
                    as.setSingleSet((SetLineItemData)((ListItem)setReplaceList.getSelectedValue()).getValue());
            }
            // Raw positions for restoreCriteria, in the same seqNo + 1 layout.
            as.setPrimaryIndexes(setFindList.getSelectedIndices());
            as.setSecondaryIndexes(setReplaceList.getSelectedIndices());
        }
        if (frd instanceof CurrencyFilter)
        {
            CurrencyFilter cf = (CurrencyFilter)frd;

            // Row 0 is <All Currencies> and means every currency.
            if (currencyFindList.isSelectedIndex(0))
                frd.setFindAll(true);
            else
                cf.setCurrencies((CurrencyFormat[])getSelectedItems(currencyFindList, new CurrencyFormat[0]));

            if (mode == 1)
            {
                if (currencyReplaceList.isSelectedIndex(0))
                    frd.setReplaceNone(true);
                else
                    cf.setReplacement((CurrencyFormat)((ListItem)currencyReplaceList.getSelectedValue()).getValue());
            }
            // Raw positions for restoreCriteria, in the same seqNo + 1 layout.
            cf.setCurrencyIds(currencyFindList.getSelectedIndices());
            cf.setReplacementIds(currencyReplaceList.getSelectedIndices());
        }
        // Returns the filled operation. An operation that matches none of the blocks comes back
        // exactly as the factory built it.
        return frd;
    }

    //...........................................................................
    //  Returns the currently selected items in the given JList, as an array of
    //  the given object type, so that it can be set directly into our search
    //  objects.
    //...........................................................................
    private final Object[] getSelectedItems(JList list, Object obj)
    {
        // Stays null if the FindException handler runs.
        Object[] ret = null;

        try
        {
            Object[] selected = list.getSelectedValues();
            // Array.newInstance uses the component type of the empty array passed in. Passing new
            // CurrencyFormat[0] with two rows selected yields a CurrencyFormat[2], which the
            // caller's cast accepts. Every selected value must be of that type, or storing it
            // throws ArrayStoreException.
            ret = (Object[])Array.newInstance(obj.getClass().getComponentType(), selected.length);

            for (int i=0; i<selected.length; i++)
            {
                // List rows are ListItem wrappers, and getValue unwraps the domain object.
                ret[i] = ((ListItem)selected[i]).getValue();
            }
        }
        catch (FindException ex) { ret = null; }
        return ret;
    }

    //...........................................................................
    //  Initiates a search or a replace action, based on the current GUI state.
    //...........................................................................
    private final void performSearch()
    {
        try
        {
            // Validate first
            if (!validateCriteria())
                return;

            // The tab index picks the kind of operation. The scope, direction and origin combo
            // indices follow it as the scope, direction and wrap arguments.
            FindReplaceOperation frd = buildCriteria(tabs.getSelectedIndex(), mode, scopeCombo.getSelectedIndex(), directionCombo.getSelectedIndex(), originCombo.getSelectedIndex());

            // Try to find the first match
            if (frd.findFirst())
            {
                // Add the search to the search history

                budget.setLastSearch(frd);
                // The returned history list is changed in place and then stored back on the
                // budget. A null history is replaced by a new list.
                ArrayList recentSearches = budget.getSearchHistory();

                if (recentSearches == null)
                    recentSearches = new ArrayList();

                // Newest first: a second buildCriteria result, built from the same unchanged
                // dialog state, goes in at index 0.
                recentSearches.add(0, buildCriteria(tabs.getSelectedIndex(), mode, scopeCombo.getSelectedIndex(), directionCombo.getSelectedIndex(), originCombo.getSelectedIndex()));
                // Adding a 16th entry pushes the oldest one to index 15, where it is removed, so
                // the list never holds more than 15 entries.
                if (recentSearches.size() > MAX_HISTORY)
                    recentSearches.remove(MAX_HISTORY);
                budget.setSearchHistory(recentSearches);

                // Continue with either the find dialog or the confirm replace dialog

                if (mode == 0)
                {
                    // The dialog is disposed before the follow-up dialog opens.
                    dispose();

                    // The <<Invalid>> search opens no Find Next dialog
                    if (! invalidCellsLabel.equals( frd.describe() ) ) {
                        // The Find Next dialog is bound to the active view's target and then
                        // shown.
                        FindNextDialog.getInstance().open(BudgetAppState.getInstance().getStatusBar().getActiveView().getTarget());
                        FindNextDialog.getInstance().display();
                    }
                }
                else
                {
                    // Replace mode also disposes first, then gives the active view's target to the
                    // Replace Confirm dialog and shows it.
                    dispose();
                    ReplaceConfirmDialog.getInstance().setContext(BudgetAppState.getInstance().getStatusBar().getActiveView().getTarget());
                    ReplaceConfirmDialog.getInstance().showDialog();
                }
            }
            else if (frd.isExhausted())
            {
                //  If the find failed, then try to wrap the search.
                confirmWrapSearch(frd);
            } else
                showSearchMessage(frd);
        }
        catch(FindException e) {
            ; // Nothing we can do
        }
    }

    //...........................................................................
    //  Cancels out of this dialog.
    //...........................................................................
    private final void close()
    {
        // Disposing releases the dialog. DISPOSE_ON_CLOSE, set in the constructor, makes the
        // window's close button do the same.
        dispose();
    }

    //...........................................................................
    //  The below functions tell the user that search criteria are missing.
    //...........................................................................
    private static void showNoFindCriteria() {
        // Used by validateText for blank text and by validateLists for an empty find list.
        try {
            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "You did not enter any search criteria!",
                "Find What?", JOptionPane.ERROR_MESSAGE);
        }
        catch(FindException e) {
            ; // Nothing we can do
        }
    }
    /**
     * Used by validateLists when Replace mode has no replacement row selected.
     */
    private static void showNoReplaceCriteria() {
        try {
            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "You did not enter any replacement criteria!",
                "Replace With?", JOptionPane.ERROR_MESSAGE);
        }
        catch(FindException e) {
            ; // Nothing we can do
        }
    }

    //...........................................................................
    //  This function checks to make sure that the current state of the dialog
    //  can be legitimately run, and if not yet ready, displays the needed
    //  information to the user.
    //...........................................................................
    private final boolean validateCriteria() {
        try {
            //  Searching from the cursor requires the active sheet to be of
            //  the kind the scope is limited to.
            if (originCombo.getSelectedItem().equals(ORIGIN_FROM_CURSOR) &&
                ((scopeCombo.getSelectedItem().equals(TOPSHEET_ONLY) &&
                    !(sheet instanceof TopsheetFrame)) ||
                    (scopeCombo.getSelectedItem().equals(ACCOUNT_SHEETS_ONLY) &&
                        !(sheet instanceof AccountSheetFrame)) ||
                    (scopeCombo.getSelectedItem().equals(DETAIL_SHEETS_ONLY) &&
                        !(sheet instanceof DetailSheetFrame)) ||
                    (scopeCombo.getSelectedItem().equals(FOURTH_LEVEL_ONLY) &&
                        !(sheet instanceof SheetFrame))
                )) {
                JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(),
                    "There is a conflict with the chosen Scope and Origin!", title, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Dispatches on the tab index in SearchTabsPanel's order. All six list tabs share
            // validateLists.
            switch (tabs.getSelectedIndex())
            {
                case 0:
                    return validateText( findField );
                case 1:
                    return validateLists( fringeFindList, fringeReplaceList );
                case 2:
                    return validateLists( groupFindList, groupReplaceList );
                case 3:
                    return validateLists( locationFindList, locationReplaceList );
                case 4:
                    return validateLists( setFindList, setReplaceList );
                case 5:
                    return validateLists( currencyFindList, currencyReplaceList );
                case 6:
                    return validateLists( contractualFindList, contractualReplaceList );
                case 7:
                    return true; // Invalid fields  tab - Find operation only
                default:
                    return false;
            }
        }
        catch(FindException e) {
            return false; // Nothing we can do
        }
    }

    //........................................................................
    // Validate that we have text and columns to search
    //........................................................................
    private final boolean validateText(javax.swing.JTextField textField) {
        // Empty or whitespace-only text shows the no-criteria message and puts focus back in the
        // field.
        if (textField.getText() == null || textField.getText().trim().length() == 0) {
            showNoFindCriteria();
            textField.requestFocus();
            return false;
        }

        // Make sure one of the column boxes is checked
        int selectedColumns = 0;

        // Counts the checked column boxes. All, Text and Numeric Columns count one each, while
        // Match Case, Whole Words and Use Wildcards do not count. With only Match Case checked the
        // count is 0 and the column message appears.
        selectedColumns +=
            (allColumnsBox.isSelected() ? 1 : 0) +
            (textColumnsBox.isSelected() ? 1 : 0) +
            (numericColumnsBox.isSelected() ? 1 : 0) +
            (accountNoBox.isSelected() ? 1 : 0) +
            (descriptionBox.isSelected() ? 1 : 0) +
            (column7Box.isSelected() ? 1 : 0) +
            (column9Box.isSelected() ? 1 : 0) +
            (column11Box.isSelected() ? 1 : 0) +
            (column8Box.isSelected() ? 1 : 0);

        // Each optional box is counted only when its setting is on, since the box is null
        // otherwise.
        if ( columnOptions.getShowFringe() )
            selectedColumns += ( column13Box.isSelected() ? 1 : 0 );
        if ( columnOptions.getShowTotals() )
            selectedColumns +=( column10Box.isSelected() ? 1 : 0 );
        if ( columnOptions.getShowSubtotals() )
            selectedColumns +=( column12Box.isSelected() ? 1 : 0 );
        if ( columnOptions.getShowTotalRow() )
            selectedColumns +=( column14Box.isSelected() ? 1 : 0 );

        // With no column checked the search does not start, but focus is left where it was.
        if (selectedColumns == 0) {
            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "Please select a column.",
                "Text/Numeric", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    //........................................................................
    // Make sure we have search and replace selected as appropriate
    //........................................................................
    private final boolean validateLists(JList findList, JList replaceList) {
        try {
            // An empty find selection fails first. The replace list is checked only in Replace
            // mode.
            if (findList.isSelectionEmpty()) {
                showNoFindCriteria();
                findList.requestFocus();
                return false;
            }
            else if ( mode == 1 && replaceList.isSelectionEmpty() )
            {
                showNoReplaceCriteria();
                replaceList.requestFocus();
                return false;
            }
        }
        catch(FindException e) {
            return false; // Nothing we can do
        }

        return true;
    }

    //...........................................................................
    //  Either enables or disables the three panels that make up the controls
    //  area, should <<Invalid>> tab be selected.
    //...........................................................................
    private final void setPanelsEnabled(Boolean b) {
        // Only the three combos change state; their labels stay as they are.
        try {
            scopePanel.setScopeEnabled(b.booleanValue());
            directionPanel.setDirectionEnabled(b.booleanValue());
            originPanel.setOriginEnabled(b.booleanValue());
        }
        catch(FindException e) {
            ; // Nothing we can do
         }
    }

    //...........................................................................
    // Represents the Text/Numeric tab panel, containing the main text
    // input boxes and the options panel.
    //...........................................................................
    private final class TextNumericPanel extends JPanel
    {
        //
        // Represents the panel that contains the text input boxes of the
        // Text/Numeric panel.
        //
        private final class FindReplaceFieldsPanel extends JPanel
        {
            /**
             * Assigns findField, textReplaceLabel and replaceField in the outer dialog.
             * buildLayout disables the replace pair afterwards in Find mode.
             */
            public FindReplaceFieldsPanel()
            {
                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                BudgetUtil.addComponent(g1, this, new TextLabel("Find What: "),
                                        1, 1, 1, 1, 1.0, 1.0, 3, 'N', 5, 0, 0, 0,
                                        0, 0);

                findField = new javax.swing.JTextField(20);
                BudgetUtil.addComponent(g1, this, findField,
                                        1, 2, 1, 1, 1.0, 1.0, 9, 'H', 5, 0, 0, 0,
                                        0, 0);

                textReplaceLabel = new TextLabel("Replace With: ");
                BudgetUtil.addComponent(g1, this, textReplaceLabel,
                                        2, 1, 1, 1, 1.0, 1.0, 3, 'N', 4, 0, 0, 0,
                                        0, 0);

                replaceField = new javax.swing.JTextField(20);
                BudgetUtil.addComponent(g1, this, replaceField,
                                        2, 2, 1, 1, 1.0, 1.0, 9, 'H', 4, 0, 0, 0,
                                        0, 0);
            }
        }

        //
        // Represents the panel that contains the many check boxes for the
        // options that the Find/Replace can use.
        //
        private final class OptionsPanel extends JPanel
        {
            /**
             * Creates the option and column check boxes into the outer dialog's fields. The
             * optional column boxes are created only when their settings allow.
             */
            public OptionsPanel()
            {
                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, new TextLabel("Options : "),
                                        1, 1, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);

                BudgetUtil.addComponent(g1, this, matchCaseBox = new javax.swing.JCheckBox("Match Case"),
                                        1, 2, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);
                wholeWordsBox = new javax.swing.JCheckBox("Whole Words Only");
                BudgetUtil.addComponent(g1, this, wholeWordsBox,
                                        1, 3, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);

                BudgetUtil.addComponent(g1, this, wildcardsBox = new javax.swing.JCheckBox("Use Wildcards"),
                                        1, 4, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);
                // Alt plus these letters toggles the boxes from the keyboard.
                matchCaseBox.setMnemonic('S');
                wholeWordsBox.setMnemonic('W');
                wildcardsBox.setMnemonic('U');

                ////////////////////////////////////////
                // Column groups
                ////////////////////////////////////////

                // The All Columns, Text Columns, Numeric Columns boxes act
                // like radio buttons together with the two column groups.
                class CheckBoxGroupListener implements ActionListener
                {
                    /**
                     * Set once by setGroups. Either array may hold null slots for optional boxes
                     * that were not created.
                     */
                    public JCheckBox[] columnBoxes;
                    public JCheckBox[] selectionBoxes;

                    public final void setGroups( JCheckBox[] columns, JCheckBox[] selections ) {
                        try {
                            columnBoxes    = columns;
                            selectionBoxes = selections;
                        }
                        catch(CheckBoxGroupException e) {
                            ; // Nothing we can do
                        }
                    }

                    /**
                     * Acts only when the clicked box has just become checked; unchecking a box
                     * changes nothing else. Checking Account No. clears All Columns and Text
                     * Columns, and checking Text Columns clears All Columns and every box in the
                     * first group.
                     */
                    public void actionPerformed( final ActionEvent e ) {
                        if ( ( (JCheckBox)e.getSource() ).isSelected() ) {
                            if ( indexOf( columnBoxes, e.getSource() ) >= 0 ) {
                                allColumnsBox.setSelected(false);
                                textColumnsBox.setSelected(false);
                            }
                            if ( indexOf( selectionBoxes, e.getSource() ) >= 0 ) {
                                allColumnsBox.setSelected(false);
                                numericColumnsBox.setSelected(false);
                            }
                            if ( e.getSource() == textColumnsBox ) {
                                allColumnsBox.setSelected(false);
                                setAllSelected( columnBoxes, false );
                            }
                            if ( e.getSource() == numericColumnsBox ) {
                                allColumnsBox.setSelected(false);
                                setAllSelected( selectionBoxes, false );
                            }
                            if ( e.getSource() == allColumnsBox ) {
                                textColumnsBox.setSelected(false);
                                numericColumnsBox.setSelected(false);
                                setAllSelected( columnBoxes, false );
                                setAllSelected( selectionBoxes, false );
                            }
                        }
                    }

                    /**
                     * Compares by identity and returns -1 when the object is absent. Null slots
                     * never match, since the event source is always a real box.
                     */
                    private final int indexOf(Object[] objectArray, Object o) {
                        try {
                            for (int i = 0; i < objectArray.length; i++)
                                if (objectArray[i] == o)
                                    return i;
                            return -1;
                        }
                        catch(CheckBoxGroupException e) {
                            return 0; // Nothing we can do
                        }
                    }

                    /**
                     * Null slots, for optional boxes that were not created, are skipped.
                     */
                    private final void setAllSelected(JCheckBox[] checkBoxes, boolean value)
                    {
                        for (int i = 0; i < checkBoxes.length; i++)
                            if (checkBoxes[i] != null)
                                (checkBoxes[i]).setSelected(value);
                    }
                }
                // One listener instance serves every box, so all boxes share the groups set below.
                CheckBoxGroupListener cgl = new CheckBoxGroupListener();

                BudgetUtil.addComponent(g1, this, new TextLabel("W/S Cols: "),
                                        2, 1, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);

                BudgetUtil.addComponent(g1, this, allColumnsBox = new javax.swing.JCheckBox("All Columns"),
                                        2, 2, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, textColumnsBox = new javax.swing.JCheckBox("Text Columns"),
                                        2, 3, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, numericColumnsBox = new javax.swing.JCheckBox(
                                            "Numeric Columns"),
                                        2, 4, 1, 1, 1.0, 1.0, 9, 'N', 0, 0, 0, 0,
                                        0, 0);
                allColumnsBox.setMnemonic('M');
                textColumnsBox.setMnemonic('X');
                numericColumnsBox.setMnemonic('I');

                // All three summary boxes report to the same listener as the column boxes.
                allColumnsBox.addActionListener(cgl);
                textColumnsBox.addActionListener(cgl);
                numericColumnsBox.addActionListener(cgl);

                // Detail-section captions supply the labels for boxes 7 to 14, so those labels
                // follow the budget's caption settings.
                ArrayList caption = CaptionDialog.getCaptions(CaptionDialog.DETAIL_SECTION_INDEX);

                accountNoBox = new javax.swing.JCheckBox("Account No.");
                descriptionBox = new javax.swing.JCheckBox("Description");
                column7Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_AMOUNT));
                column9Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_X));
                column11Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_RATE));
                column8Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_UNITS));
                accountNoBox.addActionListener(cgl);
                descriptionBox.addActionListener(cgl);
                column7Box.addActionListener(cgl);
                column9Box.addActionListener(cgl);
                column11Box.addActionListener(cgl);
                column8Box.addActionListener(cgl);
                // Boxes 13, 10, 12 and 14 are created only if the settings have those columns and
                // stay null otherwise. Every later use is guarded by the same settings check.
                if ( columnOptions.getShowFringe() ) {
                    column13Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_4X));
                    column13Box.addActionListener(cgl);
                }
                if ( columnOptions.getShowTotals() ) {
                    column10Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_UNIT2));
                    column10Box.addActionListener(cgl);
                }
                if ( columnOptions.getShowSubtotals() ) {
                    column12Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_UNIT3));
                    column12Box.addActionListener(cgl);
                }
                if ( columnOptions.getShowTotalRow() ) {
                    column14Box = new javax.swing.JCheckBox(CaptionDialog.getCaptionAt(caption, CaptionDialog.DETAIL_UNIT4));
                    column14Box.addActionListener(cgl);
                }

                // The first group holds Account No., Description and boxes 8, 10, 12 and 14; the
                // second holds boxes 7, 9, 11 and 13. Checking a box in the first group clears
                // Text Columns, and checking one in the second clears Numeric Columns. Optional
                // slots are null when their setting is off.
                cgl.setGroups(new JCheckBox[] {accountNoBox, descriptionBox, column8Box,
                                               column10Box, column12Box, column14Box},
                              new JCheckBox[] {column7Box, column9Box, column11Box,
                                               column13Box});
                BudgetUtil.addComponent(g1, this, new TextLabel("Budget Cols: "), 3, 1, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                BudgetUtil.addComponent(g1, this, accountNoBox, 3, 2, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                BudgetUtil.addComponent(g1, this, descriptionBox, 3, 3, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                BudgetUtil.addComponent(g1, this, column7Box, 4, 2, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                BudgetUtil.addComponent(g1, this, column9Box, 4, 3, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                BudgetUtil.addComponent(g1, this, column11Box, 4, 4, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                // Optional boxes are added only when they exist, which leaves their grid cells
                // empty otherwise.
                if ( columnOptions.getShowFringe() )
                    BudgetUtil.addComponent(g1, this, column13Box, 4, 5, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                BudgetUtil.addComponent(g1, this, column8Box, 5, 2, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                if ( columnOptions.getShowTotals() )
                    BudgetUtil.addComponent(g1, this, column10Box, 5, 3, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                if ( columnOptions.getShowSubtotals() )
                    BudgetUtil.addComponent(g1, this, column12Box, 5, 4, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
                if ( columnOptions.getShowTotalRow() )
                    BudgetUtil.addComponent(g1, this, column14Box, 5, 5, 1, 1, 1.0, 1.0,
                                        9, 'N', 0, 0, 0, 0, 0, 0);
            }
        }

        /**
         * Places the find and replace fields above the options and column boxes.
         */
        public TextNumericPanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);

            BudgetUtil.addComponent(g1, this, new FindReplaceFieldsPanel(),
                                    1, 1, 1, 1, 1.0, 1.0, 9, 'H', 0, 0, 0, 0,
                                    0, 0);

            BudgetUtil.addComponent(g1, this, new OptionsPanel(),
                                    2, 1, 1, 1, 1.0, 1.0, 9, 'H', 0, 0, 0, 0,
                                    0, 0);
        }
    }


    //...........................................................................
    //  The Fringe tab, with a find list and a replace list.
    //...........................................................................
    private final class FringePanel extends JPanel
    {
        // Represents a single item in the list.
        //
        private final class FringeItem implements ListItem
        {
            private final Fringe fringe;

            public FringeItem(Fringe fringe)
            {
                this.fringe = fringe;
            }

            /**
             * JList shows this text as the row label. When getName throws a FringeItemException,
             * the label is null.
             */
            public final String toString()
            {
                String txt = null;
                try
                {
                    txt = fringe.getName();
                }
                catch (FringeItemException ex) {;}
                return txt;
            }
            public final Object getValue()
            {
                return this.fringe;
            }
        }

        //...........................................................................
        //  Represents the fringe list available for the replace portion of the
        //  fringe panel. Fringe replace requires that a single entry be selected.
        //...........................................................................
        private final class FringeReplacePanel extends JPanel
        {
            public FringeReplacePanel()
            {
                // The sparse fringe array is scanned across its full capacity. Empty slots and
                // fringes whose names are null or blank are skipped.
                SparseObjectArray fringers = budget.getFringes();

                Vector items = new Vector();
                // A placeholder fringe named <None> fills row 0. buildCriteria treats that row as
                // replace-none and never reads its index.
                Fringe fringe = new Fringe();
                fringe.setName("<None>");
                items.add(new FringeItem(fringe));

                Fringe candidate;
                for (int i=0; i<fringers.capacity(); i++)
                {
                    candidate = (Fringe) fringers.get(i);
                    if (candidate != null && candidate.getName() != null && candidate.getName().trim().length() > 0)
                        items.add(new FringeItem(candidate));
                }

                EPScrollPane scroller = new EPScrollPane(fringeReplaceList = new JList(items));
                // Single selection, because a replacement names exactly one fringe.
                fringeReplaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, fringeReplaceLabel = new TextLabel("Replace With: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        //.........................................................................
        //  Define the fringe find panel, which allows one or more fringes
        //  to be selected for searching, or all fringes (entry 0).
        //.........................................................................
        private final class FringeFindPanel extends JPanel
        {
            public FringeFindPanel()
            {
                SparseObjectArray fringers = budget.getFringes();

                Vector items = new Vector();
                Fringe fringe = new Fringe();
                // A placeholder named <All Fringes> fills row 0, which buildCriteria treats as
                // find-all.
                fringe.setName("<All Fringes>");
                items.add(new FringeItem(fringe));

                Fringe candidate;
                for (int i=0; i<fringers.capacity(); i++)
                {
                    candidate = (Fringe) fringers.get(i);
                    // The same filter as the replace list, so both lists show the same fringes in
                    // the same order after row 0.
                    if (candidate == null || candidate.getName() == null || candidate.getName().trim().length() <= 0)
                        ;
                    else
                        items.add(new FringeItem(candidate));
                }

                EPScrollPane scroller = new EPScrollPane(fringeFindList = new JList(items));
                // Drops row 0 whenever other rows are selected with it.
                fringeFindList.addListSelectionListener(new AllItemSelectionListener());

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);

                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, new TextLabel("Find What: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        public FringePanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, new FringeFindPanel(),
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, new FringeReplacePanel(),
                                    1, 2, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 8,
                                    0, 0);
        }
    }


    //...........................................................................
    //  The Group tab, with a find list and a replace list.
    //...........................................................................
    private final class GroupPanel extends JPanel
    {
        // Represents a single item in the list.
        //
        private final class GroupItem implements ListItem
        {
            private final Account2 group;

            public GroupItem(final Account2 group)
            {
                this.group = group;
            }

            /**
             * JList shows this text as the row label. When getName throws a GroupItemException,
             * the label is null.
             */
            public final String toString()
            {
                String txt = null;
                try
                {
                    txt = group.getName();
                }
                catch (GroupItemException ex) {;}
                return txt;
            }
            public final Object getValue()
            {
                return this.group;
            }
        }

        //...........................................................................
        //  Represents the group list available for the replace portion of the
        //  group panel. Group replace requires that a single entry be selected.
        //...........................................................................
        private final class GroupReplacePanel extends JPanel
        {
            public GroupReplacePanel()
            {
                // Every non-null slot of the sparse group array gets a row after <None>.
                SparseObjectArray groups = budget.getGroups();

                Vector items = new Vector();
                Account2 group = new Account2();
                group.setName("<None>");
                items.add(new GroupItem(group));

                Account2 candidate;
                for (int i=0; i<groups.capacity(); i++)
                {
                    candidate = (Account2) groups.get(i);
                    if (candidate == null)
                        ;
                    else
                        items.add(new GroupItem(candidate));
                }

                EPScrollPane scroller = new EPScrollPane(groupReplaceList = new JList(items));
                // Single selection, because a replacement names exactly one group.
                groupReplaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, groupReplaceLabel = new TextLabel("Replace With: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        //...........................................................................
        //  Define the group find panel, which allows one or more groups
        //  to be selected for searching, or all groups (entry 0).
        //...........................................................................
        private final class GroupFindPanel extends JPanel
        {
            public GroupFindPanel()
            {
                SparseObjectArray groups = budget.getGroups();

                Vector items = new Vector();
                Account2 group = new Account2();
                group.setName("<All Groups>");
                items.add(new GroupItem(group));

                Account2 candidate;
                for (int i=0; i<groups.capacity(); i++)
                {
                    candidate = (Account2) groups.get(i);
                    // Groups whose names are null or blank are left out of the find list.
                    if (candidate != null && candidate.getName() != null && candidate.getName().trim().length() > 0)
                        items.add(new GroupItem(candidate));
                }

                EPScrollPane scroller = new EPScrollPane(groupFindList = new JList(items));
                // Drops row 0 whenever other rows are selected with it.
                groupFindList.addListSelectionListener(new AllItemSelectionListener());

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);

                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, new TextLabel("Find What: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        public GroupPanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, new GroupFindPanel(),
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, new GroupReplacePanel(),
                                    1, 2, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 8,
                                    0, 0);
        }
    }


    //...........................................................................
    //  The Location tab, with a find list and a replace list.
    //...........................................................................
    private final class LocationPanel extends JPanel
    {
        // Represents a single item in the list.
        //
        private final class LocationItem implements ListItem
        {
            private final LocationLineItemXml location;

            public LocationItem(LocationLineItemXml location)
            {
                this.location = location;
            }

            /**
             * JList shows this text as the row label. When getName throws a LocationItemException,
             * the label is null.
             */
            public final String toString()
            {
                String str = null;
                try
                {
                    str = location.getName();
                }
                catch (LocationItemException ex) { ; }
                return str;
            }
            public final Object getValue()
            {
                return this.location;
            }
        }

        //...........................................................................
        //  Represents the location list available for the replace portion of the
        //  location panel. Location replace requires that a single entry be selected.
        //...........................................................................
        private final class LocationReplacePanel extends JPanel
        {
            public LocationReplacePanel()
            {
                // This local is the application's current budget, and it shadows the dialog's
                // budget field inside this constructor.
                Report budget = BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget();
                // One slot per location plus row 0. Each location goes to slot seqNo + 1, so seqNo
                // values must run from 0 to size - 1 without repeats. Otherwise a row stays null,
                // or a seqNo at or past size throws ArrayIndexOutOfBoundsException. Three
                // locations with seqNo 0, 1 and 2 fill slots 1 to 3.
                Object[] items = new Object[budget.getLocations().size() + 1];
                LocationLineItemXml location = new LocationLineItemXml();
                location.setName("<None>");
                items[0] = new LocationItem(location);

                // The map's values are cast without a check to a collection of
                // LocationLineItemXml.
                for (LocationLineItemXml candidate : (Collection<LocationLineItemXml>) budget.getLocations().values())
                    items[candidate.getSeqNo() + 1] = new LocationItem(candidate);

                EPScrollPane scroller = new EPScrollPane(locationReplaceList = new JList(items));
                locationReplaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, locationReplaceLabel = new TextLabel("Replace With: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        //...........................................................................
        //  Define the location find panel, which allows one or more locations
        //  to be selected for searching, or all locations (entry 0).
        //...........................................................................
        private final class LocationFindPanel extends JPanel
        {
            public LocationFindPanel()
            {
                Report budget = BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget();
                // Built the same way as the replace list, so a location has the same position in
                // both lists.
                Object[] items = new Object[budget.getLocations().size() + 1];
                LocationLineItemXml location = new LocationLineItemXml();
                location.setName("<All Locations>");
                items[0] = new LocationItem(location);

                for (LocationLineItemXml candidate : (Collection<LocationLineItemXml>) budget.getLocations().values())
                    items[candidate.getSeqNo() + 1] = new LocationItem(candidate);

                EPScrollPane scroller = new EPScrollPane(locationFindList = new JList(items));
                // Drops row 0 whenever other rows are selected with it.
                locationFindList.addListSelectionListener(new AllItemSelectionListener());

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);

                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, new TextLabel("Find What: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        public LocationPanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, new LocationFindPanel(),
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, new LocationReplacePanel(),
                                    1, 2, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 8,
                                    0, 0);
        }
    }


    //...........................................................................
    //  The Set tab, with a find list and a replace list.
    //...........................................................................
    private final class SetPanel extends JPanel
    {
        // Represents a single item in the list.
        //
        private final class SetListItem implements ListItem
        {
            private final SetLineItemData set;

            public SetListItem(SetLineItemData set)
            {
                this.set = set;
            }

            /**
             * JList shows this text as the row label. When getName throws a SetItemException, the
             * label is null.
             */
            public final String toString()
            {
                String str = null;
                try
                {
                    str = set.getName();
                }
                catch (SetItemException ex) { ; }
                return str;
            }
            public final Object getValue()
            {
                return this.set;
            }
        }

        //...........................................................................
        //  Represents the set list available for the replace portion of the
        //  set panel. Set replace requires that a single entry be selected.
        //...........................................................................
        private final class SetReplacePanel extends JPanel
        {
            public SetReplacePanel()
            {
                Report budget = BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget();
                // One slot per set plus row 0, with each set at seqNo + 1. The seqNo values must
                // run from 0 to size - 1 without repeats.
                Object[] items = new Object[budget.getSets().size() + 1];
                SetLineItemData setItem = new SetLineItemData();
                setItem.setName("<None>");
                items[0] = new SetListItem(setItem);

                for (SetLineItemData candidate : (Collection<SetLineItemData>) budget.getSets().values())
                    items[candidate.getSeqNo() + 1] = new SetListItem(candidate);

                EPScrollPane scroller = new EPScrollPane(setReplaceList = new JList(items));
                setReplaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, setReplaceLabel = new TextLabel("Replace With: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        //...........................................................................
        //  Define the set find panel, which allows one or more sets
        //  to be selected for searching, or all sets (entry 0).
        //...........................................................................
        private final class SetFindPanel extends JPanel
        {
            public SetFindPanel()
            {
                Report budget = BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget();
                // Built the same way as the replace list, so a set has the same position in both
                // lists.
                Object[] items = new Object[budget.getSets().size() + 1];
                SetLineItemData setItem = new SetLineItemData();
                setItem.setName("<All Sets>");
                items[0] = new SetListItem(setItem);

                for (SetLineItemData candidate : (Collection<SetLineItemData>) budget.getSets().values())
                    items[candidate.getSeqNo() + 1] = new SetListItem(candidate);

                EPScrollPane scroller = new EPScrollPane(setFindList = new JList(items));
                setFindList.addListSelectionListener(new AllItemSelectionListener());

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);

                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, new TextLabel("Find What: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        public SetPanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, new SetFindPanel(),
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, new SetReplacePanel(),
                                    1, 2, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 8,
                                    0, 0);
        }
    }


    //...........................................................................
    //  The Currency tab, with a find list and a replace list.
    //...........................................................................
    private final class CurrencyPanel extends JPanel
    {
        // Represents a single item in the list.
        //
        private final class CurrencyItem implements ListItem
        {
            private final CurrencyFormat currency;

            public CurrencyItem(CurrencyFormat ccf)
            {
                currency = ccf;
            }

            /**
             * JList shows this text as the row label. When getName throws a CurrencyException, the
             * label is null.
             */
            public final String toString()
            {
                String str = null;

                try
                {
                    str = currency.getName();
                }
                catch (CurrencyException cx) { ; }
                return str;
            }
            public final Object getValue()
            {
                return this.currency;
            }
        }

        //...........................................................................
        //  Represents the currency list available for the replace portion of the
        //  currency panel. Currency replace requires that a single entry be selected.
        //...........................................................................
        private final class CurrencyReplacePanel extends JPanel
        {
            public CurrencyReplacePanel()
            {
                Report budget = BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget();
                // One slot per currency plus row 0, with each currency at seqNo + 1. The seqNo
                // values must run from 0 to size - 1 without repeats.
                Object[] items = new Object[budget.getCurrencies().size() + 1];
                CurrencyFormat currency = new CurrencyFormat();
                currency.setName("<None>");
                items[0] = new CurrencyItem(currency);

                for (CurrencyFormat candidate : (Collection<CurrencyFormat>) budget.getCurrencies().values())
                    items[candidate.getSeqNo() + 1] = new CurrencyItem(candidate);

                EPScrollPane scroller = new EPScrollPane(currencyReplaceList = new JList(items));
                currencyReplaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, currencyReplaceLabel = new TextLabel("Replace With: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        //...........................................................................
        //  Define the currency find panel, which allows one or more currencies
        //  to be selected for searching, or all currencies (entry 0).
        //...........................................................................
        private final class CurrencyFindPanel extends JPanel
        {
            public CurrencyFindPanel()
            {
                Report budget = BudgetAppState.getInstance().getStatusBar().documents.getCurrentBudget();
                // Built the same way as the replace list, so a currency has the same position in
                // both lists.
                Object[] items = new Object[budget.getCurrencies().size() + 1];
                CurrencyFormat currency = new CurrencyFormat();
                currency.setName("<All Currencies>");
                items[0] = new CurrencyItem(currency);

                for (CurrencyFormat candidate : (Collection<CurrencyFormat>) budget.getCurrencies().values())
                    items[candidate.getSeqNo() + 1] = new CurrencyItem(candidate);

                EPScrollPane scroller = new EPScrollPane(currencyFindList = new JList(items));
                currencyFindList.addListSelectionListener(new AllItemSelectionListener());

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);

                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, new TextLabel("Find What: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        public CurrencyPanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, new CurrencyFindPanel(),
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, new CurrencyReplacePanel(),
                                    1, 2, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 8,
                                    0, 0);
        }
    }

    //...........................................................................
    //  The Contractual Charge tab, with a find list and a replace list.
    //...........................................................................
    private final class ContractualChargePanel extends JPanel
    {
        // Represents a single item in the list.
        //
        private final class ContractualChargeItem implements ListItem
        {
            private final BudgetItem contractualCharge;

            public ContractualChargeItem(BudgetItem contractualCharge)
            {
                this.contractualCharge = contractualCharge;
            }

            /**
             * JList shows this text as the row label. When getName throws an ItemException, the
             * label is null.
             */
            public final String toString()
            {
                String str = null;

                try
                {
                    str = contractualCharge.getName();
                }
                catch (ItemException cx) { ; }
                return str;
            }
            public final Object getValue()
            {
                return this.contractualCharge;
            }
        }

        //...........................................................................
        //  Represents the Contractual Charge list available for the replace portion of the
        //  Contractual Charge panel. Contractual Charge replace requires that a single entry be
        //  selected.
        //...........................................................................
        private final class ContractualReplacePanel extends JPanel
        {
            public ContractualReplacePanel()
            {
                // Charges are read from the dialog's own budget field, unlike the location, set
                // and currency tabs, which fetch the current budget.
                SparseObjectArray table = budget.getCharges();

                Vector items = new Vector();
                // The placeholder is a new ContractualCharge held as a BudgetItem, like the rows
                // that follow it.
                BudgetItem contrCharge = new ContractualCharge();
                contrCharge.setName("<None>");
                items.add(new ContractualChargeItem(contrCharge));

                // Every non-null slot of the sparse charge table gets a row, in slot order.
                for (int i=0; i<table.capacity(); i++)
                    if ( table.get(i) != null )
                        items.add(new ContractualChargeItem((BudgetItem) table.get(i)));

                EPScrollPane scroller = new EPScrollPane(contractualReplaceList = new JList(items));
                // With a prototype value, JList sizes every cell from this 26-letter string
                // instead of measuring each row, which fixes the cell width.
                contractualReplaceList.setPrototypeCellValue("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                contractualReplaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);
                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, contractualReplaceLabel = new TextLabel("Replace With: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        //...........................................................................
        //  Define the Contractual Charge find panel, which allows one or more
        //  Contractual Charges to be selected for searching, or all Contractual
        //  Charges (entry 0).
        //...........................................................................
        private final class ContractualFindPanel extends JPanel
        {
            public ContractualFindPanel()
            {
                SparseObjectArray table = budget.getCharges();

                Vector items = new Vector();
                // Row 0 is <All Contr. Chgs>, which buildCriteria treats as find-all.
                BudgetItem contrCharge = new ContractualCharge();
                contrCharge.setName("<All Contr. Chgs>");
                items.add(new ContractualChargeItem(contrCharge));

                for (int i=0; i<table.capacity(); i++)
                    if ( table.get(i) != null )
                        items.add(new ContractualChargeItem((BudgetItem) table.get(i)));

                EPScrollPane scroller = new EPScrollPane(contractualFindList = new JList(items));
                // Gives the find list the same cell width as the replace list.
                contractualFindList.setPrototypeCellValue("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                contractualFindList.addListSelectionListener(new AllItemSelectionListener());

                GridBagLayout g1 = new GridBagLayout();
                this.setLayout(g1);

                this.setBorder(EPUI.createTitledBorder(""));
                BudgetUtil.addComponent(g1, this, new TextLabel("Find What: "),
                                        1, 1, 1, 1, 1.0, 0.05, 7, 'N', 0, 0, 0, 0,
                                        0, 0);
                BudgetUtil.addComponent(g1, this, scroller,
                                        2, 1, 1, 1, 1.0, 0.95, 11, 'B', 0, 0, 0, 0,
                                        0, 0);
            }
        }

        public ContractualChargePanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, new ContractualFindPanel(),
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, new ContractualReplacePanel(),
                                    1, 2, 1, 1, 1.0, 1.0, 11, 'B', 8, 8, 8, 8,
                                    0, 0);
        }
    }

    /**
     *  Represents the Controls panel, containing the scope, direction, and
     *  origin panels.
     */
    private final class ControlsPanel extends JPanel
    {
        public ControlsPanel()
        {
            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            this.setBorder(EPUI.createTitledBorder("Controls"));
            // These assignments fill the outer fields that setPanelsEnabled uses.
            scopePanel     = new ScopePanel();
            directionPanel = new DirectionPanel();
            originPanel    = new OriginPanel();
            BudgetUtil.addComponent(g1, this, scopePanel,
                                    1, 1, 1, 1, 1.0, 1.0, 3, 'B', 0, 0, 0, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, directionPanel,
                                    2, 1, 1, 1, 1.0, 1.0, 3, 'B', 0, 0, 0, 0,
                                    0, 0);
            BudgetUtil.addComponent(g1, this, originPanel,
                                    3, 1, 1, 1, 1.0, 1.0, 3, 'B', 0, 0, 0, 0,
                                    0, 0);
        }
    }

    /**
     *  Represents the panel that contains the Scope combo in the control
     *  panel.
     */
    final class ScopePanel extends JPanel
    {
        private final TextLabel label;

        public ScopePanel()
        {
            // The order is a contract: buildCriteria passes the selected index as the scope, so
            // each entry sits at its FindReplaceOperation scope code, Entire Budget at 0 and 4th
            // Level Only at 6.
            String[] comboModel = new String[]
                {ENTIRE_BUDGET, CURRENT_SHEET, TOPSHEET_ONLY, ACCOUNT_SHEETS_ONLY,
                 DETAIL_SHEETS_ONLY, CURRENT_SELECTION, FOURTH_LEVEL_ONLY};

            // The label sits on the west side of a panel stacked above the combo, so it lines up
            // with the left edge.
            label = new TextLabel("Scope : ");
            scopeCombo = new javax.swing.JComboBox(comboModel);

            JPanel  panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(label, BorderLayout.WEST);

            Box box = Box.createVerticalBox();
            box.add(panel);
            box.add(scopeCombo);

            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, box,
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'N', 0, 0, 0, 0,
                                    0, 0);
        }

        /**
         * Called with false while the <<Invalid>> tab is selected and with true for any other tab.
         */
        public void setScopeEnabled( boolean b )
        {
            try
            {
                scopeCombo.setEnabled( b );
            }
            catch (FindException e) { ; }
        }
    }

    /**
     *  Represents the panel that contains the Direction combo in the control
     *  panel.
     */
    final class DirectionPanel extends JPanel
    {
        public DirectionPanel()
        {
            // Forward is index 0 and Backward is index 1, the indices buildCriteria passes on and
            // restoreCriteria sets.
            String[] comboModel = new String[]
                {DIRECTION_FORWARD, DIRECTION_BACKWARD};

            directionCombo = new javax.swing.JComboBox(comboModel);
            TextLabel label = new TextLabel("Direction : ");

            JPanel  panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(label, BorderLayout.WEST);

            Box box = Box.createVerticalBox();
            box.add(panel);
            box.add(directionCombo);

            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, box,
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'N', 0, 0, 0, 0,
                                    0, 0);
        }

        public final void setDirectionEnabled( boolean b )
        {
            try
            {
                directionCombo.setEnabled( b );
            }
            catch (FindException e) { ; }
        }
    }

    /**
     *  Represents the panel that contains the Origin combo in the control
     *  panel.
     */
    final class OriginPanel extends JPanel
    {
        public OriginPanel()
        {
            // From Cursor is index 0 and Entire Scope is index 1. selectDefaults picks Entire
            // Scope, and From Cursor triggers the scope and sheet check in validateCriteria.
            String[] comboModel = new String[]
                {ORIGIN_FROM_CURSOR, ORIGIN_ENTIRE_SCOPE};

            TextLabel label = new TextLabel("Origin : ");
            originCombo = new javax.swing.JComboBox(comboModel);

            JPanel  panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(label, BorderLayout.WEST);

            Box box = Box.createVerticalBox();
            box.add(panel);
            box.add(originCombo);

            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, box,
                                    1, 1, 1, 1, 1.0, 1.0, 11, 'N', 0, 0, 0, 0,
                                    0, 0);
        }

        public final void setOriginEnabled( boolean b )
        {
            try
            {
                originCombo.setEnabled( b );
            }
            catch (FindException e) { ; }
        }
    }

    /**
     *  Represents the panel which contains all of the 'tab' data (all of
     *  the stuff which are grouped together in each tab).
     */
    private final class SearchTabsPanel extends JPanel
    {
        public SearchTabsPanel()
        {
            //  Tabbed panel.
            tabs = new javax.swing.JTabbedPane();
            tabs.addChangeListener(
            new ChangeListener()
            {
                public void stateChanged( ChangeEvent e )
                {
                }
            }
            );

            // This icon paints nothing but reports a size of 1 by 22 pixels, and the tab makes
            // room for that size.
            Icon tmpIcon = new Icon()
            {
                public void paintIcon(Component c, Graphics g, int x, int y) {}
                public int getIconWidth() { return 1; }
                public int getIconHeight() { return 22; }
            };

            // On Mac the first tab is added without the icon.
            if ( EPBudgeting.isMac() )
                tabs.add("Text/Numeric", new TextNumericPanel());
            else
                tabs.addTab("Text/Numeric", tmpIcon, new TextNumericPanel());
            // Tab indices 0 to 7 are shared by validateCriteria's switch, restoreCriteria's
            // setSelectedIndex calls, the factory's tab argument and the listener below.
            tabs.setToolTipTextAt(0, "Text and Numeric columns");

            tabs.add("Fringe", new FringePanel());
            tabs.setToolTipTextAt(1, "Fringe settings");
            tabs.add("Group", new GroupPanel());
            tabs.setToolTipTextAt(2, "Group settings");
            tabs.add("Location", new LocationPanel());
            tabs.setToolTipTextAt(3, "Location settings");
            tabs.add("Set", new SetPanel());
            tabs.setToolTipTextAt(4, "Set settings");
            tabs.add("Currency", new CurrencyPanel());
            tabs.setToolTipTextAt(5, "Currency settings");
            tabs.add("CC Excluded Amount", new ContractualChargePanel());
            tabs.setToolTipTextAt(6, "Contractual Charge Excl Amt settings");

            // The <<Invalid>> tab exists for Find only
            if ( mode == 0 ) {
                // Replace mode has only seven tabs, so index 7 never occurs there.
                tabs.add( "<<Invalid>>", new HintPanel() );
                tabs.setToolTipTextAt(7, "Find <<Invalid>>");
            }

            // Enable or disable the controls panels
            tabs.addChangeListener(new ChangeListener() {
                // Index 7 is the <<Invalid>> tab. Selecting it disables scope, direction and
                // origin, and selecting any other tab enables them again.
                public void stateChanged(ChangeEvent e) {
                    if (e.getSource() instanceof JTabbedPane)
                        if (((JTabbedPane)e.getSource()).getSelectedIndex() == 7)
                            setPanelsEnabled(Boolean.valueOf(false));
                        else
                            setPanelsEnabled(Boolean.valueOf(true));
                }
            });

            GridBagLayout g1 = new GridBagLayout();
            this.setLayout(g1);
            BudgetUtil.addComponent(g1, this, tabs,
                                    1, 1, 1, 1, 1.0, 1.0, 0, 'B', 0, 0, 0, 0,
                                    0, 0);
        }
    }

    //..........................................................................
    //  Drops the 'all items' entry (index 0) from the selection once further
    //  items are selected along with it.
    //..........................................................................
    private final class AllItemSelectionListener implements ListSelectionListener
    {
        public final void valueChanged( ListSelectionEvent e )
        {
            JList source = (JList)e.getSource();

            // getSelectedIndices returns rows in ascending order, so a selected row 0 always comes
            // first.
            int[] indices = source.getSelectedIndices();

            // Rows [0, 2, 5] become [2, 5], and adding <All> to an existing selection drops it
            // again. setSelectedIndices fires this listener once more, but without row 0, so
            // nothing further happens.
            if ( indices.length > 1 && indices[0] == 0 )
            {
                // Keep every selected index except 0
                int[] newIndices = new int[indices.length - 1];
                System.arraycopy( indices, 1, newIndices, 0, indices.length - 1 );
                source.setSelectedIndices( newIndices );
            }
        }
    }

    // Represents the <<Invalid>> tab panel
    private final class HintPanel extends JPanel {
        /**
         * The tab has no inputs; a Find on it searches for <<Invalid>> cells.
         */
        public HintPanel() {
            this.setLayout(new BorderLayout());
            this.add(new JLabel(" Click on the Find button to display all the Invalid fields within the budget."), BorderLayout.NORTH);
        }
    }

    /**
     *  Press the escape key to cancel a find or replace operation.
     */
    private final class EscapeKeyStroke extends EPCaptureKeyStroke {
        public EscapeKeyStroke(Container geata) {
            super(geata, KeyEvent.VK_ESCAPE);
        }

        /**
         * Escape clicks Cancel, whose listener calls close.
         */
        public final void captureKeyStroke(KeyEvent ke) {
            try {
                RecentSearchPanel rsp = recentSearchPanel;
                rsp.cancelButton.doClick();
            }
            catch(FindException e) {
                ; // Nothing we can do
            }
        }
    }

    /**
     *  Press the enter key (or return key) to launch the search.
     */
    private final class EnterKeyStroke extends EPCaptureKeyStroke {
        public EnterKeyStroke(Container geata) {
            super(geata, KeyEvent.VK_ENTER);
        }

        /**
         * Enter clicks Find, whose listener runs performSearch.
         */
        public final void captureKeyStroke(KeyEvent ke) {
            try {
                ButtonBarPanel bbp = recentSearchPanel;
                bbp.okButton.doClick();
            }
            catch(FindException e) {
                ; // Nothing we can do
            }
        }
    }

    /**
     *  Represents the panel which holds both the recent searches dropdown
     *  and the Find/Cancel buttons.
     */
    private final class RecentSearchPanel extends ButtonBarPanel
    {
        public RecentSearchPanel()
        {
            TextLabel label = new TextLabel("Recent Searches : ");
            recentCombo = new EPComboBox();
            // Restores the history entry the user picks. Events raised while the constructor is
            // still filling the combo are ignored.
            recentCombo.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (!FindReplaceDialog.this.initializing) {
                        if (EPBudgeting.verbose) {
                            // In verbose mode the picked combo index is printed to standard
                            // output.
                            System.out.println("idx = " + recentCombo.getSelectedIndex());
                        }
                        ArrayList recentSearches = budget.getSearchHistory();

                        // A null or empty history leaves the widgets unchanged.
                        if (recentSearches != null && recentSearches.size() > 0)
                        {
                            restoreCriteria(selectedSearch(recentSearches));
                        }
                    }
                }
            });

            // Publishes this panel to the outer dialog for the key handlers.
            recentSearchPanel = this;

            // The inherited OK button is relabelled Find, with Alt+F as its shortcut.
            okButton.setText("Find");
            okButton.setMnemonic('F');

            okButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // Validation, the search and the history update all run from this click.
                        performSearch();
                    }
                    catch(ActionException e) {
                        ; // Nothing we can do
                    }
                }
            });

            cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        close();
                    }
                    catch(ActionException e) {
                        ; // Nothing we can do
                    }
                }
            });

            // The label and combo sit side by side, followed by a 10-pixel gap, in the centre of
            // the panel.
            Box box = Box.createHorizontalBox();
            box.add(label);
            box.add(recentCombo);
            box.add(Box.createHorizontalStrut(10));

            this.add(box, BorderLayout.CENTER);
        }
    }
}
