package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JOptionPane;

/**
 * Manages the cut, copy, and paste operations of the spreadsheet based grid.
 */
public class CellClipboard {
    // The spreadsheet panel containing the last cut/copied data.
    private static SpreadsheetPanel worksheet;
    // List of cut/copied row ranges
    private static int [][] selectedRanges;
    // The cache object containing the data, if any
    private static Report budgetCache;
    // The list of actual rows for copy/cut operations
    private static ArrayList copiedRows = new ArrayList();
    /**
     * Both lists are filled together by BudgetDataManager.collectRows and emptied together by
     * clearClipboard. All state in this class is static, so every sheet shares one clipboard.
     */
    private static ArrayList cutRows = new ArrayList();
    // The page id where the last cut/copy was done
    private static String sourcePageId = "";
    public static boolean pasteInProgress = false;
    public static boolean cutInProgress = false;
    private static LoggerManager.LoggerWrapper logger = LoggerManager.getInstance().getLogger(CellClipboard.class.getName());

    /**
     * Cut the data in the current selected cells of the given sheet into the
     * clipboard.
     *
     * @param sheet
     *            the spreadsheet panel to read from
     */
    public static void cutSelection(SpreadsheetPanel sheet) {
        // Sheet updates stay off for the whole cut. cutCells also switches the same guard off and
        // back on around its own work.
        sheet.getWorkBook().adjustUpdateDepth(false);
        cutSelection(sheet, null);
        sheet.getWorkBook().adjustUpdateDepth(true);
    }

    /**
     * Cut the data in the current selected cells of the given sheet into the
     * clipboard.
     *
     * @param sheet
     *            the spreadsheet panel to read from
     * @param cache
     *            the budget cache to associate with (may be null)
     */
    public static void cutSelection(SpreadsheetPanel sheet, Report cache) {
        // This records an empty page id, so setCutCopySelection matches this cut only when it is
        // also given an empty page id.
        cutCells(sheet, cache, "");
    }

    /**
     * Cut the data in the current selected cells of the given sheet into the
     * clipboard.
     *
     * @param sheet
     *            the spreadsheet panel to read from
     * @param cache
     *            the budget cache to associate with (may be null)
     * @param pageId
     *            the page id to associate with (may be empty)
     */
    public static void cutCells(SpreadsheetPanel sheet, Report cache,
            String pageId) {
        logger.info("cutCells(EPWorkSheetPanel wsMySheet, BudgetCache budgetCache, String sPageID) method is called");
        System.out.println("*******cutCells");
        sheet.getWorkBook().adjustUpdateDepth(false);

        // Clear any prior clipboard and mark the new cells as cut
        sheet.clearClipboard();
        // These three fields identify the clipboard source. isPasteRefused and the setCutCopy methods
        // compare the cache by identity and the page id by equals.
        budgetCache = cache;
        worksheet = sheet;
        sourcePageId = pageId;

        // Save the selection coordinates and captured rows before marking
        // the cells as cut.
        selectedRanges = buildCopyRanges(sheet);
        // Rows are collected from the first panel of the application state, not from the given
        // sheet.
        BudgetDataManager.collectRows(BudgetAppState.getInstance().getFirstPanel(), cutRows,
                copiedRows);

        // Now mark the cells as actually cut.
        sheet.applySingleRange();

        sheet.repaint();

        sheet.getWorkBook().adjustUpdateDepth(true);
    }

    /**
     * Take the given class name and return its parent package using standard
     * Java dot notation.
     */
    public static String parentPackageName(String sClassName) {
        // If a null or empty name passed, return empty string for location
        if (null == sClassName || "".equals(sClassName)) {
            return "";
        }

        // lastIndexOf gives -1 when there is no dot and 0 for a leading dot, and both mean there
        // is no package. Example: "java.util.Map" gives "java.util".
        int iLastDot = sClassName.lastIndexOf('.');
        if (0 >= iLastDot)
            return "";

        return sClassName.substring(0, iLastDot);

    }

    /**
     * Take the given class name and return just its name.
     */
    public static String simpleClassName(String sClassName) {
        // If a null or empty name passed, return empty string for location
        if (null == sClassName || "".equals(sClassName)) {
            return "";
        }

        // Without a dot the name is already simple. Example: "java.util.Map" gives "Map", and a
        // trailing dot gives "".
        int iLastDot = sClassName.lastIndexOf('.');
        if (0 > iLastDot)
            return sClassName;

        return sClassName.substring(iLastDot + 1);

    }

