/*
 * Walks budget lines through an Enumeration chosen by scope and order, stopping at each line that
 * isValidItem accepts and refreshing that line on screen. findFirst clears counters and flags,
 * reads the current selection into location, builds the enumerator and finds the first match.
 * findNext continues from there, or restarts from the selection when it no longer equals
 * endLocation, the selection recorded after the last match. run repeats the subclass's execute
 * until exhausted is set, and running suppresses per-match refreshes meanwhile. sheet, location,
 * currentItem and items are shared by all these steps, and findFirst is the call that first sets
 * up endLocation and items.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JInternalFrame;

/**
 * Base class of the find and replace operations. It walks the budget lines
 * of the chosen scope and order, stopping at each line that the subclass
 * accepts.
 *
 * @see FindReplaceFactory
 */
public abstract class FindReplaceOperation {

    /**
     * These codes are what FindReplaceFactory.create switches on. The value 0 is also what the
     * constructor compares mode with to choose the label.
     */
    public final static int OPERATION_0 = 0; // Find/Replace

    public final static int OPERATION_FRINGE_SEARCH = 1; // Fringe Search

    public final static int OPERATION_GROUP_SEARCH = 2; // Group Search

    public final static int OPERATION_LOCATION_FILTER = 3; // Location Filter

    public final static int OPERATION_APPLY_SET = 4; // Apply Set

    public final static int OPERATION_CURRENCY_FILTER = 5; // Currency Filter

    public final static int OPERATION_CONTR_CHANGE_RANGE = 6;

    public final static int OPERATION_INVALID_CELL_SEARCH = 7; // Invalid Cell Finder

    /**
     * Scope codes pick the enumerator that createEnumerator builds. SCOPE_FOURTH_LEVEL_ONLY makes findFirst and
     * findNext skip the walk entirely.
     */
    public static final int SCOPE_ENTIRE_BUDGET = 0; // All Items

    public static final int SCOPE_CURRENT_SHEET = 1; // Rest of the current item's list

    public static final int SCOPE_TOPSHEET_ONLY = 2; // Group Items

    public static final int SCOPE_ACCOUNT_SHEETS_ONLY = 3; // Account Items

    public static final int SCOPE_DETAIL_SHEETS_ONLY = 4; // Detail Items

    public static final int SCOPE_CURRENT_SELECTION = 5; // Selected rows of the current list

    public static final int SCOPE_FOURTH_LEVEL_ONLY = 6;

    /**
     * Enumerators receive order == ORDER_FORWARD as a boolean, while the range picks in
     * createEnumerator test order == ORDER_BACKWARD, so only these two values are handled
     * consistently.
     */
    public static final int ORDER_BACKWARD = 0;

    public static final int ORDER_FORWARD = 1;

    public static final int FLAG_0 = 0;

    public static final int FLAG_1 = 1;

    /**
     * FLAG_2 and FLAG_3 carry the same values as FLAG_0 and FLAG_1, so a stored value cannot tell
     * the two pairs apart.
     */
    public static final int FLAG_2 = 0;

    public static final int FLAG_3 = 1;

    /**
     * Fixed at construction; within this class it only decides the label.
     */
    private int mode;

    private int scope;

    private int order;

    /**
     * A position of 0 makes createEnumerator start at the selected line, while any other value
     * starts at an end of the list. findNext sets it back to 0 whenever it restarts the walk.
     */
    private int position;

    private String label;

    /**
     * findAll and replaceNone are read by subclasses through isFindAll and isReplaceNone, and
     * toString echoes them.
     */
    private boolean findAll = false;

    private boolean replaceNone = false;

    /**
     * Set when the enumerator runs out; run loops until it is true, and findFirst clears it.
     * findNext also clears it before rebuilding the enumerator, so calling findNext after the end
     * starts over from the selection.
     */
    private boolean exhausted;

    private boolean hasError;

    /**
     * True only inside run. While it is set, findNext neither re-resolves the sheet through
     * ensureSheet nor refreshes each match, leaving a single recalculateAndRefresh to run.
     */
    private boolean running;

    /**
     * Holds the result of the last findFirst or findNext; both compute a local of the same name
     * and store it here on return.
     */
    private boolean succeeded;

    private String errorMessage;

    private int matchCount;

    private int replaceCount;

