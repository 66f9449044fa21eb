/*
 * A Swing panel that lists a charge's excluded or included amounts in a spreadsheet table: one row
 * per user entry, group or account line, then a bold total row. loadRowsAndSort fills the table
 * from the dialog's charge, and subclasses write each row through the abstract set...Value
 * methods. Edits flow back through the listeners attached in the constructor, which copy user rows
 * and group keys into the charge, rewrite the total row and ask the dialog to recompute its total.
 * The BudgetAppState printing flag and the rowsChanging field mark reloads so that listener
 * callbacks skip work meant for user edits. IncludedAmountTable instances also sort rows through a
 * RowConverter and keep the charge's included lines in step when rows are deleted.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Subclasses must create the table in buildTable and map row objects to cells in the set...Value
 * methods. userRowAt must read a user row back as ExcludedAmountData for collectUserRows.
 */
public abstract class ExcludedAmountPanel extends JPanel {

	private WorkBook settings;
	private SpreadsheetPanel table;
	private double total = 0.0;
	private NumberFormat numberFormat;
	/**
	 * Raised by enableEditing when a blank row is appended; the next onBeforeChange reads it
	 * through isEditing and clears it.
	 */
	private boolean refreshing = false;
	/**
	 * True only while loadRowsAndSort deletes surplus rows; RowRemovalHandler and onAfterChange
	 * read it through isRefreshing, and recalculate skips rewriting the total row while it is set.
	 */
	private boolean rowsChanging = false;
	
