/*
 * Shows the accounts of one budget category as a seven-column spreadsheet inside an internal
 * frame, and turns edits and pastes on that sheet into changes to Account objects. Each
 * constructor obtains a SpreadsheetPanel and hands it to initializeSheet, which sets up columns
 * and cell access, attaches handlers and key bindings, calls loadContent and then openTab. Column
 * widths go out to LayoutSettings through storeColumnWidths and come back through
 * applyColumnWidths, and captions come from CaptionDialog. Paste and applyItems add accounts both
 * to the report and to the inherited rows list, then call reloadRow with the account count taken
 * beforehand. Most sheet work sits between paired adjustUpdateDepth(false) and
 * adjustUpdateDepth(true) calls.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * Works on state inherited from BudgetSheetFrame: sheet, rows, worksheetManager, controller, app,
 * tabTitle and the handler fields. The handlers below are inner classes, so they read and write
 * that same state.
 */
public class AccountSheetFrame extends BudgetSheetFrame implements CutNPasteInterface {

	/**
	 * Matches the seven COL_ indices 0 to 6, and gives the column count when a new sheet is
	 * inserted with a single row.
	 */
	public static final int COLUMN_COUNT = 7;
	
	public static final int COL_ACCOUNT_NO = 0;
	public static final int COL_DESCRIPTION = 1;
	public static final int COL_PAGE = 2;
	public static final int COL_FRINGE = 3;
	public static final int COL_ORIGINAL = 4;
	public static final int COL_TOTAL = 5;
	public static final int COL_VARIANCE = 6;
	
	public static final int PREFERRED_WIDTH = 450;

	/**
	 *	Constructor
	 *
	 * @param sheetName
	 * @param acctName
	 * @param key
	 * @param frameType
	 */
	public AccountSheetFrame(final String sheetName, final String acctName, final String key, final int frameType) {
		// The sheet is inserted under key and then fetched back by the same key, so the insert has
		// to come before getSheet. Both sheetKey and sheetCode take that key.
		super(sheetName, frameType);
		this.sheetKey = key;
		this.sheetCode = key;
		this.worksheetManager.insertSheetWithSize(frameType, key, 1, COLUMN_COUNT);
		initializeSheet(worksheetManager.getSheet(key), acctName, frameType);
	}

	/**
	 *	Constructor
	 *
	 * @param detailName
	 * @param frameType
	 */
	public AccountSheetFrame(final String detailName, final int frameType) {
		super(detailName, frameType);
		// The sheet is inserted with type 5 whatever frameType is passed, while frameType itself
		// still goes to initializeSheet. detailName serves as the sheet key and also becomes the
		// tab title.
		this.worksheetManager.insertSheetWithSize(5, detailName, 1, COLUMN_COUNT);
		initializeSheet(worksheetManager.getSheet(detailName), detailName, frameType);
	}

	/**
	 * Constructor
	 *
	 * @param sheet
	 * @param name
	 * @param frameType
	 */
	public AccountSheetFrame(final SpreadsheetPanel sheet, final String name, final int frameType) {
		// Takes an existing panel, so nothing is inserted into worksheetManager.
		super(name, frameType);
		initializeSheet(sheet, name, frameType);
	}

	/**
	 *	initialize a specified sheet with default caption and row settings
	 *
	 * @param sheet sheet panel to configure
	 */
	public static void configureSheet(final SpreadsheetPanel sheet)
	{
		try {
			sheet.getWorkBook().adjustUpdateDepth(false);
			initCaptions(sheet);
			sheet.setRangeAttribute(-1, 0, -1, 1, 2);
			BudgetSheetFrame.fillDefaultRowRange(sheet, 3, 6);
			sheet.setCellAttribute(-1,0,1);
			sheet.setCellAttribute(-1,1,1);
			sheet.getWorkBook().adjustUpdateDepth(true);
		}
		catch(final SheetException e) { }
	}



	// private methods

