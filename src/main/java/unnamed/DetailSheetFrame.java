/*
 * Shows the detail lines of one account in a spreadsheet inside an internal frame, and keeps the
 * frame's row list of DetailLine objects in step with the sheet's cells. A constructor creates or
 * receives the sheet, and initialize then sets up columns, validators, listeners and key bindings,
 * loads the content and sizes the frame. Static helpers write column captions, widths, visibility
 * and currency formats from the captions, LayoutSettings and the report's settings; widths flow
 * back through storeColumnWidths and saveColumnLayout. Cell edits reach CellChangeListener, which
 * updates the matching line field and recalculates the account, while paste and applyItems insert
 * lines and record undo edits. Almost every step that changes the sheet sits between
 * adjustUpdateDepth(false) and adjustUpdateDepth(true), and those calls must stay paired.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * The frame for editing the detail lines attached to an account header line. The detail lines
 * are shown in a spreadsheet.
 */
public class DetailSheetFrame extends BudgetSheetFrame implements CutNPasteInterface, ToggleListener {
	public final static int OPTION_4 = 4;
	public final static int OPTION_0 = 0;
	public final static int OPTION_1 = 1;
	public final static int OPTION_2 = 2;
	public final static int OPTION_3 = 3;
	/**
	 * Only this option is used in the shown code: it is the last argument to insertSheetWithSize
	 * when the first constructor creates the sheet.
	 */
	public final static int OPTION_19 = 19;
	
	
	/**
	 * Model column indexes of the detail sheet. Column 0 is the narrow column titled "Ind.".
	 * Columns 17 and 18 are hidden in applyVisibility and hold the ratebook link and the "Y"
	 * marker that confirmUnlink writes.
	 */
	public final static int COLUMN_0 = 0;
	public final static int COLUMN_AGG_FRINGE_PERCENT = 1;
	public final static int COLUMN_FRINGE = 2;
	public final static int COLUMN_GROUP = 3;
	public final static int COLUMN_LOCATION = 4;
	public final static int COLUMN_SET = 5;
	public final static int COLUMN_DESCRIPTION = 6;
	public final static int COLUMN_AMOUNT = 7;
	public final static int COLUMN_UNITS = 8;
	public final static int COLUMN_X = 9;
	public final static int COLUMN_UNIT2 = 10;
	public final static int COLUMN_CURRENCY = 11;
	public final static int COLUMN_RATE = 12;
	public final static int COLUMN_UNIT3 = 13;
	public final static int COLUMN_4X = 14;
	public final static int COLUMN_UNIT4 = 15;
	public final static int COLUMN_SUBTOTAL = 16;
	public final static int COLUMN_RATEBOOK_LINK = 17;
	public final static int COLUMN_18 = 18;
	
	/**
	 * Matches RATE_UNIT_COLUMNS by position, so rate index n (0 to 3, rate 1 to 4) is the index
	 * passed to saveRateInput and saveUnitInput. For example, a rate 3 edit uses index 2 and
	 * refreshes unit column RATE_UNIT_COLUMNS[2], which is 13.
	 */
	public final static int[] RATE_COLUMNS = new int[] { 
		COLUMN_AMOUNT,  COLUMN_X,  COLUMN_RATE, COLUMN_4X
	};

	/**
	 * saveRateInput and saveUnitInput read this array with their 0-based index, so the order must
	 * stay unit 1, 2, 3, 4.
	 */
	public final static int[] RATE_UNIT_COLUMNS = new int[] { 
		COLUMN_UNITS,  COLUMN_UNIT2,  COLUMN_UNIT3, COLUMN_UNIT4
	};
	
	/**
	 * Fixed width of column 0. Half of it (15) is the minimum width of each visible data column,
	 * and resizeFrame also subtracts it.
	 */
	private static final int HEADER_WIDTH = 30;
	public final static int PAGE_OPTION_0 = 0;
	public final static int PAGE_OPTION_1 = 1;
	public final static int PAGE_OPTION_2 = 2;
	public final static int PAGE_OPTION_3 = 3;
	public final static int PAGE_OPTION_4 = 4;
	public final static int PAGE_OPTION_5 = 5;
	
	/**
	 * Static, so these flags are shared by every detail frame. They are set by the toggle
	 * callbacks; saveUnitInput reads singleCharLookup on each unit edit.
	 */
	public static boolean singleCharLookup =false;
	public static boolean rate3And4Enabled=false;
	public static boolean rate1Enabled=false;
	public static boolean rate2Enabled=false;
	public static boolean currencyEnabled=false;
	
/**
 * Constructs a detail sheet frame and creates its worksheet.
 *
 * @param szName the name passed to the base frame
 * @param szParm the title applied to the frame and the tab
 * @param szCode the code of the sheet to create
 * @param nType the type of sheet to create
 */
public DetailSheetFrame(final String szName, final String szParm, final String szCode, final int nType) {
	super(szName, nType);
	// Removing before adding keeps the frame registered only once, even if it was already on the
	// event bus.
	EPBudgeting.getEventBus().removeListener(ToggleListener.class, this);
	EPBudgeting.getEventBus().addListener(ToggleListener.class, this);
	// The key and the code of this frame are both the sheet code, the same code the sheet is
	// created and fetched under below.
	super.sheetKey =  szCode;
	super.sheetCode = szCode;
	
	// Creates the worksheet under szCode in the manager, so the two getSheet(szCode) calls that
	// follow find it.
	super.worksheetManager.insertSheetWithSize(nType, szCode, 1, DetailSheetFrame.OPTION_19);
	// Gives the new sheet a HeaderRowFilter, which accepts a row only when it lies within rows and
	// its line is TYPE_PLAIN, together with the ratebook link column.
	BudgetUtil.pasteFlavor(super.worksheetManager.getSheet(szCode), new HeaderRowFilter(), COLUMN_RATEBOOK_LINK);
	
	// The same setup path as the second constructor, but here the sheet comes from the manager
	// instead of the caller.
	initialize(super.worksheetManager.getSheet(szCode), szParm, nType);
}

/**
 * Constructs a detail sheet frame for working with an already-created spreadsheet.
 *
 * @param ws the worksheet to add to the frame
 * @param szParm the title of the detail sheet
 * @param nType the type of sheet
 */
public DetailSheetFrame(final SpreadsheetPanel ws, final String szParm, final int nType) {
	// Here szParm is also the name given to the base frame, and sheetKey and sheetCode are left as
	// the base frame set them.
	super(szParm, nType);
	EPBudgeting.getEventBus().removeListener(ToggleListener.class, this);
	EPBudgeting.getEventBus().addListener(ToggleListener.class, this);

	initialize(ws, szParm, nType);
}


/** 
 * Pastes the copied detail lines at the start of the selected range.
 */
@Override
public void paste() {
	// The report being edited. Later checks compare it with the clipboard's cache to tell a paste
	// within the same report from one between reports.
	final Report bi = controller.dataManager.getReport();
	// The frame selected in the second desktop pane supplies the row list for the refusal check
	// and, through its first row, the account that the pasted lines join.
	final DetailSheetFrame gsf = (DetailSheetFrame)app.getSecondDesktopPane().getSelectedFrame();
	
	final ArrayList v = (ArrayList)CellClipboard.getCopiedRows();
		
	// Only the first clipboard element is type-checked. A null or empty clipboard, or one starting
	// with a non-detail row, makes the paste do nothing.
	if(v == null || v.size() == 0 || (! (v.get(0) instanceof DetailLine))) {
		return;
	}
	
	// Checked before anything changes, so a refused paste leaves the sheet and the row list
	// untouched.
	if(CellClipboard.isPasteRefused(super.worksheetManager, super.sheet, bi, gsf.getRows())) {
		return;
	}

		
	// This pair (closed after the group flags are set) keeps repaint off while rows are inserted.
	super.worksheetManager.adjustUpdateDepth(false);
	
	final CellRange2[] selectedRows = sheet.getSelectedRows();
	// Inserts as many blank sheet rows as there are copied lines, at the first row of the first
	// selected range. Other selected ranges are ignored.
	sheet.insertRows(selectedRows[0].getStart().getRow(), v.size());

	// the row before the pasted lines ends a group and the row after them starts one
	final Account account = ((DetailLine)gsf.getRows().get(0)).getAccount();	

	// Group flags sit in the low bits of the fringe range: 1 starts a group, 4 ends one, and 2 is
	// cleared at both edges. The line above the insert point gets end set, so a value of 3 becomes
	// (3 & ~2) | 4 = 5. With an insert at row 0 there is no line above, and this step is skipped.
	int i1 = (selectedRows[0]).getStart().getRow() - 1;
	if(i1 >= 0) {
		final DetailLine previous = (DetailLine)super.rows.get(i1);
		if(previous != null) {
			previous.setFringeRange((byte)((previous.getFringeRange() & ~2) | 4));
		}
	}
	i1++;
	// After the increment i1 equals the start row, so the size check guards the same line that is
	// read. That line gets start set, so a value of 6 becomes (6 & ~2) | 1 = 5.
	if(i1 < super.rows.size()) {
		final DetailLine next = (DetailLine)super.rows.get(selectedRows[0].getStart().getRow());
		next.setFringeRange((byte)((next.getFringeRange() & ~2) | 1));
	}
	
	super.worksheetManager.adjustUpdateDepth(true);
	
	// A recalculation edit with flag 0 goes on the first panel's undo list before the per-line
	// insert edits. A second one with flag 1 follows after them only for a paste within the same
	// report.
	super.app.getFirstPanel().addUndoableEdit(new RecalculateAccountEdit(bi, account, 0));

	
	// Each line gets its own update-depth pair and its own DetailInsertEdit, so each inserted line
	// can be undone by itself.
	for(int j1 = 0; j1 < v.size(); j1++) {
		final int i2;

		super.worksheetManager.adjustUpdateDepth(false);

		// The clone keeps the clipboard's own objects out of this report, so the same rows can be
		// pasted again.
		final DetailLine line = (DetailLine)((DetailLine)v.get(j1)).clone();
		// A fresh id is taken when the clipboard holds columns or was copied from another report.
		// A row pasted within the same report keeps its copied id.
		if(WorkBook.clipboardHasColumns() || CellClipboard.getCache() != bi) {
			line.setId(bi.getNextId());
		}
		
		BudgetDataManager.attachDetail(bi, line);
		line.setAccount(account);

		// Lines go in consecutive rows from the start row, in clipboard order. For example, a
		// start of 3 with two lines puts them at 3 and 4.
		i2 = selectedRows[0].getStart().getRow() + j1;
		
		super.rows.add(i2, line);

		super.worksheetManager.adjustUpdateDepth(true);
		// The edit is recorded after the depth pair closes and carries the row the line went to.
		super.worksheetManager.addUndoableEdit(new DetailInsertEdit(bi, sheet, account, line, i2));
	}

	final CommandDispatcher dispatcher = BudgetAppState.getInstance().getCurrentDocument();
	if(null != dispatcher && dispatcher.isVisible()) {		
		// An empty current list is passed as null, which refreshItems receives in place of an
		// empty list.
		final ArrayList v1 = (dispatcher.getCurrentList().size() == 0) ? null : dispatcher.getCurrentList();
		dispatcher.refreshItems(super.app.getMenuBar().getDataSet().getWorkspace().getViewState(), v1, 4, 1);
		dispatcher.refresh();
	}
	
	// Only a paste within the same report refreshes the whole budget on the sheet and records the
	// matching second recalculation edit.
	if(CellClipboard.getCache() == bi) {
		BudgetDataManager.refreshBudget(super.worksheetManager, sheet);
		super.app.getFirstPanel().addUndoableEdit(new RecalculateAccountEdit(bi, account, 1));
	}
	
	super.worksheetManager.adjustUpdateDepth(false);
	
	// The update is finished before the account's groups are recalculated, inside one last depth
	// pair.
	BudgetDataManager.finishUpdate();
	BudgetCalculator.recalculateGroup(account, true);
	super.worksheetManager.adjustUpdateDepth(true);
}

/**
 * Sets up the reference ranges, attributes and currency formats of a detail worksheet.
 *
 * @param ws the worksheet to set up
 */
public static void setupSheet(final SpreadsheetPanel ws) {
	try {
	
	// Repaint is held off while ranges are set. The matching adjustUpdateDepth(true) is the last step in
	// the try.
	ws.getWorkBook().adjustUpdateDepth(false);
	
	// All rows of columns 1 through 6 (aggregate fringe percent through description) get range
	// kind 2.
	ws.setRangeKind(SpreadsheetPanel.NO_INDEX, COLUMN_AGG_FRINGE_PERCENT, SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, 2);
	// COLUMN_UNITS and the like are the unit columns 8, 10, 13 and 15, the same as
	// RATE_UNIT_COLUMNS.
	ws.setRangeKind(SpreadsheetPanel.NO_INDEX, COLUMN_UNITS, SpreadsheetPanel.NO_INDEX, COLUMN_UNITS, 2);
	ws.setRangeKind(SpreadsheetPanel.NO_INDEX, COLUMN_UNIT2, SpreadsheetPanel.NO_INDEX, COLUMN_UNIT2, 2);
	ws.setRangeKind(SpreadsheetPanel.NO_INDEX, COLUMN_UNIT3, SpreadsheetPanel.NO_INDEX, COLUMN_UNIT3, 2);
	ws.setRangeKind(SpreadsheetPanel.NO_INDEX, COLUMN_UNIT4, SpreadsheetPanel.NO_INDEX, COLUMN_UNIT4, 2);
	
	// Fills the sheet's default row, given the subtotal column.
	BudgetSheetFrame.fillDefaultRow(ws, COLUMN_SUBTOTAL);
	
	// Location, set, currency and the four unit columns get cell attribute 1 here; the description
	// column gets it in initialize.
	ws.setCellAttribute(-1, COLUMN_LOCATION, 1);
	ws.setCellAttribute(-1, COLUMN_SET, 1);
	ws.setCellAttribute(-1, COLUMN_CURRENCY, 1);
	ws.setCellAttribute(-1, COLUMN_UNITS, 1);
	ws.setCellAttribute(-1, COLUMN_UNIT2, 1);
	ws.setCellAttribute(-1, COLUMN_UNIT3, 1);
	ws.setCellAttribute(-1, COLUMN_UNIT4, 1);

	// The set column's fill comes from the report's set width setting, and the currency column's
	// is fixed at 5.
	ws.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_SET, BudgetAppState.getInstance().getMenuBar().dataManager.getReport().getSettings().getSetWidth());
	ws.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_CURRENCY, 5);
	