	@Override
	public void setEnabled(boolean enabled) {
		// buttons is dereferenced without a check, while the table check allows calls before
		// buildTable has set it.
		buttons.setEnabled(enabled);
		if (table != null) {
			table.setCellsEnabled(enabled, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
		}
		super.setEnabled(enabled);
	}
	
	/**
	 * Values written to the type column; lookups compare against them to tell user entries,
	 * groups, account-level rows and the total row apart.
	 */
	public static final String USER_TAG = "User";
	public static final String GROUP_TAG = "Group";
	public static final String CAT_TAG = "Cat";
	public static final String ACCT_TAG = "Acct";
	public static final String DETAIL_TAG = "Detail";
	public static final String TOTAL_TAG = "Total";
	/**
	 * Column indices shared with subclasses and RowComparator; the key column that gets hidden is
	 * whatever getKeyColumn returns.
	 */
	public static final int COL_TYPE = 0;
	public static final int COL_KEY = 1;
	public static final int COL_LABEL = 2;
	public static final int COL_AMOUNT = 3;

	/**
	 * Source objects from the last load, without the user entries; findAccountRow and
	 * findDetailRow scan it, and row deletion removes accounts from it.
	 */
	private ArrayList rows;
	
	/**
	 * Collects the accounts that RowRemovalHandler takes out of rows when their table row is
	 * deleted.
	 */
	private ArrayList<BudgetLine> groupRows = new ArrayList<BudgetLine>();
				
	private ContractualChargeDialog report;
		
	private ButtonPanel buttons;

	/**
	 * Cleared by every load and set again at the end of each onAfterChange; onAfterChange reloads
	 * the rows only while it is set.
	 */
	private boolean sorted = true;
	
	private JButton firstButton;
	private JButton secondButton;
	private JButton thirdButton;
	
	private Action firstAction;
	private Action secondAction;
	private Action thirdAction;
	
	private RowConverter accountLookup;
	/**
	 * User entries first, then the loaded items, in the order they are written to the table;
	 * sorted in place for IncludedAmountTable.
	 */
	private ArrayList<Object> sortedRows;

	/**
	 * Number of data rows written by the last load, not counting the total row.
	 */
	public int rowCount;
	private int sortColumn;
	private boolean sortAscending;
	
	public abstract void buildTable();
	
	public abstract Border buildBorder();
	
	public abstract String getTitle();

	public abstract void onRowSelected(int index);
	public abstract void onRowEdited(int index);

	public abstract void setDetailValue(int rowNo, Account2 account);
	public abstract void setAccountValue(int rowNo, BudgetLine line);
	public abstract void setUserValue(int rowNo, ExcludedAmountData credit);
	public abstract void onRowsUpdated(int start);
	public abstract void setOtherValue(int rowNo, CreditSummary summary);
	public abstract ExcludedAmountData userRowAt(int index);
	
	public abstract int getKeyColumn();

	/**
	 * buildTable runs here, before any subclass field initializers, and must set table through
	 * setTable, because every later step dereferences it. The button panel sits above the table in
	 * a vertical box.
	 */
	public ExcludedAmountPanel(ContractualChargeDialog report) {
		this.report = report;
		numberFormat = BudgetUtil.createNumberFormat(0, 2);
		
		settings = BudgetAppState.getInstance().getFirstPanel();
		buildTable();
		setBorder(buildBorder());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createActionPanel());
		add(table);
		
		table.addCellChangeListener(new CellEditListener());
		table.addItemListener(new RowChangeListener());

		// Replaces the table's own cell-handler motion listener with the one below, so moving the
		// pointer updates the cursor only while the model is dirty, and dragging auto-scrolls.
		table.getTable().removeMouseMotionListener(table.getTable().getCellHandler());
		MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				try {
					// With a clean model the cursor and drag origin are left unchanged.
					if (((SpreadsheetModel)tableOf(ExcludedAmountPanel.this).getTable().getModel()).isDirty() == false) {
						return;
					}
					tableOf(ExcludedAmountPanel.this).getTable().setOrigin(e.getPoint());
					tableOf(ExcludedAmountPanel.this).getTable().setDragIndex(0);
					int row = tableOf(ExcludedAmountPanel.this).getTable().rowAtPoint(tableOf(ExcludedAmountPanel.this).getTable().getOrigin());
					int column = tableOf(ExcludedAmountPanel.this).getTable().columnAtPoint(tableOf(ExcludedAmountPanel.this).getTable().getOrigin());
					// Over a cell with an embedded component the default cursor is shown; anywhere
					// else the workbook's select cursor is shown.
					if (row > -1 && column > -1 && tableOf(ExcludedAmountPanel.this).getCellComponent(row, column) != null) {
						tableOf(ExcludedAmountPanel.this).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					} else {
						tableOf(ExcludedAmountPanel.this).setCursor(tableOf(ExcludedAmountPanel.this).getWorkBook().getSelectCursor());
					}
				} catch (PanelException ex) { }
			}
			@Override
			public void mouseDragged(MouseEvent e) {
				try {
					// Scrolling a 1x1 rectangle at the pointer makes the table follow a drag past
					// its visible edge.
					Rectangle rec = new Rectangle(e.getX(),e.getY(),1,1);
					tableOf(ExcludedAmountPanel.this).getTable().scrollRectToVisible(rec);
				} catch (PanelException ex) { }
			}
		};
		table.getTable().addMouseMotionListener(mouseMotionListener);
		
	}
	
	/**
	 * Stores the button panel in buttons as a side effect, and setEnabled depends on that field.
	 */
	private final JPanel createActionPanel() {
		try {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			buttons = createButtonPanel();
			panel.add(buttons, BorderLayout.WEST);
			return panel;
		} catch (PanelException ex) {
			return null;
		}
	}
	
	public ButtonPanel createButtonPanel() {
		try {
			return new ButtonPanel();
		} catch (PanelException ex) {
			return null;
		}
	}
	
	/**
	 * Hides the key column and gives the amount column a currency format, then sets the label and
	 * key column attributes; any PanelException is swallowed.
	 */
	public final void configureTable() {
		try {
			table.setColumnShown(false, getKeyColumn());
			table.setCellAttribute(-1, COL_AMOUNT, 2);
			table.setRangeCurrency(SpreadsheetPanel.NO_INDEX, COL_AMOUNT, SpreadsheetPanel.NO_INDEX, COL_AMOUNT, "#,##0_);(#,##0)", ',', '.', '$');
			table.setResizable(false);

			table.setCellAttribute(-1, COL_LABEL, 1);
			table.setCellAttribute(-1, COL_KEY, 1);

			table.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_AMOUNT, 8);
			table.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_LABEL, 60);
		} catch (PanelException ex) {

		}
	}
	
	public SpreadsheetPanel getTable() {
		return table;
	}

	public final void setTable(SpreadsheetPanel table) {
		try {
			this.table = table;
		} catch (PanelException ex) {
		}
	}

	public WorkBook getSettings() {
		return settings;
	}

	public final ArrayList getRows() {
		return rows;
	}
	
	/**
	 * Walks every table row and keeps those whose trimmed type is USER_TAG. Each is read back
	 * through userRowAt, and rows that hasAmount rejects are dropped. The total row's type is
	 * TOTAL_TAG, so it never matches.
	 */
	public ArrayList collectUserRows() {
		ArrayList list = new ArrayList();
		String type = null;
		ExcludedAmountData row = null;
		int rowCount = table.getNbrRows();
		for (int i = 0; i < rowCount; i++) {
			type = TableUtil.getCellData(table, i, COL_TYPE);
			if (type != null) {
				type = type.trim();
				if (type.equals(ExcludedAmountPanel.USER_TAG)) {
					row = userRowAt(i);
					if (hasAmount(row)) {
						list.add(row);
					}
				}
			}
		}
		return list;
	}

	/**
	 * A row counts if it has a nonzero amount or any label, even an empty one; a row with amount
	 * 0.0 and a null label is dropped.
	 */
	public boolean hasAmount(ExcludedAmountData row) {
		try {
			return row.getAmount() != 0.0 || row.getLabel() != null;
		} catch (PanelException ex) {
			return false;
		}
	}
	
	/**
	 * Sets one bit per group row key; keys 3 and 7 give {3, 7}, and duplicate keys set the same
	 * bit. A non-numeric key throws NumberFormatException, and a negative one makes BitSet.set
	 * throw IndexOutOfBoundsException.
	 */
	public BitSet collectGroupIds() {
		String type = null;
		String value = null;
		BitSet groupIds = new BitSet();
		int rowCount = table.getNbrRows();
		for (int i = 0; i < rowCount; i++) {
			type = TableUtil.getCellData(table, i, COL_TYPE);
			if (type != null) {
				type = type.trim();
				if (type.equals(ExcludedAmountPanel.GROUP_TAG)) {
					value = TableUtil.getCellData(table, i, this.getKeyColumn());
					if (value != null && !value.equals("")) {
						groupIds.set(Integer.parseInt(value));
					}
				}
			}
		}
		return groupIds;
	}
	
	public final ContractualChargeDialog getReport() {
		return report;
	}
	
	/**
	 * Appends a blank row and raises the refreshing flag, so the next
	 * RowChangeListener.onBeforeChange turns that addition into a user row.
	 */
	private final void enableEditing() {
		try {
			refreshing = true;
			TableUtil.appendRow(table);
		} catch (PanelException ex) {
		}
	}
			
	/**
	 * Option 0 is JOptionPane.YES_OPTION. Each selected row passes through
	 * RowRemovalHandler.accept before deletion. IncludedAmountTable then reloads on the current
	 * sort column with forceSort false, which keeps the direction.
	 */
	private final void confirmDelete() {
		int result = JOptionPane.showConfirmDialog(this, MessageUtil.getSystemProperty("502"), "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == 0) {
			TableUtil.selectDefaultColumn(table);
			CellClipboard.deleteRows(table, new RowRemovalHandler());
			if (this instanceof IncludedAmountTable) {
				reloadWithSort(this.sortColumn, false);
			}
		}
	}

	/**
	 * Linear scan of rows for the first BudgetLine whose id equals key; returns null if none
	 * matches.
	 */
	public final BudgetLine findAccountRow(int key) {
		try {
			BudgetLine account = null;
			Object obj;
			for (Iterator it = rows.iterator(); it.hasNext(); ) {
				obj = it.next();
				if (obj instanceof BudgetLine) {
					if (key == ((BudgetLine)obj).getId()) {
						account = (BudgetLine)obj;
						break;
					}
				}
			}
			return account;
		} catch (PanelException ex) {
			return null;
		}
	}

	/**
	 * Linear scan of rows for the first Account2 whose getIndex equals group; returns null if none
	 * matches.
	 */
	public final Account2 findDetailRow(int group) {
		Account2 account = null;
		Object obj;
		for (Iterator it = rows.iterator(); it.hasNext(); ) {
			obj = it.next();
			if (obj instanceof Account2) {
				if (group == ((Account2)obj).getIndex()) {
					account = (Account2)obj;
					break;
				}
			}
		}
		return account;
	}

	/**
	 * Replaces the charge's excluded amounts with the user rows now in the table.
	 */
	public final void refreshUserRows() {
		try {
			ArrayList list = collectUserRows();
			report.getCharge().setExcludedAmounts(list);
		} catch (PanelException ex) {
			
		}
	}
	
	/**
	 * Replaces the charge's excluded groups with the group keys now in the table.
	 */
	public final void refreshGroupIds() {
		try {
			report.getCharge().setExcludedGroups(collectGroupIds());
		} catch (PanelException ex) {
			
		}
	}
	
	/**
	 * Parses each non-empty amount cell with BudgetUtil.parseAmount and adds them up. It covers
	 * every row and reads cell text, unlike columnTotal, which reads numeric cell values.
	 */
	public double totalAmount() {
		double total = 0.0;
		String value = null;
		int rowCount = table.getNbrRows();
		for (int i = 0; i < rowCount; i++) {
			value = TableUtil.getCellData(table, i, COL_AMOUNT);
			if (value != null && !value.equals("")) {
				total += BudgetUtil.parseAmount(value);
			}
		}
		return total;
	}
	
	/**
	 * Returns true at the first GROUP_TAG row whose key parses to groupId, and false when the
	 * table is null or has no such row. A non-numeric key throws NumberFormatException.
	 */
	public boolean hasGroup(int groupId) {
		boolean isDuplicate = false;
		if (table != null) {
			String type = null;
			String value = null;
			int rowCount = table.getNbrRows();
			for (int i = 0; i < rowCount; i++) {
				type = TableUtil.getCellData(table, i, COL_TYPE);
				if (type != null) {
					if (type.equals(ExcludedAmountPanel.GROUP_TAG)) {
						value = TableUtil.getCellData(table, i, this.getKeyColumn());
						if (value != null && !value.equals("") && groupId == Integer.parseInt(value)) {
							isDuplicate = true;
							break;
						}
					}
				}
			}
		}
		return isDuplicate;
	}
	
	/**
	 * Loads the rows of the dialog's charge: its own amounts followed by the items it collects.
	 */
	public void loadRows() {
		loadRows(report.getCharge(), BudgetCalculator.collectItems(report.getCharge()));
	}

	/**
	 * Loads without forcing a change of sort direction.
	 */
	public void loadRows(BudgetItem charge, ArrayList list) {
		try {
			loadRowsAndSort(charge, list, false);
		} catch (PanelException ex) {
			
		}
	}

	/**
	 * Resizes the table to one row per object, then adds the total row. Example: 3 items and 2
	 * user entries give rowCount 5. A 2-row table gets 3 rows inserted at index 2, while an 8-row
	 * table loses rows 5 to 7; either way refreshTotalRow then appends row 5 as the total.
	 */
	public void loadRowsAndSort(BudgetItem charge, ArrayList list, boolean forceSort) {
		if (list == null) {
			list = new ArrayList();
		}
		this.rows = list;
		sorted = false;
		ArrayList userItems = charge.getExcludedAmounts();
		this.rowCount = (list != null ? list.size() : 0) + (userItems != null ? userItems.size() : 0);
		int tableRowCount = table.getNbrRows();
		if (tableRowCount < rowCount) {
			table.insertRows(tableRowCount, rowCount - tableRowCount);
		}
		// While printing is set, CellEditListener ignores the cell writes below, so loading does
		// not mark the report modified.
		BudgetAppState.getInstance().setPrinting(true);
		table.clearRange((short) 15, -1, -1, -1, -1);
		table.setCellAttribute(-1, 2, 1);
		
		sortedRows = new ArrayList();
		
		sortedRows.addAll(userItems);
		sortedRows.addAll(list);
		
		// Only IncludedAmountTable instances sort; RowComparator reads cell values through the
		// accountLookup built here.
		if (this instanceof IncludedAmountTable) {
			accountLookup = new RowConverter((BudgetItem2)charge);
			sortRowsBy(this.sortColumn, forceSort);
		}
		
		int n = 0;
		if (sortedRows != null) {
			for (Iterator it = sortedRows.iterator(); it.hasNext(); ) {
				// addRowAt picks the subclass setter from the object's class.
				addRowAt(it.next(), n++);
			}
		}
		// Surplus rows are deleted with rowsChanging set, so RowRemovalHandler leaves the charge
		// and the lists untouched for them.
		rowsChanging = true;
		if (tableRowCount > rowCount) {
			table.deleteRows(rowCount, tableRowCount - rowCount);
		}
		// With nothing loaded, n is 0, so subclasses are told the rows changed from row 0.
		if (rowCount == 0) {
			onRowsUpdated(n);
		}
		rowsChanging = false;
		// Appends and fills the total row after all data rows are in place.
		refreshTotalRow();
		BudgetAppState.getInstance().setPrinting(false);
	}
	
	/**
	 * Reloads with forceSort true, so sortRowsBy updates sortAscending before sorting.
	 */
	public void reloadSorted(int column) {
		try {
			reloadWithSort(column, true);
		} catch (PanelException ex) {
			
		}
	}

	/**
	 * Records the column before the reload so that sortRowsBy sees it; the items are collected
	 * fresh from the charge on each call.
	 */
	public void reloadWithSort(int column, boolean isSorted) {
		try {
			this.sortColumn = column;
			ArrayList list = BudgetCalculator.collectItems(report.getCharge());
			loadRowsAndSort(report.getCharge(), list, isSorted);
		} catch (PanelException ex) {
			
		}
	}

	/**
	 * The direction has to be settled before Collections.sort, because RowComparator reads
	 * sortAscending on each comparison instead of capturing it.
	 */
	private final void sortRowsBy(int col, boolean forceSort) {
		try {
			this.sortColumn = col;
			if (forceSort) {
				if (col == sortColumn) {
					sortAscending = !sortAscending;
				} else {
					sortAscending = true;
				}
			}
			Collections.sort(sortedRows, new RowComparator(col));
		} catch (PanelException ex) {
			
		}
	}
	
	/**
	 * The last table row is taken to be the total row. It is left alone while rowsChanging is set,
	 * but the dialog total is recomputed either way.
	 */
	public final void recalculate() {
		if (!isRecalculating()) {
			writeTotalRow(table.getNbrRows() - 1);
		}
		this.report.computeTotal();
	}

	public final boolean isRecalculating() {
		return rowsChanging;
	}

	public final List<BudgetLine> getGroupRows() {
		return groupRows;
	}

	
	/**
	 * An index past the end is clamped to the last row, so that row is overwritten instead of
	 * failing. Account2 is tested before BudgetLine, so an object of both types takes the detail
	 * setter. Anything else must be an ExcludedAmountData, or the cast throws ClassCastException.
	 */
	private final void addRowAt(Object src, int n) {
		if (n >= table.getNbrRows()) {
			n = table.getNbrRows() - 1;
		}
		if (src instanceof Account2) {
			setDetailValue(n, (Account2)src);
		} else if (src instanceof BudgetLine) {
			setAccountValue(n, (BudgetLine)src);
		} else {
			setUserValue(n, (ExcludedAmountData)src);
		}
	}
	
	/**
	 * n is the row count before appending, which is the index of the appended row.
	 */
	private final void refreshTotalRow() {
		try {
			int n = getTable().getNbrRows();
			TableUtil.appendRow(getTable());
			writeTotalRow(n);
		} catch (PanelException ex) {
			
		}
	}
	
	/**
	 * Styles rowNo as the total row: currency format, bold font, disabled cells, the TOTAL_TAG
	 * type and the sum from columnTotal. Because columnTotal skips the last row, a total row at
	 * the end is not added to itself.
	 */
	public void writeTotalRow(int rowNo) {
		try {
			getSettings().adjustUpdateDepth(false);
			getTable().setRangeKind(rowNo, SpreadsheetPanel.NO_INDEX, rowNo, SpreadsheetPanel.NO_INDEX, 4);
			getTable().setRangeCurrency(rowNo, SpreadsheetPanel.NO_INDEX, rowNo, SpreadsheetPanel.NO_INDEX, "#,##0_);(#,##0)", ',', '.', '$');
			getTable().setFontRange(totalRowFont(), rowNo, SpreadsheetPanel.NO_INDEX, rowNo, SpreadsheetPanel.NO_INDEX);
			getTable().setCellsEnabled(false, rowNo, SpreadsheetPanel.NO_INDEX);
			getTable().setRangeAttributeEx(rowNo, -1, 1, 0, 1, 0);
			getTable().setCellValue(rowNo, COL_TYPE, TOTAL_TAG);
			getTable().setCellValue(rowNo, COL_AMOUNT, ContractualChargeDialog.currencyFormat.format(columnTotal(COL_AMOUNT)));
		} catch (PanelException ex) {
			
		}
	}
			
	/**
	 * Bold and one point smaller than the workbook's default font: a 12-point default gives 11.
	 */
	private final Font totalRowFont() {
		try {
			Font defaultFont = BudgetAppState.getInstance().getFirstPanel().getDefaultFont();
			return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize() - 1);
		} catch (PanelException ex) {
			return null;
		}
	}
		
	// Sums the column over all rows except the last (total) row.
	public final double columnTotal(int col) {
		double total = 0.0;
		double rowAmount;
		int rowCount = table.getNbrRows() - 1;
		for (int i = 0; i < rowCount; i++) {
			rowAmount = 0.0;
			if (TableUtil.isNumericCell(table, i, col)) {
				rowAmount = TableUtil.getCellNumber(table, i, col);
			}
			total += rowAmount;
		}
		return total;
	}
	
	/**
	 * Tells subclasses that every row may have changed, then appends a new total row.
	 */
	public final void resetTotals() {
		try {
			onRowsUpdated(0);
			refreshTotalRow();
		} catch (PanelException ex) {
		
		}			
	}
	
	public void setCurrentSort(int col) {
		try {
			sortColumn = col;
		} catch (PanelException ex) {
		
		}
	}
	
	public int getSortColumn() {
		return this.sortColumn;
	}
	
	public void setSortAscending(boolean sortAscending) {
		try {
			this.sortAscending = sortAscending;
		} catch (PanelException ex) {
			
		}
	}
	
	public boolean isSortAscending() {
		return this.sortAscending;
	}
	
	/**
	 * Orders row objects by the value RowConverter returns for one column; the sign flips when
	 * sortAscending is false.
	 */
	private class RowComparator implements Comparator {
		
		private int column;
		
		public RowComparator(int col) {
			this.column = col;
		}
		
		@Override
		public int compare(Object obj1, Object obj2) {
			// Missing or empty values sort first: empty against "abc" gives -1, "abc" against
			// empty gives 1, and two empties give 0, before the sign flip for descending order.
			int result = 0;
			Object comp1 = null;
			Object comp2 = null;
			if (obj1 == null) {
				result = -1;
			} else {
				comp1 = accountLookup.getValue(obj1, column);
				if (comp1 == null || comp1.equals("")) {
					result = -1;
				}
			}
			if (obj2 == null) {
				result = 1;
			} else {
				comp2 = accountLookup.getValue(obj2, column);
				if (comp2 == null || comp2.equals("")) {
					result = 1;
				}
			}
			if (result == 1 && (comp1 == null || comp1.equals(""))) {
				return 0;
			}
			if (result == 0) {
				// these columns hold text, the others numbers
				if (Arrays.binarySearch(new int[]{COL_TYPE, COL_KEY, COL_LABEL, 6}, column) >= 0) {
					result = ((String)comp1).compareToIgnoreCase((String)comp2);
				} else {
					result = ((Double)comp1).compareTo((Double)comp2);
				}
			}
			return sortAscending ? result : (result * -1);
		}
		
	}
	
	class RowChangeListener implements CellEventListener {
		
		@Override
		public void onBeforeChange(CellChangeEvent evt) {
			// Acts only on the row appended by enableEditing; the flag is cleared first so later
			// changes pass straight through.
			if (isEditing(ExcludedAmountPanel.this)) {
				reportOf(ExcludedAmountPanel.this).setModified(true);
				setEditing(ExcludedAmountPanel.this, false);
				// The row before the event's row goes to onRowsUpdated and gets the default font
				// back, and the event's row is styled as the total row. Printing is set meanwhile,
				// so CellEditListener ignores these writes.
				int row = evt.getRow() - 1;
				BudgetAppState.getInstance().setPrinting(true);
				onRowsUpdated(row);
				writeTotalRow(evt.getRow());
				tableOf(ExcludedAmountPanel.this).setFontRange(BudgetAppState.getInstance().getFirstPanel().getDefaultFont(), row, SpreadsheetPanel.NO_INDEX, row, SpreadsheetPanel.NO_INDEX);
				BudgetAppState.getInstance().setPrinting(false);
			}
		}
		
		@Override
		public void onAfterChange(CellChangeEvent evt) {
			// Changes made during a reload do not mark the report modified.
			if (isRefreshing(ExcludedAmountPanel.this) == false) {
				reportOf(ExcludedAmountPanel.this).setModified(true);
			}
			refreshUserRows();
			refreshGroupIds();
			ArrayList list = BudgetCalculator.collectItems(reportOf(ExcludedAmountPanel.this).getCharge());
			// Reloads only while the sorted flag is set. A load clears that flag, so the change
			// right after a load skips the reload, and the flag is then set again.
			if (isSorted(ExcludedAmountPanel.this)) {
				loadRows(reportOf(ExcludedAmountPanel.this).getCharge(), list);
			}
			setSorted(ExcludedAmountPanel.this, true);
			// total is refreshed from the cell text, then recalculate rewrites the total row and
			// the dialog total.
			setTotal(ExcludedAmountPanel.this, totalAmount());
			recalculate();
		}
	}
	
	/**
	 * Called per row by CellClipboard.deleteRows; it always returns true, so every row offered is
	 * deleted.
	 */
	class RowRemovalHandler implements RowDeleteListener {
		
		@Override
		public boolean accept(int index) {
			boolean delete = true;
			// During a reload only the table row goes, and the charge and the lists stay as they
			// are.
			if (isRefreshing(ExcludedAmountPanel.this) == false) {
				reportOf(ExcludedAmountPanel.this).setModified(true);
				if (index == tableOf(ExcludedAmountPanel.this).getNbrRows()) {
					setEditing(ExcludedAmountPanel.this, true);
				}
				String type = TableUtil.getCellData(tableOf(ExcludedAmountPanel.this), index, COL_TYPE);
				// Account-level rows clear the account's flag for this charge, drop the line from
				// an included charge, and move the account from rows to groupRows.
				if (type != null && (type.equals(CAT_TAG) || type.equals(ACCT_TAG) || type.equals(DETAIL_TAG))) {
					String accountId = TableUtil.getCellData(tableOf(ExcludedAmountPanel.this), index, getKeyColumn());
					if (accountId != null) {
						try {
							int key = Integer.parseInt(accountId);
							BudgetLine account = findAccountRow(key);
							account.setFlag(reportOf(ExcludedAmountPanel.this).getChargeId(), false);
							if (ExcludedAmountPanel.this instanceof IncludedAmountTable) {
								((BudgetItem2)reportOf(ExcludedAmountPanel.this).getCharge()).removeIncludedBudgetLine(key);
							}
							groupIdsOf(ExcludedAmountPanel.this).remove(account);
							groupRowsOf(ExcludedAmountPanel.this).add(account);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
				} else if (type != null && type.equals(GROUP_TAG)) {
					// Group rows clear the charge's excluded group and, for an included charge,
					// its group line, then remove the matching Account2 from rows.
					String groupId = TableUtil.getCellData(tableOf(ExcludedAmountPanel.this), index, getKeyColumn());
					if (groupId != null) {
						try {
							int key = Integer.parseInt(groupId);
							reportOf(ExcludedAmountPanel.this).getCharge().setExcludedGroup(key, false);
							if (ExcludedAmountPanel.this instanceof IncludedAmountTable) {
								((BudgetItem2)reportOf(ExcludedAmountPanel.this).getCharge()).removeIncludedGroupLine(key);
							}
							groupIdsOf(ExcludedAmountPanel.this).remove(findDetailRow(key));
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			return delete;
		}
		
	}	
			
	/**
	 * Handles single-cell edits; only the amount column triggers any work.
	 */
	class CellEditListener implements CellChangeListener {
		
		public CellEditListener() {}
		
		@Override
		public void onCellChanged(CellChangeEvent2 evt) {
			// Writes made by loads and by onBeforeChange run with printing set and are ignored
			// here.
			if (!BudgetAppState.getInstance().getPrinting()) {
				CellReference2 editedCell = evt.getCell();
				int row = editedCell.getRow();
				int col = editedCell.getColumn();
				if (col == COL_AMOUNT) {
					String amount = TableUtil.getCellData(tableOf(ExcludedAmountPanel.this), row, col);
					// Clearing an amount to empty triggers nothing.
					if (amount != null && !amount.equals("")) {
						reportOf(ExcludedAmountPanel.this).setModified(true);
						refreshUserRows();
						setTotal(ExcludedAmountPanel.this, totalAmount());
						recalculate();
					}							
				}
			}
		}
		
		@Override
		public void onCellChanging(CellChangeEvent2 evt) {
		}
	}
	
	/**
	 * Three buttons: one appends a user row, one opens a SelectionDialog for the dialog's report,
	 * and one deletes the selected rows after confirmation.
	 */
	class ButtonPanel extends JPanel {
		
		private JButton excludeAmountButton;
		private JButton excludeGroupButton;
		private JButton deleteButton;

		private Action excludeAmountAction;
		private Action excludeGroupAction;
		private Action deleteAction;

		/**
		 * All three buttons must already exist; the constructor creates them.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			try {
				excludeAmountButton.setEnabled(enabled);
				excludeGroupButton.setEnabled(enabled);
				deleteButton.setEnabled(enabled);
			} catch (PanelException ex) {
				
			}
		}
		
		public ButtonPanel() {
			super();

			excludeAmountAction = new AbstractAction("Exclude Amt") {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						editingStarted(ExcludedAmountPanel.this);
					} catch (ActionException ex) {
					}
				}
			};
			
			excludeGroupAction = new AbstractAction("Exclude Group")  {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						BudgetAppState viewer = BudgetAppState.getInstance();
						SelectionDialog selectDialog = new SelectionDialog(viewer.getMainFrame(), viewer.getStatusText(), reportOf(ExcludedAmountPanel.this));
						selectDialog.pack();
						selectDialog.setVisible(true);
					} catch (ActionException ex) {
					}
				}
			};

			deleteAction = new AbstractAction("Delete")  {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						deleteSelected(ExcludedAmountPanel.this);
					} catch (ActionException ex) {
					}
				}
			};
			
			excludeAmountButton = new JButton(excludeAmountAction);
			excludeAmountButton.setToolTipText("Add an Entry row to the Excluded Amount List.");
			excludeAmountButton.setMargin(new Insets(1, 2, 1, 1));
			excludeGroupButton = new JButton(excludeGroupAction);
			excludeGroupButton.setToolTipText("Add a Group row to the Excluded Amount List.");
			excludeGroupButton.setMargin(new Insets(1, 2, 1, 1));
			deleteButton = new JButton(deleteAction);
			deleteButton.setToolTipText("Delete a User Entry or Group row.");
			deleteButton.setMargin(new Insets(1, 2, 1, 1));
			// Only the amount and delete buttons are passed here; the group button keeps its
			// default state.
			BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[]{excludeAmountButton, deleteButton});
			add(excludeAmountButton);
			add(excludeGroupButton);
			add(deleteButton);
		}

		public final JButton getExcludeAmountButton() {
			return excludeAmountButton;
		}

		public final JButton getExcludeGroupButton() {
			return excludeGroupButton;
		}
		
	}
	
	// Static accessors used by the inner classes.
	
	public static SpreadsheetPanel tableOf(ExcludedAmountPanel instance) {
		return instance.table;
	}
	
	public static void editingStarted(ExcludedAmountPanel instance) {
		instance.enableEditing();
	}
	
	public static ContractualChargeDialog reportOf(ExcludedAmountPanel instance) {
		return instance.report;
	}
	
	public static void deleteSelected(ExcludedAmountPanel instance) {
		instance.confirmDelete();
	}
	
	/**
	 * Reads the refreshing flag that enableEditing sets.
	 */
	public static boolean isEditing(ExcludedAmountPanel instance) {
		return instance.refreshing;
	}
	
	/**
	 * Returns the value it assigns.
	 */
	public static boolean setEditing(ExcludedAmountPanel instance, boolean refreshing) {
		try {
			return instance.refreshing = refreshing;
		} catch (PanelException ex) {
			return false;
		}
	}
	
	/**
	 * Reads rowsChanging, which is true only while loadRowsAndSort deletes surplus rows.
	 */
	public static boolean isRefreshing(ExcludedAmountPanel instance) {
		return instance.rowsChanging;
	}
	
	public static boolean isSorted(ExcludedAmountPanel instance) {
		return instance.sorted;
	}
	
	public static boolean setSorted(ExcludedAmountPanel instance, boolean sorted) {
		try {
			return instance.sorted = sorted;
		} catch (PanelException ex) {
			return false;
		}
	}
	
	public static double setTotal(ExcludedAmountPanel instance, double total) {
		try {
			return instance.total = total;
		} catch (PanelException ex) {
			return 0;
		}
	}
	
	/**
	 * Returns the rows list from the last load, not a set of ids; row deletion removes accounts
	 * from it.
	 */
	public static ArrayList groupIdsOf(ExcludedAmountPanel instance) {
		return instance.rows;
	}
	
	public static ArrayList groupRowsOf(ExcludedAmountPanel instance) {
		return instance.groupRows;
	}
	
	/**
	 * Null until a load on an IncludedAmountTable builds it.
	 */
	public static RowConverter accountLookupOf(ExcludedAmountPanel instance) {
		return instance.accountLookup;
	}
	
	public static boolean isSortAscendingOf(ExcludedAmountPanel instance) {
		return instance.sortAscending;
	}
	
}