    /**
     * Resolved by ensureSheet, or during run by findNext from the selected frame. A SheetFrame
     * here switches location reading to buildSheetLocation and changes which scopes are walked.
     */
    private BudgetSheetFrame sheet;

    private BudgetLine currentItem;

    /**
     * Built by createEnumerator and drained by nextItem; each restart replaces it.
     */
    public Enumeration items;

    private Location location;

    /**
     * Keeps only the row range of the selection when findFirst ran on a SheetFrame. endLocation is
     * the selection read after the last match, and findNext compares against it.
     */
    private Location anchorLocation;

    private Location endLocation;

    public FindReplaceOperation(int mode, int scope, int order, int position) {

        this.mode = mode;
        this.scope = scope;
        this.order = order;
        this.position = position;

        // Any mode other than 0, for example 1, yields "Replace".
        label = mode == OPERATION_0 ? "Find" : "Replace";
    }

    public abstract void execute();

    public abstract String describe();

    public void run() {

        // Does nothing while exhausted is set, until findFirst or a restarting findNext clears the
        // flag. The loop ends only when exhausted becomes true, so execute has to lead there
        // eventually; ApplySetOperation, for example, calls findNext, which sets exhausted when
        // nextItem returns null.
        if (!exhausted) {
            running = true;
            while (!exhausted) execute();
            running = false;
            // Recalculates and refreshes once after the whole run, since findNext skips
            // applyToItem while running.
            BudgetCalculator.recalculateAndRefresh(true);
        }
    }

    public int getMode() {
        return mode;
    }