	// COLUMN_RATE is the rate 3 column, the only one formatForColumn gives a rate-dependent
	// format.
	ws.setCellCurrency(-1, COLUMN_RATE, formatForColumn(ws, COLUMN_RATE));
	
	// COLUMN_AMOUNT, COLUMN_X and COLUMN_4X are the rate 1, rate 2 and rate 4 columns, and
	// they share the plain format.
	final String szDefault = formatForColumn(ws, COLUMN_AMOUNT);
	// The plain format is worked out once and shared by the three columns, since formatForColumn
	// gives the same text for each.
	ws.setCellCurrency(-1, COLUMN_AMOUNT, szDefault);
	ws.setCellCurrency(-1, COLUMN_X, szDefault);
	ws.setCellCurrency(-1, COLUMN_4X, szDefault);
	
	// This closes the depth pair opened at the top of the try, so it must stay the last step.
	ws.getWorkBook().adjustUpdateDepth(true);
	} catch(final FrameException nx) {}
}


/**
 * Obtain a currency format suitable for use in a column.
 *
 * @param ws the worksheet the column belongs to
 * @param column the column to return the current format for
 * @return the currency format string to apply to the cell
 */
public static String formatForColumn(final SpreadsheetPanel ws, final int column) {
	// The settings are read from the report on every call, so a format always reflects the current
	// rate and cutoffs.
	final BudgetSettings bs = BudgetAppState.getInstance().getMenuBar().dataManager.getReport().getSettings();
	// Entry n holds n decimal zeros, so a cutoff of 2 adds ".00".
	final String[] decimalSuffixes = new String[] { "", ".0", ".00", ".000", ".0000", ".00000", ".000000", ".0000000", ".00000000" };
	// The general pattern, returned for every column when no rate is set and for each column
	// except COLUMN_RATE in any case.
	final String szConst = "#,##0.########";

	String szValue = szConst;
// with a rate set, the rate 3 column gets separate formats for values above and below the cutoff
	if(bs.getRate() > 0.0) {
		if(column == COLUMN_RATE) {
			// A cutoff of -1 keeps the general format. Other cutoffs index decimalSuffixes, so they must be 0
			// to 8 decimals.
			final String szLarge = (bs.getAboveCutoff() == -1) ? szConst : "#,##0" + decimalSuffixes[bs.getAboveCutoff()];
			final String szSmall = (bs.getBelowCutoff() == -1) ? szConst : "#,##0" + decimalSuffixes[bs.getBelowCutoff()];

			// Joins the large, small and small sections, an empty section and the rate written
			// with ten decimals. For example, rate 1.5 with cutoffs 2 and 4 gives
			// "#,##0.00;#,##0.0000;#,##0.0000;;1.5000000000".
			szValue = szLarge + ";" + szSmall + ";" + szSmall + ";;" + (new DecimalFormat("#########0.0000000000").format(bs.getRate()));
		}
	}
	return(szValue);
}

/**
 * Common routine used by the two detail sheet constructors to configure the frame.
 *
 * @param ws the worksheet to show in the frame
 * @param szParm the title of the detail sheet
 * @param nType the type of detail sheet
 */
private final void initialize(final SpreadsheetPanel ws, final String szParm, final int nType) {

	try {
		// Opens the depth pair that closes at the end of the try, after the frame is sized.
		super.worksheetManager.adjustUpdateDepth(false);
	
		super.tabTitle =  szParm;
		super.frameType =  nType;
		
		// From here on the frame works on this sheet. The listeners, loadContent and resizeFrame
		// below all read the sheet field.
		sheet = ws;
	
		sheet.getTable().getColumnModel().addColumnModelListener(new ColumnModelListener());

		sheet.getScrollPane().setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		sheet.setEditMode(2);
		sheet.setModified(true);
		sheet.setResizable(false);
		
		sheet.setShowMode((short)1);
		// All cells are disabled first, and only columns 3 to 15 are enabled again. Columns 0 to 2
		// and 16 to 18 stay disabled for typing.
		sheet.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
		// The entry columns, group to the 4th unit, take typing.
		for(int c = COLUMN_GROUP; c <= COLUMN_UNIT4; c++) {
			sheet.setCellsEnabled(true, SpreadsheetPanel.NO_INDEX, c);
		}
		
		// With auto-resize off, the widths set from LayoutSettings stay as given instead of being
		// stretched to the viewport.
		sheet.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Column 0 may only vary between 15 and 30 pixels.
		sheet.getTable().getColumnModel().getColumn(COLUMN_0).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_0).setMaxWidth(HEADER_WIDTH);
		
		// Columns 1 to 16 get a 15-pixel minimum. Columns 17 and 18 get none, since
		// applyVisibility hides them.
		sheet.getTable().getColumnModel().getColumn(COLUMN_AGG_FRINGE_PERCENT).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_FRINGE).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_GROUP).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_LOCATION).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_SET).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_DESCRIPTION).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_AMOUNT).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_UNITS).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_X).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_UNIT2).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_CURRENCY).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_RATE).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_UNIT3).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_4X).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_UNIT4).setMinWidth(HEADER_WIDTH/2);
		sheet.getTable().getColumnModel().getColumn(COLUMN_SUBTOTAL).setMinWidth(HEADER_WIDTH/2);

		sheet.setCellAttribute(-1, COLUMN_DESCRIPTION, 1);
	
	// validators for the location, set and currency columns
		sheet.setRangeFormat(SpreadsheetPanel.NO_INDEX, COLUMN_LOCATION, SpreadsheetPanel.NO_INDEX, COLUMN_LOCATION, new ValidatorFor4());
		sheet.setRangeFormat(SpreadsheetPanel.NO_INDEX, COLUMN_SET, SpreadsheetPanel.NO_INDEX, COLUMN_SET, new SetNameValidator());
		sheet.setRangeFormat(SpreadsheetPanel.NO_INDEX, COLUMN_CURRENCY, SpreadsheetPanel.NO_INDEX, COLUMN_CURRENCY, new CurrencyCodeValidator());
		// cellTemplate holds the listener that maps cell edits onto detail lines. The three below
		// are registered on the sheet right after.
		cellTemplate = new CellChangeListener();
		cellListener = new RowInsertListener();
		keyNavigator = new ColumnChangeListener();
		mouseNavigator = new ColumnWidthListener();
	
		// RowInsertListener creates a detail line for each inserted row, ColumnChangeListener
		// forwards selection changes to open dialogs, and ColumnWidthListener stores widths on
		// each change.
		sheet.addItemListener(cellListener);
		sheet.addModelListener(keyNavigator);
		sheet.addChangeListener(mouseNavigator);
		