	/**
	 *	initialize current sheet with sheet and category name
	 *
	 * @param panel sheet panel to configure
	 * @param acctName category name for tab
	 */
	private final void initializeSheet(final SpreadsheetPanel panel, final String acctName, final int frameType) {
		try {
			this.worksheetManager.adjustUpdateDepth(false);
			// The sheet field is set here, and loadContent, openTab and storeColumnWidths later
			// act on the panel stored in it.
			this.frameType = frameType;
			sheet = panel;
			tabTitle = acctName;
			sheet.getTable().getColumnModel().addColumnModelListener(new ColumnModelListener());
			sheet.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			sheet.setEditMode(2);
			sheet.setModified(true);
			sheet.setResizable(false);
			// This blanket call disables every cell. The two calls after it re-enable columns 0
			// and 1, so it must come first or it would undo them.
			sheet.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
			// The entry columns, number and description, take typing.
			sheet.setCellsEnabled(true, SpreadsheetPanel.NO_INDEX, COL_ACCOUNT_NO);
			sheet.setCellsEnabled(true, SpreadsheetPanel.NO_INDEX, COL_DESCRIPTION);
			// With auto-resize off, Swing leaves the widths set from settings as they are and does
			// not spread columns to fill the viewport. The minimums below are 60 for the number
			// column, 125 for the description and 45 for each of the rest.
			sheet.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			sheet.getTable().getColumnModel().getColumn(0).setMinWidth(60);
			sheet.getTable().getColumnModel().getColumn(1).setMinWidth(125);
			sheet.getTable().getColumnModel().getColumn(2).setMinWidth(45);
			sheet.getTable().getColumnModel().getColumn(3).setMinWidth(45);
			sheet.getTable().getColumnModel().getColumn(4).setMinWidth(45);
			sheet.getTable().getColumnModel().getColumn(5).setMinWidth(45);
			sheet.getTable().getColumnModel().getColumn(6).setMinWidth(45);
			configureSheet(sheet);

			// Each field is wired to a different event: cellListener goes to the item listener,
			// keyNavigator to the model listener and mouseNavigator to the change listener.
			cellTemplate = new CellChangeHandler();
			cellListener = new CellEventHandler();
			keyNavigator = new ItemsChangedHandler();
			mouseNavigator = new EditHandler();
			sheet.addItemListener(cellListener);
			sheet.addModelListener(keyNavigator);
			sheet.addChangeListener(mouseNavigator);
			SheetKeyActions.bindNavigationAndEditActions(sheet);
			SheetKeyActions.bindTopsheetNavigationActions(sheet);
			SheetKeyActions.bindClearAndNoteActions(sheet);

			// Popup menus and the original/variance visibility are set up before savedBounds is
			// captured and the tab is opened.
			loadContent();
			savedBounds = getBounds();
			getContentPane().add(sheet);
			addInternalFrameListener(new FrameListener());
			// onCellChanged returns early while printing is true. Cell changes fired during
			// openTab therefore leave the accounts untouched.
			app.setPrinting(true);
			openTab();
			app.setPrinting(false);
			this.worksheetManager.adjustUpdateDepth(true);
		}
		catch (final SheetException e) { }
	}

	/**
	 *	display this sheet tab and set the content size (height & width)
	 */
	public void openTab() {
		try {
			this.worksheetManager.adjustUpdateDepth(false);
			// If the frame is already visible, its tab is only selected. Otherwise, in
			// single-document mode, a new tab goes in at index 0, and in other modes it is
			// appended.
			final boolean wasOpen = controller.getOptionsMenu().isSingleDocument();
			restoreColumnWidths();
			// Column 3 follows the fringe-total setting, and this runs after the saved widths are
			// restored.
			sheet.setColumnShown(LayoutSettings.getInstance().isShowFringeTot(), 3);
			if (isVisible()) { selectFrameByTitle(tabTitle); }
			else if (wasOpen) { tabbedPane.insertTab(tabTitle, null, new FrameHolderException(tabTitle, this), null, 0); }
			else { tabbedPane.addTab(tabTitle, new FrameHolderException(tabTitle, this)); }
			final Dimension size = getSize();
			// Resets to the saved account size when the frame is neither maximized nor in
			// single-document mode, or when it is 0 by 0. For example, in single-document mode a
			// 0x0 frame is still resized, and without a saved size it falls back to 625x150.
			if ((!isMaximum() && !wasOpen) || (size.getHeight() == 0 && size.getWidth() == 0)) {
				Dimension dim = LayoutSettings.getInstance().getAccountSize();
				if (dim == null) { dim = new Dimension(625, 150); }
				setSize(dim);
			}
			storeColumnWidths();  // save adjusted column widths in user defaults
			this.worksheetManager.adjustUpdateDepth(true);
		}
		catch (final SheetException e) {  }
	}