    public int getScope() {
        return scope;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int v) {
        try {
            order = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public void setFindAll(boolean v) {
        try {
            findAll = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public boolean isFindAll() {
        return findAll;
    }

    public boolean isReplaceNone() {
        return replaceNone;
    }

    public void setReplaceNone(boolean v) {
        try {
            replaceNone = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public boolean hasErrorFlag() {
        return hasError;
    }

    public boolean isExhausted() {
        return exhausted;
    }

    public final void setExhausted(boolean v) {
        try {
            exhausted = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public final void incrementMatchCount() {
        try {
            matchCount++;
        } catch (FactoryException1 uerae) {
        }
    }

    public int getReplaceCount() {
        return replaceCount;
    }

    public void setReplaceCount(int v) {
        try {
            replaceCount = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public final void incrementReplaceCount() {
        try {
            replaceCount++;
        } catch (FactoryException1 uerae) {
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public final void setSucceeded(boolean v) {
        try {
            succeeded = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public final BudgetLine getCurrentItem() {
        return currentItem;
    }

    public final void setCurrentItem(BudgetLine v) {
        try {
            currentItem = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public final BudgetSheetFrame getSheet() {
        return sheet;
    }

    public final Location getLocation() {
        return location;
    }

    public final void setLocation(Location v) {
        try {
            location = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public final Location getAnchorLocation() {
        return anchorLocation;
    }

    public final void setAnchorLocation(Location v) {
        try {
            anchorLocation = v;
        } catch (FactoryException1 uerae) {
        }
    }

    public final Location getEndLocation() {
        return endLocation;
    }

    public final void setEndLocation(Location v) {
        try {
            endLocation = v;
        } catch (FactoryException1 uerae) {
        }
    }

    /**
     * Counters, flags and error text are cleared first, so a new search starts from zero even on
     * an object that was run before.
     */
    public boolean findFirst() {

        boolean succeeded = false;

        exhausted = false;
        hasError = false;
        running = false;
        errorMessage = null;
        matchCount = 0;
        replaceCount = 0;

        // A missing sheet returns false with the error already set by ensureSheet. Otherwise the
        // selection is read; on a SheetFrame its row range is also copied into anchorLocation,
        // which is created once and then reused.
        if (!ensureSheet()) {
            return this.succeeded = false;
        } else if (!(sheet instanceof SheetFrame)) {
            location = buildCurrentLocation();
        } else {
            location = buildSheetLocation();
            if (anchorLocation == null)
                anchorLocation = new Location();
            anchorLocation.firstRow = location.firstRow;
            anchorLocation.lastRow = location.lastRow;
        }

        // Only buildCurrentLocation can return null, which happens when no selected row yields a
        // line, and it has already recorded the error.
        if (location == null) return this.succeeded = false;

        // On a SheetFrame, SCOPE_CURRENT_SHEET and SCOPE_CURRENT_SELECTION skip the walk, and SCOPE_FOURTH_LEVEL_ONLY always does. The
        // local succeeded then stays false, so no match is counted.
        boolean doExhaust = false;
        doExhaust = scope == SCOPE_FOURTH_LEVEL_ONLY;
        doExhaust = doExhaust || (scope == SCOPE_CURRENT_SELECTION || scope == SCOPE_CURRENT_SHEET) && sheet instanceof SheetFrame;
        if (!doExhaust) {
            // createEnumerator positions the walk and returns its first line, or null when the
            // scope yields nothing.
            currentItem = createEnumerator();
            if (currentItem == null) {
                setError("Unable to establish a first row!");
                return this.succeeded = false;
            }

            succeeded = true;
            // Skips lines that isValidItem rejects, and reaching the end without a match marks the
            // search exhausted. Example: with items A, B and C where only C is valid, the loop
            // tests A, then B, then stops on C.
            while (!isValidItem(currentItem)) {
                currentItem = nextItem();
                if (currentItem == null) {
                    exhausted = true;
                    succeeded = false;
                    break;
                }
            }
            // Refreshes the matched line's row on its sheet before the selection is read back
            // below.
            if (succeeded) applyToItem(currentItem);
        }
        if (succeeded) {
            // The sheet is resolved again after the refresh. The selection read now becomes
            // endLocation, which findNext compares with the live selection to see whether it
            // changed since this match.
            if (!ensureSheet()) {
                succeeded = false;
            } else {
                ++matchCount;
                if (!(sheet instanceof SheetFrame))
                    endLocation = buildCurrentLocation();
                else
                    endLocation = buildSheetLocation();
                if (endLocation == null)
                    succeeded = false;
            }
        }

        // Stores the local result in the field so that isSucceeded reports it.
        return this.succeeded = succeeded;
    }

    /**
     * Inside run, the sheet is only replaced when a SheetFrame is selected. Outside run,
     * ensureSheet resolves it and may set an error.
     */
    public boolean findNext() {

        boolean succeeded = true;

        if (!running) {
            if (!ensureSheet()) {
                succeeded = false;
            }
        } else {
            JInternalFrame frame = BudgetAppState.getInstance().getStatusBar().registry.getFrameManager().getDesktop().getSelectedFrame();
            if (frame instanceof SheetFrame)
                sheet = (BudgetSheetFrame) frame;
        }
        if (succeeded) {
            if (!(sheet instanceof SheetFrame))
                location = buildCurrentLocation();
            else
                location = buildSheetLocation();
            // A null location already has its error set by buildCurrentLocation, and it ends the
            // step without touching exhausted.
            if (location == null)
                succeeded = false;
            else {
                boolean doExhaust = false;

                doExhaust = scope == SCOPE_FOURTH_LEVEL_ONLY;
                // Unlike findFirst, SCOPE_ENTIRE_BUDGET also skips the walk here on a SheetFrame.
                doExhaust = doExhaust || (scope == SCOPE_CURRENT_SELECTION
                        || scope == SCOPE_CURRENT_SHEET
                        || scope == SCOPE_ENTIRE_BUDGET) && sheet instanceof SheetFrame;

                if (!doExhaust) {
                    // Restarts the walk from the current selection when the previous walk ran out
                    // or the selection no longer matches endLocation. Example: the last match left
                    // itemIndex 4 and the user clicks row 5; matches fails on itemIndex, and
                    // createEnumerator starts again at position 0 from the new line.
                    if (exhausted || !location.matches(endLocation)) {
                        // Out of range
                        exhausted = false;
                        position = 0;
                        currentItem = createEnumerator();
                        if (EPBudgeting.verbose)
                            System.out.println("getFirstItem");
                    } else if (!(this instanceof FindReplaceTask))
                        currentItem = nextItem();

                    if (currentItem != null) {
                        succeeded = true;
                        while (!isValidItem(currentItem)) {
                            currentItem = nextItem();
                            if (currentItem == null) {
                                exhausted = true;
                                succeeded = false;
                                break;
                            }
                        }
                        // Outside run, each match is refreshed at once and the sheet resolved
                        // again; inside run, both are left to the final refresh in run.
                        if (succeeded && !running) {
                            applyToItem(currentItem);
                            if (!ensureSheet())
                                succeeded = false;
                        }
                    } else {
                        // An enumerator that has no line at all counts as exhausted.
                        exhausted = true;
                        succeeded = false;
                    }
                } else {
                    // Scopes that skip the walk report failure here and leave exhausted and
                    // currentItem as they were.
                    succeeded = false;
                }

                // A match is counted and the selection recorded as endLocation, as in findFirst.
                if (succeeded) {
                    ++matchCount;

                    if (!(sheet instanceof SheetFrame)) {
                        endLocation = buildCurrentLocation();
                    } else {
                        endLocation = buildSheetLocation();
                    }

                    if (endLocation == null)
                        succeeded = false;
                }
            }
        }

        return this.succeeded = succeeded;
    }

    public void resetMatchCount() {
        try {
            matchCount = 0;
        } catch (FactoryException1 uerae) {
        }
    }

    /**
     * Prefers the selected frame when it is a SheetFrame, otherwise the active sheet frame.
     * Returns false and sets the error text when neither exists.
     */
    public final boolean ensureSheet() {

        JInternalFrame frame = BudgetAppState.getInstance().getStatusBar().registry.getFrameManager().getDesktop().getSelectedFrame();

        if (frame instanceof SheetFrame)
            sheet = (BudgetSheetFrame) frame;
        else {
            sheet = BudgetAppState.getInstance().getStatusBar()
                    .registry.getFrameManager().getActiveSheet();
        }


        if (sheet == null) {
            setError("No Topsheet, Account, or Detail sheet is showing!");
            return false;
        }

        return true;
    }

    public final Location buildCurrentLocation() {

        try {
            Location result = new Location();
            String errorMessage = "Unable to establish the current budget location!";
            int[] firstSelection = null;

            // Reads the origin of the first selected cell: element 0 is the row index into
            // sheet.getRows(), and element 1 is kept as subIndex.
            firstSelection = CellClipboard.firstSelectionOrigin(sheet.getSheet());
            if (firstSelection != null) {
                result.itemIndex = firstSelection[0];
                result.subIndex = firstSelection[1];
                result.item = (BudgetLine) sheet.getRows().get(result.itemIndex);
            }

            // With no selection, or with a row that holds no line, item stays null, so the method
            // records the error and returns null.
            if (result.item == null) {
                setError(errorMessage);
                return null;
            }

            // Only the first range is used, with lastRow = firstRow + count - 1; a range starting
            // at row 3 that spans 4 rows gives rows 3 to 6. Without ranges, both values stay -1.
            int[][] ranges = CellClipboard.buildRanges(sheet.getSheet());
            if (ranges != null) {
                result.firstRow = ranges[0][0];
                result.lastRow = result.firstRow + ranges[0][1] - 1;
            }

            // kind tells createEnumerator which list the line belongs to; a line of any other type
            // keeps kind -1.
            if (result.item instanceof BudgetCategory)
                result.kind = 0;
            else if (result.item instanceof Account)
                result.kind = 1;
            else if (result.item instanceof DetailLine)
                result.kind = 2;

            return result;
        } catch (FactoryException1 uerae) {
            return null;
        }

    }

    /**
     * Reads the selection the same way as buildCurrentLocation but looks up no line, so item stays
     * null and it never returns null. kind is fixed at 3, which no list branch of createEnumerator
     * handles; findFirst and findNext skip those scopes on a SheetFrame.
     */
    public final Location buildSheetLocation() {

        Location result = new Location();
        int[] origin = null;


        origin = CellClipboard.firstSelectionOrigin(sheet.getSheet());
        if (origin != null) {
            result.itemIndex = origin[0];
            result.subIndex = origin[1];
        }

        int[][] ranges = CellClipboard.buildRanges(sheet.getSheet());
        if (ranges != null) {
            result.firstRow = ranges[0][0];
            result.lastRow = result.firstRow + ranges[0][1] - 1;
        }

        result.kind = 3;

        return result;

    }

    /**
     * Builds items for the scope and returns its first line through nextItem. For the whole-budget
     * and per-level scopes, position 0 starts at the selected line when it has that level's type,
     * otherwise firstItem stays null, and lastItem is always null there. SCOPE_FOURTH_LEVEL_ONLY
     * has no branch, and findFirst and findNext never call here for it.
     */
    private final BudgetLine createEnumerator() {

        BudgetLine firstItem, lastItem;
        BudgetLine result = null;
        ArrayList lineItems;

        try {
            firstItem = lastItem = null;
            if (scope == SCOPE_ENTIRE_BUDGET) { // All Budget Items
                if (position == 0)
                    firstItem = location.item;
                items = new AllItemsEnumerator(BudgetAppState.getInstance()
                        .getStatusBar().registry.getActiveSheet(),
                        order == ORDER_FORWARD, firstItem, lastItem);
            } else if (scope == SCOPE_TOPSHEET_ONLY) { // Group Items
                if (position == 0 && location.item != null
                        && location.item instanceof BudgetCategory)
                    firstItem = location.item;
                items = new BudgetCategoryEnumeration(BudgetAppState.getInstance()
                        .getStatusBar().registry.getActiveSheet(),
                        order == ORDER_FORWARD, firstItem, lastItem);
            } else if (scope == SCOPE_ACCOUNT_SHEETS_ONLY) { // Account Items
                if (position == 0 && location.item != null
                        && location.item instanceof Account)
                    firstItem = location.item;
                items = new NodeEnumerator(BudgetAppState.getInstance()
                        .getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD,
                        firstItem, lastItem);
            } else if (scope == SCOPE_DETAIL_SHEETS_ONLY) { // Detail Items
                if (position == 0 && location.item != null
                        && location.item instanceof DetailLine)
                    firstItem = location.item;
                items = new DetailEnumerator(BudgetAppState.getInstance()
                        .getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD,
                        firstItem, lastItem);
            } else if (scope == SCOPE_CURRENT_SHEET) { // Rest of the current item's list
                // Picks the list that holds the selected line: the active sheet's categories, the
                // line items of the account's category, or the details of the detail line's
                // account.
                lineItems = null;
                if (location.kind == 0) // Group
                    lineItems = BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet().getCategories();
                else if (location.kind == 1) // Account
                    lineItems = ((Account) location.item).getCategory()
                            .getLineItems();
                else if (location.kind == 2) // Detail
                    lineItems = ((DetailLine) location.item).getAccount()
                            .getDetails();
                // With position 0 the walk runs from the selected line to one end of the list;
                // otherwise it covers the whole list, with the ends swapped by order. Example with
                // 5 lines, ORDER_FORWARD and position 1: firstItem is index 4 and lastItem is
                // index 0.
                if (position == 0) {
                    if (order == ORDER_BACKWARD) {
                        firstItem = location.item;
                        lastItem = (BudgetLine) lineItems
                                .get(lineItems.size() - 1);
                    } else {
                        firstItem = location.item;
                        lastItem = (BudgetLine) lineItems.get(0);
                    }
                } else {
                    if (order == ORDER_BACKWARD) {
                        firstItem = (BudgetLine) lineItems.get(0);
                        lastItem = (BudgetLine) lineItems
                                .get(lineItems.size() - 1);
                    } else {
                        firstItem = (BudgetLine) lineItems
                                .get(lineItems.size() - 1);
                        lastItem = (BudgetLine) lineItems.get(0);
                    }
                }
                if (location.kind == 0) // Group
                    items = new BudgetCategoryEnumeration(BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD, firstItem, lastItem);
                else if (location.kind == 1) // Account
                    items = new NodeEnumerator(BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD, firstItem, lastItem);
                else if (location.kind == 2) // Detail
                    items = new DetailEnumerator(BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD, firstItem, lastItem);
            } else if (scope == SCOPE_CURRENT_SELECTION) { // Selected rows of the current list
                lineItems = null;
                if (location.kind == 0) // Group
                    lineItems = BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet().getCategories();
                else if (location.kind == 1) // Account
                    lineItems = ((Account) location.item).getCategory()
                            .getLineItems();
                else if (location.kind == 2) // Detail
                    lineItems = ((DetailLine) location.item).getAccount()
                            .getDetails();
                // The bounds come from the selection's row range, so firstRow and lastRow must
                // already hold valid indexes into lineItems. Forward order swaps the two ends.
                if (order == ORDER_BACKWARD) {
                    firstItem = (BudgetLine) lineItems.get(location.firstRow);
                    lastItem = (BudgetLine) lineItems.get(location.lastRow);
                } else {
                    lastItem = (BudgetLine) lineItems.get(location.firstRow);
                    firstItem = (BudgetLine) lineItems.get(location.lastRow);
                }
                if (location.kind == 0) // Group
                    items = new BudgetCategoryEnumeration(BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD, firstItem, lastItem);
                else if (location.kind == 1) // Account
                    items = new NodeEnumerator(BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD, firstItem, lastItem);
                else if (location.kind == 2) // Detail
                    items = new DetailEnumerator(BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet(), order == ORDER_FORWARD, firstItem, lastItem);
            }

            result = nextItem();
        } catch (FactoryException1 uerae) {
        }

        return result;
    }

    /**
     * Returns null once items is spent, which callers treat as the end of the walk;
     * createEnumerator must have built items first.
     */
    private final BudgetLine nextItem() {

        BudgetLine result = null;

        if (items.hasMoreElements()) {
            result = (BudgetLine) items.nextElement();
        }

        return result;

    }

    /**
     * The flag and the message remain until the next findFirst clears them, and a later error
     * overwrites the message.
     */
    public final void setError(String errorMessage) {
        try {
            hasError = true;
            this.errorMessage = errorMessage;
        } catch (FactoryException1 uerae) {
        }
    }

    /**
     * Accepts null and any line whose type passes isUnder100. Subclasses narrow this by calling it
     * first, as ApplySetOperation does.
     */
    public boolean isValidItem(BudgetLine item) {
        try {
            if (item == null || BudgetLine.isUnder100(item.getType()))
                return true;
        } catch (FactoryException1 uerae) {
        }

        return false;
    }

    private final void applyToItem(BudgetLine item) {

        // Asks the frame manager to redraw the line's row, passing its enumeration row number and
        // the column from getReplaceIndex, which is -1 unless overridden. A category is refreshed
        // on its own, an account with its category and a detail line with its account. Both
        // callers pass currentItem, so the casts of currentItem refer to the same line.
        int col = getReplaceIndex();

        if (item != null) {
            // Rules are enforced only while the workbook's automatic calculation is on.
            boolean enforceRules = BudgetAppState.getInstance().getStatusBar().registry.getWorkbook().isAutoCalcOn();

            if (item instanceof BudgetCategory)
                BudgetAppState.getInstance().getStatusBar()
                        .registry.getFrameManager().refreshItem(sheet,
                        item.getEnumRowNo(), col, enforceRules);
            else if (item instanceof Account)
                BudgetAppState.getInstance().getStatusBar()
                        .registry.getFrameManager().refreshItem(sheet,
                        ((Account) currentItem).getCategory(),
                        item.getEnumRowNo(), col, enforceRules);
            else if (item instanceof DetailLine)
                BudgetAppState.getInstance().getStatusBar()
                        .registry.getFrameManager().refreshItem(sheet,
                        ((DetailLine) currentItem).getAccount(),
                        item.getEnumRowNo(), col, enforceRules);
        }
    }

    public int getReplaceIndex() {
        return -1;
    }

    public Object[] getSelections() {
        return null;
    }

    @Override
    public String toString() {

        String str = null;

        // Lists only the two flags, each with a leading comma, for example ", findAll=true,
        // replaceNone=false".
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(", findAll=" + findAll);
            buffer.append(", replaceNone=" + replaceNone);

            str = buffer.toString();
        } catch (FactoryException1 uerae) {
        }

        return str;
    }

    /**
     * A snapshot of a selection: the ints default to -1 and item to null until a build method
     * fills them.
     */
    class Location {
        public int firstRow = -1;

        public int lastRow = -1;

        public int itemIndex = -1;

        public int subIndex = -1;

        public int kind = -1;

        public BudgetLine item;

        public Location() {
        }

        /**
         * findNext uses this equality: itemIndex, subIndex and kind must be equal and item must be
         * the same object. firstRow and lastRow are ignored, so widening a selection from the same
         * origin counts as unchanged.
         */
        public boolean matches(Location endLocation) {
            try {
                return itemIndex == endLocation.itemIndex
                        && subIndex == endLocation.subIndex
                        && kind == endLocation.kind && item == endLocation.item;
            } catch (FactoryException1 uerae) {
            }

            return false;

        }
    } // End Location

} // End FindReplaceOperation