// now set up the key bindings
		SheetKeyActions.bindNavigationAndEditActions(sheet);
		SheetKeyActions.bindTopsheetNavigationActions(sheet);
		SheetKeyActions.bindSubtotalActions(sheet);
		SheetKeyActions.bindClearAndNoteActions(sheet);
		addInternalFrameListener(new FrameListener());
			
		
		SheetKeyActions.bindFindKeyStrokes(sheet);

		// Loading comes before the sheet is added and sized. savedBounds therefore records the
		// bounds from before resizeFrame runs.
		loadContent();
		savedBounds = getBounds();
			
		getContentPane().add(sheet);
		// Busy is on only while resizeFrame adds the tab and sets the size.
		app.setBusy(true);
		
		resizeFrame();
		app.setBusy(false);
	
		super.worksheetManager.adjustUpdateDepth(true);
		
		} catch(final FrameException nx) {}
}

/**
 * Shows the frame as a tab if it is not visible yet and brings it to the stored detail size.
 */
public void resizeFrame() {
	super.worksheetManager.adjustUpdateDepth(false);
	// In single-document mode a new tab goes first (index 0). Otherwise it is added after the
	// existing tabs.
	final boolean b = controller.getOptionsMenu().isSingleDocument();
	if(isVisible()) {
		renameTab(tabTitle);
	} else {
		
		if(b) tabbedPane.insertTab(tabTitle, null, new FrameHolderException(tabTitle, this), null, 0); 
		else tabbedPane.addTab(tabTitle, new FrameHolderException(tabTitle, this));
	}

	// A current size within these limits counts as not laid out yet, and the stored detail size is
	// used instead.
	final int nDetailWidth = 95;
	final int nDetailHeight = 25;
	
	int width = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	final int height = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2;
	
	Dimension d = getSize();
	// This reads as (not maximized and not single-document) or (width at most 95 and height at
	// most 25). For example, a maximized 800x600 frame in multi-document mode keeps its size,
	// while the same frame not maximized takes the stored detail size.
	if(!isMaximum() && !b || d.getWidth() <= nDetailWidth && d.getHeight() <= nDetailHeight) {
		d = LayoutSettings.getInstance().getDetailSize();
		if(d == null || d.getWidth() <= nDetailWidth || d.getHeight() <= nDetailHeight) {
			// When no usable stored size exists, the fallback is the full screen width by half the
			// screen height, e.g. 1920x540 on a 1920x1080 screen.
			d = new Dimension(width, height);
		}
	}

	// The show-group-total flag is cleared here, so this branch runs once per setting and stores d
	// as the detail size.
	if(LayoutSettings.getInstance().isShowGroupTot()) {
		for(int i=0;i<sheet.getModelColumnCount();i++)
			if(sheet.isColumnShown(i) && i!=6)
				width-=sheet.getColumnWidth(i);
				
		width-=HEADER_WIDTH; //width of column 0
		width-=15;
		width-=17;
		LayoutSettings.getInstance().setShowGroupTot(false);
		LayoutSettings.getInstance().setDetailSize(d);
		
	}
		
	// Widths are stored after sizing, so LayoutSettings and the properties hold the widths as laid
	// out.
	setSize(d);
	storeColumnWidths();
	super.worksheetManager.adjustUpdateDepth(true);
}
/**
 * Detail slots 0 to 15 hold the widths of columns 1 to 5, 11, 6 to 10 and 12 to 16, in that order.
 * For example, slot 5 holds the currency column (11), not column 6. applyColumnWidths reads back
 * through the same mapping, so both must change together.
 */
public void storeColumnWidths(){
	try{
		LayoutSettings.setDetailValue(0, sheet.getColumnWidth(1));
		LayoutSettings.setDetailValue(1, sheet.getColumnWidth(2));
		LayoutSettings.setDetailValue(2, sheet.getColumnWidth(3));
		LayoutSettings.setDetailValue(3, sheet.getColumnWidth(4));
		LayoutSettings.setDetailValue(4, sheet.getColumnWidth(5));
		LayoutSettings.setDetailValue(5, sheet.getColumnWidth(11));
		LayoutSettings.setDetailValue(6, sheet.getColumnWidth(6));
		LayoutSettings.setDetailValue(7, sheet.getColumnWidth(7));
		LayoutSettings.setDetailValue(8, sheet.getColumnWidth(8));
		LayoutSettings.setDetailValue(9, sheet.getColumnWidth(9));
		LayoutSettings.setDetailValue(10, sheet.getColumnWidth(10));
		LayoutSettings.setDetailValue(11, sheet.getColumnWidth(12));
		LayoutSettings.setDetailValue(12, sheet.getColumnWidth(13));
		LayoutSettings.setDetailValue(13, sheet.getColumnWidth(14));
		LayoutSettings.setDetailValue(14, sheet.getColumnWidth(15));
		LayoutSettings.setDetailValue(15, sheet.getColumnWidth(16));	
		// Writes the same widths to the properties under per-column keys.
		saveColumnLayout();	
	} catch(final FrameException nx) {}
	
}
@Override
public void loadContent(){

	try{

		super.worksheetManager.adjustUpdateDepth(false);
		
			
			// Captions, widths and column visibility are applied before the popup menus are
			// installed.
			refreshDetail();
			
			sheet.setTablePopupMenu(new BudgetSheetFrame.EditPopupMenu());
			
			final BudgetSheetFrame.RowPopupMenu h = new BudgetSheetFrame.RowPopupMenu(this);
			// The row popup is installed as the column menu with its two row-height items hidden,
			// and the sheet popup as the row menu.
			h.setHeightItem.setVisible(false);
			h.setDefaultHeightItem.setVisible(false);
			sheet.setColumnPopupMenu(h);
	
			final BudgetSheetFrame.SheetPopupMenu d = new BudgetSheetFrame.SheetPopupMenu(this);
			sheet.setRowPopupMenu(d);
	
		
		// The frame listens to the sheet's row model so it hears of row changes.
		sheet.getRowModel().addListener(this);
		super.worksheetManager.adjustUpdateDepth(true);
	
	} catch(final FrameException nx) {}
}	
public void refreshDetail() {
	if(EPBudgeting.verbose){
	System.out.println("called1");
}

	// A depth pair around the static applyVisibility, so the frame's manager holds off repaint
	// too.
	super.worksheetManager.adjustUpdateDepth(false);
	applyVisibility(sheet);
	super.worksheetManager.adjustUpdateDepth(true);


}
public static void applyVisibility(final SpreadsheetPanel ws) {
	if(EPBudgeting.verbose){
		System.out.println("called2");
	}
	ws.getWorkBook().adjustUpdateDepth(false);
	// Captions and widths are rewritten on each call, before any column's visibility changes.
	writeColumnHeaders(ws);
	applyColumnWidths(ws);

	// The link column and column 18 are hidden every time. Columns 1 to 5 and 11 follow toolbar
	// flags 0 to 5.
	ws.setColumnShown(false, COLUMN_RATEBOOK_LINK);
	ws.setColumnShown(false, COLUMN_18);
	ws.setColumnShown(LayoutSettings.getToolbarFlag(0), COLUMN_AGG_FRINGE_PERCENT);
	ws.setColumnShown(LayoutSettings.getToolbarFlag(1), COLUMN_FRINGE);
	ws.setColumnShown(LayoutSettings.getToolbarFlag(2), COLUMN_GROUP);
	ws.setColumnShown(LayoutSettings.getToolbarFlag(3), COLUMN_LOCATION);
	ws.setColumnShown(LayoutSettings.getToolbarFlag(4), COLUMN_SET);
	ws.setColumnShown(LayoutSettings.getToolbarFlag(5), COLUMN_CURRENCY);
	
	// Columns 10, 13, 14 and 15 follow the report's display settings. Columns 6 to 9, 12 and 16
	// are not touched here.
	final BudgetSettings bsb = BudgetAppState.getInstance().getMenuBar().dataManager.getReport().getSettings();

	// Each show setting is passed as its column's visibility, so a column turned on in the
	// preferences shows again on an open sheet.
	ws.setColumnShown(bsb.getShowTotals(), COLUMN_UNIT2);
	ws.setColumnShown(bsb.getShowSubtotals(), COLUMN_UNIT3);
	ws.setColumnShown(bsb.getShowFringe(), COLUMN_4X);
	ws.setColumnShown(bsb.getShowTotalRow(), COLUMN_UNIT4);

	ws.getWorkBook().adjustUpdateDepth(true);
	
}
/**
 * Reapplies the stored column widths to the worksheet.
 */
public void refreshColumns() {
	
	try{
		// Only widths are reapplied; captions and visibility stay as they are.
		super.worksheetManager.adjustUpdateDepth(false);
		applyColumnWidths(sheet);
		super.worksheetManager.adjustUpdateDepth(true);
	} catch(final FrameException nx) {}
}