	/**
	 *	Save user width adjustments in persistent user settings
	 */
	public void storeColumnWidths() {
		try {
			// Slots 4 and 5 are stored crosswise: slot COL_TOTAL holds column 4's width and slot
			// COL_ORIGINAL holds column 5's. applyColumnWidths and applyCaptions use the same crossed
			// mapping, so all three must change together.
			LayoutSettings.setAccountValue(COL_ACCOUNT_NO, sheet.getColumnWidth(COL_ACCOUNT_NO));
			LayoutSettings.setAccountValue(COL_DESCRIPTION, sheet.getColumnWidth(COL_DESCRIPTION));
			LayoutSettings.setAccountValue(COL_PAGE, sheet.getColumnWidth(COL_PAGE));
			LayoutSettings.setAccountValue(COL_FRINGE, sheet.getColumnWidth(COL_FRINGE));
			LayoutSettings.setAccountValue(COL_TOTAL, sheet.getColumnWidth(COL_ORIGINAL));
			LayoutSettings.setAccountValue(COL_ORIGINAL, sheet.getColumnWidth(COL_TOTAL));
			LayoutSettings.setAccountValue(COL_VARIANCE, sheet.getColumnWidth(COL_VARIANCE));
			// Runs after all seven slots are set, so the saved layout covers every column.
			saveColumnLayout();
		}
		catch (final SheetException e) {  }
	}

	/**
	 *	set fringe column visibility and install the popup menus
	 */
	@Override
	public void loadContent() {
		try {
			// A single setting controls both column 4 and column 6, so they are always shown or
			// hidden together.
			final boolean show = LayoutSettings.getInstance().isShowOrigVar();
			sheet.setColumnShown(show,4);
			sheet.setColumnShown(show,6);
			sheet.setTablePopupMenu(new EditPopupMenu());
			final RowPopupMenu colmenu = new RowPopupMenu(this);
			// The row-height items are hidden in the menu used for column headers.
			colmenu.setHeightItem.setVisible(false);
			colmenu.setDefaultHeightItem.setVisible(false);
			sheet.setColumnPopupMenu(colmenu);
			final SheetPopupMenu rowmenu = new SheetPopupMenu(this);
			sheet.setRowPopupMenu(rowmenu);
			// The frame registers itself as a listener on the sheet's row model.
			sheet.getRowModel().addListener(this);
		}
		catch (final SheetException e) { }
	}

	/**
	 *	initialize column header captions
	 *
	 * @param panel spreasheet panel object
	 */
	public static void initCaptions(final SpreadsheetPanel panel) {
		applyCaptions(panel);
	}

	/**
	 *	restore user column width adjustments
	 */
	public void restoreColumnWidths() {
		try { applyColumnWidths(sheet); }
		catch (final SheetException e) { }
	}

