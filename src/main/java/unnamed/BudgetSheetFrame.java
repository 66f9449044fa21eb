/*
 * Supplies the shared behaviour of the budget's sheet windows. Each window is a JInternalFrame
 * that holds a spreadsheet panel and a row list. When built, a frame takes the tab pane, menu bar,
 * workbook and desktop from the BudgetAppState singleton. Its listeners then tie window events to
 * that shared state: activation makes it the active sheet and sets the menus and its tab, opening
 * cascades it by the active report's page number, closing removes its tab and worksheet, and
 * closed unlinks it from its budget frame. The row methods decide which selected rows may be
 * copied or pasted, and the popup menus mostly forward clicks to items of the main menu bar.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

/**
 * Implements BoundsHolder through savedBounds, the DetailListener registry through listeners, and
 * SectionContainer through getChildren, validateItems, applyItems and getData. This class reads
 * sheet, rows, sheetCode and the listener fields but never fills them; it only sets sheet to null
 * when the frame closes.
 */
public abstract class BudgetSheetFrame extends LicensedInternalFrame
    implements BoundsHolder, Listener, SectionContainer {

  private boolean debugEnabled = false;

  /**
   * Taken from the singleton once, when the object is created, so every frame shares the same
   * application state object.
   */
  public BudgetAppState app = BudgetAppState.getInstance();
  /**
   * Compared with literal values in internalFrameActivated, internalFrameClosing and
   * componentResized, and passed to setActiveApp on activation, so the popup menus' syncMenuState
   * switch sees the value of the last activated frame.
   */
  public int frameType = 0;

  public String tabTitle = null;
  public String label = null;
  public String sheetKey = null;
  public String sheetCode = null;
  /**
   * Backing store for the BoundsHolder accessors; it stays null until setSavedBounds is called.
   */
  public Rectangle savedBounds = null;

  public JTabbedPane tabbedPane = null;
  public SpreadsheetPanel sheet = null;
  public BudgetMenuBar controller = null;
  public WorkBook worksheetManager = null;
  public JDesktopPane desktop = null;

  public CellChangeListener cellTemplate = null;
  public CellEventListener cellListener = null;
  public ItemsChangedListener keyNavigator = null;
  public EditListener mouseNavigator = null;

  /**
   * Row objects in sheet order. Selected sheet row numbers are used directly as indexes into this
   * list (getChildren, isEditableRow), so entry i has to describe sheet row i. The entries are
   * cast to BudgetLine, BudgetCategory or DetailLine depending on the method.
   */
  public ArrayList<Object> rows;
  /**
   * Set to the budget frame that is active when this frame is constructed, not the one active
   * later. internalFrameClosed clears this frame's slot in it and then sets the reference to null.
   */
  public BudgetInternalFrame frameManager;

  private LayoutSettings settings = LayoutSettings.getInstance();
  /**
   * Set to this and never reassigned here. getSelf hands it to the inner classes, whose instanceof
   * checks then test the outer frame's runtime subclass.
   */
  private BudgetSheetFrame self = this;

  /**
   * Plain list: a listener added twice is notified twice, and removeListener drops only one
   * occurrence per call.
   */
  private ArrayList<DetailListener> listeners = new ArrayList<>();

  /**
   * Reads the shared components before anything else uses them. controller must already have a
   * document manager at this point, because the active budget frame is read from it.
   */
  public BudgetSheetFrame(String tabTitle, int frameType) {
    super(tabTitle, true, true, true, true);

    this.tabbedPane = this.app.getTabbedPane();
    this.controller = this.app.getStatusBar();
    this.worksheetManager = this.app.getFirstPanel();
    this.desktop = this.app.getSecondDesktopPane();
    // The constructor reads the document manager through the controller field, while
    // positionRelativeToFrame asks app.getStatusBar() for it again on each call.
    this.frameManager = this.controller.documentManager.getActiveBudgetFrame();

    this.frameType = frameType;

    this.setFrameIcon(EPBudgeting.getEditIcon());

    // Only the resize listener is attached here. The constructor does not add the frame and
    // column-model listener classes defined below.
    this.addComponentListener(new ComponentResizeListener());
  }

  /**
   * Moves this frame to an offset of the given step and returns the step used.
   * The frame goes back to the origin when it would not fit in the active budget frame.
   */
  private final int positionRelativeToFrame(JInternalFrame frame, int factor1, int factor2, int start) {
    // The offset grows with the step count. For example, factors of 30 and a start of 3 place the
    // frame at (90, 90). The frame parameter is not read; the location is always applied to this
    // frame.
    int x = factor1 * start;
    int y = factor2 * start;

    // The fit test uses the size of the currently active budget frame. If there is no active
    // budget frame, or a size is missing, the frame keeps the computed offset with no check.
    JInternalFrame container = this.app.getStatusBar().getDocumentManager().getActiveBudgetFrame();
    Dimension sizeContainer = null;
    Dimension sizeSlave = null;
    double heightContainer = 0;
    double widthContainer = 0;
    double widthSlave = 0;

    if (container != null) {
      sizeContainer = container.getSize();

      if (sizeContainer != null) {
        widthContainer = sizeContainer.getWidth();
        heightContainer = sizeContainer.getHeight();

        sizeSlave = this.getSize();

        if (sizeSlave != null) {
          widthSlave = sizeSlave.getWidth();

          // Resets when less than three quarters of this frame's height or half of its width would
          // remain inside. Example: container 800x600, frame 400x300, offset 90 leaves 510 ≥ 225
          // and 710 ≥ 200, so the frame stays. Offset 450 leaves 150 < 225, so the frame moves to
          // (0, 0).
          if (((heightContainer - y) < (0.75 * sizeSlave.getHeight())) ||
              ((widthContainer - x) < (0.5 * widthSlave))) {
            x = 0;
            y = 0;
            // Returning 0 after a reset lets cascadeFrame restart the page count, so the next
            // cascade step starts again near the corner.
            start = 0;
          }
        }
      }
    }

    this.setLocation(x, y);
    return start;
  }

  public abstract void loadContent();

  /**
   * Empty hook. The Delete Columns popup item calls it after removing columns, so a subclass can
   * rebuild its view there.
   */
  public void onShow() {
  }

  public String getSheetKey() {
    return this.sheetKey;
  }

  public void setSheetKey(String sheetKey) {
    try {
      this.sheetKey = sheetKey;
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  public String getSheetCode() {
    return this.sheetCode;
  }

  public void setTabTitle(String tabTitle) {
    try {
      this.tabTitle = tabTitle;
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  public String getTabTitle() {
    return this.tabTitle;
  }

  public int getFrameType() {
    return this.frameType;
  }

  /**
   * The base class never reports a frame as locked; subclasses may override this.
   */
  public boolean isLocked() {
    return false;
  }

  public SpreadsheetPanel getSheet() {
    return this.sheet;
  }

  @Override
  public Rectangle getSavedBounds() {
    return this.savedBounds;
  }

  @Override
  public void setSavedBounds(Rectangle r) {
    try {
      this.savedBounds = r;
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  public ArrayList getRows() {
    return this.rows;
  }

  public void setRows(ArrayList alRows) {
    try {
      this.rows = alRows;
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  /**
   * Sets the fringe of every category row and of its account items to the sum of their amounts.
   */
  public void normalizeRowData() {
    new ArrayList<>();

    // A null or empty row list leaves every fringe unchanged.
    if ((this.rows == null) || (this.rows.size() <= 0)) {
      return;
    }

    BudgetCategory cat = null;
    Account acct = null;

    DoubleVector dvFringeRow;
    DoubleVector dvFringeItem;

    // Every entry is cast to BudgetCategory, so this is only valid while rows holds categories.
    // Rows and line items whose type is not TYPE_PLAIN keep their current fringe.
    for (int i = 0; i < this.rows.size(); i++) {

      cat = (BudgetCategory) this.rows.get(i);

      if (cat.getType() == BudgetLine.TYPE_PLAIN) {

        // Sum the row
        dvFringeRow = cat.getAmounts();

        // A category without amounts is summed through a newly constructed DoubleVector, so
        // setFringe is still called for it.
        if (dvFringeRow == null) {
          dvFringeRow = new DoubleVector();
        }

        cat.setFringe(dvFringeRow.sum());

        ArrayList alItems = cat.getLineItems();

        // getLineItems must return a list; each item is cast to Account and gets the same
        // plain-type test as its category.
        for (int j = 0; j < alItems.size(); j++) {

          acct = (Account) alItems.get(j);

          if (acct.getType() == BudgetLine.TYPE_PLAIN) {

            // Sum the row
            dvFringeItem = acct.getAmounts();

            if (dvFringeItem == null) {
              dvFringeItem = new DoubleVector();
            }

            acct.setFringe(dvFringeItem.sum());
          }
        }
      }
    }
  }

  /**
   * Gives the scroll pane's viewport a white background, so the area not covered by the view is
   * white.
   */
  public static void whitenViewport(JScrollPane jsp) {
    try {
      Color c = java.awt.Color.white;
      jsp.getViewport().setBackground(c);
      return;
    } catch (SheetFrameException t) {
      return;
    }
  }

  /**
   * Cuts the code before the character preceding its last hyphen, e.g. "33-xatmsyf-9875" gives "33-xatmsy".
   */
  public static String stripCodeSuffix(String suffixedCode) {
    try {
      // Edge cases: with no hyphen, lastIndexOf gives -1 and i is -2. With the last hyphen at
      // index 0 or 1, i is at most 0. In all of these cases the code comes back unchanged.
      int i = suffixedCode.lastIndexOf('-') - 1;

      if (i > 0) {
        return suffixedCode.substring(0, i);
      }
      return suffixedCode;
    } catch (SheetFrameException t) {
      return null;
    }
  }

  /**
   * Each entry is cast to BudgetLine on every pass, even when verbose is off and nothing is
   * printed.
   */
  public void dumpRowData() {

    BudgetLine bl = null;

    if (EPBudgeting.verbose) {
      System.out.println("dumpRowData: " + this.getTitle());
    }
    for (int m = 0; m < this.rows.size(); m++) {

      bl = (BudgetLine) this.rows.get(m);

      if (EPBudgeting.verbose) {
        System.out.println("al.get(" + m + "):type=" + bl.getType() + " acct=" +
            bl.getName() + " desc=" + bl.describe());
      }
    }
  }

  /**
   * Undoes one step of cascadeFrame's page count, stopping at 0. With no active report only the
   * workbook update depth changes; adjustUpdateDepth(false) is the counterpart of the true call
   * made on activation.
   */
  public void decrementCurrentPage() {
    Report report = this.controller.documentManager.getActiveReport();

    if (report != null) {
      int currPage = report.getPageNumber();

      if (currPage > 0) {
        currPage--;
      }

      report.setPageNumber(currPage);
    }

    this.worksheetManager.adjustUpdateDepth(false);
  }

  /**
   * Finds this frame's tab by asking each tab component for its frame. Every tab component must
   * therefore be a FrameHolderException, or the cast fails.
   */
  public void removeTab() {

    FrameHolderException fh = null;

    if (EPBudgeting.verbose) {
      System.out.println(tabTitle + " Deactivated / destroyed");
    }
    if (EPBudgeting.verbose) {
      System.out.println("Worksheet Count Now : " + this.worksheetManager.getSheetCount());
    }
    if (this.tabbedPane != null) {
      for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {
        fh = (FrameHolderException) this.tabbedPane.getComponentAt(i);

        // Matches by identity. clearFrame runs before the tab is removed, and the loop stops at
        // the first match, so only one tab is taken away.
        if (fh.getFrame() == this) {
          fh.clearFrame();

          // Remove this frame's tab.
          this.tabbedPane.remove(fh);

          break;
        }
      }
    }
  }

  /**
   * Refreshes only the status bar's memory monitor; the sheet itself is not repainted here.
   */
  public void refreshView() {
    try {
      app.getStatusBar().updateMemoryMonitor();
      return;
    } catch (SheetFrameException t) {
      return;
    }
  }

  /**
   * Uses the active report's page number as the cascade step and leaves it one higher for the next
   * frame. Example: at page 0 a detail sheet becomes step 1 at (30, 30) and the page moves to 2,
   * so the next frame goes to (60, 60). The report must exist here, as it is not null-checked.
   */
  public void cascadeFrame() {

    Report report = this.controller.documentManager.getActiveReport();

    int currPage = report.getPageNumber();

    // Frames other than the topsheet start at page 1.
    if (!(this.self instanceof TopsheetFrame) && (currPage == 0)) {
      currPage = 1;
    }

    // A topsheet at page 0 keeps step 0 and so opens at the desktop origin.
    int start = currPage;

    start = positionRelativeToFrame(this.self, 30, 30, start);

    // If positionRelativeToFrame reset the step to 0, the page becomes 1 and the next non-topsheet
    // frame again starts at (30, 30).
    start++;

    report.setPageNumber(start);
  }

  /**
   * Writes six of the sheet's column widths to the shared properties as decimal strings, for
   * example "120". Column 3, which the fringe-total menu item shows and hides, is not saved.
   */
  public void saveColumnLayout() {
    try {
      EPProperties props = EPProperties.getInstance();

      props.setProperty("TPSHTT_ACCT_COL", this.sheet.getColumnWidth(0) +
                        "");
      props.setProperty("TPSHTT_DESC_COL", this.sheet.getColumnWidth(1) +
                        "");
      props.setProperty("TPSHTT_PAGE_COL", this.sheet.getColumnWidth(2) +
                        "");
      props.setProperty("TPSHTT_ORIG_COL", this.sheet.getColumnWidth(4) +
                        "");
      props.setProperty("TPSHTT_TOTAL_COL", this.sheet.getColumnWidth(5) +
                        "");
      props.setProperty("TPSHTT_VAR_COL", this.sheet.getColumnWidth(6) +
                        "");
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  /**
   * Adds cellTemplate to the sheet's cell-change listeners, once however often the sheet is
   * shown again. captureTemplate removes it again, so the two calls are meant to be paired.
   */
  public void applyTemplate() {
    try {
      // Removing before adding keeps cellTemplate registered at most once, however often this
      // runs.
      this.sheet.removeCellChangeListener(this.cellTemplate);
      this.sheet.addCellChangeListener(this.cellTemplate);
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  /**
   * Detaches cellTemplate, so edits stop reaching it until applyTemplate runs again.
   */
  public void captureTemplate() {
    try {
      this.sheet.removeCellChangeListener(this.cellTemplate);
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  /**
   * Formats the sheet at the given index with the active report's conversion currency, passing the
   * pattern, separator and decimal characters from that currency. If the report has no conversion
   * currency, nothing changes. The active report must exist.
   */
  public static void fillDefaultRow(SpreadsheetPanel sheet, int index) {

    BudgetAppState app = BudgetAppState.getInstance();
    BudgetDataManager dm = app.getStatusBar().getDocumentManager();

    Report report = dm.getActiveReport();

    CurrencyFormat currency = report.getSettings().getConversionCurrency();

    if (currency != null) {
      sheet.setCurrency(-1, index, BudgetUtil.currencyPattern(currency.getActive()), currency.getSeparator(),
                        currency.getDecimal(), (char) 0);
    }
  }

  public static void fillDefaultRowRange(SpreadsheetPanel sheet, int rowStart, int rowEnd) {

    BudgetAppState app = BudgetAppState.getInstance();
    BudgetDataManager dm = app.getStatusBar().getDocumentManager();

    Report report = dm.getActiveReport();

    CurrencyFormat currency = report.getSettings().getConversionCurrency();

    if (currency != null) {
      // Same currency formatting as fillDefaultRow, but applied to every row from rowStart to
      // rowEnd in one range call, with NO_INDEX in both column positions.
      sheet.setRangeCurrency(SpreadsheetPanel.NO_INDEX, rowStart, SpreadsheetPanel.NO_INDEX, rowEnd, BudgetUtil.currencyPattern(currency.getActive()), currency.getSeparator(),
                             currency.getDecimal(), (char) 0);
    }
  }

  /**
   * tabTitle changes even when no tab belongs to this frame. That matters because restoreView and
   * internalFrameActivated look the tab up by this title.
   */
  public void renameTab(String desc) {
    FrameHolderException fh = null;

    try {
      this.tabTitle = desc;
      if (this.tabbedPane != null) {
        for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {
          fh = (FrameHolderException) this.tabbedPane.getComponentAt(i);

          // Only the first tab whose component holds this frame is renamed.
          if (fh.getFrame() == this) {
            this.tabbedPane.setTitleAt(i, desc);
            return;
          }
        }
      }
    } catch (SheetFrameException x) {
      return;
    }
  }

  /**
   * Brings the tab with the given title to the front of the tab pane.
   */
  public void selectFrameByTitle(String title) {
    // indexOfTab returns the first tab with an equal title, so among tabs with the same title the
    // leftmost one is selected. -1 (no match) leaves the selection unchanged.
    if (this.tabbedPane != null && this.tabbedPane.indexOfTab(title) >= 0) {
      this.tabbedPane.setSelectedIndex(this.tabbedPane.indexOfTab(title));
    }
  }

  /**
   * Drops the view state of the previous content: the first cell is selected and shown.
   */
  public void resetView() {
    // Does nothing while the sheet is null, for example after the frame has closed.
    if (this.sheet != null) {
      this.sheet.selectCell(0, 0);
      this.sheet.scrollToRow(0);
    }
  }

  /**
   * Shows this frame again in its place: deiconified, in front, with its tab selected.
   */
  public void restoreView() throws PropertyVetoException {
    // setIcon(false) can be vetoed; the PropertyVetoException then leaves the method before the
    // frame is raised.
    if (isIcon()) {
      setIcon(false);
    }
    moveToFront();
    selectFrameByTitle(this.tabTitle);
  }

  /**
   * Called with a row index. It enables the main Paste item only when isEditableRow accepts that
   * row, then lets the view menu refresh its edit items.
   */
  @Override
  public void onIndex(int index) {
    try {
      boolean pasteEnable = isEditableRow(index);

      this.controller.getViewMenu().setPasteEnabled(pasteEnable);
      this.controller.getViewMenu().refreshEditItems();
      return;
    } catch (SheetFrameException t) {
      return;
    }
  }

  /**
   * Decides whether a clipboard paste may go at the given row. Example with five rows: index 4 is
   * the last row, so only the type of row 3 decides; index 2 requires the main Paste item to be
   * enabled and row 2 or row 1 to be below 101.
   */
  public boolean isEditableRow(int index) {
    boolean ret = false;

    if (WorkBook.getClipboardItems() == null) {
      return false;
    }

    // Row 0 always accepts a paste once the clipboard holds something.
    if (index == 0) {
      return true;
    }

    // On the last row only the row above is checked, and the main Paste item's state is ignored.
    if (index == this.rows.size() - 1) {
      ret = (((BudgetLine) this.rows.get(index - 1)).getType() < 101);
    } else {

      if (this.controller.viewMenu.pasteItem.isEnabled() == false) {
        return false;
      }
      int curr = ((BudgetLine) rows.get(index)).getType();
      // Despite its name, next holds the type of the row above (index - 1), not the row below.
      int next = ((BudgetLine) rows.get(index - 1)).getType();

      ret = (curr < 101) || (next < 101);
    }

    return ret;
  }

  public void recalculateColumnWidths() {
    Enumeration e = null;
    TableColumn column = null;

    // Nothing is read while the sheet has frozen columns.
    if (!this.sheet.hasFrozenColumns()) {
      e = this.sheet.getTable().getColumnModel().getColumns();
      // Get all the widths
      int sum = 0;

      while (e.hasMoreElements()) {
        column = (TableColumn) e.nextElement();
        sum += column.getWidth();
      }

      Object obj = getColumnIdentifier();
      if (obj != null) {

        int iLast = this.sheet.getTable().getColumnModel().getColumnIndex(obj);

        column = this.sheet.getTable().getColumnModel().getColumn(iLast);
        double d = this.sheet.getScrollPane().getViewport().getWidth();
      }
    }
  }

  /**
   * Names the column that recalculateColumnWidths looks up in the table's column model; when it
   * returns null, that lookup is skipped.
   */
  public abstract Object getColumnIdentifier();

  @Override
  public void addListener(DetailListener listener) {
    try {
      // Listeners are called in the order they were added, each time notifyListeners runs.
      listeners.add(listener);
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  @Override
  public void removeListener(DetailListener listener) {
    try {
      listeners.remove(listener);
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  /**
   * Returns clones of the selected plain, subtotal and subtotal-adjustment rows in ascending sheet
   * order. While the report has broken fringe ranges, or nothing is row-selected, the list is
   * empty.
   */
  @Override
  public List<Expression> getChildren() {
    List<Expression> tempItems = new ArrayList<>();

    if (!hasBrokenRanges()) {
      List<Integer> tempRows = getSelectedRowIndices();

      for (Integer row : tempRows) {
        // The sheet row number is used directly as the index into rows.
        BudgetLine item = (BudgetLine) rows.get(row);

        if (isPasteableRowType(item)) {
          // Clones are handed out, so later edits to the returned items do not change the sheet's
          // own row objects.
          tempItems.add((Expression) item.clone());
        }
      }
    }

    return tempItems;
  }

  /**
   * The checks run in a fixed order and the first failure returns false: broken fringe ranges, an
   * empty or null list, a non-row selection, more than one range or row, then the type of each
   * item.
   */
  @Override
  public boolean validateItems(List<Expression> tempItems, ProjectData data) {
    try {
      if (hasBrokenRanges()) {
        if (EPBudgeting.verbose) {
          System.out.println("BudgetInternalFrame.isDataPastable(): there are broken rnages in this budget.");
        }
        return false;
      }

      if (tempItems == null || tempItems.size() == 0) {
        if (EPBudgeting.verbose) {
          System.out.println("BudgetInternalFrame.isDataPastable(): Your data List is null or empty.");
        }
        return false;
      }

      // Only a full-row selection can take inserted rows.
      CellRange2[] ranges = getSelectedRanges();

      // The selection must exist and have at least one range here, since ranges[0] is read without
      // a check.
      if (ranges[0].getType() != CellRange2.TYPE_ROWS) {
        if (EPBudgeting.verbose) {
          System.out.println("BudgetInternalFrame.isDataPastable(): A row type selection must be made for insertion.");
        }
        return false;
      }

      // Multiple selection is not allowed.
      if ((ranges.length > 1) || (ranges[0].getStart().getRow() - ranges[0].getEnd().getRow() != 0)) {
        if (EPBudgeting.verbose) {
          System.out.println("BudgetInternalFrame.isDataPastable(): Multiple row selection is not allowed.");
        }
        return false;
      }

      for (Expression child : tempItems) {
        // The class must equal that of the sheet's first row exactly; a subclass is refused. rows
        // must therefore be non-empty when items are checked.
        if (child instanceof BudgetLine && child.getClass().equals(rows.get(0).getClass())) {
          if (!isPasteableRowType((BudgetLine) child)) {
            if (EPBudgeting.verbose) {
              System.out.println("BudgetInternalFrame.isDataPastable(): The data being inserted is of the wrong line type.");
            }
            return false;
          }
          continue;
        } else {
          if (EPBudgeting.verbose) {
            System.out.println("BudgetInternalFrame.isDataPastable(): The data being inserted is of the wrong class type.");
          }
          return false;
        }
      }

      return true;

    } catch (SheetFrameException t) {
      return false;
    }
  }

  /**
   * The broken-range test reads the active report, which getData returns. Broken ranges are
   * present when the report's range finder has a non-empty included list; a missing finder or
   * report means none.
   */
  private final boolean hasBrokenRanges() {
    if (getData() != null) {

      BrokenFringeRangeFinder rangeFinder = ((Report) getData()).getRangeFinder();

      return rangeFinder != null && rangeFinder.getIncluded().size() > 0;
    }
    return false;
  }

  /**
   * Plain, subtotal-adjustment and subtotal rows can be copied or pasted; every other row type is
   * refused.
   */
  private final boolean isPasteableRowType(BudgetLine item) {
    try {
      switch (item.getType()) {
        case BudgetLine.TYPE_PLAIN:
        case BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT:
        case BudgetLine.TYPE_SUBTOTAL:
          return true;

        default:
          return false;
      }
    } catch (SheetFrameException t) {
      return false;
    }
  }

  /**
   * Empty in the base class, so a subclass that does not override it accepts validated items
   * without inserting them.
   */
  @Override
  public void applyItems(List<Expression> items, ProjectData data) throws DuplicateElementException {
  }

  /**
   * The data is always the report that is active now, not one bound to this frame, so a frame of
   * another budget reads the current report.
   */
  @Override
  public ProjectData getData() {
    try {
      return app.getStatusBar().getDocumentManager().getActiveReport();
    } catch (SheetFrameException t) {
      return null;
    }
  }

  /**
   * Passes this frame to each registered listener in turn.
   */
  public void notifyListeners() {
    try {
      for (DetailListener listener : listeners) {
        listener.onChange(BudgetSheetFrame.this);
      }
      return;
    } catch (SheetFrameException x) {
      return;
    }
  }

  /**
   * Reads the current selections straight from the sheet's table on every call; nothing is cached.
   */
  public CellRange2[] getSelectedRanges() {
    try {
      return this.sheet.getTable().getSelections();
    } catch (SheetFrameException t) {
      return null;
    }
  }

  /**
   * Only row-type ranges count. A range that starts at row 3 with a row count of 2 adds 3 and 4.
   * Rows from overlapping ranges are not merged, so the same index can appear twice.
   */
  public List<Integer> getSelectedRowIndices() {

    List<Integer> tempRows = new ArrayList<Integer>();

    for (CellRange2 range : getSelectedRanges()) {
      if (range.getType() == CellRange2.TYPE_ROWS) {

        for (int i = 0; i < range.getRowCount(); i++) {
          tempRows.add(range.getStart().getRow() + i);
        }
      }
    }

    // Sorting puts the indexes from several ranges into sheet order, whatever order the ranges
    // were selected in.
    Collections.sort(tempRows);

    return tempRows;
  }

  /**
   * Saves the active budget frame's group structure and then sends it to the current document's
   * dispatcher, together with the pending items. The groups are reindexed only when the index is
   * below the report's defined-name count.
   */
  public void reloadRow(int index) {
    ItemGroupStore structure = app.getStatusBar().getDocumentManager().getActiveBudgetFrame().getViewState();

    structure.persistGroups();

    if (index < ((Report) this.getData()).getDefinedNames().size()) {
      structure.reindex();
    }

    // The flag is set after the save and the optional reindex and before dispatch, so the
    // dispatcher receives the structure already marked.
    structure.setGroupsFlag(true, null);

    CommandDispatcher dispatchItems = BudgetAppState.getInstance().getCurrentDocument();

    if (dispatchItems != null) {
      // An empty pending list is sent as null rather than as an empty list. Focus returns to the
      // sheet only when a dispatcher exists.
      dispatchItems.dispatch(structure, dispatchItems.getPendingItems().size() == 0 ? null : dispatchItems.getPendingItems(),
                             4, 1);

      sheet.requestFocus();
    }
  }

  /**
   * Static accessor used by the inner classes to reach the private settings of the outer frame.
   */
  public static LayoutSettings getSettings(BudgetSheetFrame b) {
    return b.settings;
  }

  public static BudgetSheetFrame getSelf(BudgetSheetFrame b) {
    return b.self;
  }

  /**
   * Context menu for column and display options. The items it builds depend on the frame's
   * subclass, and on each opening it updates check states or labels from the current settings.
   */
  class SheetPopupMenu extends JPopupMenu implements PopupMenuListener {

    public JMenuItem insertColumnsItem = null;
    public JMenuItem deleteColumnsItem = null;
    public JMenuItem changeHeaderItem = null;
    public JMenuItem setWidthItem = null;
    public JMenuItem setDefaultWidthItem = null;
    public JMenuItem fringeTotalItem = null;
    public JMenuItem netTotalItem = null;

    public JCheckBoxMenuItem multiplier4Item = null;
    public JCheckBoxMenuItem unit2Item = null;
    public JCheckBoxMenuItem unit3Item = null;
    public JCheckBoxMenuItem unit4Item = null;

    private JMenuItem originalColumnsItem = null;
    private JMenuItem updateTotalsItem = null;
    /**
     * Width in sheet units that Set to Default Width gives to each selected column.
     */
    private int defaultWidth = 75;

    /**
     * Builds items by frame kind: the four check boxes for a DetailSheetFrame; column toggles for
     * a TopsheetFrame or AccountSheetFrame, with net total only for the topsheet; column editing for
     * any other SheetFrame. Other frames get an empty menu.
     */
    public SheetPopupMenu(BudgetSheetFrame bsf) {

      // Asks for a heavyweight popup window rather than a lightweight one drawn inside the
      // window's layered pane.
      this.setLightWeightPopupEnabled(false);
      // The menu listens to itself, so syncMenuState runs each time it is about to appear.
      this.addPopupMenuListener(this);

      if (bsf instanceof DetailSheetFrame) {

        multiplier4Item = new JCheckBoxMenuItem("4th Multiplier");
        unit2Item = new JCheckBoxMenuItem("2nd Unit");
        unit3Item = new JCheckBoxMenuItem("3rd Unit");
        unit4Item = new JCheckBoxMenuItem("4th Unit");

        multiplier4Item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              // Codes passed to toggleOption: 14 switches fringe display, 10 totals, 13 subtotals
              // and 15 the total row. syncMenuState sets each check box from the same setting.
              SheetPopupMenu.handleToggle(SheetPopupMenu.this, 14);
            } catch (SheetPopupException t) {
              return;
            }
          }
        });

        unit2Item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              SheetPopupMenu.handleToggle(SheetPopupMenu.this, 10);
            } catch (SheetPopupException t) {
              return;
            }
          }
        });

        unit3Item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              SheetPopupMenu.handleToggle(SheetPopupMenu.this, 13);
            } catch (SheetPopupException t) {
              return;
            }
          }
        });

        unit4Item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              SheetPopupMenu.handleToggle(SheetPopupMenu.this, 15);
            } catch (SheetPopupException t) {
              return;
            }
          }
        });

        this.add(multiplier4Item);
        this.add(unit2Item);
        this.add(unit3Item);
        this.add(unit4Item);
      } else if ((bsf instanceof TopsheetFrame) || (bsf instanceof AccountSheetFrame)) {

        // The starting label depends on the option's state when the menu is built;
        // updateColumnLabels keeps it right afterwards.
        if (LayoutSettings.getInstance().isShowOrigVar()) {
          originalColumnsItem = this.add("Hide Original & Variance Columns");
        } else {
          originalColumnsItem = this.add("Show Original & Variance Columns");
        }
        originalColumnsItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              // Clicks the comparison menu's toggle item, so this item behaves exactly like that
              // one, then updates this menu's labels to the new state.
              app.getStatusBar().getTransactionMenu().getComparisonMenu().toggleItem.doClick();
              SheetPopupMenu.refreshLabels(SheetPopupMenu.this);
            } catch (SheetPopupException t) {
              return;
            }
          }
        });

        // Update Total Columns Item
        updateTotalsItem = this.add("Update Original Column Totals");
        updateTotalsItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              // Runs the comparison menu's update-totals item; this menu keeps no logic of its own
              // for it.
              app.getStatusBar().getTransactionMenu().getComparisonMenu().updateTotalsItem.doClick();
            } catch (SheetPopupException t) {
              return;
            }
          }
        });

        this.addSeparator();

        // Only the topsheet gets the Net Total item, so netTotalItem stays null in account-sheet
        // menus, which updateNetTotalLabel allows for.
        if (bsf instanceof TopsheetFrame) {

          // Net Total Column
          netTotalItem = this.add("Show Net Total");

          this.addSeparator();

          netTotalItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              try {
                // Sends the inverse of the current setting to the data manager. The label is not
                // changed here; syncMenuState updates it the next time the menu opens.
                BudgetDataManager.setShowNetTotal(!LayoutSettings.getInstance().isShowNetTot());
              } catch (SheetPopupException t) {
                return;
              }
            }
          });
        }

        // Fringe Total Column
        fringeTotalItem = this.add("Show Fringe Total Column");

        fringeTotalItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {

            int intFringe = 0;
            int intDetail = 0;
            int width = 0;

            BudgetInternalFrame mainForm = app.getStatusBar().getDocumentManager().getActiveBudgetFrame();

            // The setting is flipped first and then read back, so boolOn holds the new state for
            // every frame in the loop.
            LayoutSettings.getInstance().setShowFringeTot(!LayoutSettings.getInstance().isShowFringeTot());

            final boolean boolOn = LayoutSettings.getInstance().isShowFringeTot();

            // Works on every topsheet and account sheet on the active budget's desktop, not only
            // on this frame.
            JInternalFrame[] intFrames = mainForm.getDesktop().getAllFrames();

            for (int i = 0; i < intFrames.length; i++) {

              if (intFrames[i] instanceof TopsheetFrame) {

                intFringe = ((TopsheetFrame) intFrames[i]).getSheet().getColumnWidth(3);
                intDetail = ((TopsheetFrame) intFrames[i]).getSheet().getColumnWidth(1);

                // Column 1 gives or takes column 3's width, so the total width stays the same.
                // Example: column 1 at 200 and column 3 at 60; hiding makes column 1 260, and
                // showing again brings it back to 200.
                if (boolOn == false) {
                  width = intDetail + intFringe;
                } else {
                  width = intDetail - intFringe;
                }

                ((TopsheetFrame) intFrames[i]).getSheet().setColumnWidth(1, width);
                ((TopsheetFrame) intFrames[i]).getSheet().setColumnShown(boolOn, 3);
                ((TopsheetFrame) intFrames[i]).saveColumnSettings();

              } else if (intFrames[i] instanceof AccountSheetFrame) {
                intFringe = ((AccountSheetFrame) intFrames[i]).getSheet().getColumnWidth(3);
                intDetail = ((AccountSheetFrame) intFrames[i]).getSheet().getColumnWidth(1);

                if (boolOn == false) {
                  width = intDetail + intFringe;
                } else {
                  width = intDetail - intFringe;
                }

                ((AccountSheetFrame) intFrames[i]).getSheet().setColumnWidth(1, width);
                ((AccountSheetFrame) intFrames[i]).getSheet().setColumnShown(boolOn, 3);
                ((AccountSheetFrame) intFrames[i]).refreshCaptions();
              }
            }

            // A full recalculation happens only when the column is being shown, not when it is
            // hidden.
            if (boolOn) {
              BudgetCalculator.recalculateAndRefresh(true);
            }

            SheetPopupMenu.refreshLabels(SheetPopupMenu.this);
          }
        });
      } else if (!(bsf instanceof TopsheetFrame) && (bsf instanceof SheetFrame)) {

        // Insert column(s).
        this.insertColumnsItem = this.add("Insert Columns");
        // Inserts as many columns as each selected column range spans. Nothing happens unless
        // every range is column-type.
        this.insertColumnsItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            CellRange2[] ranges = sheet.getSelectedRows();
            int column = 0;
            int total = 0;

            if ((ranges != null) && (ranges.length != 0)) {
              for (int i = 0; i < ranges.length; i++) {
                if (ranges[i].getType() != CellRange2.TYPE_COLUMNS) {
                  return;
                }
              }

              // Ranges are processed from the last one back to the first.
              for (int i = ranges.length - 1; i > -1; i--) {
                column = (ranges[i].getStart().getColumn());
                total = (ranges[i].getEnd().getColumn() - ranges[i].getStart().getColumn()) + 1;
                sheet.insertColumns(column, total);
                // New columns at position 0 have no column to their left and stay blank.
                if (column <= 0) {
                  continue;
                }

                // Copy the content and format of the column on the left into each new column.
                for (int c = column; c < column + total; c++) {
                  for (int r = 0; r < sheet.getNbrRows(); r++) {
                    if (sheet.getCellData(r, (c - 1)) != null) {
                      sheet.setCellFormatted(r, c, sheet.getCellData(r, (c - 1)).toPatternString());
                    }
                    sheet.setRangeKind(r, c, r, c, sheet.getCellKind(r, (c - 1)));
                    sheet.setRangeForeground(r, c, r, c, sheet.getCellForeground(r, (c - 1)));
                    sheet.setRangeBackground(r, c, r, c, sheet.getCellBackground(r, (c - 1)));
                    sheet.setFontRange(sheet.getCellFont(r, (c - 1)), r, c, r, c);
                  }
                }
              }
            }
          }
        });

        // Delete Column(s).
        this.deleteColumnsItem = this.add("Delete Columns");
        this.deleteColumnsItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            CellRange2[] ranges = sheet.getSelectedRows();
            int column = 0;
            int total = 0;

            if ((ranges != null) && (ranges.length != 0)) {
              for (int i = 0; i < ranges.length; i++) {
                if (ranges[i].getType() != CellRange2.TYPE_COLUMNS) {
                  return;
                }
              }
              // Deletes every selected column range, from the last range back, and then calls
              // onShow once.
              for (int i = ranges.length - 1; i > -1; i--) {
                column = (ranges[i].getStart().getColumn());
                total = (ranges[i].getEnd().getColumn() - ranges[i].getStart().getColumn()) + 1;
                sheet.deleteColumns(column, total);
              }

              onShow();
            }
          }
        });

        // Change header.
        this.changeHeaderItem = this.add("Change Header");
        this.changeHeaderItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            CellRange2[] ranges = sheet.getSelectedRows();

            // Needs exactly one range that is not row-type and covers a single column; anything
            // else shows the hint dialog.
            if ((ranges != null) && (ranges.length == 1) &&
                (ranges[0].getType() != CellRange2.TYPE_ROWS) &&
                (ranges[0].getStart().getColumn() == ranges[0].getEnd().getColumn())) {
              String s = sheet.getColumnName(ranges[0].getStart().getColumn());
              s = (String) JOptionPane.showInputDialog(sheet, "Enter new column header", "Change Column Header", JOptionPane.PLAIN_MESSAGE, null, null, s);
              // Cancel returns null and leaves the header unchanged.
              if (s == null) {
                return;
              }
              // A blank entry is passed on as a null name rather than as an empty string.
              if (s.trim().length() == 0) {
                s = null;
              }
              sheet.setColumnName(s, ranges[0].getStart().getColumn());
              // Marks the active report modified so the header change is saved with it.
              BudgetAppState.getInstance().getStatusBar().getDocumentManager().
                  getActiveReport().setModified(true);
            } else {
              JOptionPane.showMessageDialog(sheet,
                                            "Make a selection of 1 column, then select Change Header.");
            }
          }
        });

        // Set width.
        this.setWidthItem = this.add("Set Width");
        this.setWidthItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            CellRange2[] ranges = sheet.getSelectedRows();

            // Needs exactly one range that is not row-type; more than one range is refused here.
            if ((ranges == null) || (ranges.length != 1) ||
                (ranges[0].getType() == CellRange2.TYPE_ROWS)) {
              JOptionPane.showMessageDialog(sheet,
                                            "Make a selection of columns, then select Set width.");
              return;
            }
            int newWidth = 0;
            String s = "";
            if (ranges.length == 1) {
              if (ranges[0].getStart().getColumn() == ranges[0].getEnd().getColumn()) {
                int i = ranges[0].getStart().getColumn();
                // Shows the width in user units: pixels times 1000 divided by 72 in long
                // arithmetic, then divided by 100. Example: 72 pixels gives 72000 / 72 = 1000,
                // shown as 10.0.
                double d = (long) sheet.getColumnWidth(i) * (long) (1000) /
                    (long) (72) / (double) 100;
                Object oWidth = JOptionPane.showInputDialog(sheet,
                    "Enter new width",
                    "Set Width",
                    JOptionPane.PLAIN_MESSAGE, null, null,
                    String.valueOf(d));
                // When the dialog returns no string, for example on cancel, the current width in
                // the same units is parsed instead, so the columns keep about their present width.
                if (oWidth instanceof String) {
                  s = (String) oWidth;
                } else {
                  double dd = sheet.getColumnWidth(i) * (double) (10) / (double) (72);
                  s = String.valueOf(dd);
                }
              } else {
                // For a range of several columns the dialog has no starting value. On cancel it
                // returns null, parseDouble then throws, and the numeric-error message is shown.
                s = JOptionPane.showInputDialog(sheet, "Enter new width",
                                                "Reset Width",
                                                JOptionPane.PLAIN_MESSAGE);
              }
            } else {
              s = JOptionPane.showInputDialog(sheet, "Enter new width",
                                              "Reset Width",
                                              JOptionPane.PLAIN_MESSAGE);
            }
            try {
              double dwidth = Double.parseDouble(s);
              // Accepted values run from 1 to 255 inclusive; 0.5 or 256 shows the range message
              // and changes nothing.
              if (dwidth < (double) 1 || dwidth > (double) 255) {
                JOptionPane.showMessageDialog(sheet,
                                              "New width must be greater and 0 and less than 256.");
              } else {
                // Converts back to pixels by multiplying by 72/10 and truncating. Example: 10
                // gives 72 and 20 gives 144. Every column of the range gets the same width.
                dwidth = dwidth * (double) (72) / (double) (10);
                newWidth = (int) dwidth;
                for (int i = ranges[0].getStart().getColumn();
                     i <= ranges[0].getEnd().getColumn(); i++) {
                  sheet.setColumnWidth(i, newWidth);
                }
                BudgetAppState.getInstance().getStatusBar().getDocumentManager().
                    getActiveReport().setModified(true);
              }
            } catch (NumberFormatException e1) {
              JOptionPane.showMessageDialog(sheet,
                                            "New width must be numeric");
            } catch (Exception e2) {
              JOptionPane.showMessageDialog(sheet,
                                            "New width must be numeric");
            }
          }
        });

        // Set to default width.
        this.setDefaultWidthItem = this.add("Set to Default Width");
        this.setDefaultWidthItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Same selection rule as Set Width; then every column from start to end, in either
            // direction, gets defaultWidth.
            CellRange2[] ranges = sheet.getSelectedRows();

            if ((ranges == null) || (ranges.length != 1) ||
                ((ranges[0].getType() == CellRange2.TYPE_ROWS))) {
              JOptionPane.showMessageDialog(
                  sheet,
                  "Make a selection of columns, then select Set width.");
              return;
            }

            for (int i = 0; i < ranges.length; i++) {
              CellReference2 start = ranges[i].getStart();
              CellReference2 end = ranges[i].getEnd();
              int startCol = start.getColumn();
              int endCol = end.getColumn();

              if (startCol == endCol) {
                sheet.setColumnWidth(startCol, defaultWidth);
              } else if (startCol < endCol) {
                for (int j = startCol; j <= endCol; j++) {
                  sheet.setColumnWidth(j, defaultWidth);
                }
              } else if (startCol > endCol) {
                for (int j = startCol; j >= endCol; j--) {
                  sheet.setColumnWidth(j, defaultWidth);
                }
              }
            }
          }
        });
      }
    }

    /**
     * Flips one display setting of the active report, chosen by code, then pushes all four
     * settings to the data manager. An unknown code changes nothing but still pushes the current
     * values.
     */
    private final void toggleOption(int code) {
      try {
        BudgetSettings options = BudgetSheetFrame.this.controller.documentManager.
            getActiveReport().getSettings();

        switch (code) {
          case 14:
            options.setShowFringe(!options.getShowFringe());
            // Fringe display triggers a background recalculation instead of a per-row update.
            BudgetCalculator.recalculateInBackground(true, (String[]) null);
            break;

          case 10:
            options.setShowTotals(!options.getShowTotals());
            applyToRows(options.getShowTotals(), 9);
            break;

          case 13:
            options.setShowSubtotals(!options.getShowSubtotals());
            applyToRows(options.getShowSubtotals(), 12);
            break;

          case 15:
            options.setShowTotalRow(!options.getShowTotalRow());
            // Total rows follow both settings, so they only show when fringe display is on as
            // well.
            applyToRows(options.getShowFringe() && options.getShowTotalRow(), 14);
            break;

          default:
            break;
        }

        applyViewOptions(options.getShowTotals(), options.getShowSubtotals(),
                         options.getShowTotalRow(), options.getShowFringe());
      } catch (SheetFrameException t) {
        return;
      }
    }

    /**
     * Boxes each flag and hands all four to the data manager in one call, so the view gets a
     * consistent set.
     */
    private final void applyViewOptions(boolean showTotals,
                                        boolean showSubtotals,
                                        boolean showTotalRow,
                                        boolean showFringe) {
      try {
        BudgetDataManager.setViewOptions(new Boolean(showTotals),
                                         new Boolean(showSubtotals),
                                         new Boolean(showTotalRow),
                                         new Boolean(showFringe));
      } catch (SheetFrameException t) {
        return;
      }
    }

    /**
     * Applies the row option to every detail line.
     */
    private final void applyToRows(boolean show, int type) {
      Object obj = null;

      for (int i = 0; i < rows.size(); i++) {
        obj = rows.get(i);

        // Only plain DetailLine rows get the option. The list index is passed as the sheet row
        // number, so rows has to match the sheet's row order.
        if (obj instanceof DetailLine && ((DetailLine) obj).getType() == BudgetLine.TYPE_PLAIN) {
          BudgetDataManager.setRowOption(i, type, show, sheet);
        }
      }
    }

    private final void updateColumnLabels() {
      // Both items exist only in menus built for a topsheet or account sheet; other menus skip the
      // relabelling.
      if ((originalColumnsItem != null) && (fringeTotalItem != null)) {

        app.getStatusBar().getDocumentManager().getActiveBudgetFrame();

        if (LayoutSettings.getInstance().isShowOrigVar()) {
          originalColumnsItem.setText("Hide Original & Variance Columns");
        } else {
          originalColumnsItem.setText("Show Original & Variance Columns");
        }

        if (LayoutSettings.getInstance().isShowFringeTot()) {
          fringeTotalItem.setText("Hide Fringe Total Column");
        } else {
          fringeTotalItem.setText("Show Fringe Total Column");
        }
      }
    }

    /**
     * Relabels the Net Total item from the current setting; a menu without that item is left
     * alone.
     */
    final void updateNetTotalLabel() {
      if (netTotalItem != null) {
        if (LayoutSettings.getInstance().isShowNetTot()) {
          netTotalItem.setText("Hide Net Total");
        } else {
          netTotalItem.setText("Show Net Total");
        }
      }
    }

    /**
     * Updates the menu according to the app's active value when it opens. Case 5 falls through to
     * case 4, so it updates both the column labels and the net-total label.
     */
    private final void syncMenuState() {
      try {
        BudgetSettings options = BudgetSheetFrame.this.controller.documentManager.
            getActiveReport().getSettings();

        switch (app.getActiveApp()) {
          case 5:
            this.updateColumnLabels();
          case 4:
            this.updateNetTotalLabel();
            break;
          case 6:
            // These check boxes exist only in the menu built for a DetailSheetFrame.
            multiplier4Item.setState(options.getShowFringe());
            unit2Item.setState(options.getShowTotals());
            unit3Item.setState(options.getShowSubtotals());
            unit4Item.setState(options.getShowTotalRow());
            break;
          default:
            break;
        }
      } catch (SheetFrameException t) {
        return;
      }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      try {
        this.syncMenuState();
        // Called after the menu state has been updated, so an override sees current labels and
        // check states.
        onBeforeShow();
      } catch (SheetFrameException t) {
        return;
      }
    }

    public void onBeforeShow() {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
      if (EPBudgeting.verbose) {
        System.out.println("Cancel");
      }
    }

    /**
     * Static entry used by the check-box listeners to reach the private toggleOption.
     */
    public static void handleToggle(SheetPopupMenu menu, int code) {
      try {
        menu.toggleOption(code);
      } catch (SheetFrameException t) {
        return;
      }
    }

    public static void refreshLabels(SheetPopupMenu menu) {
      menu.updateColumnLabels();
    }

    public static int getDefaultWidth(SheetPopupMenu menu) {
      return menu.defaultWidth;
    }
  }

  /**
   * Context menu with Cut, Copy and Paste that click the matching main-menu items. It enables
   * Paste from the clipboard contents on each opening and gives focus back to the sheet when it
   * closes.
   */
  class EditPopupMenu extends JPopupMenu {

    public JMenuItem cutItem = null;
    public JMenuItem copyItem = null;
    public JMenuItem pasteItem = null;

    public EditPopupMenu() {
      this.setLightWeightPopupEnabled(false);

      // Cut Item
      this.cutItem = this.add("Cut");
      this.cutItem.setIcon(IconCache.getInstance().loadIcon("common/cut16.png"));
      this.cutItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            // Forwarding to the view menu's items keeps the menu bar and the popup behaving the
            // same.
            BudgetSheetFrame.this.controller.getViewMenu().cutItem.doClick();
          } catch (EditPopupException t) {
            return;
          }
        }
      });

      // Copy Item
      this.copyItem = this.add("Copy");
      this.copyItem.setIcon(IconCache.getInstance().loadIcon("common/copy16.png"));
      this.copyItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            BudgetSheetFrame.this.controller.getViewMenu().copyItem.doClick();
          } catch (EditPopupException t) {
            return;
          }
        }
      });

      // Paste Item
      this.pasteItem = this.add("Paste");
      this.pasteItem.setIcon(IconCache.getInstance().loadIcon("common/paste16.png"));
      this.pasteItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            BudgetSheetFrame.this.controller.getViewMenu().getPasteItem().doClick();
          } catch (EditPopupException t) {
            return;
          }
        }
      });

      this.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          boolean state = false;
          CellRange2[] ranges = null;

          // Paste is off for an empty clipboard or a row clipboard. A cell clipboard with no rows
          // enables it. A cell clipboard that does also have rows needs the main Paste item
          // enabled or EditMenu.canPasteInto to accept the selected frame.
          ranges = WorkBook.getClipboardItems();

          // Enable paste for a cell-range clipboard.
          if ((ranges != null) && (ranges.length > 0) &&
              ((ranges[0].getType() != CellRange2.TYPE_ROWS) &&
              (WorkBook.clipboardHasRows() == false))) {
            state = true;
          } else if ((ranges != null) && (ranges.length > 0) &&
              (ranges[0].getType() != CellRange2.TYPE_ROWS)) {
            if (BudgetSheetFrame.this.controller.getViewMenu().getPasteItem().isEnabled() == false) {
              BudgetAppState dm = BudgetAppState.getInstance();

              dm.getStatusBar().getViewMenu();

              if (EditMenu.canPasteInto(BudgetSheetFrame.this.desktop.getSelectedFrame())) {
                state = true;
              }
            } else {
              state = true;
            }
          }

          EditPopupMenu.this.pasteItem.setEnabled(state);
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          // Focus goes back to the sheet both when the menu closes and when it is cancelled, so
          // typing continues in the cells.
          try {
            BudgetSheetFrame.this.sheet.requestFocus();
          } catch (EditPopupException t) {
            return;
          }
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
          try {
            BudgetSheetFrame.this.sheet.requestFocus();
          } catch (EditPopupException t) {
            return;
          }
        }

        public void clearSheet() {
          try {
            BudgetSheetFrame.this.sheet = null;
          } catch (EditPopupException t) {
            return;
          }
        }
      });
    }
  }

  /**
   * Context menu for row editing. Insert items depend on the frame's subclass, and paste and
   * view-only states are checked on each opening. Items not built for this frame stay null, and
   * the view-only branch checks for that.
   */
  class RowPopupMenu extends JPopupMenu implements PopupMenuListener {

    public JMenuItem cutRowItem = null;
    public JMenuItem copyRowItem = null;
    public JMenuItem pasteRowItem = null;
    public JMenuItem insertRowItem = null;
    public JMenuItem deleteRowItem = null;
    public JMenuItem unusedItem = null;
    public JMenuItem insertSubTotalItem = null;
    public JMenuItem insertSubTotalAdjustmentItem = null;
    public JMenuItem makeFringeRangeItem = null;
    public JMenuItem removeFringeRangeItem = null;
    public JMenuItem insertContractualChargeItem = null;
    public JMenuItem applyCreditItem = null;
    public JMenuItem insertProductionTotalItem = null;
    public JMenuItem noteItem = null;
    public JMenuItem setHeightItem = null;
    public JMenuItem setDefaultHeightItem = null;

    /**
     * Row height in pixels that Set to Default Height applies.
     */
    private int defaultHeight = 16;

    public RowPopupMenu(BudgetSheetFrame bsf) {

      BudgetSheetFrame.this.controller.getAppState();

      // Cut Item - Cuts the entire highlighted row
      this.cutRowItem = this.add("Cut Row");
      this.cutRowItem.setIcon(IconCache.getInstance().loadIcon("common/cut16.png"));
      this.cutRowItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            BudgetSheetFrame.this.controller.getViewMenu().cutItem.doClick();
          } catch (RowPopupException t) {
            return;
          }
        }
      });

      // Copy Item - Copies the entire highlighted row
      this.copyRowItem = this.add("Copy Row");
      this.copyRowItem.setIcon(IconCache.getInstance().loadIcon("common/copy16.png"));
      this.copyRowItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            BudgetSheetFrame.this.controller.getViewMenu().copyItem.doClick();
          } catch (RowPopupException t) {
            return;
          }
        }
      });

      // Paste Item
      this.pasteRowItem = this.add("Paste Row");
      this.pasteRowItem.setIcon(IconCache.getInstance().loadIcon("common/paste16.png"));
      this.pasteRowItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            BudgetSheetFrame.this.controller.getViewMenu().getPasteItem().doClick();
          } catch (RowPopupException t) {
            return;
          }
        }
      });

      this.addSeparator();

      this.insertRowItem = this.add("Insert Row");
      this.insertRowItem.setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
      // Insert and Delete Row use the shared action classes, which click the view menu's items of
      // the same names.
      this.insertRowItem.addActionListener(new InsertRowAction());

      // Subtotal items exist only on detail sheets; production total, contractual charge and
      // credit items only on the topsheet.
      if (bsf instanceof DetailSheetFrame) {
        this.insertSubTotalAdjustmentItem = this.add("Insert SubTotal Adjustment");
        this.insertSubTotalAdjustmentItem.setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
        this.insertSubTotalAdjustmentItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              BudgetSheetFrame.this.controller.getViewMenu().insertSubtotalAdjustmentItem.doClick();
            } catch (RowPopupException t) {
              return;
            }
          }
        });

        this.insertSubTotalItem = this.add("Insert SubTotal");
        this.insertSubTotalItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
        this.insertSubTotalItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              BudgetSheetFrame.this.controller.getViewMenu().insertSubtotalItem.doClick();
            } catch (RowPopupException t) {
              return;
            }
          }
        });
      }

      if (bsf instanceof TopsheetFrame) {
        this.insertProductionTotalItem = this.add("Insert Production Total");
        this.insertProductionTotalItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
        this.insertProductionTotalItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              BudgetSheetFrame.this.controller.getViewMenu().insertProductionTotalItem.doClick();
            } catch (RowPopupException t) {
              return;
            }
          }
        });

        this.insertContractualChargeItem = this.add("Insert Contractual Charge");
        this.insertContractualChargeItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
        this.insertContractualChargeItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              BudgetSheetFrame.this.controller.getViewMenu().insertContractualChargeItem.doClick();
            } catch (RowPopupException t) {
              return;
            }
          }
        });

        this.applyCreditItem = this.add("Apply a Credit");
        this.applyCreditItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
        this.applyCreditItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              BudgetSheetFrame.this.controller.getViewMenu().applyCreditItem.doClick();
            } catch (RowPopupException t) {
              return;
            }
          }
        });
      }

      this.addSeparator();

      this.deleteRowItem = this.add("Delete Row");
      this.deleteRowItem.setIcon(new ImageIcon(EPUI.getImage("common/rowdelete16.png")));
      this.deleteRowItem.addActionListener(new DeleteRowAction());

      if (bsf instanceof DetailSheetFrame) {
        this.addSeparator();

        this.makeFringeRangeItem = this.add("Make Fringe Range");
        this.makeFringeRangeItem.setIcon(new ImageIcon(EPUI.getImage("common/createfringe16.png")));
        this.makeFringeRangeItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              BudgetSheetFrame.this.controller.getTransactionMenu().getMakeFringeItem().doClick();
            } catch (RowPopupException t) {
              return;
            }
          }
        });

        this.removeFringeRangeItem = this.add("Remove Fringe Range");
        this.removeFringeRangeItem.setIcon(new ImageIcon(EPUI.getImage("common/removefringe16.png")));
        this.removeFringeRangeItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            try {
              BudgetSheetFrame.this.controller.getTransactionMenu().getRemoveFringeItem().doClick();
            } catch (RowPopupException t) {
              return;
            }
          }
        });
      } // Fringe Range Items for Budget Detail only.

      this.addSeparator();

      this.noteItem = this.add("Note");
      this.noteItem.setIcon(new ImageIcon(EPUI.getImage("common/redtack16.png")));
      this.noteItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          NoteDialog.showNoteDialog();
        }
      });

      this.addSeparator();
      this.setHeightItem = this.add("Set Height");
      this.setHeightItem.setIcon(app.getStatusBar().getAppState());
      this.setHeightItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Needs exactly one range that is not column-type. Heights use the same units as Set
          // Width: 72 pixels show as 10.0, and an entry of 20 gives 144 pixels for each row of the
          // range.
          CellRange2[] ranges = sheet.getSelectedRows();
          if ((ranges == null) || (ranges.length != 1) || ((ranges[0].getType() == CellRange2.TYPE_COLUMNS))) {
            JOptionPane.showMessageDialog(sheet, "Make a selection of rows, then select Set Height.");
            return;
          }
          int newWidth = 0;
          String s = "";
          if (ranges.length == 1) {
            if (ranges[0].getStart().getRow() == ranges[0].getEnd().getRow()) {
              int i = ranges[0].getStart().getRow();

              // A default height of 16 pixels shows as 16000 / 72 = 222, divided by 100, giving
              // 2.22.
              double d = (long) sheet.getRowHeight(i) * (long) 1000 / (long) 72 / (double) 100;

              Object oWidth = JOptionPane.showInputDialog(sheet, "Enter new Height", "Set Height", JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(d));

              if (oWidth instanceof String) {
                s = (String) oWidth;
              } else {
                double dd = sheet.getRowHeight(i) * (double) 10 / (double) 72;
                s = String.valueOf(dd);
              }
            } else {
              s = JOptionPane.showInputDialog(sheet, "Enter new Height", "Set Height", JOptionPane.PLAIN_MESSAGE);
            }
          } else {
            s = JOptionPane.showInputDialog(sheet, "Enter new Height", "Set Height", JOptionPane.PLAIN_MESSAGE);
          }
          try {
            double dwidth = Double.parseDouble(s);

            // Values from 1 to 255 are accepted; a cancelled multi-row dialog gives null and ends
            // in the numeric-error message.
            if (dwidth < (double) 1 || dwidth > (double) 255) {
              JOptionPane.showMessageDialog(sheet, "New Height must be greater and 0 and less than 256.");
            } else {
              dwidth = dwidth * (double) 72 / (double) 10;
              newWidth = (int) dwidth;

              for (int i = ranges[0].getStart().getRow(); i <= ranges[0].getEnd().getRow(); i++) {
                sheet.setRowHeight(i, newWidth);
              }
              BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport().setModified(true);
            }
          } catch (NumberFormatException e1) {
            JOptionPane.showMessageDialog(sheet, "New Height must be numeric");
          } catch (Exception e2) {
            JOptionPane.showMessageDialog(sheet, "New Height must be numeric");
          }
        }
      });
      this.setDefaultHeightItem = this.add("Set to Default Height");
      this.setDefaultHeightItem.setIcon(app.getStatusBar().getAppState());
      this.setDefaultHeightItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            // Reads the height when clicked, so a value set through setDefaultHeight after the
            // menu was built is used.
            applyRowHeightTo(RowPopupMenu.this, getDefaultHeightOf(RowPopupMenu.this));
          } catch (RowPopupException t) {
            return;
          }
        }
      });

      this.addPopupMenuListener(this);
    }

    public int getDefaultHeight() {
      return this.defaultHeight;
    }

    public void setDefaultHeight(int defaultHeight) {
      try {
        this.defaultHeight = defaultHeight;
        return;
      } catch (SheetFrameException t) {
        return;
      }
    }

    /**
     * Applies one height to every row of every selected range, whether the range runs downward or
     * upward. Only a null selection brings up the message.
     */
    private final void applyRowHeight(int height) {
      CellRange2[] ranges = sheet.getSelectedRows();
      if (ranges == null) {
        JOptionPane.showMessageDialog(sheet,
                                      "Make a selection of Rows,\nthen select restore default width.");
        return;
      }
      for (int i = 0; i < ranges.length; i++) {
        CellReference2 start = ranges[i].getStart();
        CellReference2 end = ranges[i].getEnd();
        int startRow = start.getRow();
        int endRow = end.getRow();
        if (startRow == endRow) {
          sheet.setRowHeight(startRow, height);
        } else if (startRow < endRow) {
          for (int j = startRow; j <= endRow; j++) {
            sheet.setRowHeight(j, height);
          }
        } else if (startRow > endRow) {
          for (int j = startRow; j >= endRow; j--) {
            sheet.setRowHeight(j, height);
          }
        }
      }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      CellRange2[] ranges = WorkBook.getClipboardItems();
      boolean state = false;

      // A clipboard holding cell ranges disables Paste Row and ends the update there, before the
      // view-only check.
      if ((ranges != null) && (ranges.length > 0) &&
          (ranges[0].getType() != CellRange2.TYPE_ROWS)) {
        pasteRowItem.setEnabled(false);
        return;
      }

      // When the main Paste item is off, EditMenu.canPasteInto decides for this frame; when it is
      // on, Paste Row is always enabled first.
      if (BudgetSheetFrame.this.controller.getViewMenu().getPasteItem().isEnabled() == false) {
        BudgetAppState.getInstance().getStatusBar().getViewMenu();
        state = EditMenu.canPasteInto(BudgetSheetFrame.this);
      } else {
        state = true;
      }
      pasteRowItem.setEnabled(state);

      // View-only mode turns off every editing item this menu built. Optional items are checked
      // for null first.
      if (BudgetMenuBar.isViewOnly()) {
        copyRowItem.setEnabled(false);
        cutRowItem.setEnabled(false);
        deleteRowItem.setEnabled(false);
        insertRowItem.setEnabled(false);
        pasteRowItem.setEnabled(false);
        noteItem.setEnabled(false);

        if (this.insertContractualChargeItem != null) {
          insertContractualChargeItem.setEnabled(false);
        }

        if (this.applyCreditItem != null) {
          applyCreditItem.setEnabled(false);
        }

        if (this.insertProductionTotalItem != null) {
          insertProductionTotalItem.setEnabled(false);
        }

        if (this.makeFringeRangeItem != null) {
          makeFringeRangeItem.setEnabled(false);
        }

        if (this.removeFringeRangeItem != null) {
          removeFringeRangeItem.setEnabled(false);
        }

        if (this.insertSubTotalAdjustmentItem != null) {
          insertSubTotalAdjustmentItem.setEnabled(false);
        }

        if (this.insertSubTotalItem != null) {
          insertSubTotalItem.setEnabled(false);
        }

        if (this.setHeightItem != null) {
          this.setHeightItem.setEnabled(false);
        }
      }
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public static int getDefaultHeightOf(RowPopupMenu menu) {
      return menu.defaultHeight;
    }

    public static void applyRowHeightTo(RowPopupMenu menu, int height) {
      try {
        menu.applyRowHeight(height);
      } catch (SheetFrameException t) {
        return;
      }
    }
  }

  /**
   * Forwards to the view menu's Delete Row item, so the menu bar and the popup share one
   * implementation.
   */
  class DeleteRowAction implements ActionListener {

    public DeleteRowAction() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        BudgetSheetFrame.this.controller.getViewMenu().deleteRowItem.
            doClick();
      } catch (SheetFrameException t) {
        return;
      }
    }
  }

  /**
   * Forwards to the view menu's Insert Row item in the same way.
   */
  class InsertRowAction implements ActionListener {

    public InsertRowAction() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        BudgetSheetFrame.this.controller.getViewMenu().insertRowItem.
            doClick();
      } catch (SheetFrameException t) {
        return;
      }
    }
  }

  /**
   * Ties the window's life to shared state. Swing sends closing before closed, so
   * internalFrameClosing still has sheet and worksheetManager when it removes the tab and
   * worksheet, and internalFrameClosed runs last and sets them to null.
   */
  class FrameListener implements InternalFrameListener {

    /**
     * The active sheet recorded at the last activation; iconifying un-maximizes that frame, which
     * may differ from the one being iconified.
     */
    private JInternalFrame frame = null;

    public FrameListener() {
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {

      try {
        // Lowers the page count that cascadeFrame raised and restores the workbook update depth.
        BudgetSheetFrame.this.decrementCurrentPage();

        // Unlink this frame from its structure manager.
        if (BudgetSheetFrame.this.frameManager != null) {

          // Clears the budget frame's slot that matches this frame's kind: middleSheet for an
          // AccountSheetFrame, bottomSheet for a DetailSheetFrame, topSheet for a TopsheetFrame.
          if ((getSelf(BudgetSheetFrame.this) instanceof AccountSheetFrame) && (BudgetSheetFrame.this.frameManager != null)) {
            BudgetSheetFrame.this.frameManager.middleSheet = null;
          } else if ((getSelf(BudgetSheetFrame.this) instanceof DetailSheetFrame) && (BudgetSheetFrame.this.frameManager != null)) {
            BudgetSheetFrame.this.frameManager.bottomSheet = null;
          } else if ((getSelf(BudgetSheetFrame.this) instanceof TopsheetFrame) && (BudgetSheetFrame.this.frameManager != null)) {
            BudgetSheetFrame.this.frameManager.topSheet = null;
          }
        }

        // Remove Spreadsheet Listener.
        BudgetSheetFrame.this.sheet.removeItemListener(BudgetSheetFrame.this.cellListener);

        // Remove Navigation Key Listener.
        BudgetSheetFrame.this.sheet.removeModelListener(BudgetSheetFrame.this.keyNavigator);

        // Remove Mouse Listener
        BudgetSheetFrame.this.sheet.removeChangeListener(BudgetSheetFrame.this.mouseNavigator);

        // The references are cleared only after the three listeners above are removed, because
        // removing them needs sheet.
        BudgetSheetFrame.this.frameManager = null;

        BudgetSheetFrame.this.sheet = null;

        BudgetSheetFrame.this.worksheetManager = null;
      } catch (SheetFrameException t) {
        return;
      }
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
      // Cascading happens only in multiple-document mode; in single-document mode the frame keeps
      // its location.
      if (BudgetSheetFrame.this.controller.getOptionsMenu().isSingleDocument() == false) {
        BudgetSheetFrame.this.cascadeFrame();
      }
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent event) {
      try {
        // A vetoed un-maximize is ignored and the frame stays maximized.
        if (frame != null) {
          frame.setMaximum(false);
        }
      } catch (PropertyVetoException e1) {
      }
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent event) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
      // An edit left open on another sheet ends here, as a budget's closing and Goto on a
      // 4th-level sheet end it (commitPendingEdit): an entry its editor refused is dropped
      // without its message again, any other is committed or, refused, dropped. The clicks and
      // typing then reach this sheet. Activating a 4th-level sheet leaves the edit open, as a
      // click on its cells picks them into the formula being typed.
      FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
      if (BudgetSheetFrame.this.frameType != 7 && editor != null && editor.getTable().getPanel() != BudgetSheetFrame.this.sheet
          && javax.swing.SwingUtilities.getAncestorOfClass(BudgetSheetFrame.class, editor.getTable().getPanel()) != null
          && (editor.getInvalid() || editor.getTable().getPanel().commitPendingEdit())) {
        editor.cancelCellEditing();
      }
      // The budget frame records this window first, and frame then picks up the active sheet it
      // reports.
      BudgetSheetFrame.this.controller.documentManager.getActiveBudgetFrame().setFrame(
          (JInternalFrame) getSelf(BudgetSheetFrame.this));
      frame = BudgetSheetFrame.this.controller.documentManager.getActiveBudgetFrame().getActiveSheet();

      // Only the four sheet subclasses become the budget's active sheet and are announced to the
      // main frame's listeners.
      if ((getSelf(BudgetSheetFrame.this) instanceof TopsheetFrame) ||
          (getSelf(BudgetSheetFrame.this) instanceof AccountSheetFrame) ||
          (getSelf(BudgetSheetFrame.this) instanceof DetailSheetFrame) ||
          (getSelf(BudgetSheetFrame.this) instanceof SheetFrame)) {
        BudgetSheetFrame.this.controller.documentManager.getActiveBudgetFrame().setActiveSheet(
            getSelf(BudgetSheetFrame.this));

        ((EPBudgeting) BudgetSheetFrame.this.app.getMainFrame()).
            notifyListeners((SectionContainer) getSelf(BudgetSheetFrame.this));
      }

      // Stores frameType as the active app before the menus are updated, so menu updates and later
      // popup menus see this frame's kind.
      BudgetSheetFrame.this.app.setActiveApp(BudgetSheetFrame.this.frameType);

      // Update the menus
      BudgetSheetFrame.this.controller.restoreRefreshState();

      BudgetSheetFrame.this.controller.updateMenusForMode();

      BudgetSheetFrame.this.controller.setFocusedFrame(
          BudgetSheetFrame.this.sheet);

      // Set the current spreadsheet form.
      BudgetSheetFrame.this.app.setFormPane(BudgetSheetFrame.this.sheet);

      // Navigation stays disabled while a sheet frame is active.
      BudgetSheetFrame.this.app.getNavigationState().setEnabled(false);

      BudgetSheetFrame.this.refreshView();

      // Lowers the workbook update depth (true decrements, never below 0), so a repeated
      // activation does not add up. decrementCurrentPage raises it again when the frame closes.
      BudgetSheetFrame.this.worksheetManager.adjustUpdateDepth(true);

      // The tab is found by title, so it depends on tabTitle matching the tab's text, as renameTab
      // keeps it.
      int i = BudgetSheetFrame.this.tabbedPane.indexOfTab(BudgetSheetFrame.this.tabTitle); // Find the tab.

      if (i != BudgetSheetFrame.this.tabbedPane.getSelectedIndex()) {
        BudgetSheetFrame.this.tabbedPane.setSelectedIndex(i); // Raise the tab.

        if (EPBudgeting.verbose) {
          System.out.println(getSelf(BudgetSheetFrame.this).getTitle() +
                             " Internal Frame Activated");
        }
      }

      // Show the selected font in the font frame.
      if (BudgetSheetFrame.this.frameType == 7) {

        // Updates only the first font frame found on the desktop.
        JInternalFrame[] tempFrames = BudgetSheetFrame.this.app.getDesktopPane().getAllFrames();

        for (int i1 = 0; i1 < tempFrames.length; i1++) {
          final JInternalFrame fint = tempFrames[i1];

          if (fint instanceof FontSelection.FontInternalFrame) {
            ((FontSelection.FontInternalFrame) fint).showSelectedFont(BudgetSheetFrame.this.sheet);
            break;
          }
        }
      }

      BudgetSheetFrame.this.sheet.requestFocus();
    }

    /**
     * Remove the existing tab and delete the worksheet model.
     */
    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
      // The tab goes first. Frames of type 7 keep their worksheet; all others clear a range of the
      // sheet and then remove the worksheet named by sheetCode.
      BudgetSheetFrame.this.removeTab();

      if (BudgetSheetFrame.this.frameType != 7) {
        // The printing flag is set only for the clear and the removal and then turned off again.
        BudgetSheetFrame.this.app.setPrinting(true);

        BudgetSheetFrame.this.sheet.clearRange((short) 15, -1, -1, -1, -1);

        // Remove the matching worksheet.
        BudgetSheetFrame.this.worksheetManager.removeSheetByName(BudgetSheetFrame.this.sheetCode);

        BudgetSheetFrame.this.app.setPrinting(false);
      }
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
  }

  /**
   * Adding or removing a column reruns recalculateColumnWidths; moves, margin and selection
   * changes are ignored.
   */
  class ColumnModelListener implements TableColumnModelListener {

    public ColumnModelListener() {
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
      try {
        BudgetSheetFrame.this.recalculateColumnWidths();
      } catch (SheetFrameException t) {
        return;
      }
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
      try {
        BudgetSheetFrame.this.recalculateColumnWidths();
      } catch (SheetFrameException t) {
        return;
      }
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    }
  }

  /**
   * Registered by the constructor, so every resize of this frame passes through componentResized.
   */
  class ComponentResizeListener implements ComponentListener {

    public ComponentResizeListener() {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Stores the new frame size in the layout settings.
     *
     * @param e ComponentEvent
     */
    @Override
    public void componentResized(ComponentEvent e) {
      try {

        // The component is this frame, so the JInternalFrame cast below holds.
        Component c = e.getComponent();

        // Hidden frames record nothing, so sizes reported while a frame is hidden leave the
        // settings unchanged.
        if (c.isVisible()) {

          boolean maximum = ((JInternalFrame) c).isMaximum();

          // The maximized state is always recorded, but a size only when the frame is not
          // maximized, so the last normal size survives a maximize.
          getSettings(BudgetSheetFrame.this).setWsdOn(maximum);

          // In single-document mode all frames share one stored size; otherwise frameType selects
          // which of four size settings gets it, and other types store no size.
          if (BudgetSheetFrame.this.controller.getOptionsMenu().isSingleDocument()) {
            if (!maximum) {
              getSettings(BudgetSheetFrame.this).setWsdSize(c.getSize());
            }
          } else {
            switch (BudgetSheetFrame.this.frameType) {
              case 4:
                if (!maximum) {
                  getSettings(BudgetSheetFrame.this).setTopsheetSize(c.getSize());
                }
                break;

              case 5:
                if (!maximum) {
                  getSettings(BudgetSheetFrame.this).setAccountSize(c.getSize());
                }
                break;

              case 6:
                if (!maximum) {
                  getSettings(BudgetSheetFrame.this).setDetailSize(c.getSize());
                }
                break;

              case 7:
                if (!maximum) {
                  getSettings(BudgetSheetFrame.this).setFtdSize(c.getSize());
                }
                break;

              default:
                break;
            }
          }

          // Widths are recalculated after the settings are written, whichever branch ran.
          BudgetSheetFrame.this.recalculateColumnWidths();
        }
      } catch (SheetFrameException t) {
        return;
      }
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }
  }
}