public static void applyColumnWidths(final SpreadsheetPanel ws) {
	if(EPBudgeting.verbose){
		System.out.println("called3");
	}
	ws.getWorkBook().adjustUpdateDepth(false);

	
	// Column 0 is always set to HEADER_WIDTH. The other columns read the slots that
	// storeColumnWidths writes, including slot 5 for the currency column.
	ws.setColumnWidth(0, HEADER_WIDTH);
	ws.setColumnWidth(COLUMN_AGG_FRINGE_PERCENT, LayoutSettings.getDetailValue(0));//Aggregate Column
	ws.setColumnWidth(COLUMN_FRINGE, LayoutSettings.getDetailValue(1));//Fringe
	ws.setColumnWidth(COLUMN_GROUP, LayoutSettings.getDetailValue(2));//Group
	ws.setColumnWidth(COLUMN_LOCATION, LayoutSettings.getDetailValue(3));//Location
	ws.setColumnWidth(COLUMN_SET, LayoutSettings.getDetailValue(4));//Set
	ws.setColumnWidth(COLUMN_DESCRIPTION, LayoutSettings.getDetailValue(6));//Description
	ws.setColumnWidth(COLUMN_AMOUNT, LayoutSettings.getDetailValue(7));//Rate 1
	ws.setColumnWidth(COLUMN_UNITS, LayoutSettings.getDetailValue(8));//Unit 1
	ws.setColumnWidth(COLUMN_X, LayoutSettings.getDetailValue(9));//Rate 2
	ws.setColumnWidth(COLUMN_UNIT2, LayoutSettings.getDetailValue(10));//Unit 2
	ws.setColumnWidth(COLUMN_CURRENCY, LayoutSettings.getDetailValue(5));//Currency
	ws.setColumnWidth(COLUMN_RATE, LayoutSettings.getDetailValue(11));//Rate 3
	ws.setColumnWidth(COLUMN_UNIT3, LayoutSettings.getDetailValue(12));//Unit 3
	ws.setColumnWidth(COLUMN_4X, LayoutSettings.getDetailValue(13));//Rate 4
	ws.setColumnWidth(COLUMN_UNIT4, LayoutSettings.getDetailValue(14));//Unit 4
	ws.setColumnWidth(COLUMN_SUBTOTAL, LayoutSettings.getDetailValue(15));//Subtotal
	
	ws.getWorkBook().adjustUpdateDepth(true);
	

}

public void refreshHeaders() {
	try{
		super.worksheetManager.adjustUpdateDepth(false);
		writeColumnHeaders(sheet);
		final SpreadsheetPanel ws = sheet;
		// The last sheet row holds the total line, so its description cell gets the detail total
		// caption. The sheet needs at least one row here.
		ws.setCellValue(ws.getNbrRows() - 1, COLUMN_DESCRIPTION, CaptionDialog.getCaptionText(CaptionDialog.DETAIL_SECTION_INDEX, CaptionDialog.DETAIL_TOTAL));
		super.worksheetManager.adjustUpdateDepth(true);
	} catch(final FrameException nx) {}
}

public static void writeColumnHeaders(final SpreadsheetPanel ws) {	
	ws.getWorkBook().adjustUpdateDepth(false);
		
	if(EPBudgeting.verbose){
		System.out.println("ws.getNbrColumns()="+ws.getModelColumnCount()+", ws.getNbrColumns(true)="+ws.getNbrColumns(true));
	}
	
	// Captions come from the detail section of the caption list. Column 0 keeps the fixed title
	// "Ind.", and columns 17 and 18 get no caption.
	final ArrayList v = CaptionDialog.getCaptions(CaptionDialog.DETAIL_SECTION_INDEX);
	ws.setColumnName("Ind.", COLUMN_0);
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_AGG_FRINGE_PERCENT), COLUMN_AGG_FRINGE_PERCENT);//Aggregate Column
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_FRINGE), COLUMN_FRINGE);//Fringe
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_GROUP), COLUMN_GROUP);//Group
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_LOCATION), COLUMN_LOCATION);//Location
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_SET), COLUMN_SET);//Set
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_CURRENCY), COLUMN_CURRENCY);//Currency
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_DESCRIPTION), COLUMN_DESCRIPTION);//Description
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_AMOUNT), COLUMN_AMOUNT);//Rate 1
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_UNITS), COLUMN_UNITS);//Unit 1
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_X), COLUMN_X);//Rate 2
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_UNIT2), COLUMN_UNIT2);//Unit 2
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_RATE), COLUMN_RATE);//Rate 3
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_UNIT3), COLUMN_UNIT3);//Unit 3
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_4X), COLUMN_4X);//Rate 4
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_UNIT4), COLUMN_UNIT4);//Unit 4
	ws.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_SUB_TOTAL), COLUMN_SUBTOTAL);//Subtotal
	
	ws.getWorkBook().adjustUpdateDepth(true);
	
}

/**
 * Apply the base currency format to the subtotal or rate 3 cell of a row.
 *
 * @param dl the detail line involved in the affected row
 * @param ws which worksheet to apply to
 * @param row the row in the spreadsheet
 */
public static void applyRateFormat(final DetailLine dl, final SpreadsheetPanel ws, final int row) {
	try{
			// Line type picks the column: total, total fringes and subtotal lines use
			// COLUMN_SUBTOTAL, and a subtotal adjustment uses COLUMN_RATE. Any other type, or a
			// null line, returns with nothing changed.
			int column = 0;
			if(dl != null) {
				if(dl.getType() == BudgetLine.CODE_TOTAL || dl.getType() == BudgetLine.CODE_TOTAL_FRINGES || dl.getType() == BudgetLine.TYPE_SUBTOTAL) column = DetailSheetFrame.COLUMN_SUBTOTAL;
				else if(dl.getType() != BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
					return;
				} else {
					column = DetailSheetFrame.COLUMN_RATE;
				}
			} else {
				return;
			}
			
			// With a base currency, its pattern, separator, decimal mark and symbol (or "" when
			// the symbol is null) go to the chosen cell.
			final CurrencyFormat currency = BudgetAppState.getInstance().getMenuBar().getDataSet().getReport().getSettings().getBaseCurrency();
			if(currency != null) {
				ws.setRangeCurrencyText(row, column, row, column, BudgetUtil.currencyPattern(currency.getActive()), currency.getSeparator(), currency.getDecimal(), (currency.getSymbol() != null) ? currency.getSymbol() : "");
			} else {
				// Without a base currency, the fixed pattern goes to the subtotal cell of the row.
				ws.setCellCurrency(row, DetailSheetFrame.COLUMN_SUBTOTAL, "##,###,###,##0_);(##,###,###,##0)");
			}
	} catch(final FrameException nx) {}		
}

@Override
public void onAutocompleteUnits(boolean b){
	// Static, so it affects unit lookup in every detail frame at once.
	singleCharLookup  = b;
}
@Override
public void onAutocompleteRates(boolean b){
	rate3And4Enabled  = b;
	// The frame registers on the event bus before initialize assigns sheet. A toggle event
	// arriving in between finds sheet null, and only the static flag is set.
	if(sheet!=null){
	// Autocomplete value: 1 when on, 0 when off, applied to all rows of the column.
	int editable = 0;
	if(b)editable = 1;
	// COLUMN_RATE and COLUMN_4X are rate 3 and rate 4. Autocomplete is 1 when on and 0 when
	// off.
	sheet.setRangeAutoComplete(-1, DetailSheetFrame.COLUMN_RATE, -1, DetailSheetFrame.COLUMN_RATE, editable);
	sheet.setRangeAutoComplete(-1, DetailSheetFrame.COLUMN_4X, -1, DetailSheetFrame.COLUMN_4X, editable);
	}
}
public void setCurrencyEnabled(boolean b){
	// Like the toggle callbacks: the static flag is always set, and the sheet is touched only once
	// it exists.
	currencyEnabled =b;
	if(sheet!=null){
		int editable = 0;
		if(b)
			editable = 1;
		// COLUMN_CURRENCY is the currency column.
		sheet.setRangeAutoComplete(-1, DetailSheetFrame.COLUMN_CURRENCY, -1, DetailSheetFrame.COLUMN_CURRENCY, editable);
		
	}
}
@Override
public void onAutocompleteAmount(boolean b){
	// Only rate 1 (COLUMN_AMOUNT) changes here. Rate 3 and rate 4 share one toggle in
	// onAutocompleteRates.
	rate1Enabled =b;
	if(sheet!=null){
		int editable = 0;
		if(b)
			editable = 1;
		// COLUMN_AMOUNT is the rate 1 column.
		sheet.setRangeAutoComplete(-1, DetailSheetFrame.COLUMN_AMOUNT, -1, DetailSheetFrame.COLUMN_AMOUNT, editable);
	}
}
@Override
public void onAutocompleteX(boolean b){
	try{
	// Rate 2 has its own flag and toggle, separate from rates 1, 3 and 4.
	rate2Enabled =b;
	if(sheet!=null){
		int editable = 0;
		if(b)
			editable = 1;
		// COLUMN_X is the rate 2 column.
		sheet.setRangeAutoComplete(-1, DetailSheetFrame.COLUMN_X, -1, DetailSheetFrame.COLUMN_X, editable);
	}
	} catch(final FrameException nx) {}
}
@Override
public void saveColumnLayout(){
	try{
	// Each width is saved as a decimal string under a key for its column. storeColumnWidths calls
	// this after filling the detail slots.
	final EPProperties ls = EPProperties.getInstance();
		 ls.setProperty("DTL_AGGR_COL", sheet.getColumnWidth(COLUMN_AGG_FRINGE_PERCENT)+"");
		 ls.setProperty("DTL_FRNG_COL", sheet.getColumnWidth(COLUMN_FRINGE)+"");
		 ls.setProperty("DTL_GRP_COL", sheet.getColumnWidth(COLUMN_GROUP)+"");
		 ls.setProperty("DTL_LOC_COL", sheet.getColumnWidth(COLUMN_LOCATION)+"");
		 ls.setProperty("DTL_SET_COL", sheet.getColumnWidth(COLUMN_SET)+"");
		 ls.setProperty("DTL_CURR_COL", sheet.getColumnWidth(COLUMN_CURRENCY)+"");
		 ls.setProperty("DTL_DESC_COL", sheet.getColumnWidth(COLUMN_DESCRIPTION)+"");
		 ls.setProperty("DTL_RATE1_COL", sheet.getColumnWidth(COLUMN_AMOUNT)+"");
		 ls.setProperty("DTL_UNIT1_COL", sheet.getColumnWidth(COLUMN_UNITS)+"");
		 ls.setProperty("DTL_RATE2_COL", sheet.getColumnWidth(COLUMN_X)+"");
		 ls.setProperty("DTL_UNIT2_COL", sheet.getColumnWidth(COLUMN_UNIT2)+"");
		 ls.setProperty("DTL_RATE3_COL", sheet.getColumnWidth(COLUMN_RATE)+"");
		 ls.setProperty("DTL_UNIT3_COL", sheet.getColumnWidth(COLUMN_UNIT3)+"");
		 ls.setProperty("DTL_RATE4_COL", sheet.getColumnWidth(COLUMN_4X)+"");
		 ls.setProperty("DTL_UNIT4_COL", sheet.getColumnWidth(COLUMN_UNIT4)+"");
		 ls.setProperty("DTL_SUBTOTAL_COL", sheet.getColumnWidth(COLUMN_SUBTOTAL)+"");
	} catch(final FrameException nx) {}
}