	/**
	 *	Apply column widths from user settings
	 */
	public static void applyColumnWidths(final SpreadsheetPanel panel) {
		try {
			// This is static so it can apply saved widths to any panel, not only this frame's
			// sheet.
			panel.setColumnWidth(COL_ACCOUNT_NO,LayoutSettings.getAccountValue(COL_ACCOUNT_NO));
			panel.setColumnWidth(COL_DESCRIPTION,LayoutSettings.getAccountValue(COL_DESCRIPTION));
			panel.setColumnWidth(COL_PAGE,LayoutSettings.getAccountValue(COL_PAGE));
			panel.setColumnWidth(COL_FRINGE,LayoutSettings.getAccountValue(COL_FRINGE));
			// Crossed mapping: slot COL_ORIGINAL goes to column 5 and slot COL_TOTAL to column 4,
			// matching storeColumnWidths.
			panel.setColumnWidth(COL_TOTAL,LayoutSettings.getAccountValue(COL_ORIGINAL));
			panel.setColumnWidth(COL_ORIGINAL,LayoutSettings.getAccountValue(COL_TOTAL));
			panel.setColumnWidth(COL_VARIANCE,LayoutSettings.getAccountValue(COL_VARIANCE));
		} catch (final SheetException e) { }
	}

	/**
	 * refresh column captions
	 */
	public void refreshCaptions() {
		try {
			applyCaptions(sheet);
			// Besides the headers, this writes the summary-total caption into column 1 of the last
			// row.
			sheet.setCellValue(sheet.getNbrRows() - 1, 1, CaptionDialog.getCaptionText(CaptionDialog.ACCOUNT_SECTION_INDEX, CaptionDialog.ACCOUNT_SUMMARY_TOTAL));
		} catch (final SheetException e) { }
	}