    /**
     * Take the given class name and return just its name. For nested types use
     * the '$' as the separator.
     */
    public static String simpleNestedName(String sClassName) {
        // If a null or empty name passed, return empty string for location
        if (null == sClassName || "".equals(sClassName)) {
            return "";
        }

        // Only '$' splits the name here; dots are ignored. Example: "a.Outer$Inner" gives "Inner",
        // while "a.Outer" is returned whole.
        int iLastDollar = sClassName.lastIndexOf('$');
        if (0 > iLastDollar)
            return sClassName;

        return sClassName.substring(iLastDollar + 1);

    }

    /**
     * Take the given class name, in nested form with the '$' sign, and convert
     * it to an idiomatic, compilable name.
     */
    public static String toCanonicalName(String sClassName) {
        // If a null or empty name passed, return empty string for location
        if (null == sClassName || "".equals(sClassName)) {
            return "";
        }

        // Every '$' is replaced, including one that is part of an identifier. Example:
        // "a.Outer$Inner" becomes "a.Outer.Inner".
        char[] achars = sClassName.toCharArray();
        for (int i = 0; i < achars.length; i++) {
            if ('$' == achars[i])
                achars[i] = '.';
        }
        return String.valueOf(achars);

    }

    /**
     * Extract the data in the current selected cells of the given sheet into
     * the clipboard.
     *
     * @param sheet
     *            the spreadsheet panel to read from
     */
    public static void copySelection(SpreadsheetPanel sheet) {
        sheet.getWorkBook().adjustUpdateDepth(false);
        copySelection(sheet, null);
        sheet.getWorkBook().adjustUpdateDepth(true);
    }

    /**
     * Extract the data in the current selected cells of the given sheet into
     * the clipboard.
     *
     * @param sheet
     *            the spreadsheet panel to read from
     * @param cache
     *            the budget cache to associate with (may be null)
     */
    public static void copySelection(SpreadsheetPanel sheet, Report cache) {
        // This records an empty page id, as cutSelection does.
        copyCells(sheet, cache, "");
    }


    /**
     * Original algorithm.
     */
    public static void originalCopyCells(SpreadsheetPanel sheet,
            Report cache, String pageId) {
        // Any exception is printed and swallowed, so callers never learn that a copy failed.
        try{
        System.out.println("*******originalCopyCells");
        long startTime = System.currentTimeMillis();
        sheet.getWorkBook().adjustUpdateDepth(false);

        sheet.clearClipboard();
        budgetCache = cache;

        worksheet = sheet;

        sourcePageId = pageId;
        // Unlike a cut, every selected range is recorded, cell ranges included, as a start row and
        // a row count.
        selectedRanges = buildRanges(sheet);

        BudgetDataManager.collectRows(BudgetAppState.getInstance().getFirstPanel(), cutRows,
                copiedRows);

        if(EPBudgeting.verbose)System.out.println("calling copyCellSelection");
        // This runs only after the source fields and the row lists have been set.
        sheet.applySelection();

        if(EPBudgeting.verbose)System.out.println("setting undo");
        sheet.getWorkBook().adjustUpdateDepth(true);
        if(EPBudgeting.verbose)System.out.println("repaint");
        sheet.repaint();

        System.out.println("originalCopyCells Operation took " + (System.currentTimeMillis() - startTime) + "ms");
        if(EPBudgeting.verbose)System.out.println("done with copyCells");
        }catch(Exception e){e.printStackTrace();}finally{if(EPBudgeting.verbose)System.out.println("done originalCopyCells");}
    }


    /**
     * Copy the current selection using the original algorithm.
     */
    public static void copyCellsSafe(SpreadsheetPanel sheet,
            Report cache, String pageId) {
        originalCopyCells(sheet, cache, pageId);
    }

    /**
     * Paste the contents of the clipboard into the current selection and
     * surrounding cells.
     *
     * @param sheet
     *            the spreadsheet panel to write to
     */
    public static void pasteCells(SpreadsheetPanel sheet) {
        logger.info("pasteCells(EPWorkSheetPanel wsMySheet) method is called");
        // A null frame makes pasteCellsWith put the sheet into paste mode rather than hand the
        // paste to a container.
        pasteCells(sheet, null);
    }