@Override
public List<Expression> getChildren() {
	// Takes the base frame's expressions for the selected rows and re-marks their group bounds
	// before returning them. With nothing selected the list comes back as it is.
	final List<Expression> exs = super.getChildren();
	if(exs.size() > 0) {
		markGroups(wrapEntries(exs), findGroupRanges());
	}
	
	return(exs);
}

private final List<RowEntry> wrapEntries(final List<Expression> exs) {
	// Pairs the i-th expression with the i-th selected row index. exs must be in selection order
	// and at least as long as the selection.
	final List<RowEntry> es = new ArrayList<RowEntry>();
	
	for(int i = 0; i < super.getSelectedRowIndices().size(); i++) {
		es.add(new RowEntry((DetailLine)exs.get(i), super.getSelectedRowIndices().get(i).intValue()));
	}
	return(es);
}

// a group runs from a row flagged with 1 to the next row flagged with 4
private final List<IntRange2> findGroupRanges() {
	// Scans all lines once. A line with bit 1 moves the start, and a line with bit 4 closes a
	// range from the latest start. For example, fringe ranges 1, 0, 4, 5 give the ranges (0,2) and
	// (3,3), since 5 has both bits.
	try{
	final List<IntRange2> l = new ArrayList<IntRange2>();
		
	int nStart = 0;
		for(int i = 0; i < super.rows.size(); i++) {
			final DetailLine dl = (DetailLine)super.rows.get(i);
			if((dl.getFringeRange() & 1) != 0x00) {
				nStart = i;
			}
			if((dl.getFringeRange() & 4) != 0x00) {
				l.add(new IntRange2(nStart, i));
			}
		}
		
		return(l);
	} catch(final FrameException nx) {}
	return(null);
}

private final void markGroups(final List<RowEntry> v, final List<IntRange2> l1) {

try{
	// i walks the selected entries in row order while the loop walks the group ranges in order.
	// Entries are expected to be sorted by row.
	int i = 0;
	if(v.size() > 0) {
		for(IntRange2 r0 : l1) {
			if(i >= v.size()) break;
			
			final RowEntry entry0 = v.get(i);
			// When the current entry is outside this range, the next range is tried without moving
			// i.
			if(RowEntry.getGroupIndex(entry0) < r0.getStart() || RowEntry.getGroupIndex(entry0) > r0.getEnd()) {
				continue;
			}
			final List<RowEntry> v1 = new ArrayList<RowEntry>();
			v1.add(entry0); 
			// Gathers the entry and every following entry up to the range's end row. For ranges
			// (0,2) and (3,5) and entries on rows 1, 2 and 4, this gives the groups [1,2] and [4].
			for(i++; i < v.size(); i++) {
				final RowEntry e = v.get(i);
				if(RowEntry.getGroupIndex(e) >  r0.getEnd()) break;
				v1.add(v.get(i));
			}
			styleGroup(v1);
		}

	}
} catch(final FrameException nx) {}
}

private final void styleGroup(final List<RowEntry> v) {
	try{
		// A single row gets 5 (start and end together). Otherwise the first row gets 1 and the
		// last gets 4, and the middle rows keep their values.
		if(v.size() == 1) {
			RowEntry.getRow(v.get(0)).setFringeRange((byte)5);
		} else if(v.size() > 1) {
			RowEntry.getRow((v.get(0))).setFringeRange((byte)1);
			RowEntry.getRow((v.get(v.size() - 1))).setFringeRange((byte)4);
		}
	} catch(final FrameException nx) {}
}

@Override
public void applyItems(final List<Expression> v0, final ProjectData bj) throws DuplicateElementException {

	// Nothing is applied unless the items pass validation.
	if(!validateItems(v0, bj)) return;
	
	List l = new ArrayList();

	int nCustom = 0;
	final CellRange2[] selectedRanges = getSelectedRanges();
	final ProjectData bj1 = getData();
	// The descriptor map size is taken before the items are applied and is passed to
	// reloadRow at the end.
	nCustom = ((Report)bj1).getDefinedNames().size();
	
	final List<Expression> v2 = new ArrayList<Expression>();
	for(Expression dl : v0) {
		// Each expression is combined from the source data bj into this frame's data, so the rows
		// built below belong to this report.
		v2.add(dl.combine(bj, bj1));
	}

	final int nStartRow = selectedRanges[0].getStart().getRow();

	// The account comes from the first line. With no account, l stays empty, and only the final
	// reload runs.
	final Account account = ((DetailLine)rows.get(0)).getAccount();

	if(account != null) {
		// Builds lines from the combined items starting at the first selected row. The returned
		// lines are what applyValues updates.
		l = BudgetDataManager.applyToRows((Report)bj1, account, v2, nStartRow, new CategoryNameBuilder(bj1), new RowStyler((Report)bj1));
		BudgetCalculator.recalculatePageGroup(account, false, true);
	}

	applyValues(l, bj1);
	
	reloadRow(nCustom);
}

private final void applyValues(final List l, final ProjectData bj1) {

try{
	// Applies the budget info to each line returned by applyToRows.
	for(DetailLine line : (List<DetailLine>)l) {
			BudgetCalculator.applyBudgetInfo(line);
	}
} catch(final FrameException nx) {}
}

@Override
public Object getColumnIdentifier() {

try{
	final ArrayList v = CaptionDialog.getCaptions(CaptionDialog.DETAIL_SECTION_INDEX);
		// The identifier is the caption of the description column.
		return(CaptionDialog.getCaptionAt(v, CaptionDialog.DETAIL_DESCRIPTION));
	} catch(final FrameException nx) {}
	return null;
}

/**
 * Pairs a detail line with its sheet row index. markGroups compares that index against the group
 * ranges.
 */
private class RowEntry {
	private DetailLine row;
	private int groupIndex;
	
	public RowEntry(final DetailLine dl, final int i1) {
		row = dl; groupIndex = i1;
	}
	
	public static int getGroupIndex(final RowEntry e) {
		return(e.groupIndex);
	}
	public static DetailLine getRow(final RowEntry e) {
		return(e.row);
	}
}

private class HeaderRowFilter implements IndexChecker {
	private HeaderRowFilter() {}

	@Override
	public boolean accepts(final int row) {
		// Accepts only a row inside the list whose line is TYPE_PLAIN. A null list or an index
		// past the end gives false.
		if(rows != null && row < rows.size() && ((DetailLine)rows.get(row)).getType() == BudgetLine.TYPE_PLAIN) return(true);
		return(false);
	}
}

private class SetNameValidator implements CellValueFormatter {
	private LineItemNameDialog addDialog;
	private int result;
	private String setName;

	private SetNameValidator() {}

	@Override
	public int findIndex(final int row, final int column, final String szValue) {
		// The result is kept in a field between calls and reset on each one. 0 accepts the value.
		result = 0;
		
		if(szValue == null) {
			return(result);
		}
	
		// Names are compared trimmed and in upper case, so " abc " matches the set ABC.
		setName = szValue.trim().toUpperCase();
		if(setName.length() <= 0) return(result);
		
		if(controller.dataManager.getReport().getSets().get(setName) != null) {
			result = 0;
			return(result);
		} else {
			// showConfirmDialog returns 0 for Yes. Yes opens the add dialog and returns its
			// result, while No, Cancel or closing returns 1.
			if(JOptionPane.showConfirmDialog(DetailSheetFrame.this, "This Set does not exist.\n Do you want to add this in Sets Table?", "Sets", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == 0 ) {
				addDialog = new LineItemNameDialog(app.getMainFrame(), "Add to Set table");
				addDialog.getNameLabel().setText("Set Name  : ");
				addDialog.setNameText(setName);
				addDialog.pack();
				EPUI.center(addDialog);
				addDialog.getDescriptionField().requestFocus();
				addDialog.setVisible(true);
				result = addDialog.getResult();
				
			} else {
				result = 1; 
				return(result);
			}
		}	
		return(result);
	}
	@Override
	public String formatValue(final int row, final int column, final int result) {
		return("This is not a valid Set");
	}
	@Override
	public int compareValues(final int row, final int column, final int result) {
		// Returns 2 whatever the result.
		return(2);
	}
}

private class CurrencyCodeValidator implements CellValueFormatter {
	private int currencyDialog;
	private String currencyCode;

	private CurrencyCodeValidator() {}