	/**
	 * Applies edited captions
	 *
	 * @param panel
	 */
	public static void applyCaptions(final SpreadsheetPanel panel) {
		try {
			// Each header is taken from the account section's caption list by its ACCOUNT_ index.
			final ArrayList v = CaptionDialog.getCaptions(CaptionDialog.ACCOUNT_SECTION_INDEX);
			panel.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.ACCOUNT_ACCT_NO), COL_ACCOUNT_NO);
			panel.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.ACCOUNT_DESCRIPTION), COL_DESCRIPTION);
			panel.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.ACCOUNT_PAGE), COL_PAGE);
			panel.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.ACCOUNT_FRINGE), COL_FRINGE);
			panel.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.ACCOUNT_TOTAL), COL_TOTAL);
			panel.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.ACCOUNT_ORIG), COL_ORIGINAL);
			panel.setColumnName(CaptionDialog.getCaptionAt(v, CaptionDialog.ACCOUNT_VAR), COL_VARIANCE);
		}
		catch (final SheetException e) { }
	}

	/**
	 *	toggle fringe column display
	 */
	public void toggleFringe() {
		// The widths are read before any visibility change. colD is 0, so only columns 4 and 6
		// count toward aggCol.
		final boolean show = LayoutSettings.getInstance().isShowFringeTot();
		final int colD = 0;
		final int colB = sheet.getColumnWidth(1);
		final int colF = sheet.getColumnWidth(4);
		final int colH = sheet.getColumnWidth(6);
		final int aggCol = colD + colF + colH;

		// When shown, the description column gives up the width of columns 4 and 6, and when
		// hidden it takes that width back. For example, with widths 200, 60 and 50, aggCol is 110,
		// which gives 90 when shown and 310 when hidden.
		if (show) {
			final int newWidth = colB - aggCol;
			sheet.setColumnWidth(1, newWidth);
			sheet.setColumnShown(show,4);
			sheet.setColumnShown(show,6);
		}
		else {
			final int newWidth = colB + aggCol;
			sheet.setColumnWidth(1, newWidth);
			sheet.setColumnShown(show,4);
			sheet.setColumnShown(show,6);
		}
		// The new widths are saved right away.
		storeColumnWidths();
	}

	/**
	 *	{@inheritDoc}
	 *
	 * @see unnamed.CutNPasteInterface#paste()
	 */
	@Override
	public void paste() {
		try {
			//Item ok to paste?
			final AccountSheetFrame target = (AccountSheetFrame)app.getSecondDesktopPane().getSelectedFrame();
			final Report report = controller.getNavigationState().getReport();
			final ArrayList items = (ArrayList)CellClipboard.getCopiedRows();
			// Returns without a change unless the clipboard holds at least one row and its first
			// element is an Account. Only that first element is checked.
			if (items == null || items.size() == 0 || !(items.get(0) instanceof Account)) { return;	}
			if (CellClipboard.isPasteRefused(worksheetManager, sheet, report, rows)) { return; }

			//Update Account
			worksheetManager.adjustUpdateDepth(false);
			final CellRange2[] range = sheet.getSelectedRows();
			final BudgetCategory category = ((Account)target.getRows().get(0)).getCategory();
			final Object lineItem = null;
			worksheetManager.adjustUpdateDepth(true);
			// The recalculation edit with 0 is recorded before the rows go in, and the one with 1
			// at the end. Every InsertAccountEdit from the loop therefore sits between them.
			worksheetManager.addUndoableEdit(new AccountRecalcUndoEdit(report, category, 0));
			worksheetManager.adjustUpdateDepth(false);
			// One blank sheet row is inserted per copied item, starting at the first selected
			// range's start row.
			sheet.insertRows(range[0].getStart().getRow(), items.size());
			worksheetManager.adjustUpdateDepth(true);
			// The account count is taken before the clones are added, so reloadRow sees the
			// count from before the paste.
			final int acctcnt = report.getAccountCount();
			for (int xz = 0; xz < items.size(); xz++) {
				// Each pasted account is a clone of its clipboard item. It is then added to the
				// report, ordered by the report's sequence and moved into the target category.
				final Account clonedAccount = (Account)((Account)items.get(xz)).clone();
				// Clones get a new ref id when the clipboard has columns, or when they come from another
				// report.
				if (WorkBook.clipboardHasColumns() || CellClipboard.getCache() != report) { clonedAccount.setSeqNo(report.getNextId()); }
				BudgetDataManager.addToReport(report, clonedAccount);
				BudgetDataManager.setLineOrder(clonedAccount, report.getSequence());
				clonedAccount.setCategory(category);
				// While processing, when pasting into the same report, the cut row at the same
				// index xz is looked up. Each of its DetailLine details is marked linked, which
				// assumes the cut and copied lists line up by index.
				if (BudgetAppState.getInstance().getProcessing() && report == CellClipboard.getCache()) {
					final Account tmpAcct = (Account)((ArrayList)CellClipboard.getCutRows()).get(xz);
					for (int z = 0; z < tmpAcct.getDetails().size(); z++) {
						if (tmpAcct.getDetails().get(z) instanceof DetailLine) {
							tmpAcct.getDetails().get(z).setLinked(true);
						}
					}
				}
				// These entries match the sheet rows inserted above. For example, start row 3 and
				// two items place the accounts at rows 3 and 4.
				this.rows.add(range[0].getStart().getRow() + xz, clonedAccount);
				worksheetManager.addUndoableEdit(new InsertAccountEdit(report, sheet, category, clonedAccount, range[0].getStart().getRow() + xz));
			}
			reloadRow(acctcnt);
			// The sheet is refreshed only when the clipboard came from this same report.
			if (CellClipboard.getCache() == report) { BudgetDataManager.refreshSheet(worksheetManager, sheet); }
			worksheetManager.adjustUpdateDepth(false);
			// Runs a full recalculation first and then recalculates the target category's line
			// item.
			BudgetDataManager.recalculate();
			BudgetCalculator.recalculateLineItem(category, true);
			worksheetManager.adjustUpdateDepth(true);
			worksheetManager.addUndoableEdit(new AccountRecalcUndoEdit(report, category, 1));
		}
		catch (final SheetException e) { }
	}

	/**
	 *	apply the report's total format to the fringe columns of a row
	 *
	 * @param account account shown in the row
	 * @param panel sheet panel to format
	 * @param row row to format
	 */
	public static void applyTotalFormat(final Account account, final SpreadsheetPanel panel, final int row) {
		// Plain accounts and null are skipped. Other rows get the current report's total format
		// over columns 4 to 6, with a null pattern passed as an empty string.
		if (account != null && account.getType() != BudgetLine.TYPE_PLAIN) {
			final TotalFormat format = BudgetAppState.getInstance().getStatusBar().getNavigationState().getReport().getSettings().getTotalFormat();
			if (format != null) {
				panel.setRangeFormat(row, 4, row, 6, format.getStyle(), format.getForeground(), format.getBackground(), format.getPattern() != null ? format.getPattern() : "");
			}
		}
	}

	/**
	 *	primary account row sheet handlers
	 *
	 *	{@inheritDoc}
	 */
	class CellEventHandler implements CellEventListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onBeforeChange(final CellChangeEvent e) {
			try {
				// Runs only for before-events. Each row from start to end inclusive gets a new
				// plain account in the first row's category and its own InsertAccountEdit, so rows
				// 2 to 4 make three accounts.
				if (e.isBefore()) {
					for (int x = e.getStartRow(); x <= e.getEndRow(); x++) {
						worksheetManager.adjustUpdateDepth(false);
						final Account account = BudgetDataManager.createAccount(((Account)rows.get(0)).getCategory(), BudgetLine.TYPE_PLAIN, null, x);
						BudgetDataManager.fillAccountRow(account, sheet, x);
						worksheetManager.adjustUpdateDepth(true);
						worksheetManager.addUndoableEdit(new InsertAccountEdit(controller.registry.getNavigationState(), sheet, ((Account)rows.get(0)).getCategory(), account, x));
					}
				}
			} catch (final SheetException ex) { }
		}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAfterChange(final CellChangeEvent e) { }
	}
	/**
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	class CellChangeHandler implements CellChangeListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCellChanging(final CellChangeEvent2 event) {
			// This local app shadows the frame's field. The cell position is forwarded only to the
			// fringes and groups dialogs that are currently open.
			final BudgetAppState app = BudgetAppState.getInstance();
			if (app.getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null) {
				app.getStatusBar().getBudgetMenu().getVisibleFringesDialog().applyRowRange(event.getCell().getRow(), event.getCell().getColumn());
			}
			if (app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null) {
				app.getStatusBar().getBudgetMenu().getVisibleGroupsDialog().updateForSelection(event.getCell().getRow(), event.getCell().getColumn());
			}
		}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCellChanged(CellChangeEvent2 event) {
			// Ignores rows past the end of rows, and any change made while printing is on.
			if (rows != null && !app.getPrinting() && event.getCell().getRow() < rows.size()) {
				worksheetManager.adjustUpdateDepth(false);
				final Account account = (Account)rows.get(event.getCell().getRow());
				// The category's Total row is no account: it keeps its caption and total, and a new
				// account goes into a blank row or one made by Insert Row.
				if (account.getType() != BudgetLine.TYPE_PLAIN) {
					BudgetDataManager.refreshRow(sheet, event.getCell().getRow(), event.getCell().getColumn(), account.getRefId());
					worksheetManager.adjustUpdateDepth(true);
					return;
				}
				final BudgetDataManager registry = controller.registry;
				registry.getNavigationState().setModified(true);
				// A name typed in column 0 is trimmed before it is stored and the row is
				// refreshed. Column 1 text is stored as typed, and other columns only mark the
				// report as modified.
				if (event.getCell().getColumn() == 0) {
					account.setName(BudgetDataManager.getName(event.getValue()).trim());
					BudgetDataManager.refreshRow(sheet, event.getCell().getRow(), event.getCell().getColumn(), account.getRefId());
				}
				else if (event.getCell().getColumn() == 1) { account.setDescription(event.getValue()); }
				// Detail sheet titles are refreshed only when the account has an entry in the
				// registry's sheets map under its id.
				if ((event.getCell().getColumn() == 0 || event.getCell().getColumn() == 1) && registry.getSheets().get(account.getId()) != null) {
					registry.getSheets();
					BudgetInternalFrame.refreshDetailTitles(account);
					if (EPBudgeting.verbose) { System.out.println("***Renaming Sheets***"); }
				}
				worksheetManager.adjustUpdateDepth(true);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	class ItemsChangedHandler implements ItemsChangedListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void itemsChanged(final CellRange2[] range) {
			// Only row and whole-sheet selections update the open dialogs, and only range[0] is
			// examined. The net-total label is updated for any selection.
			if (range[0].getType() == CellRange2.TYPE_ROWS || range[0].getType() == CellRange2.TYPE_ALL) {
				if (controller.getBudgetMenu().getVisibleFringesDialog() != null) { controller.getBudgetMenu().getVisibleFringesDialog().applySelectedRanges(range); }
				if (controller.getBudgetMenu().getVisibleGroupsDialog() != null) { controller.getBudgetMenu().getVisibleGroupsDialog().updateForCellRanges(range); }
				if (controller.getBudgetMenu().getVisibleContractualDialog() != null) { controller.getBudgetMenu().getVisibleContractualDialog().refreshView(); }
				if (controller.getBudgetMenu().getVisibleCreditDialog() != null) { controller.getBudgetMenu().getVisibleCreditDialog().refreshView(); }
			}
			if (sheet.getHeaderPopupMenu() instanceof SheetPopupMenu) { ((SheetPopupMenu)sheet.getHeaderPopupMenu()).updateNetTotalLabel(); }
		}
	}

	class EditHandler implements EditListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void itemChanged(final EditEvent e) {
			if (EPBudgeting.verbose) { System.out.println("col=" + e.getColumn()); }
			if (EPBudgeting.verbose) { System.out.println("width=" + e.getWidth()); }
			// Every edit event stores all seven widths, not only the column that changed.
			storeColumnWidths();
		}
	}

	@Override
	public Object getColumnIdentifier() {
		// Uses the description caption as the column identifier, and returns null if the captions
		// cannot be read.
		try {
			final ArrayList captions = CaptionDialog.getCaptions(CaptionDialog.ACCOUNT_SECTION_INDEX);
			return CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_DESCRIPTION);
		} catch (final SheetException A) { return null; }
	}

	@Override
	@SuppressWarnings("unchecked")
	public void applyItems(final List<Expression> results, final ProjectData data) throws DuplicateElementException {
		// Returns without any change when validation fails.
		if (!validateItems(results, data)) { return; }
		List accts = new ArrayList();
		final CellRange2[] range = this.getSelectedRanges();
		final ProjectData report = this.getData();
		// The count is taken before the new accounts are applied, so reloadRow gets the earlier
		// count.
		final int acctCount = ((Report)report).getAccountCount();
		final List data2 = new ArrayList();
		// Each expression is combined with the incoming data and this frame's report before the
		// results are applied.
		for (final Expression result : results) { data2.add(result.combine(data, report)); }
		final int startRow = range[0].getStart().getRow();
		// New accounts go into the first row's category, starting at the first selected range's
		// start row.
		accts = BudgetDataManager.applyToAccounts((Report)report, ((Account)this.rows.get(0)).getCategory(), data2, startRow, new CategoryNameBuilder(report), new RowStyler((Report)report));
		if (accts != null) {
			// If applyToAccounts returns null, recalculation and context are skipped, but
			// reloadRow still runs.
			for (int i = 0; i < accts.size(); i++) { BudgetCalculator.recalculatePageGroup((Account)accts.get(i), false, true); }
			applyContextTo(accts, report);
		}
		reloadRow(acctCount);
	}

	private final void applyContextTo(final List accounts, final ProjectData data) {
		try {
			// The first SheetException ends the loop, and accounts visited before it keep the
			// visitor's changes.
			for (int i = 0; i < accounts.size(); i++) {
				final Account account = (Account)accounts.get(i);
				account.applyVisitor(data);
			}
		} catch (final SheetException A) { }
	}

}
