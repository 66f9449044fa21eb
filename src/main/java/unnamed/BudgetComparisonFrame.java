/*
 * Builds an internal window that lays several budgets side by side in a tabbed spreadsheet, with
 * one value column per budget plus optional variance and average columns. The constructor takes
 * line items already grouped into per-level lists, lets the inner SheetSet create the sheets and
 * compute every column index from the budget count and view mode, then fills rows according to the
 * section mode and writes the summary columns from those rows. Every row writer places a value by
 * using an item's unit number as an index into SheetSet's column indexes, so that layout must
 * exist before any row is written. The ProcessState is used only while the constructor runs and is
 * cleared at its end. A static counter numbers the titles and cascades the windows, and the frame
 * listener methods register the window with the application's window menu and count and release
 * the sheets on close.
 */
package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.event.InternalFrameEvent;

public class BudgetComparisonFrame extends
    LicensedInternalFrame implements
    javax.swing.event.InternalFrameListener, BoundsHolder {

  /**
   * Shared by all instances: the constructor uses it for the title number and the cascade position
   * and then increments it, and internalFrameClosed resets it to 0 once the application's window
   * count reaches zero.
   */
  public static int openCount = 0;

  public static final int CASCADE_OFFSET_X = 30;

  public static final int CASCADE_OFFSET_Y = 30;

  /**
   * Set to the frame bounds when the frame opens and replaced through setSavedBounds; handed back
   * to BoundsHolder callers.
   */
  private java.awt.Rectangle savedBounds = null;

  /**
   * Indexed by the LEVEL_ constants. addCategoryRows reads indexes 0 to 8, and 9 to 11 only when
   * applyCredits is true. Each list it writes is cleared afterwards, so a second pass would write
   * nothing.
   */
  private ArrayList [] levelLists;

  /**
   * Only indexes LEVEL_0 and LEVEL_1 are read, by addAccountRows, and each is cleared once
   * written.
   */
  private ArrayList [] accountLists;

  /**
   * Each element is cast to FileRef in writeHeaders; its size becomes SheetSet's budgetCount, the
   * number of budget value columns.
   */
  private Vector budgetFiles;

  /**
   * Compared with the BudgetComparisonDialog REPORT_TYPE constants both when columns are laid out
   * and when summaries are filled; any other value leaves the summary columns out.
   */
  private int viewMode;

  /**
   * Compared with the BudgetComparisonDialog ACCOUNT_VIEW constants to decide which sheets
   * SheetSet creates and which of them the constructor fills.
   */
  private int sectionMode;

  /**
   * Positions in levelLists and accountLists; the position, not the list contents, decides which
   * section a list feeds.
   */
  private static final int LEVEL_0 = 0;

  private static final int LEVEL_1 = 1;

  private static final int LEVEL_2 = 2;

  private static final int LEVEL_3 = 3;

  private static final int LEVEL_4 = 4;

  private static final int LEVEL_5 = 5;

  private static final int LEVEL_6 = 6;

  private static final int LEVEL_7 = 7;

  private static final int LEVEL_8 = 8;

  private static final int LEVEL_9 = 9;

  private static final int LEVEL_10 = 10;

  private static final int LEVEL_11 = 11;

  private static final int VIEW_NONE = 0;

  private static final int VIEW_ONLY = 1;

  private SheetSet sheetSet;

  /**
   * Sheet name used to create, look up and remove the top sheet; writeHeaders also compares
   * against it to choose the column 3 title.
   */
  private static final String TOP_SHEET_ID = "TopSheet";

  private static final String ACCOUNTS_SHEET_ID = "Accounts";

  /**
   * Application-wide state that holds the open window count and the status bar the listener
   * methods update.
   */
  private BudgetAppState appContext = BudgetAppState.getInstance();

  /**
   * Default-locale percent format, so a ratio of 0.2 is shown as "20%".
   */
  private NumberFormat percentFormat;

  /**
   * The pattern shows negatives in parentheses; with up to two decimals, 1234.5 becomes "1,234.5"
   * and -1234.5 becomes "(1,234.5)". parseAmount turns that parenthesised form back into a leading
   * minus when cells are summed.
   */
  private NumberFormat numberFormat;

  /**
   * Closes the frame when Escape is pressed inside it; disposeSheets detaches it from both sheets
   * and the frame before releasing them.
   */
  private CloseKeyCapture keyCapture;

  public static final String TOP_SHEET_NAME = "Topsheet";

  public static final String ORIG_ACCT_HEADER = "Orig. Acct";

  public static final String ACCT_NO_HEADER = "Acct No";

  /**
   * Index 0 titles column 3 of the top sheet and index 1 titles column 3 of the accounts sheet.
   */
  public static final String[] COLUMN_TITLES = { "Category Description",

      "Account Description" };

  /**
   * Header text doubles as column identity: addAccountTotals finds the Variance, Percent +/- and
   * Avg. for Var. columns by comparing column names with these constants, so changing a label
   * changes how totals are computed.
   */
  public static final String VARIANCE_LABEL = "Variance";

  public static final String PERCENT_VARIANCE_LABEL = "Percent +/-";

  public static final String TOTAL_VARIANCE_LABEL = "Total for Var.";

  public static final String AVG_VARIANCE_LABEL = "Avg. for Var.";

  public static final String TOTAL_LABEL = "Total";

  public static final String AVERAGE_LABEL = "Average";

  /**
   * Filled by writeHeaders with one name per budget file; rewritten each time a sheet is created.
   */
  public String[] budgetNames;

  /**
   * The row writers dereference this field, so they can only run while the constructor is
   * executing; it is set to null at the constructor's end.
   */
  private ProcessState progress;

  /**
   * When false, the credit, sub total and net total lists are not written to the top sheet.
   */
  private boolean applyCredits;

  /**
   * Groups by the item's category text; insertSection uses it so consecutive items whose
   * categories match ignoring case share one row.
   */
  private static final LineItemFormatter PLAIN_KEY = new LineItemFormatter()
      {

        public String describeItem(LineItem item)
        {
          return item.getCategory();
        }

      };

  /**
   * Lower-cased normalised key from LineItem.toKey; returns null when that throws SheetException3,
   * and populateRows skips items whose key is null.
   */
  private static final LineItemFormatter CATEGORY_KEY = new LineItemFormatter()
      {

        public String describeItem(LineItem item)
        {
          try {
          return LineItem.toKey(item.getKey()).toLowerCase();
          } catch (SheetException3 exee) {
            return null;
          }
        }

      };

  /**
   * Joins the category key and the lower-cased note with U+FFFF, a Unicode noncharacter, so the
   * two parts remain distinct in the combined key; null when SheetException3 is thrown.
   */
  private static final LineItemFormatter ACCOUNT_KEY = new LineItemFormatter() {

    public String describeItem(LineItem item) {
      try {
      return getCategoryKey().describeItem(item)
         + '\uFFFF' + item.getNote().toLowerCase();

      } catch (SheetException3 exeee) {
        return null;
      }
    }

  };

  /**
   * Stores the inputs, builds the sheets, fills them, then sizes and places the frame. For
   * ACCOUNT_VIEW_ALL the account rows and their summaries are written before the top sheet, and
   * addAccountTotals runs last so its totals row sums data rows whose variance columns are already
   * filled.
   */
  public BudgetComparisonFrame(String modelName,
      ArrayList [] levelLists, ArrayList [] accountLists, boolean applyCredits, Vector budgetFiles,
      int viewMode, int sectionMode, ProcessState progress) {
    // The title is numbered from openCount + 1, so with two frames already opened the new one
    // reads "3. Budget Comparison (" followed by the model name and ")".
    super((openCount + 1) + ". Budget Comparison (" + modelName
        + ')', true, true, true, true);
    this.progress = progress;
    this.applyCredits = applyCredits;
    setDefaultCloseOperation(javax.swing.JInternalFrame.DISPOSE_ON_CLOSE);
    this.levelLists = levelLists;
    this.accountLists = accountLists;
    this.budgetFiles = budgetFiles;
    this.viewMode = viewMode;
    this.sectionMode = sectionMode;

    // The formats are created before SheetSet and before any row writer formats a rate.
    percentFormat = NumberFormat.getPercentInstance();
    numberFormat = new DecimalFormat("#,###;(#,###)");
    numberFormat.setMaximumFractionDigits(2);
    numberFormat.setMinimumFractionDigits(0);

    Container contentPane = getContentPane();
    setFrameIcon( new ImageIcon( EPUI.getImage( "common/report16.png" ) ) );

    // SheetSet's constructor reads budgetFiles, viewMode and sectionMode through the outer
    // instance, so those fields must already be assigned above.
    sheetSet = new SheetSet();
    contentPane.add(new HeaderPanel(sheetSet.getWorkbook(),
        modelName, ReportToolBar.MODE_REPORT), "North");
    contentPane.add(sheetSet.getWorkbook());

    progress.setLabel("Populating the table . . .");
    // No default branch: an unknown section mode leaves any created sheet without data rows.
    switch (this.sectionMode) {
      case BudgetComparisonDialog.ACCOUNT_VIEW_ALL:
        addAccountRows();
        addCategoryRows();
        addAccountTotals();
        break;
      case BudgetComparisonDialog.ACCOUNT_VIEW_TOPSHEET:
        addCategoryRows();
        break;
      case BudgetComparisonDialog.ACCOUNT_VIEW_ACCOUNT:
        addAccountRows();
        addAccountTotals();
        break;
    }

    // The top sheet sets the frame size when it exists; otherwise the accounts sheet does, and a
    // fixed size is used when neither sheet was created.
    SpreadsheetPanel sheet1 = sheetSet.getWorkbook().getSheet(TOP_SHEET_ID);
    if (sheet1 == null) {
      sheet1 = sheetSet.getWorkbook().getSheet(ACCOUNTS_SHEET_ID);
    }

    java.awt.Dimension frameSize = null;
    if (sheet1 != null) {
      // Width is 75 per column for at most 10 columns plus 200, and height is 16 per row for at
      // most 30 rows plus 100; a sheet with 6 columns and 40 rows gives 650 by 580.
      frameSize = new java.awt.Dimension((sheet1.getModelColumnCount() >
          10 ? 10 : sheet1.getModelColumnCount())
          * 75 + 200, (1 << 4) * (sheet1.getNbrRows() > 30 ? 30 : sheet1.
          getNbrRows()) + 100);
    } else {
      frameSize = new java.awt.Dimension(823, 550);
    }
    sheetSet.getWorkbook().setPreferredSize(frameSize);

    progress.resetCount();

    // Cascades each new frame 30 pixels further right and down; with openCount 2 the frame is
    // placed at 60, 60.
    setLocation(CASCADE_OFFSET_X * openCount, CASCADE_OFFSET_Y *
        openCount);
    openCount++;
    addInternalFrameListener(this);

    // Listens for the Escape key on this frame and its children.
    keyCapture = new CloseKeyCapture((Container)this, KeyEvent.VK_ESCAPE);

    pack();
    // Cleared only after every row writer has finished, since they all report through it.
    this.progress = null;
  }

  public SheetSet getSheetSet() {
    return sheetSet;
  }

  /**
   * Sums every column from offset 4, which is columnIndexes[0], down all rows, and writes the sums
   * to the row TableUtil.addRow adds. Variance and Percent cells are parsed as they are. Other
   * cells lose their text prefix first, and that prefix is kept so it can be reprinted on the
   * total.
   */
  private final void addAccountTotals() {
    // Matches columnIndexes[0], which SheetSet computes as LABEL_COLS + SPACER_COLS = 4, so the
    // sums start at the first budget column.
    int offset = 3 + 1;
    SpreadsheetPanel acctSheet = sheetSet.getAccountsSheet();
    // With two or fewer columns there is nothing to total and no row is added.
    if (acctSheet.getModelColumnCount() > 2) {
      double[] colSums = new double[acctSheet.getModelColumnCount() -
          offset];
      String[] cellTags = new String[acctSheet.getModelColumnCount() -
          offset];
      for (int z = 0; z < colSums.length; z++) {
        colSums[z] = 0;
      }

      int i;
      String numSt= null;
      double cellVal = 0;

      for (int j = 0; j < acctSheet.getNbrRows(); j++) {
        // Re-checks on each row that the sheet width still matches the sum arrays and skips the
        // row when it does not.
        if (!(colSums.length != acctSheet.getModelColumnCount() -
            offset)) {

          for (i = offset; i < acctSheet.getModelColumnCount(); i++) {
            numSt = TableUtil.getCellData(acctSheet, j, i);
            // Null and empty cells add nothing to the column sum.
            if (numSt == null) {
              cellVal = 0;
              continue;
            }
            if (numSt.equals("")) {
              cellVal = 0;
              continue;
            }
            // Budget and variance-total cells carry the item's detail text before the number, so
            // for a cell "A 1,200" the prefix "A " is kept and "1,200" is parsed. The prefix from
            // the last non-blank row of each column is what gets reprinted.
            if (!(acctSheet.getColumnName(i).equals(VARIANCE_LABEL)) &&
                !(acctSheet.getColumnName(i).equals(PERCENT_VARIANCE_LABEL))) {
              cellTags[i - offset] = extractLabelPrefix(numSt);
              cellVal = BudgetUtil.parseAmount(parseAmount(numSt));
            }
            else {
              // Variance and Percent +/- cells are written by fillVarianceColumns without any
              // prefix, so they are parsed as they stand.
              cellVal = BudgetUtil.parseAmount(numSt);
            }
            colSums[i - offset] = colSums[i - offset] + cellVal;
          }
        }
      }

      // The totals row is appended after every data row.
      int totalsRow = TableUtil.addRow(acctSheet);
      setRowBoldFont(acctSheet, totalsRow);
      boldRow(acctSheet, totalsRow);
      acctSheet.setCellValue(totalsRow, 3, "Total for these accounts:");
      if (colSums.length == acctSheet.getModelColumnCount() - offset) {
        // avgVarPos starts at 0, the first budget column, so with two budgets the percent total
        // divides by the first budget's sum, the same rule fillVarianceColumns uses per row. The
        // Variance column always comes before Percent +/-, so variancePos is set before it is
        // read.
        int variancePos = -1, avgVarPos = 0;
        for (i = offset; i < acctSheet.getModelColumnCount(); i++) {
          if (acctSheet.getColumnName(i).equals(VARIANCE_LABEL)) {
            variancePos = i - offset;
          }
          if (acctSheet.getColumnName(i).equals(AVG_VARIANCE_LABEL)) {
            avgVarPos = i - offset;
          }
          if (acctSheet.getColumnName(i).equals(PERCENT_VARIANCE_LABEL)) {
            // For example, a Variance sum of 200 over a divisor sum of 1000 prints "20%".
            acctSheet.setCellValue(totalsRow, i, percentFormat.format(colSums[variancePos] / colSums[avgVarPos]));
          }
          else {
            // Columns that had a prefix get it reprinted in front of the formatted sum; others
            // show the sum alone.
            if (cellTags[i - offset] != null) {
              acctSheet.setCellValue(totalsRow, i, cellTags[i - offset] + numberFormat.format(colSums[i - offset]));
            }
            else {
              acctSheet.setCellValue(totalsRow, i, numberFormat.format(colSums[i - offset]));
            }
          }
        }
      }

    }
  }

  /**
   * Detaches the Escape listener, removes both sheets from the workbook, disposes the workbook and
   * drops every reference held by SheetSet, after which SheetSet is unusable.
   */
  private final void disposeSheets() {
    BudgetUtil.removeKeyListenerRecursive( sheetSet.getWorkbook().getSheet( TOP_SHEET_ID ), keyCapture);
    BudgetUtil.removeKeyListenerRecursive( sheetSet.getWorkbook().getSheet( ACCOUNTS_SHEET_ID ), keyCapture);
    BudgetUtil.removeKeyListenerRecursive( this, keyCapture);
    keyCapture = null;
    if (sheetSet != null) {
      if (sheetSet.getWorkbook().getSheet(TOP_SHEET_ID) != null) {
        sheetSet.getWorkbook().removeSheetByName(TOP_SHEET_ID);
      }
      if (sheetSet.getWorkbook().getSheet(ACCOUNTS_SHEET_ID) != null) {
        sheetSet.getWorkbook().removeSheetByName(ACCOUNTS_SHEET_ID);
      }
      sheetSet.setAccountsSheet((SpreadsheetPanel)null);
      sheetSet.setTopSheet((SpreadsheetPanel)null);
      sheetSet.getWorkbook().dispose();
      sheetSet.setWorkbook((WorkBook)null);
      sheetSet = null;
    }
  }

  /**
   * The sheets are released while the frame is closing, before internalFrameClosed updates the
   * menu and window count.
   */
  public void internalFrameClosing(InternalFrameEvent e) {
    disposeSheets();
  }

  /**
   * Removes this frame from the window menu and lowers the shared window count; when no windows
   * remain, openCount restarts so the next frame is numbered 1 and placed at the origin.
   */
  public void internalFrameClosed(InternalFrameEvent e) {
    BudgetAppState.getInstance().getStatusBar().getRecentFilesMenu().removeWindowItem(this);
    appContext.decreaseWindowCount(1);
    appContext.getStatusBar().hideMenusWhenEmpty();
    if (appContext.getWindowCount() == 0) {
      openCount = 0;
    }
  }

  public void internalFrameOpened(InternalFrameEvent e) {
    try {
    // Saved on open so that getSavedBounds has a value for BoundsHolder callers.
    savedBounds = getBounds();
    // Counts this window and adds it to the window menu under its title, which removal in
    // internalFrameClosed looks up by frame.
    appContext.increaseWindowCount(1);
    String labelName = getTitle();
    BudgetAppState.getInstance().getStatusBar().getRecentFilesMenu().addWindowItem(labelName, this);
    } catch (SheetException3 exeee) {
      // no handling
    }
  }

  public void internalFrameIconified(InternalFrameEvent e) {
  }

  public void internalFrameDeiconified(InternalFrameEvent e) {
  }

  /**
   * Switches the status bar's menus to this report's mode whenever the frame gains focus.
   */
  public void internalFrameActivated(InternalFrameEvent e) {
    try {
    appContext.setActiveApp(3);
    appContext.getStatusBar().restoreRefreshState();
    appContext.getStatusBar().updateMenusForMode();
    } catch (SheetException3 exee) {
      // no handling
    }
  }

  public void internalFrameDeactivated(InternalFrameEvent e) {
  }

  /**
   * Returns the bounds recorded on open or the last value passed to setSavedBounds.
   */
  @Override
  public java.awt.Rectangle getSavedBounds() {
    return savedBounds;
  }

  @Override
  public void setSavedBounds(java.awt.Rectangle bounds) {
    try {
    savedBounds = bounds;
    } catch (SheetException3 exeee) {

    }
  }

  /**
   * Fills the top sheet in a fixed order: the sorted base rows from level 0, merged contractual
   * rows from level 3, the total sections from levels 4 to 8, the credit sections when
   * applyCredits is set, then levels 1 and 2 inserted beneath their matching account rows. Later
   * lists depend on rows the earlier ones wrote, so the order cannot be changed freely.
   */
  private final void addCategoryRows() {
    if ( !(levelLists[LEVEL_0] == null) && !(levelLists[LEVEL_0].isEmpty())) {
      progress.addCount(5);
      populateRows(sheetSet.getTopSheet(), levelLists[LEVEL_0],
          "Category", CATEGORY_KEY);
      levelLists[LEVEL_0].clear();
    }
    // insertSection passes values other than 3 as preventMerge, so every total section row is
    // bolded; level 3 goes through insertMergedRows, which writes plain rows.
    if ( !(levelLists[LEVEL_3] == null) &&
        !(levelLists[LEVEL_3].isEmpty())) {
      insertMergedRows(sheetSet.getTopSheet(),
                                          levelLists[LEVEL_3],
                                          3,
                                          "Contractual Charges");
      levelLists[LEVEL_3].clear();
    }
    if ( !(levelLists[LEVEL_4] == null) &&
        !(levelLists[LEVEL_4].isEmpty())) {
      insertSection(sheetSet.getTopSheet(),
                                      levelLists[LEVEL_4],
                                      203,
                                      "Total ATL");
      levelLists[LEVEL_4].clear();
    }
    if ( !(levelLists[LEVEL_5] == null) &&
        !(levelLists[LEVEL_5].isEmpty())) {
      insertSection(sheetSet.getTopSheet(),
                                      levelLists[LEVEL_5],
                                      204,
                                      "Total BTL");
      levelLists[LEVEL_5].clear();
    }
    if ( !(levelLists[LEVEL_6] == null) &&
        !(levelLists[LEVEL_6].isEmpty())) {
      insertSection(sheetSet.getTopSheet(),
                                      levelLists[LEVEL_6],
                                      205,
                                      "Total ATL and BTL");
      levelLists[LEVEL_6].clear();
    }
    if ( !(levelLists[LEVEL_7] == null) &&
        !(levelLists[LEVEL_7].isEmpty())) {
      insertSection(sheetSet.getTopSheet(),
                                      levelLists[LEVEL_7],
                                      202,
                                      "Total Fringes");
      levelLists[LEVEL_7].clear();
    }
    if ( !(levelLists[LEVEL_8] == null) &&
        !(levelLists[LEVEL_8].isEmpty())) {
      insertSection(sheetSet.getTopSheet(),
                                      levelLists[LEVEL_8],
                                      201,
                                      "Grand Total");
      levelLists[LEVEL_8].clear();
    }
    // The applied credit rows pass 3 to insertRows, so they are not bolded, while the sub total
    // and net total rows are.
    if (applyCredits) {
      if ( !(levelLists[LEVEL_9] == null) &&
          !(levelLists[LEVEL_9].isEmpty())) {
        insertRows(sheetSet.getTopSheet(),
                                    levelLists[LEVEL_9],
                                    3,
                                    "Applied Credit",
                                    ValueFormatter.creditFormatter());
        levelLists[LEVEL_9].clear();
      }
      if ( !(levelLists[LEVEL_10] == null) &&
          !(levelLists[LEVEL_10].isEmpty())) {
        insertSection(sheetSet.getTopSheet(),
                                        levelLists[LEVEL_10],
                                        201,
                                        "Sub Total");
        levelLists[LEVEL_10].clear();
      }
      if ( !(levelLists[LEVEL_11] == null) &&
          !(levelLists[LEVEL_11].isEmpty())) {
        insertSection(sheetSet.getTopSheet(),
                                        levelLists[LEVEL_11],
                                        201,
                                        "Net Total");
        levelLists[LEVEL_11].clear();
      }
    }
    // insertAccountRows does not advance the progress count itself, so the count is added here;
    // passing 2 makes its inserted rows bold, while 101 leaves them plain.
    if ( !(levelLists[LEVEL_1] == null) &&
        !(levelLists[LEVEL_1].isEmpty())) {
      progress.addCount(1);
      insertAccountRows(sheetSet.getTopSheet(),
                                         levelLists[LEVEL_1],
                                         101,
                                         "Production Level Fringes");
      levelLists[LEVEL_1].clear();
    }
    if ( !(levelLists[LEVEL_2] == null) &&
        !(levelLists[LEVEL_2].isEmpty())) {
      progress.addCount(1);
      insertAccountRows(sheetSet.getTopSheet(),
                                      levelLists[LEVEL_2],
                                      2,
                                      "Level Breaks");
      levelLists[LEVEL_2].clear();
    }

    // remove account key
    SpreadsheetPanel sheet = sheetSet.getTopSheet();
    // Clears the account number in column 2 on every row whose value ends with the "?&&epep"
    // marker, leaving the rest of the row intact.
    setLabelCol:
      {
        String acctKey = null;
        for (int k = 0; k < sheet.getNbrRows(); k++){
          acctKey = TableUtil.getCellData(sheet, k, 2);
          if (acctKey == null) {
            continue;
          }
          if (acctKey.endsWith("?&&epep")) {
            sheet.clearRange((short)15, k, 2, k,
                             2);
          }
        }
      }

    // Runs after all sections are written, so every row of the top sheet, including section
    // totals, receives summary cells.
    fillSummaries(sheetSet.getTopSheet(), viewMode);
  }

  /**
   * Delegates to insertRows with PLAIN_KEY, so consecutive items with the same category text share
   * a row.
   */
  private final void insertSection(SpreadsheetPanel sheet,
      ArrayList lineItems, int preventMerge, String type) {
  try {
    insertRows(sheet, lineItems, preventMerge, type,
        PLAIN_KEY);
  } catch (SheetException3 exeee) {
    // no handling
  }

  }

  /**
   * Appends rows at the bottom of the sheet. Consecutive items whose formatter keys match ignoring
   * case go into one row, each value landing in the column of its budget, chosen by
   * item.getUnits(). For example, categories "Travel" with units 0 and "travel" with units 1 yield
   * one row with values in columns 4 and 5.
   */
  private final void insertRows(SpreadsheetPanel sheet, ArrayList lineItems,
                                int preventMerge, String type, LineItemFormatter formatter) {
  try {
    progress.setLabel("Inserting " + type + " . . .");
    progress.addCount(1);
    int rowNum, rowCount = sheet.getNbrRows();
    rowNum = rowCount - 1;

    LineItem item = null;

    String key = null;
    String keyAbove = null;

    for (int i = 0; i < lineItems.size(); i++) {
      item = (LineItem)lineItems.get(i);
      if (item == null) {
        continue;
      }
      // The first non-null item always starts a new row, because keyAbove is either set to its own
      // key only at index 0 or is still null.
      key = formatter.describeItem(item);
      if (i == 0) {
        if (key != null) {
          keyAbove = key;
        }
      }

      // A null key always starts a new row but leaves keyAbove unchanged, so a following item with
      // the earlier key is written into that new row.
      if (i != 0 && key != null && (key.equalsIgnoreCase(keyAbove))) {
        sheet.setCellValue(rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()],item.getDetail() + numberFormat.format(item.getRate()));
      }
      else {
        rowNum = TableUtil.addRow(sheet);
        // Every value except 3 bolds the row and applies the block attribute.
        if (preventMerge != 3) {
          setRowBoldFont(sheet, rowNum);
          sheet.setBlockAttribute(rowNum, -1, rowNum, -1, 1, 2, 1, 8);
        }

        // Column 0 gets the raw key here, and it and column 2 are only written when the item has a
        // label.
        if (item.getLabel() != null) {
          sheet.setCellValue(rowNum, 0, item.getKey());
          sheet.setCellValue(rowNum, 2, item.getLabel());
        }
        if (item.getCategory() != null) {
          sheet.setCellValue(rowNum, 3, item.getCategory());
        }
        sheet.setCellValue(rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()], item.getDetail() + numberFormat.format(item.getRate()));
      }
      if (key != null) {
        keyAbove = key;
      }
    }
  } catch (SheetException3 exeee) {
    // no handling
  }

  }

  /**
   * Like insertRows, but groups consecutive items by LineItem.toKey compared ignoring case, and
   * instead of leaving column 3 alone it records the merged categories there. Rows written here
   * are not bolded.
   */
  private final void insertMergedRows(SpreadsheetPanel sheet,
      ArrayList lineItems, int preventMerge, String type) {
      progress.setLabel("Inserting " + type + " . . .");
      progress.addCount(1);
      int rowNum, rowCount = sheet.getNbrRows();
      rowNum = rowCount - 1;

      LineItem item = null;

      String key = null;
      String keyAbove = null;

      boolean newRow = true;

      for (int i = 0; i < lineItems.size(); i++) {
        item = (LineItem)lineItems.get(i);
        if (item == null) {
          continue;
        }
        // newRow keeps its previous value at index 0, so the first item always gets a new row.
        key = LineItem.toKey(item.getKey());
        if (i == 0) {
          if (key != null) {
            keyAbove = key;
          }
        }

        if (i != 0) {
          if (key.toUpperCase().equals(keyAbove.toUpperCase())) {
            newRow = false;
          }
          else {
            newRow = true;
          }
        }

        if (newRow) {
          rowNum = TableUtil.addRow(sheet);

          if (item.getLabel() != null) {
            sheet.setCellValue(rowNum, 0, item.getKey());
            sheet.setCellValue(rowNum, 2, item.getLabel());
          }
          if (item.getCategory() != null) {
            sheet.setCellValue(rowNum, 3, item.getCategory());
          }
          sheet.setCellValue(rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()], item.getDetail() + numberFormat.format(item.getRate()));
        }
        else {
          // The second item of a group turns "A" into "A; B"; once a semicolon is present each
          // further item appends "; etc.", so a third item gives "A; B; etc.".
          StringBuilder sb = new StringBuilder();
          try {
            sb.append(sheet.getCellValue(rowNum, 3));
          } catch (InvalidException exee) {

          }
          // If the existing cell cannot be read, the builder stays empty and column 3 is written
          // back empty.
          if (sb.lastIndexOf(";") != -1) {
            sb.append("; etc.");
          }
          else {
            if (sb.length() > 0) {
              sb.append("; " + item.getCategory());
            }
          }
          sheet.setCellValue(rowNum, 3, sb.toString());
          sheet.setCellValue(rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()], item.getDetail() + numberFormat.format(item.getRate()));
        }
        if (key != null) {
          keyAbove = key;
        }
      }
  }

  /**
   * Fills the accounts sheet: level 0 becomes sorted base rows keyed by category and note, level 1
   * rows are inserted beneath their accounts with bold formatting, and summaries are filled last
   * so the inserted rows get them too.
   */
  private final void addAccountRows() {
    if ( !(accountLists[LEVEL_0] == null) &&
        !(accountLists[LEVEL_0].isEmpty())) {
      progress.addCount(20);
      populateRows(sheetSet.getAccountsSheet(),
                                      accountLists[LEVEL_0],
                                      "Account",
                                      ACCOUNT_KEY);
      accountLists[LEVEL_0].clear();
    }
    if ( !(accountLists[LEVEL_1] == null) &&
        !(accountLists[LEVEL_1].isEmpty())) {
      progress.addCount(10);
      insertAccountRows(sheetSet.getAccountsSheet(),
                                 accountLists[LEVEL_1],
                                 202,
                                 "Account Total Fringes");
      accountLists[LEVEL_1].clear();
    }

    fillSummaries(sheetSet.getAccountsSheet(), viewMode);
  }

  /**
   * Variance and average reports fill their own columns; a report with both writes variance first.
   * Any other view mode writes no summaries.
   */
  private final void fillSummaries(SpreadsheetPanel sheet, int viewMode) {
  try {
    switch (viewMode) {
      case BudgetComparisonDialog.REPORT_TYPE_VARIANCE:
        fillVarianceColumns(sheet, SheetSet.getColumnIndexes(sheetSet));
        break;
      case BudgetComparisonDialog.REPORT_TYPE_AVERAGE:
        fillAverageColumns(sheet, SheetSet.getColumnIndexes(sheetSet));
        break;
      case BudgetComparisonDialog.REPORT_TYPE_BOTH:
        fillVarianceColumns(sheet, SheetSet.getColumnIndexes(sheetSet));
        fillAverageColumns(sheet, SheetSet.getColumnIndexes(sheetSet));
        break;
      }
  } catch (SheetException3 exeee) {
    // no handling
  }

  }

  /**
   * Places items beneath existing rows for the same account rather than at the bottom. Consecutive
   * items with the same note reuse the current row when the account number in column 2 matches the
   * item key and the item's budget cell is still blank; otherwise a row is inserted below the
   * matching account found by searching the sheet for the note. Items whose note is never found
   * are not written.
   */
  private final void insertAccountRows(SpreadsheetPanel sheet,
      ArrayList lineItems, int positionCriteria, String type) {
      progress.setLabel("Inserting " + type + " . . .");
      int rowNum, rowCount = sheet.getNbrRows();
      rowNum = rowCount - 1;

      LineItem item = null;

      String acct = null;
      String acctAbove = null;
      String label = null;
      String labelAbove = null;

      boolean newRow = true;

      for (int i = 0; i < lineItems.size(); i++) {
        item = (LineItem)lineItems.get(i);
        if (item == null) {
          continue;
        }
        // Missing notes and categories become empty strings so the case-insensitive comparisons
        // below cannot see a null.
        acct = item.getNote() == null ? "" : item.getNote();
        label = item.getCategory() == null ? "" : item.getCategory();

        if (i == 0) {
          if (acct != null) {
            acctAbove = acct;
            labelAbove = label;
          }
        }

        if (i != 0) {
          // acctAbove only takes non-empty notes, so an item with no note is compared with the
          // last account that had one.
          if (acct.toUpperCase().equals(acctAbove.toUpperCase())) {
            newRow = false;
          }
          else {
            newRow = true;
          }
        }

        if (!newRow) {
          String canonKey = LineItem.toKey(TableUtil.getCellData(
                sheet, rowNum, 2));
          String compKey = item.getKey();

          // A key containing the "?&&epep" marker counts as no key; two absent keys match, while
          // exactly one absent key forces a new row.
          if (canonKey != null) {
            canonKey = (canonKey.indexOf(
                "?&&epep") == -1) ?
                canonKey : null;
          }
          if (compKey != null) {
            compKey = (compKey.indexOf(
                "?&&epep") == -1) ?
                compKey : null;
          }

          if (canonKey != null) {
            if (!(canonKey.equalsIgnoreCase(compKey))) {
              newRow = true;
            }
          }
          else {
            if (compKey != null) {
              newRow = true;
            }
          }

          if (!newRow) {
            // Writing only into a blank cell keeps two items for the same budget from overwriting
            // each other; a filled cell sends the item to a new row.
            if (TableUtil.isCellBlank(sheet, rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()])) {
              sheet.setCellValue(rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()],
                item.getDetail() + numberFormat.format(item.getRate()));
            }
            else {
              newRow = true;
            }
          }
        }

        // The label names the previous account the insertion follows.
        if (newRow) {
          progress.setLabel("Inserting " + type +
                  " from " + acctAbove +
                  " . . .");
          // insert below the last occurrence of the account, following at most five further matches
          CellReference2 found = sheet.findCellFrom(0, 0, item.getNote(), 16);
          int tries = 5;
          while (true) {
            CellReference2 current = found;
            found = sheet.findCellByText(item.getNote(), 16);
            // current is the last match before the search ran out of matches or tries; with no
            // match at all, rowNum and the sheet stay unchanged.
            if (found == null || tries == 0) {
              if (current != null) {
                rowNum = current.getRow() + 1;

                // Limits the insert position to the last row index when the match was at the
                // bottom of the sheet.
                if (rowNum > sheet.getNbrRows()) {
                  rowNum = sheet.getNbrRows() - 1;
                }

                sheet.insertRows(rowNum, 1);

                // Only the values 2 and 202 bold the new row; other criteria leave it plain.
                switch (positionCriteria) {
                  case 2:
                    boldRow(sheet, rowNum);
                    break;
                  case 202:
                    boldRow(sheet, rowNum);
                    break;
                }

                if (item.getKey() != null) {
                  sheet.setCellValue(rowNum, 0,
                      item.getKey());
                  sheet.setCellValue(rowNum, 2,
                      item.getLabel());
                }
                if (item.getCategory() != null) {
                  sheet.setCellValue(rowNum, 3,
                      item.getCategory());
                }
                sheet.setCellValue(rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()],
                  item.getDetail() + numberFormat.format(item.getRate()));
              }
              break;
            }
            tries--;
          }
        }
        // The inserted or reused row stays in rowNum, so the next item with the same account is
        // checked against it.
        if (acct != null) {
          if (!acct.equals("")) {
            acctAbove = acct;
          }
        }
        if (label != null) {
          if (!label.equals("")) {
            labelAbove = label;
          }
        }
      }
  }

  /**
   * Bolds the row's font and then sets the row's block attribute.
   */
  private final void boldRow(SpreadsheetPanel sheet, int row) {
    try {
    setRowBoldFont(sheet, row);
    sheet.setBlockAttribute(row, -1, row, -1, 1, 2, 1, 2);
    } catch (SheetException3 exee) {
      // no handling
    }
  }

  /**
   * Copies face and size from cell 0,0 so a bold row keeps the sheet's font apart from weight.
   */
  private final void setRowBoldFont(SpreadsheetPanel sheet, int row) {
    try {
    Font rowFont = sheet.getCellFont(0, 0);
    Font newFont = new Font(rowFont.getName(), Font.BOLD, rowFont.getSize());
    sheet.setFontRange(newFont, row, SpreadsheetPanel.NO_INDEX, row, SpreadsheetPanel.NO_INDEX);
    } catch (SheetException3 exeee) {
      // no handling
    }
  }

  /**
   * Sorts the list in place by label, then writes one row per label. The first written row reuses
   * the sheet's existing row 0 and later rows are appended. A selected item always starts its own
   * row; an unselected item whose label matches the previous row only adds its budget value to
   * that row.
   */
  private final void populateRows(SpreadsheetPanel sheet,
      ArrayList<LineItem> items,
      String type,LineItemFormatter formatter) {
       String lastLabel = "";

    boolean rowDone = false;
    int rowNum = 0;

    // Labels are compared with String.compareTo, so ordering is case-sensitive; a SheetException3
    // makes the pair compare equal.
    Collections.sort(items, new Comparator()
      {
        private int compareItems(LineItem item1, LineItem item2) {
          try {
          return item1.getLabel().compareTo(item2.getLabel());
          } catch (SheetException3 exee) {
            return 0;
          }
        }

        @Override
        public int compare(Object ob1, Object ob2) {
          try {
          return compareItems(((LineItem)ob1), ((LineItem)ob2));
          } catch (SheetException3 exeee) {
            return 0;
          }
        }
      });

    for (int i = 0; i < items.size(); i++) {
      LineItem item = items.get(i);
      if (item == null) {
        continue;
      }

      // Updates the progress label once every 100 items to limit repainting.
      if (i % 100 == 0) {
        progress.setLabel("Populating from " + type + " " +
            item.getLabel());
      }

      // Items whose formatter key is null are skipped entirely.
      if (formatter.describeItem(item) != null) {
        // Two unselected items labelled "1100" for budgets 0 and 1 share one row; had either been
        // selected, it would start its own row.
        if ( (item.isSelected()) ||
            ( (!item.isSelected()) && (!lastLabel.equals(item.getLabel())))) {
          if (rowDone) {
            TableUtil.appendRow(sheet);
            rowNum++;
          }
          else {
            rowDone = true;
          }

          // Column 0 holds the normalised key, whereas insertRows writes the raw key there.
          sheet.setCellValue(rowNum, 0,LineItem.toKey(item.getKey()));
          // note
          sheet.setCellValue(rowNum, 1,ValueFormatter.formatNote(item.getNote()));
          sheet.setCellValue(rowNum, 2,item.getLabel());
          sheet.setCellValue(rowNum, 3, item.getCategory());
          lastLabel = item.getLabel();
        }
        // Runs for every written item, including those merged into the previous row.
        sheet.setCellValue(rowNum, SheetSet.getColumnIndexes(sheetSet)[item.getUnits()], item.getDetail() +numberFormat.format(item.getRate()));
      }
    }
  }

  /**
   * Computes per-row variance from the budget columns. With two budgets the variance is first
   * minus second and the percent is variance over the first, or 100% when only the first is zero.
   * With more budgets the last budget is compared with the average of the others. With one budget
   * both values stay 0.
   */
  private final void fillVarianceColumns(SpreadsheetPanel sheet, int [] targetColumns) {
  try {
    int len = targetColumns.length;
    double total = 0;
    double average = 0;
    double adjTotal = 0;
    double variance = 0;
    double percent = 0;
    String cellVal = null;

    double[] nums = new double[len];
    // Blank and null cells count as zero.
    for (int i = 0; i < sheet.getNbrRows(); i++) {
      for (int j = 0; j < len; j++) {
        cellVal = TableUtil.getCellData(sheet, i, SheetSet.getColumnIndexes(sheetSet)[j]);
        if (cellVal == null) {
          nums[j] = 0;
        }
        else if (cellVal.equals("")) {
          nums[j] = 0;
        }
        else {
          nums[j] = BudgetUtil.parseAmount(parseAmount(cellVal));
        }
      }

      // For 1000 and 800 the variance is 200 and the percent 0.2, shown as "200" and "20%"; for
      // 800 and 1000 the variance prints as "(200)".
      if (len == 2) {
        if ( (nums[0] == 0) && (nums[1] == 0)) {
          variance = 0;
          percent = 0;
        }
        else {
          variance = nums[0] - nums[1];

          if (nums[0] != 0) {
            percent = variance / nums[0];
          }
          else {
            percent = 1;
          }
        }
      }
      else if (len > 2) {
        // For 100, 200 and 120 the total of the first two is 300, the average 150, the variance 30
        // and the percent 0.2.
        total = 0;
        for (int j = 0; j < len - 1; j++) {
          cellVal = TableUtil.getCellData(sheet, i, SheetSet.getColumnIndexes(sheetSet)[j]);
          if (cellVal == null) {}
          else if (cellVal.equals("")) {}
          else {
            total += BudgetUtil.parseAmount(parseAmount(cellVal));
          }
        }
        // Blank cells still count in the divisor, so 300 and a blank give an average of 150.
        average = total / (len - 1);

         // A blank last budget makes the variance equal the average.
         cellVal = TableUtil.getCellData(sheet, i, SheetSet.getColumnIndexes(sheetSet)[len - 1]);
        if (cellVal == null) {
          variance = average;
        }
        else if (cellVal.equals("")) {
          variance = average;
        }
        else {
          adjTotal = BudgetUtil.parseAmount(parseAmount(cellVal));
          variance = average - adjTotal;
        }
        // A zero average leaves the percent at 0 rather than dividing by zero.
        percent = 0;
        if (average != 0) {
          percent = variance / average;
        }
        // These columns exist only when there are more than two budgets, matching the layout from
        // computeColumns.
        sheet.setCellValue(i, SheetSet.getTotalVarCol(sheetSet), numberFormat.format(total));
        sheet.setCellValue(i, SheetSet.getAvgVarCol(sheetSet), numberFormat.format(average));
      }
      // Written for every row, whichever branch ran.
      sheet.setCellValue(i, SheetSet.getVarianceCol(sheetSet), numberFormat.format(variance));
      sheet.setCellValue(i, SheetSet.getPercentCol(sheetSet), percentFormat.format(percent));
    }
  } catch (SheetException3 exeee) {

  }

  }

  /**
   * Writes each row's sum and mean over all budget columns, including the last one that
   * fillVarianceColumns compares separately. For 100, 200 and 120 it writes 420 and 140.
   */
  private final void fillAverageColumns(SpreadsheetPanel sheet,
                                        int [] targetColumns) {
    double total = 0;
    double average = 0;
    String cellVal = null;

    int len = targetColumns.length;
    // Uses the default-locale grouping format with at most two decimals, so negatives here show a
    // minus sign instead of the parentheses used elsewhere.
    NumberFormat adjusted = NumberFormat.getInstance();
    adjusted.setMaximumFractionDigits(2);
    adjusted.setMinimumFractionDigits(0);
    for (int i = 0; i < sheet.getNbrRows(); i++) {
      for (int j = 0; j < len; j++) {
        cellVal = TableUtil.getCellData(sheet, i, SheetSet.getColumnIndexes(sheetSet)[j]);
        if (cellVal == null) {}
        else if (cellVal.equals("")) {}
        else {
          total += BudgetUtil.parseAmount(parseAmount(cellVal));
        }
      }
      // Blank cells add zero but still count in len; len is 0 only when there are no budgets.
      if (len != 0) {
        average = total / len;
      }
      else {
        average = 0;
      }
      sheet.setCellValue(i, SheetSet.getTotalCol(sheetSet), adjusted.format(total));
      sheet.setCellValue(i, SheetSet.getAverageCol(sheetSet), adjusted.format(average));
      // Reset after each row so sums never carry into the next row.
      total = 0;
    }
  }

  /**
   * Turns a cell's text into a bare number string: a value wholly in parentheses gets a leading
   * minus, then any text before the first minus, or before the first digit when there is no minus,
   * is dropped. "(1,234)" becomes "-1,234" and "A 1,200" becomes "1,200"; text with neither a
   * minus nor a digit is returned unchanged.
   */
  private final String parseAmount(String number) {
    String returnString = number;
    String modNumber = number;

    Matcher matcher = Pattern.compile("^\\(.*\\)$").matcher(modNumber);
    if (matcher.find()) {
      String nowAmount = (new StringBuffer(modNumber)).substring(matcher.
          start()+ 1, modNumber.length() - 1);
      modNumber = "-" + nowAmount;
    }

    // The digit search only runs when the text has no minus at all.
    matcher = Pattern.compile("-").matcher(modNumber);
    if (matcher.find()) {
      returnString = modNumber.substring(matcher.start());
    }
    else {
      matcher.usePattern(Pattern.compile("\\d"));
      if (matcher.find()) {
        returnString = modNumber.substring(matcher.start());
      }
    }
    return returnString;
  }

  /**
   * Returns the text in front of the number: everything before the first minus when that minus is
   * not the first character, otherwise everything before the first digit when no minus exists. "A
   * 1,200" gives "A ", "-500" gives "" and text with no digit gives "".
   */
  private final String extractLabelPrefix(String cellVal) {
   try {
    Matcher m = null;
    int ndx = -1;
    m = Pattern.compile("-").matcher(cellVal);
    if (m.find()) {
      ndx = m.start();
      if (ndx > 0) {
        return cellVal.substring(0, ndx);
      }
    }
    else {
      m.usePattern(Pattern.compile("\\d"));
      if (m.find()) {
        return cellVal.substring(0, m.start());
      }
    }
    return "";
   } catch (SheetException3 exeee) {
    return null;
   }
  }

  /**
   * Gives ACCOUNT_KEY access to the category formatter so the account key extends the category
   * key.
   */
  public static LineItemFormatter getCategoryKey()
  {
    return CATEGORY_KEY;
  }

  /**
   * Static accessors that let the inner SheetSet read the outer frame's settings.
   */
  public static Vector getBudgetFiles(BudgetComparisonFrame frame)
  {
    return (frame.budgetFiles);
  }

  public static int getViewMode(BudgetComparisonFrame frame)
  {
    return (frame.viewMode);
  }

  public static int getSectionMode(BudgetComparisonFrame frame)
  {
    return (frame.sectionMode);
  }

  /**
   * Owns the tabbed workbook and both sheets and computes, once, where every budget and summary
   * column sits; the frame's row writers and summary fillers read those positions through the
   * static getters.
   */
  class SheetSet {

    public WorkBook workbook;

    public SpreadsheetPanel topSheet;

    public SpreadsheetPanel accountsSheet;

    /**
     * Number of budget files; each gets one value column.
     */
    private int budgetCount;

    /**
     * Used by formatSheet together with lastRow as the bounds of the numeric columns, from index 4
     * up to lastRow - 1.
     */
    private final int FIRST_DATA_ROW = 4;

    private final int HEADER_ROWS = 2;

    private final int SPACER_COLS = 2;

    private final int LABEL_COLS = 2;

    /**
     * Equals one more than the highest column index computeColumns assigns, for every view mode;
     * for a variance report with 3 budgets the highest index is 10 and this is 11.
     */
    private int lastRow;

    private final int COL_0 = 0;

    private final int COL_1 = 1;

    private final int COL_2 = 2;

    private final int COL_3 = 3;

    private int varianceCol;

    private int totalVarCol;

    private int avgVarCol;

    private int percentCol;

    private int totalCol;

    private int averageCol;

    /**
     * Column index of each budget, in budget-file order; item.getUnits() indexes this array.
     */
    private int[] columnIndexes;

    /**
     * lastRow and the column indexes are computed before the sheets are created, because
     * setColumnWidths and writeHeaders read them.
     */
    public SheetSet() {
      workbook = WorkBook.createWorkBook(WorkBook.TYPE_TABBED);
      budgetCount = getBudgetFiles(BudgetComparisonFrame.this).size();
      switch (getViewMode(BudgetComparisonFrame.this)) {
        case BudgetComparisonDialog.REPORT_TYPE_VARIANCE:
          lastRow = FIRST_DATA_ROW + budgetCount + HEADER_ROWS;
          // The extra 2 leaves room for the Total for Var. and Avg. for Var. columns.
          if (budgetCount > 2) {
            lastRow += 2;
          }
          break;
        case BudgetComparisonDialog.REPORT_TYPE_AVERAGE:
          lastRow = FIRST_DATA_ROW + budgetCount + HEADER_ROWS;
          break;
        case BudgetComparisonDialog.REPORT_TYPE_BOTH:
          // The first extra 2 covers the Total and Average columns, the second the Total for Var.
          // and Avg. for Var. columns.
          lastRow = FIRST_DATA_ROW + budgetCount + HEADER_ROWS + 2;
          if (budgetCount > 2) {
            lastRow += 2;
          }
          break;
      }
      computeColumns();

      switch (getSectionMode(BudgetComparisonFrame.this)) {
        case BudgetComparisonDialog.ACCOUNT_VIEW_ALL:
          createTopSheet();
          createAccountsSheet();
          break;
        case BudgetComparisonDialog.ACCOUNT_VIEW_TOPSHEET:
          createTopSheet();
          break;
        case BudgetComparisonDialog.ACCOUNT_VIEW_ACCOUNT:
          createAccountsSheet();
          break;
      }
    }

    public WorkBook getWorkbook() {
      return workbook;
    }

    public void setWorkbook(WorkBook workbook) {
      try {
      this.workbook = workbook;
      } catch (SheetException3 exe) {
        // nothing
      }
    }

    public SpreadsheetPanel getTopSheet() {
      return topSheet;
    }

    public void setTopSheet(SpreadsheetPanel topSheet) {
      try {
      this.topSheet = topSheet;
      } catch (SheetException3 exe) {
        // nothing
      }
    }

    public SpreadsheetPanel getAccountsSheet() {
      return accountsSheet;
    }

    public void setAccountsSheet(SpreadsheetPanel acctsSheet) {
      try {
      accountsSheet = acctsSheet;
      } catch (SheetException3 exe) {
        // nothing
      }
    }

    /**
     * Hides column 0 on every sheet, makes all cells read-only through setCellsEnabled and applies
     * a currency format with negatives in parentheses across the numeric columns.
     */
    private final void formatSheet(SpreadsheetPanel sheet) {
    try {
      sheet.setRangeKind( SpreadsheetPanel.NO_INDEX, COL_0, SpreadsheetPanel.NO_INDEX, COL_0, 4);
      sheet.setColumnShown(false, 0);
      sheet.setRangeKind( SpreadsheetPanel.NO_INDEX, COL_1, SpreadsheetPanel.NO_INDEX, COL_1, 4);
      sheet.setRangeKind( SpreadsheetPanel.NO_INDEX, COL_2, SpreadsheetPanel.NO_INDEX, COL_2, 4);

      sheet.setCellAttribute( -1, COL_1, 1);
      sheet.setCellAttribute( -1, COL_2, 1);

      sheet.setRangeKind( SpreadsheetPanel.NO_INDEX, FIRST_DATA_ROW, SpreadsheetPanel.NO_INDEX,
                         lastRow - 1, 4);
      sheet.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);

      sheet.setRangeCurrency( SpreadsheetPanel.NO_INDEX, FIRST_DATA_ROW, SpreadsheetPanel.NO_INDEX,
                             lastRow - 1, "#,##0_);(#,##0)", ',', '.', '$');
    } catch (SheetException3 exee) {
      // nothing
    }
    }

    private final void createTopSheet() {
      try {
      workbook.insertSheetWithSize(4,
                                         TOP_SHEET_ID, 1,
                                         lastRow);
      topSheet = workbook.getSheet(TOP_SHEET_ID);
      // The top sheet also hides column 1, the note column populateRows writes; the accounts sheet
      // keeps it visible.
      topSheet.setColumnShown(false, 1);
      setColumnWidths(topSheet);
      writeHeaders(topSheet, TOP_SHEET_ID);
      formatSheet(topSheet);
      } catch (SheetException3 exee) {
        // nothing
      }
    }

    private final void createAccountsSheet() {
      try {
      workbook.insertSheetWithSize(5,
                                         ACCOUNTS_SHEET_ID, 1,
                                         lastRow);
      accountsSheet = workbook.getSheet(
          ACCOUNTS_SHEET_ID);
      setColumnWidths(accountsSheet);
      writeHeaders(accountsSheet, ACCOUNTS_SHEET_ID);
      formatSheet(accountsSheet);
      } catch (SheetException3 exeee) {
        // nothing
      }
    }

    /**
     * Lays out columns after the four label and spacer columns. With more than two budgets in
     * variance layouts, the two variance summary columns are placed before the last budget, so for
     * 3 budgets the budgets sit at 4, 5 and 8, Total for Var. at 6, Avg. for Var. at 7, Variance
     * at 9 and Percent at 10. The both-report layout then adds Total and Average after Percent.
     */
    private final void computeColumns() {
      try {
      columnIndexes = new int[budgetCount];
      switch (getViewMode(BudgetComparisonFrame.this)) {
        case BudgetComparisonDialog.REPORT_TYPE_VARIANCE:
          for (int b = 0; b < columnIndexes.length; b++) {
            if (b == 0) {
              columnIndexes[b] = LABEL_COLS + SPACER_COLS;
            }
            else {
              columnIndexes[b] = columnIndexes[b - 1] + 1;
              if ( (budgetCount > 2) && (b == columnIndexes.length - 1)) {
                totalVarCol = columnIndexes[b - 1] + 1;
                avgVarCol = totalVarCol + 1;
                columnIndexes[b] = avgVarCol + 1;
              }
            }
          }
          // With two budgets in a variance report the budgets sit at 4 and 5, Variance at 6 and
          // Percent at 7.
          varianceCol = columnIndexes[columnIndexes.length - 1] + 1;
          percentCol = varianceCol + 1;

          break;
        case BudgetComparisonDialog.REPORT_TYPE_AVERAGE:
          for (int b = 0; b < columnIndexes.length; b++) {
            if (b == 0) {
              columnIndexes[b] = LABEL_COLS + SPACER_COLS;
            }
            else {
              columnIndexes[b] = columnIndexes[b - 1] + 1;
            }
          }
          // Average reports put Total and Average right after the last budget, at 4 + budgetCount
          // and one beyond.
          totalCol = columnIndexes[columnIndexes.length - 1] + 1;
          averageCol = totalCol + 1;

          break;
        case BudgetComparisonDialog.REPORT_TYPE_BOTH:
          for (int b = 0; b < columnIndexes.length; b++) {
            if (b == 0) {
              columnIndexes[b] = LABEL_COLS + SPACER_COLS;
            }
            else {
              columnIndexes[b] = columnIndexes[b - 1] + 1;
              if ( (budgetCount > 2) && (b == columnIndexes.length - 1)) {
                totalVarCol = columnIndexes[b - 1] + 1;
                avgVarCol = totalVarCol + 1;
                columnIndexes[b] = avgVarCol + 1;
              }
            }
          }
          varianceCol = columnIndexes[columnIndexes.length - 1] + 1;
          percentCol = varianceCol + 1;

          // For a both report with 2 budgets, Total lands at 8 and Average at 9.
          totalCol = percentCol + 1;
          averageCol = totalCol + 1;

          break;
      }
      } catch (SheetException3 exeee) {
        // nothing
      }
    }

    /**
     * Every column is 75 wide except the description column 3 at 200, the same widths the
     * constructor uses when sizing the frame.
     */
    private final void setColumnWidths(SpreadsheetPanel sheet) {
      try {
      int standardWidth = 75;
      int wideWidth = 200;
      int width = standardWidth;

      sheet.setColumnWidth(COL_0, width);
      sheet.setColumnWidth(COL_1, width);
      sheet.setColumnWidth(COL_2, width);
      sheet.setColumnWidth(COL_3, wideWidth);

      for (int i = 0; i < columnIndexes.length; i++) {
        sheet.setColumnWidth(columnIndexes[i], width);
      }
      switch (getViewMode(BudgetComparisonFrame.this)) {
        case BudgetComparisonDialog.REPORT_TYPE_VARIANCE:
          sheet.setColumnWidth(varianceCol, width);
          sheet.setColumnWidth(percentCol, width);
          if (budgetCount > 2) {
            sheet.setColumnWidth(totalVarCol, width);
            sheet.setColumnWidth(avgVarCol, width);
          }
          break;
        case BudgetComparisonDialog.REPORT_TYPE_AVERAGE:
          sheet.setColumnWidth(totalCol, width);
          sheet.setColumnWidth(averageCol, width);
          break;
        case BudgetComparisonDialog.REPORT_TYPE_BOTH:
          sheet.setColumnWidth(varianceCol, width);
          sheet.setColumnWidth(percentCol, width);
          if (budgetCount > 2) {
            sheet.setColumnWidth(totalVarCol, width);
            sheet.setColumnWidth(avgVarCol, width);
          }

          sheet.setColumnWidth(totalCol, width);
          sheet.setColumnWidth(averageCol, width);
          break;
      }
      } catch (SheetException3 exeee) {
        // nothing
      }
    }

    /**
     * Names the four leading columns, one column per budget file and the summary columns for the
     * view mode; addAccountTotals later finds the summary columns by these names.
     */
    private final void writeHeaders(SpreadsheetPanel sheet, String id) {
      sheet.setColumnName(BudgetComparisonFrame.ORIG_ACCT_HEADER,
                                0);
      sheet.setColumnName(BudgetComparisonFrame.TOP_SHEET_NAME,
                                1);
      sheet.setColumnName(BudgetComparisonFrame.ACCT_NO_HEADER,
                                2);
      sheet.setColumnName(id.equals(TOP_SHEET_ID) ?
                                BudgetComparisonFrame.COLUMN_TITLES[COL_0] :
                                BudgetComparisonFrame.COLUMN_TITLES[COL_1],
                                3);

      FileRef bfile = null;
      // Rebuilt on each call, so budgetNames reflects the last sheet created.
      budgetNames = new String[budgetCount];
      for (int b = 0; b < budgetCount; b++) {
        bfile = (FileRef)getBudgetFiles(BudgetComparisonFrame.this).
            get(b);
        File file = bfile.getFile();
        // Falls back to a numbered name, counting from 0, when the file has no name.
        if (file.getName() != null) {
          budgetNames[b] = file.getName();
        }
        else {
          budgetNames[b] = "Budget # " + b;
        }
        sheet.setColumnName(budgetNames[b], columnIndexes[b]);
      }
      switch (getViewMode(BudgetComparisonFrame.this)) {
        case BudgetComparisonDialog.REPORT_TYPE_VARIANCE:
          sheet.setColumnName(BudgetComparisonFrame.VARIANCE_LABEL,
                                    varianceCol);
          sheet.setColumnName(BudgetComparisonFrame.PERCENT_VARIANCE_LABEL,
                                    percentCol);
          if (budgetCount > 2) {
            sheet.setColumnName(BudgetComparisonFrame.
                                      TOTAL_VARIANCE_LABEL, totalVarCol);
            sheet.setColumnName(BudgetComparisonFrame.
                                      AVG_VARIANCE_LABEL, avgVarCol);
          }
          break;
        case BudgetComparisonDialog.REPORT_TYPE_AVERAGE:
          sheet.setColumnName(BudgetComparisonFrame.TOTAL_LABEL,
                                    totalCol);
          sheet.setColumnName(BudgetComparisonFrame.AVERAGE_LABEL,
                                    averageCol);
          break;
        case BudgetComparisonDialog.REPORT_TYPE_BOTH:
          sheet.setColumnName(BudgetComparisonFrame.VARIANCE_LABEL,
                                    varianceCol);
          sheet.setColumnName(BudgetComparisonFrame.PERCENT_VARIANCE_LABEL,
                                    percentCol);

          if (budgetCount > 2) {
            sheet.setColumnName(BudgetComparisonFrame.
                                      TOTAL_VARIANCE_LABEL, totalVarCol);
            sheet.setColumnName(BudgetComparisonFrame.
                                      AVG_VARIANCE_LABEL, avgVarCol);
          }

          sheet.setColumnName(BudgetComparisonFrame.TOTAL_LABEL,
                                    totalCol);
          sheet.setColumnName(BudgetComparisonFrame.AVERAGE_LABEL,
                                    averageCol);
          break;
      }
    }

    /**
     * Static getters over the computed column positions, read by the outer frame's writers and
     * fillers.
     */
    public static int[] getColumnIndexes(SheetSet sheetSet)
    {
      return (sheetSet.columnIndexes);
    }

    public static int getTotalVarCol(SheetSet sheetSet)
    {
      return (sheetSet.totalVarCol);
    }

    public static int getAvgVarCol(SheetSet sheetSet)
    {
      return (sheetSet.avgVarCol);
    }

    public static int getVarianceCol(SheetSet sheetSet)
    {
      return (sheetSet.varianceCol);
    }

    public static int getPercentCol(SheetSet sheetSet)
    {
      return (sheetSet.percentCol);
    }

    public static int getTotalCol(SheetSet sheetSet)
    {
      return (sheetSet.totalCol);
    }

    public static int getAverageCol(SheetSet sheetSet)
    {
      return (sheetSet.averageCol);
    }
  }

  /**
   * Reacts to the configured key, Escape here, by running the frame's default close action.
   */
  private class CloseKeyCapture extends EPCaptureKeyStroke
  {

    public CloseKeyCapture(Container panel, int keyCode)
    {
      super(panel, keyCode);
    }

    /**
     * With DISPOSE_ON_CLOSE the close action fires internalFrameClosing, which releases the
     * sheets, and then disposes the frame.
     */
    public void captureKeyStroke(KeyEvent e)
    {
      try {
      doDefaultCloseAction();
      } catch (SheetException3 exeee) {
        // nothing
      }
    }
  }

  /**
   * Toolbar shown above the workbook; the frame writes the rows itself, so populateSheet is left
   * empty.
   */
  class HeaderPanel extends ReportToolBar {
    private String headerTitle;

    public HeaderPanel(WorkBook workBook, String title,
        int toolBarMode) {
      super(workBook, toolBarMode);
      headerTitle = title;
    }

    @Override
    public void populateSheet(SpreadsheetPanel sheet, SheetTableLens dbTable) {
      // No operations
    }

    /**
     * Returns the model name passed by the frame's constructor.
     */
    @Override
    public String getReportTitle() {
      return headerTitle;
    }
  }
}