	@Override
	public int findIndex(final int row, final int column, final String szValue) {
		try{
			CurrencySetup currencysetup  = BudgetAppState.getInstance().getMenuBar().getDataSet().getWorkspace().getChartSheet();
			// While the currency setup dialog is open, any value is accepted without a lookup.
			currencyDialog = 0;
			if(currencysetup != null && currencysetup.getDialog().isVisible()){
				return(currencyDialog);
			}
			if(szValue == null) {
				return(currencyDialog);
			}
		
			currencyCode = szValue.trim().toUpperCase();
			if(currencyCode.length() <= 0) return(currencyDialog);
			
			if(controller.dataManager.getReport().getCurrencies().get(currencyCode) != null) {
				currencyDialog = 0;
				return(currencyDialog);
			} else {
				// Yes creates the currency setup if none exists, registers it and opens it with
				// the typed code. The result is 0 when the code exists afterwards and 100 when it
				// does not.
				int res = JOptionPane.showConfirmDialog(DetailSheetFrame.this, "This currency does not exist.\n Do you want to add this in Currencies Table?", "Currencies", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) ;
				if( res == 0 ) {
					if(currencysetup == null){
						currencysetup  =new CurrencySetup();
						frameManager.setChartSheet(currencysetup);
					}
						
					currencysetup.addCurrency(BudgetAppState.getInstance().getMainFrame(), frameManager.getTitle(), currencyCode);
					currencysetup.centerDialog();
					currencysetup.setDialogVisible(true);
					if (controller.dataManager.getReport().getCurrencies().get(currencyCode) != null) {
						currencyDialog = 0;
					} else {
						currencyDialog = 100;
					}

				} else if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
					// Cancel or closing gives 100 and No gives 101. formatValue shows the
					// invalid-currency message for both.
					currencyDialog = 100;
				}else if (res == JOptionPane.NO_OPTION) {
					currencyDialog = 101;

				}else {
					currencyDialog = 100;
				}
				
				
			}	
			return(currencyDialog);
		} catch(final FrameException nx) {}
		return 0;
	}
	@Override
	public String formatValue(final int row, final int column, final int result) {
		String szMessage = "";
		if(result == 100 || result == 101) {
			szMessage = "This is not a valid Currency";
		} else if(result == 2) {
			// A result of 2 shows the rate message, and any other result an empty one.
			szMessage = "Rate is required." ;
		}

		return(szMessage);
	}
	@Override
	public int compareValues(final int row, final int column, final int result) {
		return(2);
	}
}

private class ValidatorFor4 implements CellValueFormatter {
	private BudgetNameDialog locationDialog;
	private int result;
	private String locationName;

	private ValidatorFor4() {}

	@Override
	public int findIndex(final int row, final int column, final String szValue) {
		try{
			// Same flow as the set validator, against the report's locations: blank, null or known
			// names give 0, a declined add gives 1, and an accepted add gives the dialog's result.
			result = 0;
		
		if(szValue == null) {
			return(result);
		}
	
		locationName = szValue.trim().toUpperCase();
		if(locationName.length() <= 0) return(result);
		
		if(controller.dataManager.getReport().getLocations().get(locationName) != null) {
			result = 0;
		} else {
			if(JOptionPane.showConfirmDialog(DetailSheetFrame.this, "This location does not exist.\n Do you want to add this in Locations Table?","Locations", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == 0 ) {
				locationDialog = new BudgetNameDialog(app.getMainFrame(), "Add to Location table");
				locationDialog.getNameLabel().setText("Location Name : ");
				locationDialog.setNameText(locationName);
				locationDialog.pack();
				EPUI.center(locationDialog);
				locationDialog.getDescriptionField().requestFocus();
				locationDialog.setVisible(true);
				result = locationDialog.getResult();

			} else {
				result = 1; 
			}
		}	
		return(result);
		} catch(final FrameException nx) {}
		return 0;
	}
	@Override
	public String formatValue(final int row, final int column, final int result) {
		return("This is not a valid Location");
	}
	@Override
	public int compareValues(final int row, final int column, final int result) {
		return(2);
	}
}

class RowInsertListener implements CellEventListener{
	
	public RowInsertListener() {
	}
	
	@Override
	public void onBeforeChange(final CellChangeEvent event) {
		// Only range events are handled. Each row in the range gets a new TYPE_PLAIN line for the
		// account of the first line, so rows must not be empty.
		if(event.isRange()){
			for(int i1 = event.getStartRow(); i1 <= event.getEndRow(); i1++ ){
				worksheetManager.adjustUpdateDepth(false);
			
		// create the detail line for the inserted row
				final DetailLine line = BudgetDataManager.createDetailLine(((DetailLine)rows.get(0)).getAccount(), BudgetLine.TYPE_PLAIN, null, i1, true);
				// The line is written into its row and linked to the account before the undo edit
				// is recorded.
				BudgetDataManager.applyDetail(line, sheet, i1);
				BudgetDataManager.linkDetail(((DetailLine)rows.get(0)).getAccount(), line, i1, sheet);
		
				worksheetManager.adjustUpdateDepth(true);
		
		// now store the undo information
				worksheetManager.addUndoableEdit(new DetailInsertEdit(controller.dataManager.getReport(), sheet, ((DetailLine)rows.get(0)).getAccount(), line, i1));
			}
		}
	}
	
	@Override
	public void onAfterChange(final CellChangeEvent event) {
		
	}
}

class ColumnWidthListener implements EditListener {

	public ColumnWidthListener() {}