    /**
     * Original algorithm
     */
    private static void pasteCellsWith(SpreadsheetPanel sheet, CutNPasteInterface frame) {
        System.out.println("*******originalPasteCells");
        long startTime = System.currentTimeMillis();

        // The clipboard ranges live on WorkBook and are shared by all sheets. When there are none,
        // this returns before the batch starts, so no batch is left open.
        CellRange2[] clipboardRanges = WorkBook.getClipboardItems();
        if (clipboardRanges == null || clipboardRanges.length < 1) {
            return;
        }

        // Nothing between here and endUpdate returns, so the batch is closed unless an exception
        // escapes.
        sheet.getWorkBook().beginUpdate();

        // The marks of the cut or copy are cleared. The clipboard itself stays, as the paste reads
        // it, and frames read whether it holds a cut or a copy.
        ((SpreadsheetModel) sheet.getTable().getModel()).clearHighlights();

        // With no selected target nothing is pasted. Only the type of the first clipboard range
        // decides between pasting rows and pasting cells.
        if (sheet.getSelectedRows() != null) {
            // Row ranges are pasted as rows, anything else as cells
            if (clipboardRanges[0].getType() == CellRange2.TYPE_ROWS
                    || clipboardRanges[0].getType() == CellRange2.TYPE_ALL) {

                // Without a frame the sheet pastes the rows itself. With one, the container
                // performs the paste.
                if (frame == null)
                    sheet.pasteRows(WorkBook.clipboardHasRows());
                else {
                    if(EPBudgeting.verbose)System.out.println("doing right paste");
                    frame.paste();
                }
            } else {
                // A cut (ReferenceArgs on the clipboard) is pasted as a move, which empties the
                // source cells.
                boolean move = WorkBook.clipboardHasRows();
                sheet.pasteSelection();
                // The container stores the pasted cells, and after a move the emptied source
                // cells, as it stores a cell the editor commits.
                if (frame != null) {
                    fireCellsChanged(sheet.getSelectedRows());
                    if (move)
                        fireCellsChanged(clipboardRanges);
                }
            }
        }

        sheet.repaint();
        sheet.getWorkBook().endUpdate();

        System.out.println("originalPasteCells Operation took " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Fires the change of every cell of the ranges on the range's own sheet, as the cell editor
     * does when it commits a cell.
     */
    private static void fireCellsChanged(CellRange2[] ranges) {
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            for (int row = ranges[i].getStart().getRow(); row <= ranges[i].getEnd().getRow(); row++) {
                for (int column = ranges[i].getStart().getColumn(); column <= ranges[i].getEnd().getColumn(); column++) {
                    ranges[i].getSheet().getTable().fireCellRemovedAt(row, column);
                }
            }
        }
    }

    /**
     * Paste the contents of the clipboard into the current selection and
     * surrounding cells.
     *
     * @param sheet
     *            the spreadsheet panel to write to
     * @param frame
     *            the container to notify upon a paste
     */
    public static void pasteSelection(SpreadsheetPanel sheet, CutNPasteInterface frame) {
        pasteCellsWith(sheet, frame);
    }

    /**
     * Copy the current selection of the given sheet into the clipboard.
     *
     * @param sheet
     *            the spreadsheet panel to read from
     * @param cache
     *            the budget cache to associate with (may be null)
     * @param pageId
     *            the page id to associate with (may be empty)
     */
    public static synchronized void copyCells(SpreadsheetPanel sheet, Report cache, String pageId) {
        // Static synchronized, so this method and pasteCells share the class lock and a copy and
        // a paste cannot run at the same time. cutCells does not take this lock.
        logger.info("copyCells(final EPWorkSheetPanel wsMySheet, final BudgetCache budgetCache, final String sPageID) method is called");
        try{
            System.err.println("CutNPaste.copyCells()---------->" + Thread.currentThread().getName());
            copyCellsSafe(sheet, cache, pageId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Paste the contents of the clipboard into the current selection and
     * surrounding cells.
     *
     * @param sheet
     *            the spreadsheet panel to write to
     * @param frame
     *            the container to notify upon a paste
     */
    public static synchronized void pasteCells(SpreadsheetPanel sheet, CutNPasteInterface frame){
        logger.info("pasteCells(EPWorkSheetPanel wsMySheet, CutNPasteInterface theFrame) method is called");
        try{
            // Marks this thread as pasting while the paste runs. The finally block resets the flag
            // to null rather than false, so readers must test for TRUE.
            ThreadFlag.setFlag(new Boolean(true));
            pasteSelection(sheet, frame);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            ThreadFlag.setFlag(null);
        }
    }

    /**
     * Return the list of ranges copied or cut. Note, any particular range may
     * contain only one element (its first row). Should a continguous group of
     * rows be require, the <code>mergeRanges</code> method may be applied to
     * the range value.
     */
    public static int[][] getCopiedRanges() {
        // Returns the stored array itself. After a cut, entries for ranges that were not whole
        // rows are null.
        return selectedRanges;
    }

    /**
     * Clear the clipboard without requiring a copy to happen.
     */
    public static void clearClipboard() {
        // Only this class's fields are reset; the ranges held by WorkBook are left as they are.
        worksheet = null;
        selectedRanges = null;
        budgetCache = null;
        // The lists are cleared in place, so any list returned earlier by getCutRows or
        // getCopiedRows becomes empty too.
        cutRows.clear();
        copiedRows.clear();
        sourcePageId = "";
    }

    /**
     * Return the budget cache in the configuration when the ranges were cut or
     * copied.
     */
    public static Report getCache() {
        return budgetCache;
    }

    /**
     * Return the spreadsheet panel containing the last cut or copied cells.
     */
    public static SpreadsheetPanel getWorksheet() {
        return worksheet;
    }

    /**
     * Return the page id containing the last cut or copied cells.
     */
    public static String getSourcePageId() {
        return sourcePageId;
    }

    /**
     * Return the array of selected ranges saved from the last cut or copied
     * cells.
     */
    public static int[][] getSelectedRanges() {
        return selectedRanges;
    }

    /**
     * Return the list of rows that are available after the copy has been
     * completed.
     */
    public static Object getCopiedRows() {
        // Returns the live list, not a copy.
        return copiedRows;
    }

    /**
     * Return the list of rows that are available after the cut has been
     * completed.
     */
    public static Object getCutRows() {
        return cutRows;
    }

    /**
     * Return the source or parent of the given list.
     */
    public static Object getClipboardSource(Object rows) {
        // First check that the object and arraylist are not null
        if (rows == null)
            return null;
        // Only the first element is inspected, and its type chooses the source. Anything other
        // than a non-empty ArrayList, or a first element of another type, gives null.
        if (rows instanceof ArrayList) {
            ArrayList list = (ArrayList) rows;
            if (list.size() == 0)
                return null;
            if (list.get(0) instanceof DetailLine) {
                return ((DetailLine) list.get(0)).getAccount();
            }
            if (list.get(0) instanceof Account) {
                return ((Account) list.get(0)).getCategory();
            }
            if (list.get(0) instanceof BudgetCategory) {
                // For categories the source is the cache recorded at the last cut or copy.
                return getCache();
            }
        }
        return null;
    }


    /**
     * Delete the current selection of rows from the given spreadsheet.
     *
     * @param sheet
     *            the spreadsheet panel to delete the rows from
     * @param queryDelete
     *            a listener to query the user whether the delete is allowed
     */
    public static void deleteRows(SpreadsheetPanel sheet,
            RowDeleteListener queryDelete) {
        logger.info("deleteRows(EPWorkSheetPanel wsMySheet, EPWorkSheetQueryRowDeletions queryDelete) method is called.");
        System.out.println("*******deleteRows");
        sheet.getWorkBook().beginUpdate();

        // Get the current selected rows for this sheet
        CellRange2[] selection = sheet.getSelectedRows();
        if (selection != null && selection.length > 0) {

            // First determine if the selection contains only row selected ranges
            for (int i = 0; i < selection.length; i++) {
                // Any range that is not a whole-row range (type 1 or 4) ends the delete with
                // nothing deleted.
                if (selection[i].getType() != CellRange2.TYPE_ROWS
                        && selection[i].getType() != CellRange2.TYPE_ALL) {
                    sheet.getWorkBook().endUpdate();
                    return;
                }
            }

            // With a listener, the sheet deletes the rows itself and may ask for confirmation.
            // Without one, the selection is deleted directly, provided more than one row exists.
            if (queryDelete != null) {
                // Delete the selected rows, querying for confirmation if necessary.
                sheet.deleteSelectedRows(queryDelete);
            } else if (sheet.getNbrRows() > 1) {
                // Calculate the row to select after the deletion
                int iAfterDeletion = selection[0].getStart().getRow();
                // Selects the row just above the first deleted one. Example: deleting from row 5
                // selects row 4; deleting from row 0 selects row 0, which then holds the first
                // surviving row.
                if (iAfterDeletion > 0)
                    iAfterDeletion -= 1;

                // Delete the range of rows that had been selected and reselect the
                // proper cell.
                sheet.deleteSelection(selection);
                sheet.selectRows(true, iAfterDeletion, iAfterDeletion);
            } else {
                // Only one row left, so clear it instead of deleting it.
                sheet.clearRange((short) 15, -1, -1, -1, -1);
            }
        }

        sheet.getWorkBook().endUpdate();
    }

    /**
     * Insert the current selection of rows from the given spreadsheet.
     *
     * @param sheet
     *            the spreadsheet panel to insert the rows into
     */
    public static void insertRows(SpreadsheetPanel sheet) {
        logger.info("insertRows(EPWorkSheetPanel wsMySheet) method is called.");
        System.out.println("*******insertRows(wsMySheet)");
        sheet.getWorkBook().beginUpdate();
        // Get the current selected rows for this sheet
        CellRange2[] selection = sheet.getSelectedRows();
        if (selection != null && selection.length > 0) {
            // Now set the ranges
            for (int i = selection.length - 1; i > -1; i--) {
                // Ranges are handled from last to first, so for a selection in row order an insert
                // does not shift the start rows of ranges still waiting. Each insert adds end -
                // start + 1 rows at the start row; for example, rows 3 to 5 insert 3 rows at row
                // 3.
                if (selection[i].getType() == CellRange2.TYPE_ROWS
                        || selection[i].getType() == CellRange2.TYPE_ALL) {
                    sheet.insertRows(selection[i].getStart().getRow(),
                            selection[i].getEnd().getRow()
                            - selection[i].getStart().getRow() + 1);
                }
            }
        }
        sheet.getWorkBook().endUpdate();
    }

    /**
     * Insert the current selection of rows from the given spreadsheet.
     *
     * @param sheet
     *            the spreadsheet panel to insert the rows into
     */
    public static void addRows(SpreadsheetPanel sheet) {
        System.out.println("*******addRows");
        sheet.getWorkBook().beginUpdate();
        // Get the current selected rows for this sheet
        CellRange2[] selection = sheet.getSelectedRows();
        if (selection != null && selection.length > 0) {
            // Now set the ranges
            for (int i = selection.length - 1; i > -1; i--) {
                // Unlike insertRows, every range counts here, cell ranges included, and each one
                // inserts as many rows as it spans.
                sheet.insertRows(selection[i].getStart().getRow(),
                        selection[i].getEnd().getRow()
                        - selection[i].getStart().getRow() + 1);
            }
        }
        sheet.getWorkBook().endUpdate();
    }

    /**
     * Insert rows into the given spreadsheet.
     *
     * @param sheet
     *            the spreadsheet panel to insert the rows into
     * @param iRow
     *            the row at which the insert occurs
     * @param iCount
     *            the number of rows to insert
     */
    public static void insertRowsAt(SpreadsheetPanel sheet, int iRow, int iCount) {
        System.out.println("******insertRows(wsMySheet, iRow, iCnt)");
        sheet.getWorkBook().beginUpdate();
        sheet.insertRows(iRow, iCount);
        sheet.getWorkBook().endUpdate();
    }

    /**
     * All cells in the selection of the given speadsheet panel are cleared.
     *
     * @param sheet
     *            the spreadsheet panel to clear
     */
    public static void clearCells(SpreadsheetPanel sheet) {
        logger.info("clearCells(EPWorkSheetPanel wsMySheet) method is called");
        clearCells(sheet, (byte) 15);
    }

    /**
     * The selection of cells in the given spreadsheet panel for the supplied
     * selection type are cleared.
     *
     * @param sheet
     *            the spreadsheet panel to clear
     * @param type
     *            the type of cell to clear
     */
    public static void clearCells(SpreadsheetPanel sheet, byte type){
        System.out.println("*******clearCells");
        sheet.getWorkBook().beginUpdate();

        CellRange2[] selection = sheet.getSelectedRows();
        if (selection != null) {
            // Only the first selected range is cleared; any other ranges are left as they are.
            CellReference2 cellStart = selection[0].getStart();
            CellReference2 cellEnd = selection[0].getEnd();

            // Clear the first selected range
            sheet.clearRange((short) type, cellStart.getRow(),
                    cellStart.getColumn(), cellEnd.getRow(), cellEnd.getColumn());
        }

        sheet.getWorkBook().endUpdate();
    }

    /**
     * Returns true when a dialog has rejected the paste. False means no objection, including when
     * the cache is not the clipboard's cache or the rows come from a different source.
     */
    public static boolean isPasteRefused(WorkBook workbook, SpreadsheetPanel sSheet, Report cache, ArrayList selectedRows) {
        // If this cache is not the budget cache of the card currently copied to the clipboard
        if (cache != getCache()) {
            if (EPBudgeting.verbose) System.out.println("bad cache jdoe");
            return false;
        }

        sSheet.getWorkBook().adjustUpdateDepth(false);
        // The checks apply only when the target rows and the clipboard rows share the same
        // non-null source, compared by identity.
        if (getClipboardSource(selectedRows) != null
                && getClipboardSource(getCopiedRows()) != null
                && getClipboardSource(selectedRows) == getClipboardSource(getCopiedRows())) {

            // Get the selected ranges from the clipboard
            CellRange2[] copiedRanges = WorkBook.getClipboardItems();

            // Get the selected ranges from the target
            CellRange2[] pastedRanges = sSheet.getSelectedRows();

            // Validate that there is a selection to copy into
            if (pastedRanges == null){
                JOptionPane.showMessageDialog(BudgetAppState
                        .getInstance().getMainFrame(),
                        "There is nothing to paste", "Paste",
                        JOptionPane.ERROR_MESSAGE);
                sSheet.getWorkBook().adjustUpdateDepth(true);
                return true;
            }

            // Validate the target is one contiguous range
            if (pastedRanges.length != 1){
                JOptionPane.showMessageDialog(BudgetAppState
                        .getInstance().getMainFrame(),
                        "You may only selection on region in which to paste.",
                        "Paste", JOptionPane.ERROR_MESSAGE);
                sSheet.getWorkBook().adjustUpdateDepth(true);
                return true;
            }

            // Save the location of the rows to paste into
            int pastedTopRow = (pastedRanges[0]
                    .getStart()).getRow();
            int pastedBottomRow = (pastedRanges[0]
                    .getEnd()).getRow();
            // The count is inclusive: target rows 4 to 6 give 3.
            int pastedRowCount = (pastedBottomRow
                    - pastedTopRow + 1);

            // Get and validate the copied rows
            int copiedRowCount = 0;
            if (copiedRanges != null && copiedRanges.length > 0){

                for (int r = 0; r < copiedRanges.length; r++){
                    int copiedTopRow = (copiedRanges[r]
                            .getStart()).getRow();
                    int copiedBottomRow = (copiedRanges[r]
                            .getEnd()).getRow();

                    // Verify the target is not in any copied range
                    if (pastedTopRow > copiedTopRow
                            && pastedTopRow <= copiedBottomRow){
                        // The test is strictly below the copy's top row, so pasting onto a copied
                        // range's own first row is allowed. Example: with rows 3 to 7 copied, a
                        // target at row 3 passes and one at rows 4 to 7 is rejected.
                        JOptionPane.showMessageDialog(BudgetAppState
                                .getInstance().getMainFrame(),
                                "You cannot paste in the middle of a copy selection",
                                "Paste", JOptionPane.ERROR_MESSAGE);
                        sSheet.getWorkBook().adjustUpdateDepth(true);
                        return true;
                    }
                    // Sums all copied ranges: rows 2 to 3 plus row 8 give 3.
                    copiedRowCount += (copiedRanges[r]
                            .getEnd()).getRow()
                            - (copiedRanges[r].getStart())
                            .getRow() + 1;
                }

            }

            // Validate that the paste row count is one or equal to the copy row
            // count
            if (pastedRowCount != 1 && copiedRowCount != pastedRowCount){
                // A single target row accepts a copy of any size; otherwise the counts must match.
                // With 3 rows copied, targets of 1 or 3 rows pass and a target of 2 fails. With no
                // clipboard ranges, any multi-row target fails.
                JOptionPane
                .showMessageDialog(
                        BudgetAppState.getInstance()
                        .getMainFrame(),
                        "The number of paste rows must either be 1 "
                        + "or the same as the number of copy rows.",
                        "Paste", JOptionPane.ERROR_MESSAGE);
                sSheet.getWorkBook().adjustUpdateDepth(true);
                return true;
            }
        }

        sSheet.getWorkBook().adjustUpdateDepth(true);
        return false;
    }

    /**
     * Reselects the clipboard ranges on this sheet, runs the cut or copy again so this class
     * records the sheet, then restores the user's selection. Both the cache (by identity) and the
     * page id must match the last cut or copy. Returns true when at least one range was
     * reselected.
     */
    public static boolean setCutCopySelection(WorkBook workbook, SpreadsheetPanel wkSheet, String pageId, Report cache, ArrayList selectedRows) {
        System.out.println("*******setCutCopy");
        boolean changed = false;
        // If this cache is not the budget cache of the card currently copied to the clipboard
        if (cache != getCache())
            return false;

        // If this page is not the page containing the copied card
        if (!getSourcePageId().equals(pageId))
            return false;

        wkSheet.getWorkBook().adjustUpdateDepth(false);

        // Get the selected ranges for this worksheet
        CellRange2[] sheetRows = wkSheet.getSelectedRows();

        if (getClipboardSource(selectedRows) != null
                && getClipboardSource(getCopiedRows()) != null
                && getClipboardSource(selectedRows) == getClipboardSource(getCopiedRows())) {

            // Get the selected ranges from the clipboard
            CellRange2[] copiedRanges = WorkBook.getClipboardItems();
            if (copiedRanges != null && copiedRanges.length > 0) {
                // clipboardHasRows decides whether the ranges are cut or copied again.
                boolean isCut = WorkBook
                .clipboardHasRows();
                boolean first = true;
                for (int i = 0; i < copiedRanges.length; i++) {
                    if (copiedRanges[i] == null) {
                        continue;
                    }
                    switch (copiedRanges[i].getType()) {
                    case 1:
                    case 4:
                        // first is true only for the first non-null range; null entries do not use
                        // it up.
                        wkSheet.selectRows(first, copiedRanges[i].getStart()
                                .getRow(), copiedRanges[i].getEnd().getRow());
                        break;
                    default:
                        wkSheet.selectCells(first, copiedRanges[i]
                                .getStart().getRow(), copiedRanges[i]
                                .getStart().getColumn(), copiedRanges[i]
                                .getEnd().getRow(), copiedRanges[i].getEnd()
                                .getColumn());
                        break;
                    }
                    first = false;
                    changed = true;
                }
                if(EPBudgeting.verbose)System.out.println("out of loop");

                // Now copy or cut the selected cell ranges
                if (isCut)
                    cutCells(wkSheet, cache, pageId);
                else
                    copyCells(wkSheet, cache, pageId);

                // Restores the selection that was read before the clipboard ranges were
                // reselected.
                setCellSelection(wkSheet, sheetRows);
            }
        }

        wkSheet.getWorkBook().adjustUpdateDepth(true);
        return changed;

    }

    /**
     * Set the selection of cells to the given ranges.
     *
     * @param sheet
     *            the spreadsheet panel to set the selection of
     * @param range
     *            the array of row and cell ranges to select
     */
    public static void setCellSelection(SpreadsheetPanel sheet,
            CellRange2[] range) {
        System.out.println("******setCellSelection:" + range);
        // A null or empty range array, or a null sheet, leaves the selection unchanged.
        if (range == null || range.length == 0 || sheet == null) {
            return;
        }

        for (int i = 0; i < range.length; i++) {
            CellRange2 rowCellRange = range[i];
            // Every range is selected as cells, row ranges included. The first flag follows the
            // array index, so when range[0] is null no call receives true.
            if(rowCellRange != null)
                sheet.selectCells(i == 0, rowCellRange.getStart().getRow(),
                        rowCellRange.getStart().getColumn(), rowCellRange.getEnd()
                        .getRow(), rowCellRange.getEnd().getColumn());
        }
    }

    /**
     * Works like setCutCopySelection, but matches the worksheet by toString rather than by page
     * id, and does not restore the earlier selection. The cut or copy runs through cutSelection or
     * copySelection, so the recorded page id becomes empty.
     */
    public static boolean setCutCopy(SpreadsheetPanel wkSheet, Report bc) {
        System.out.println("**CutNPaste.static boolean setCutCopy(EPWorkSheet wsMySheet, BudgetCache budgetCache)");

        boolean changed = false;
        wkSheet.getWorkBook().adjustUpdateDepth(false);

        if (bc == getCache() && getWorksheet() != null
                && getWorksheet().toString().equals(wkSheet.toString())) {
            System.out.println("in if BudgetCache and ws are not null");

            // Select the cut items in the worksheet;
            CellRange2[] cellRef = WorkBook
            .getClipboardItems();
            if (cellRef != null && cellRef.length > 0) {
                System.out.println("in if cellRef nto null and length > 0:"
                        + cellRef.length);

                boolean isCut = WorkBook
                .clipboardHasRows();
                boolean first = true;
                for (int i = 0; i < cellRef.length; i++) {
                    if (cellRef[i] == null) {
                        continue;
                    }
                    switch (cellRef[i].getType()) {
                    // Case 1 has no break and falls into case 4, so both types select whole rows;
                    // the printed messages change nothing.
                    case 1:
                        System.out
                        .println("CutNPaste.setCutCopy - Does Nothing When Row Selected");
                    case 4:
                        System.out
                        .println("CutNPaste.setCutCopy - CellSelection Selected");
                        System.out
                        .println("Calls the wkSht.setRowSelection(true, start, end) - breaks");
                        wkSheet.selectRows(first, cellRef[i].getStart()
                                .getRow(), cellRef[i].getEnd().getRow());
                        break;
                    default:
                        System.out.println("CutNPaste.setCutCopy -Default");
                        System.out.println("Calls wkSheet setCellSelection(...)");
                        wkSheet.selectCells(first, cellRef[i]
                                .getStart().getRow(), cellRef[i]
                                .getStart().getColumn(), cellRef[i]
                                .getEnd().getRow(), cellRef[i].getEnd()
                                .getColumn());
                        break;
                    }
                    first = false;
                    changed = true;
                }
                // Now cut or copy the cells
                if (isCut)
                    cutSelection(wkSheet, bc);
                else
                    copySelection(wkSheet, bc);

                System.out.println("bIsCut: " + isCut);
                System.out.println("fi true does cut, Else does copyCells()");
            }
        }

        wkSheet.getWorkBook().adjustUpdateDepth(true);
        System.out.println("returns  bSet: " + changed);
        return changed;
    }

    /**
     * Return a list of row start index and row counts for the row ranges
     * selected in the given sheet.
     *
     * @param wkSheet
     *            the spreadsheet panel to build the range from
     * @return any array indexed by range number with a second value indicating
     *         the start row index and the row count starting with that index,
     *         or null if no row range is selected.
     */
    public static int[][] buildCopyRanges(SpreadsheetPanel wkSheet) {
        // This local variable shadows the static cutRows list; neither static list is touched
        // here.
        int[][] cutRows = null;

        // Read the selected ranges of the sheet
        CellRange2[] rows = wkSheet.getSelectedRows();
        if (rows != null && rows.length > 0) {
            // The array is sized for every range; entries for ranges that are not whole rows stay
            // null.
            cutRows = new int[rows.length][];
            boolean rowsCopied = false;
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].getType() == CellRange2.TYPE_ROWS
                        || rows[i].getType() == CellRange2.TYPE_ALL) {
                    rowsCopied = true;
                    CellReference2 startRow = rows[i].getStart();
                    CellReference2 endRow = rows[i].getEnd();
                    cutRows[i] = new int[2];
                    cutRows[i][0] = startRow.getRow();
                    // The row count is inclusive: rows 2 to 4 give {2, 3}.
                    cutRows[i][1] = endRow.getRow() - startRow.getRow() + 1;
                }
            }
            // When no range is a whole-row range the result is null, not an array of nulls.
            if (!rowsCopied)
                cutRows = null;
        }
        return cutRows;
    }

    /**
     * Return a full list of row start index and row counts for the ranges
     * selected in the given sheet.
     */
    public static int[][] buildRanges(SpreadsheetPanel wkSheet) {
        int[][] cutRows = null;

        // Read the selected ranges of the sheet
        if (wkSheet != null) {
            CellRange2[] rows = wkSheet.getSelectedRows();
            if (rows != null && rows.length > 0) {
                // Every range is included whatever its type, and columns are dropped.
                cutRows = new int[rows.length][];
                for (int i = 0; i < rows.length; i++) {
                    CellReference2 startRow = rows[i].getStart();
                    CellReference2 endRow = rows[i].getEnd();
                    cutRows[i] = new int[2];
                    cutRows[i][0] = startRow.getRow();
                    cutRows[i][1] = endRow.getRow() - startRow.getRow() + 1;
                }
            }
        }
        return cutRows;
    }

    /**
     * Return the position at which a selection begins.
     *
     * @param wkSheet
     *            the spreadsheet panel to get the selection from
     * @return an array with the row and column index or null if no selection
     */
    public static int[] firstSelectionOrigin(SpreadsheetPanel wkSheet) {
        int[] selectedCell = null;
        CellRange2[] rows = wkSheet.getSelectedRows();
        if (rows != null && rows.length > 0) {
            // Only the start of the first range is used, even when there are several ranges.
            CellReference2 startRow = rows[0].getStart();
            selectedCell = new int[2];
            selectedCell[0] = startRow.getRow();
            selectedCell[1] = startRow.getColumn();
        }
        return selectedCell;
    }

    /**
     * Return a merged list of row start index and row counts.
     *
     * @param ranges
     *            the array of row start index and count
     * @return the merged array of ranges
     */
    public static int[][] mergeRanges(int[][] ranges) {
        // Null or single-range input is returned as the same array, not a copy.
        if (ranges == null || ranges.length <= 1)
            return ranges;

        // Works on a copy so the caller's array is neither reordered nor changed.
        int[][] base = new int[ranges.length][2];
        for (int i = 0; i < ranges.length; i++) {
            base[i][0] = ranges[i][0];
            base[i][1] = ranges[i][1];
        }
        int[][] merged = null;

        // Sort the array into row order
        Arrays.sort(base, new RangeOrderComparator());

        // Now calculate the length of the merge array
        int last = 0;
        // end counts the ranges that will remain after merging.
        int end = 1;
        for (int i = 1; i < base.length; i++) {
            // Only ranges that touch exactly are merged; overlapping ones stay separate. last
            // stays on the range that absorbed the others, so chains collapse: {1,1},{2,1},{3,1}
            // become {1,3}, while {2,3},{4,2} stay two ranges.
            if (base[i][0] == base[last][0] + base[last][1]) {
                // Combine the ranges
                base[last][1] += base[i][1];
                // -1 marks an absorbed range, which the copy loop below skips.
                base[i][1] = -1;
            } else {
                last = i;
                end += 1;
            }
        }

        // Populate the merged array
        merged = new int[end][2];
        int m = 0;
        for (int j = 0; j < base.length; j++) {
            if (base[j][1] == -1)
                continue;
            merged[m][0] = base[j][0];
            merged[m][1] = base[j][1];
            m++;
        }
        return merged;
    }

    // A comparator used to sort an array of ranges into order by row starting
    // index
    private static class RangeOrderComparator implements Comparator {
        /**
         * Compares start rows only, so equal starts give 0. Arrays.sort on objects is stable, so
         * such ranges keep their input order.
         */
        @Override
        public int compare(Object o1, Object o2) {
            int[] range1 = (int[]) o1;
            int[] range2 = (int[]) o2;
            if (range1[0] > range2[0])
                return 1;
            else if (range1[0] < range2[0])
                return -1;
            return 0;
        }
    }

}