	@Override
	public void itemChanged(final EditEvent e) {
		if(EPBudgeting.verbose){
			System.out.println("col="+e.getColumn());
		}
		if(EPBudgeting.verbose){
			System.out.println("width="+e.getWidth());
		}
		// Any edit event stores all column widths, not just the changed one.
		storeColumnWidths();
	}

}
class CellChangeListener implements unnamed.CellChangeListener
{
/**
 * Scratch state overwritten on each cell change. dataManager holds the controller's data manager
 * as it was when this listener was created.
 */
private double fringeAmount = 0.0;
private int column = 0;
private int row = 0;
private DetailLine line = null;
private Report report = null;
private BudgetDataManager dataManager = controller.dataManager;
public CellChangeListener() {}

@Override
public void onCellChanging(final CellChangeEvent2 event) {
	// When the formula dialog shows globals, it follows the cell being changed.
	final FormulaDialog fd = app.getMenuBar().getBudgetMenu().getFormulaDialog();
	
	if(null != fd && fd.isVisible() && fd.isGlobalsShown() ) {
		fd.showGlobalsFor((SpreadsheetPanel)event.getSource(), event.getCell().getRow(), event.getCell().getColumn());
	}

	// No sheet is active while the last budget closes and clears its sheets.
	BudgetSheetFrame active = BudgetAppState.getInstance().getActiveConfig();
	int[][] selectedRowRanges = CellClipboard.buildRanges(active == null ? null : active.getSheet());
	
	final BudgetAppState baseapp = BudgetAppState.getInstance();
	// A single range of two values: the active row and, when the active sheet has selected ranges,
	// the second value of the first one. Without ranges that value stays 0.
	final int[][] activeCellRanges = new int[1][2];
	activeCellRanges[0][0] = event.getCell().getRow();
	if(selectedRowRanges != null) {
		activeCellRanges[0][1] = selectedRowRanges[0][1];
	}
	
	// Each open dialog is updated to the active row.
	if(null != baseapp.getMenuBar().getBudgetMenu().getVisibleFringesDialog()) {
		baseapp.getMenuBar().getBudgetMenu().getVisibleFringesDialog().applyRowRanges(activeCellRanges);
	}
	if(null != baseapp.getMenuBar().getBudgetMenu().getVisibleGroupsDialog()) {
		baseapp.getMenuBar().getBudgetMenu().getVisibleGroupsDialog().updateFromRanges(activeCellRanges);
	}
	
	if(null != baseapp.getMenuBar().getBudgetMenu().getVisibleContractualDialog()) {
		baseapp.getMenuBar().getBudgetMenu().getVisibleContractualDialog().refreshView();
	}
	
	if(null != baseapp.getMenuBar().getBudgetMenu().getVisibleCreditDialog()) {
		baseapp.getMenuBar().getBudgetMenu().getVisibleCreditDialog().refreshView();
	}
	
	
}

@Override
public void onCellChanged(final CellChangeEvent2 event) {
	
	System.out.println("*******activeCellContentsChanged");
	
	// Changes the sheet writes to its own cells (setBusy) are ignored, as are rows past the end of the
	// detail list.
	if(rows == null || app.isLoading()){
		return;
	}
	
	// Column and row are stored in fields before the row check, so they hold the last changed cell
	// even when it lies past the list.
	column = event.getCell().getColumn();
	row = event.getCell().getRow();
	
	if(row < rows.size()) {
	// This depth pair wraps the whole switch, and every case leaves with break so the closing call
	// always runs.
	worksheetManager.adjustUpdateDepth(false);
		
	line = (DetailLine)rows.get(row);
	report = dataManager.getReport();
	// Any handled change marks the report modified, even when the case does nothing.
	dataManager.getReport().setModified(true);
	
	switch(column) {
		case COLUMN_FRINGE:
			// The fringe cell updates the line only while the table model's debug flag is set. The
			// flag is then cleared, so one such change is applied.
			if(WorkSheetTableModel.isDebugFlag()) {
				BudgetDataManager.updateDetail(line, event.getValue());
				WorkSheetTableModel.setDebugFlag(false);
			}
			break;
		case COLUMN_GROUP:
			line.setGroupList(event.getValue());
			break;
		case COLUMN_LOCATION:								// location
			// The line's total plus its applied fringes moves from the old location to the new
			// one. For a total of 100 and fringes of 20, an old location at 500 drops to 380 and a
			// new one at 200 rises to 320.
			fringeAmount = ApplyFringeDialog.sumAppliedFringes(line);

			final LocationLineItemXml oldGroup = line.getLocation();
			if(oldGroup != null) {
				oldGroup.setTotal(oldGroup.getTotal() - (line.getTotal() + fringeAmount));
			}

			// A blank entry clears the location and breaks before any new total is added.
			if(event.getFormula() == null || event.getFormula().trim().length() <= 0) {
				line.setLocation((LocationLineItemXml)null);
				break;
			}
			
			LocationLineItemXml newGroup = (LocationLineItemXml) report.getLocations().get(event.getFormula().trim().toUpperCase() );
			if(newGroup != null) {
				line.setLocation(newGroup);
				newGroup.setTotal(line.getTotal() + newGroup.getTotal() + fringeAmount);
				BudgetDataManager.updateGroupCell(sheet, row, column, newGroup.getName().toUpperCase());
			}
			break;
		case COLUMN_SET:								// set
			// Same move of total plus fringes as for locations, between the old and new set.
			fringeAmount = ApplyFringeDialog.sumAppliedFringes(line);

			final SetLineItemData oldAct = line.getSet();
			if(oldAct != null) {
				oldAct.setTotal(oldAct.getTotal() - (line.getTotal() + fringeAmount));
			}

			if(event.getFormula() != null && event.getFormula().trim().length() > 0) {
			
				SetLineItemData newAct =(SetLineItemData) report.getSets().get(event.getFormula().trim().toUpperCase());
				if(newAct != null) {
					line.setSet(newAct);
					newAct.setTotal(line.getTotal() + newAct.getTotal() + fringeAmount);
					BudgetDataManager.updateGroupCell(sheet, row, column, newAct.getName().toUpperCase());

					// an empty description takes the one of the set
					if ((line.describe() == null || line.describe().trim().length() <= 0)) {
						line.setDescription(newAct.describe());
						BudgetDataManager.updateGroupCell(sheet, row, COLUMN_DESCRIPTION, newAct.describe());
					}
				}
			} else {
				line.setSet((SetLineItemData)null);
			}
			break;
		case COLUMN_DESCRIPTION:
			line.setDescription(event.getValue());
			break;
		case COLUMN_AMOUNT:											// rate1

			// Rate cases proceed only for entries that already start with "=". Others are
			// rewritten by isGoodRate and come back as a new change.
			if(isGoodRate(row, column, event.getActualValue())) {
				try {
					String szRate = event.getFormula();
					if(szRate == null || szRate.trim().length() <= 0) {
						szRate = "0.00";
					}

					// The actual value is passed as the formula, and the formula text (or "0.00"
					// when blank) as the value parsed into the amount. Index 0 is rate 1.
					updateDirtyState(event.getActualValue(), 0);

					saveRateInput(0, line, row, column, event.getActualValue(), szRate, report);

					BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false,true,row);

				} catch(final NumberFormatException nx) {
					nx.printStackTrace(System.err);
				}
			}
			break;
		case COLUMN_UNITS:											// units

			// Unit 1 recalculates through applyBudgetInfo and a group refresh, while units 2 to 4
			// recalculate at the row.
			saveUnitInput(0, line, row, event.getFormula(), report);
			BudgetCalculator.applyBudgetInfo(line);
			BudgetCalculator.recalculateGroupWithRefresh(line.getAccount(),false, false);
			break;
		case COLUMN_X:											// rate2

			if(isGoodRate(row, column, event.getActualValue())) {
				try {
					String szRate = event.getFormula();
					if(szRate == null || szRate.trim().length() <= 0) {
						szRate = "0.00";
					}
		
					updateDirtyState(event.getActualValue(), 1);
				
					saveRateInput(1, line, row, column, event.getActualValue(), szRate, report);
				
					BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false, true, row);
				
				} catch(final NumberFormatException nx) {
					nx.printStackTrace(System.err);
				}
			}
			break;
		case COLUMN_UNIT2:											// units

			saveUnitInput(1, line, row, event.getFormula(), report);
			BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false, true, row);
			break;
		case COLUMN_CURRENCY://Currency
			if (event.getFormula() != null && event.getFormula().trim().length() > 0) {
				// An unknown currency code breaks out before the recalculation. A blank entry
				// clears the currency and still recalculates.
				CurrencyFormat currency = (CurrencyFormat) report.getCurrencies().get(event.getFormula().trim().toUpperCase());
				if (currency == null) {
					break;
				}
				line.setCurrency(currency);
				BudgetDataManager.updateGroupCell(sheet, row, column, currency.getName().toUpperCase());
			}else{
				line.setCurrency((CurrencyFormat)null);
			}
			BudgetCalculator.recalculateWithPage(line.getAccount(), false, false, true, 5, row, line);
			break;
		case COLUMN_RATE://Rate3
			System.out.println("*******ActiveCellContentsChanged:COL_RATE3");		
			if(isGoodRate(row, column, event.getActualValue())) {
				if (EPBudgeting.verbose) System.out.println("rate3 changed: " + event.getActualValue() + " ratelink: " + sheet.getFormula(event.getCell().getRow(), DetailSheetFrame.COLUMN_RATEBOOK_LINK));
				// a rate linked to the ratebook may only change once the user unlinks it
				if (BudgetUtil.nullToEmpty(sheet.getFormula(event.getCell().getRow(), DetailSheetFrame.COLUMN_RATEBOOK_LINK)).trim().length() > 0 && !confirmUnlink(event.getCell().getRow(), line)) {
					break;
				}
	 
				try {
					String szRate = event.getFormula();
					if(szRate == null || szRate.trim().length() <= 0) {
						szRate = "0.00";
					}

					updateDirtyState(event.getActualValue(), 2);

					saveRateInput(2, line, row, column, event.getActualValue(), szRate, report);
					// When the active frame's type is 7, the recalculation gets row -1 instead of
					// the edited row.
					if(BudgetAppState.getInstance().getActiveConfig().getFrameType() == 7) {
						BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false, true, -1);
					} else {
						System.out.println("*******Calculate.recalculateAccountItem");
						BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false, true, row);
					}

				} catch(final NumberFormatException nx) {
					nx.printStackTrace(System.err);
				}
			}
			break;
		case COLUMN_UNIT3:											// units

			saveUnitInput(2, line, row, event.getFormula(), report);
			BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false, true, row);
			break;
		case COLUMN_4X:											// rate4

			if(isGoodRate(row, column, event.getActualValue())) {
				try {
					String szRate = event.getFormula();
					if(szRate == null || szRate.trim().length() <= 0) {
						szRate = "0.00";
					}

					updateDirtyState(event.getActualValue(), 3);

					saveRateInput(3, line, row, column, event.getActualValue(), szRate, report);

					BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false,true,row);
				
				} catch(final NumberFormatException nx) {
					nx.printStackTrace(System.err);
				}
			}
			break;
		case COLUMN_UNIT4:											// units

			saveUnitInput(3, line, row, event.getFormula(), report);
			BudgetCalculator.recalculatePageGroupAt(line.getAccount(), false, false, true, row);
			break;
		case COLUMN_RATEBOOK_LINK:				// link
			String[] linkParts = null;
			if(event.getActualValue().trim().length() > 0) {
				// The link text splits into rate, units and description, written to rate 3, unit 1
				// and description, with rate 1 set to "1". Object flag 64 on the rate 3 cell is
				// cleared for a link and set when there is none.
				linkParts =  BudgetUtil.getRateInfo(event.getActualValue());
			}
			if(linkParts != null) {
				sheet.setCellValue(row, COLUMN_AMOUNT, "1");
				sheet.setCellValue(row, COLUMN_RATE, linkParts[0]);
				sheet.setCellValue(row, COLUMN_UNITS, linkParts[1]);
				sheet.setCellValue(row, COLUMN_DESCRIPTION, linkParts[2]);
				line.setRateBookLink(event.getActualValue());
				sheet.repaint();
				sheet.requestFocus();
				sheet.setObjectFlag(row, COLUMN_RATE, 64, false);
				break;
			}
			sheet.setObjectFlag(row, COLUMN_RATE, 64, true);
			break;
		default:
			break;
	}
	
	worksheetManager.adjustUpdateDepth(true);
	}
}
public void updateDirtyState(final String temp, final int nKey) {
	final ArrayList linktemp = new ArrayList(0);
	// Known identifiers and plain identifiers of the entry are merged. When nothing is left, the
	// app is marked not dirty.
	ArrayList t1 = BudgetUtil.findKnownIdentifiers(temp);
	ArrayList t2 = new ArrayList(0);
	if(temp != null || temp.trim().length() > 0)
		t2 = BudgetUtil.findIdentifiers(temp);
	
		
	if(BudgetUtil.mergeResolved(t1, t2).size() == 0) {
		app.setDirty(false);
	}		
}
public final boolean confirmUnlink(final int nRow, final DetailLine dl) {
	try{
		// The first rate 3 change on a linked row marks column 18 "Y" and goes through. Later
		// changes ask the user.
		if("Y".equals(sheet.getFormula(nRow, DetailSheetFrame.COLUMN_18))) {
			int n = JOptionPane.showConfirmDialog(DetailSheetFrame.this, "This rate was imported from the ratebook.\nYou cannot change it unless you wish to unlink it from the paymaster.\n\nDo you wish to unlink this line?");
			app.setBusy(true);
			// Yes clears the link and the "Y" marker, sets flag 64 on the rate cell and empties
			// the line's link. No writes back the line's stored rate 3 formula (index 2).
			if(n == JOptionPane.YES_OPTION) {
				app.setBusy(true);
				sheet.setCellValue(nRow, DetailSheetFrame.COLUMN_RATEBOOK_LINK, "");
				sheet.setCellValue(nRow, DetailSheetFrame.COLUMN_18, "");
				sheet.setObjectFlag(nRow, DetailSheetFrame.COLUMN_RATE, 64, true);
				app.setBusy(false);
				dl.setRateBookLink("");
				return true;
			} else {
				sheet.setCellValue(nRow, DetailSheetFrame.COLUMN_RATE, dl.getRateFormula(2));
				app.setBusy(false);
				return false;
			}
		} else {
			sheet.setCellValue(nRow, DetailSheetFrame.COLUMN_18, "Y");
			return true;
		}
	} catch(final FrameException nx) {}
	return false;
}
private final boolean isGoodRate(final int nRow, final int nColumn, String szRate) {
	System.out.println("*******start isGoodRate: " + szRate);
	
	// A blank rate is written back as "0" and not stored this time.
	if(szRate == null || szRate.trim().length() == 0) {
		sheet.setCellValue(nRow, nColumn, "0");
		System.out.println("*******isGoodRate: false");
		return(false);
	}

// a rate that is not a formula is turned into one
	if((szRate != null && szRate.trim().length() > 0 && szRate.trim().charAt(0) != '=')){
		// Returns false after the rewrite; the rewritten entry =12.5 for 12.5 is stored by the
		// change it fires.
		sheet.setCellValue(nRow, nColumn, "=" + szRate.trim());
		sheet.getTable().fireCellRemovedAt(nRow, nColumn);
		System.out.println("*******isGoodRate: false");
		return(false);
	}

	System.out.println("*******isGoodRate: true, " + szRate);
	return(true);
}

	/**
	 * The amount comes from szValue: a leading "#" gives 0 and an invalid flag, "12.5" gives 12.5,
	 * and text that does not parse gives 0 and an invalid flag. In that last case each identifier
	 * in the formula is checked against the defined names, and a message appears if any is
	 * unknown.
	 */
	private final void saveRateInput(final int index, final DetailLine dli, final int nRow, final int nColumn, final String szFormula, final String szValue, final Report bi) {
		System.out.println("*******saveRateInput: dli:" + dli + ", szFormula: " + szFormula + ", szValue: " + szValue);

		String szAdjustedValue = szValue;
		if(szAdjustedValue == null || szAdjustedValue.length() == 0) {
			szAdjustedValue = "0";
		}

		if(szAdjustedValue.substring(0, 1).equals("#"))
		{
			dli.setAmount(index, 0.0);
			dli.setInvFormulaFlag(index, true);
		}
		else
		{
			try {
				dli.setAmount(index, Double.parseDouble(szAdjustedValue));
				dli.setInvFormulaFlag(index, false);
			} catch(final NumberFormatException nx) {
				dli.setAmount(index, 0.0);
				dli.setInvFormulaFlag(index, true);
				
				final ArrayList v3 = BudgetUtil.findIdentifiers(szFormula);
				boolean invalidName = false;
				for(int i=0;i<v3.size();i++) {
					String szName = ((String)v3.get(i)).toUpperCase();
					if(app.getMenuBar().dataManager.getReport().getDefinedNames().get(szName) == null) {
						invalidName = true;
					}
				}

				if (invalidName) {
					JOptionPane.showMessageDialog(app.getMainFrame(), "This does not appear to be a valid entry.  Please re-enter a valid character, global name and/or 4th Level reference.","Rate", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		
		// the previous formula of the rate, used to drop its old references
		final String szDetail = dli.getRateFormula(index);

		dli.setRateFormula(index, szFormula);
		final String[] cellValues = sheet.getCellValues(nRow, nColumn);
		
		// A formula with known identifiers is marked as an external reference and, for now,
		// invalid.
		if(BudgetUtil.findKnownIdentifiers(szFormula).size() > 0) {
			dli.setExtRefFlag(index, true);
			dli.setInvFormulaFlag(index, true);
		} else {
			dli.setExtRefFlag(index, false);
		}
		
		// When the cell has values, the first one names a defined name whose use count goes up by
		// one and whose unit is copied. A code longer than one character is found by key, a single
		// character directly, and an unknown unit is stored as text.
		if(cellValues != null) {
			dli.setExtRefFlag(index, true);
			
			final DefinedName gr = (DefinedName)bi.getDefinedNames().get(cellValues[0].toUpperCase());
			if(gr != null) {
				bi.addCount(gr.getName().toUpperCase(), 1);
				if(gr.getUnit() != null && gr.getUnit().trim().length() > 0) {
					Object au = null;
	// a unit code longer than 1 character is looked up by its key; a single character is used as it is
					if(gr.getUnit().length() > 1) {
						final String szKey = UnitSetupDialogController.findUnitKey(bi.getUnitMap(), gr.getUnit());
						au = bi.getUnitMap().get(szKey);
					} else {
						au = bi.getUnitMap().get(gr.getUnit().trim());
					}
                    
					if(au == null) dli.setUnit(index, (Object)gr.getUnit().trim());
					else dli.setUnit(index, au);
				}
			}
		}
						
		// The evaluation result replaces the invalid flag set above. Flag 16 on column 0 is set
		// only when the line has no invalid rate formulas left.
		dli.setInvFormulaFlag(index, !evaluateRateFormula(worksheetManager, sheet, dli, index, szDetail, szFormula));
		sheet.setObjectFlag(nRow, 0, 16, !dli.hasInvFormulaFlags());
		// The unit cell paired with this rate is refreshed, then the subtotal through
		// applyBudgetInfo.
		BudgetDataManager.updateGroupCell(sheet, nRow, DetailSheetFrame.RATE_UNIT_COLUMNS[index], BudgetDataManager.getRateValue(index, dli));

		System.out.println("*******Updating subtotal column");
		BudgetCalculator.applyBudgetInfo(dli);
	}
	
	/**
	 * Stores in the detail line the specified unit.
	 *
	 * @param nIndex 0-based index of the unit column to apply to
	 * @param dli the detail line to apply to
	 * @param nRow the row in the spreadsheet
	 * @param szValue the unit text to search for--if it is not found, the raw text is stored instead
	 * @param bi the budget the detail is assigned to
	 */
	private final void saveUnitInput(final int nIndex, final DetailLine dli, final int nRow, final String szValue, final Report bi) {
		// A null entry changes nothing, not even the unit cell. A blank entry clears the unit and
		// returns before the refresh.
		if(szValue == null) return;
		
		final String szUnit = szValue.trim();
		if(szUnit.length() <= 0) {
			dli.setUnit(nIndex, (Object)null);
			return;
		}
// a single character is looked up as a unit key when single character lookup is on
	if(szUnit.length() == 1 && DetailSheetFrame.singleCharLookup) {
		final UnitItem unit = (UnitItem)bi.getUnitMap().get(szUnit.toUpperCase());
		if(unit != null) {
			dli.setUnit(nIndex, unit);
		} else {
			dli.setUnit(nIndex, (Object)szUnit);
		}
		} else {
			
		// The first letter, upper-cased, is the key, and the unit is stored only when the whole
		// text matches its singular or plural, ignoring case. With H as Hour and Hours, "hours"
		// stores the unit and "hrs" stores the text.
		final UnitItem unit = (UnitItem)bi.getUnitMap().get(szUnit.substring(0, 1).toUpperCase());
		if(unit != null) {
			if(szUnit.equalsIgnoreCase(unit.getSingular()) || szUnit.equalsIgnoreCase(unit.getPlural())) {
				dli.setUnit(nIndex, unit);										// the text matches the unit found, so store the unit; if not, store the raw text
			} else {
				dli.setUnit(nIndex, (Object)szUnit);
			}
		} else {
			dli.setUnit(nIndex, (Object)szUnit);
		}
	}
		
		
		// Shows the stored unit's text in the unit column for this index.
		BudgetDataManager.updateGroupCell(sheet, nRow, DetailSheetFrame.RATE_UNIT_COLUMNS[nIndex], BudgetDataManager.getRateValue(nIndex, dli));

	}	
public String trimOrEmpty(final String szCellFormula) {

try{
	// Null gives "", and any other value comes back trimmed.
	return(szCellFormula == null) ? "" : szCellFormula.trim();
	} catch(final FrameException nx) {}
	return null;
}
public String substringOrEmpty(final String szCellFormula, final int nStart, final int nEnd) {

try{
		// Null gives "" and "" comes back as is. Any other string needs nStart and nEnd within its
		// length.
		if(szCellFormula==null){
			return "";
		}
	if(szCellFormula.equals("")) return(szCellFormula);
	return szCellFormula.substring(nStart, nEnd);
	} catch(final FrameException nx) {}
	return null;
}
	
public final boolean evaluateRateFormula(final WorkBook wb, final SpreadsheetPanel ss, final DetailLine dl, final int ind, final String szData, final String szCall) {
try {

// First drops the references of the old formula tied to the visitor stored for this rate, so they
// are not counted twice.
wb.removeFromReferences(szData, (CellVisitor)dl.getOptionValue(ind));

	RateFormulaVisitor fc = new RateFormulaVisitor(wb, ind, dl);
	// The new visitor is kept on the line only when applying the formula's references succeeds.
	// Otherwise the stored visitor is cleared and false is returned.
	if(wb.applyToReferences(szCall, fc)) {
		dl.setOptionValue(ind, fc);
		return(true);
	} else
 { 
		dl.setOptionValue(ind, null);
		return false;
	}
} catch(InvalidException ayp) {
	// An InvalidException counts as failure and leaves the cell formula as it was.
	return(false);
}
}

	
	
}
class ColumnChangeListener implements ItemsChangedListener
{
public ColumnChangeListener() {}

@Override
public void itemsChanged(final CellRange2[] ranges) { 
	// Each open dialog gets the new selected ranges, then the frame notifies its own listeners.
	if(null != controller.getBudgetMenu().getVisibleFringesDialog()) {
		controller.getBudgetMenu().getVisibleFringesDialog().applySelectedRanges(ranges);
	}
	if(null != controller.getBudgetMenu().getVisibleGroupsDialog()) {
		controller.getBudgetMenu().getVisibleGroupsDialog().updateForCellRanges(ranges);
	}
	
	if(null != controller.getBudgetMenu().getVisibleContractualDialog()) {
		controller.getBudgetMenu().getVisibleContractualDialog().refreshView();
	}
	
	if(null != controller.getBudgetMenu().getVisibleCreditDialog()) {
		controller.getBudgetMenu().getVisibleCreditDialog().refreshView();
	}
	DetailSheetFrame.this.notifyListeners();
}
}
}
