package unnamed;

import com.bradania.ui.EPUI;

import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Setup > Globals: the editor of the budget's globals. One sheet lists the global groups, each
 * followed by its globals (in use, display flag, name, description, calculation, units, decimals
 * and value). The editor works on an ItemGroupStore, the editable copy of the globals and groups
 * of the budget, and writes it back to the budget on OK. A single editor is shared by the
 * application (BudgetAppState.getCurrentDocument).
 */
public class CommandDispatcher extends JDialog implements ActionListener, ActionHandler2 {
	/** Caption section of the globals sheet. */
	private static final int CAPTION_SECTION = 6;
	private static final int COLUMN_COUNT = 9;
	public static final int COLUMN_GROUP = 0;
	public static final int COLUMN_IN_USE = 1;
	public static final int COLUMN_DISPLAY = 2;
	public static final int COLUMN_NAME = 3;
	public static final int COLUMN_DESCRIPTION = 4;
	public static final int COLUMN_CALC = 5;
	public static final int COLUMN_UNITS = 6;
	public static final int COLUMN_DECIMALS = 7;
	public static final int COLUMN_VALUE = 8;
	private static final String CHECK_MARK = "X";

	private int[] visibleColumns = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9};
	private ItemGroupStore query = null;
	private WorkBook workbook = null;
	private SpreadsheetPanel sheet = null;
	private GlobalToolBar toolbar = null;
	private ButtonBarPanel exitPanel = new ButtonBarPanel();
	/** One entry a sheet row: the GroupData of a group row or the DefinedName of a global row. */
	private ArrayList rows = new ArrayList();
	/** The globals taken by the last cut or copy. */
	private ArrayList clipboard = new ArrayList();
	/** The globals whose values changed since the editor was last refreshed. */
	private ArrayList pendingItems = new ArrayList();
	private boolean cutMode = false;
	private int sortType = 4;
	private int sortDirection = 1;

	private static LoggerManager.LoggerWrapper LOGGER;
	static {
		try {
			LOGGER = LoggerManager.getInstance().getLogger(CommandDispatcher.class.getName());
		} catch (GuardException ex) {
		}
	}

	public CommandDispatcher(JFrame owner) {
		super(owner, false);
		LOGGER.debug("Globals editor is initialized.");
		workbook = BudgetAppState.getInstance().getFirstPanel();
		if (workbook.getSheet(getSheetName()) == null) {
			workbook.insertSheetWithSize(9, getSheetName(), 1, COLUMN_COUNT);
		}
		sheet = workbook.getSheet(getSheetName());
		ArrayList captions = CaptionDialog.getCaptions(CAPTION_SECTION);
		for (int i = COLUMN_GROUP; i <= COLUMN_VALUE; i++) {
			sheet.setColumnName(CaptionDialog.getCaptionAt(captions, i), i);
		}
		sheet.setRowHeaderVisible(false);
		GlobalValidator validator = new GlobalValidator(this, sheet);
		sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COLUMN_NAME, validator.nameValidator());
		sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, validator.descriptionValidator());
		sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COLUMN_CALC, validator.calcValidator());
		sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COLUMN_UNITS, validator.unitValidator());
		sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COLUMN_DECIMALS, validator.decValidator());
		sheet.setTablePopupMenu(new GlobalPopupMenu(sheet, this));
		// a selection made with the mouse or keys sets the toolbar buttons that act on it
		sheet.addModelListener(new ItemsChangedListener() {
			public void itemsChanged(CellRange2[] ranges) {
				updateToolbar();
			}
		});
		sheet.setPreferredSize(new Dimension(700, 350));

		toolbar = new GlobalToolBar(this, sheet, visibleColumns);
		Container cp = getContentPane();
		cp.add(toolbar, BorderLayout.NORTH);
		cp.add(sheet, BorderLayout.CENTER);
		cp.add(exitPanel, BorderLayout.SOUTH);
		exitPanel.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitPending();
				if (query != null) {
					query.saveAll();
				}
				BudgetCalculator.recalculateAndRefresh(true);
				setVisible(false);
			}
		});
		exitPanel.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				EPProperties.getInstance().saveDialogBounds("GLOBALS_DIALOG", CommandDispatcher.this);
			}
		});
		EPProperties.getInstance().restoreDialogLocationAndSize("GLOBALS_DIALOG", this, 100, 100, 760, 460);
	}

	private String getSheetName() {
		return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CAPTION_SECTION), CaptionDialog.GLOBAL_REPORT_TITLE);
	}

	/** Opens the editor on the globals and groups of a budget. */
	public void setQuery(ItemGroupStore query) {
		this.query = query;
		Report budget = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getReport();
		if (budget != null) {
			setTitle("Globals for " + budget.getBudgetName());
		}
		refresh();
	}

	public void setIndexQuery(ItemGroupStore query) {
		if (query == null) {
			this.query = null;
		} else {
			setQuery(query);
		}
	}

	public ItemGroupStore getItemGroups() {
		return query;
	}

	/** The component that takes the focus when the editor opens. */
	public JComponent getEditor() {
		return sheet;
	}

	/** The printable table of the globals. */
	public ColumnMapFilter getFilter() {
		SheetTableLens lens = new SheetTableLens(sheet);
		Font f = sheet.getCellFont(0, 0);
		lens.setRowHeight(0, f != null ? f.getSize() + 3 : 13);
		lens.setColAutoSize(true);
		return new ColumnMapFilter(lens, visibleColumns);
	}

	/** The name of the global shown in the row before its edit, or null for a row without one. */
	public String getCurrentName(SpreadsheetPanel panel, int row, int col) {
		if (row >= 0 && row < rows.size() && rows.get(row) instanceof DefinedName) {
			return ((DefinedName) rows.get(row)).getName();
		}
		return null;
	}

	// ------------------------------------------------------------------ rows

	/** Writes one row a group, each followed by its globals, in the current order. */
	public void refresh() {
		rows.clear();
		if (query != null) {
			ArrayList groups = query.getGroupsSorted(4, 1);
			for (int g = 0; g < groups.size(); g++) {
				GroupData group = (GroupData) groups.get(g);
				rows.add(group);
				rows.addAll(query.getItemsSorted(Integer.toString(group.getId()), sortType, sortDirection));
			}
		}
		BudgetUtil.resizeRows(sheet, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			writeRow(i);
		}
		updateToolbar();
	}

	private void writeRow(int row) {
		Object o = rows.get(row);
		for (int c = COLUMN_GROUP; c <= COLUMN_VALUE; c++) {
			sheet.setCellValue(row, c, null);
		}
		if (o instanceof GroupData) {
			sheet.setCellValue(row, COLUMN_GROUP, ((GroupData) o).getGroupName());
		} else {
			DefinedName item = (DefinedName) o;
			sheet.setCellValue(row, COLUMN_IN_USE, item.isInUse() ? CHECK_MARK : null);
			sheet.setCellValue(row, COLUMN_DISPLAY, item.isDisplay() ? CHECK_MARK : null);
			sheet.setCellValue(row, COLUMN_NAME, item.getName());
			sheet.setCellValue(row, COLUMN_DESCRIPTION, item.getDescription());
			sheet.setCellValue(row, COLUMN_CALC, item.getCalc());
			sheet.setCellValue(row, COLUMN_UNITS, item.getUnit());
			sheet.setCellValue(row, COLUMN_DECIMALS, String.valueOf(item.getDecimals()));
			sheet.setCellValue(row, COLUMN_VALUE, item.getValue());
		}
	}

	/** Shows the editor for a query, sorted by a type and direction, with some globals marked. */
	public void refresh(ItemGroupStore query, ArrayList items, int type, int direction) {
		this.query = query;
		this.sortType = type;
		this.sortDirection = direction;
		refresh();
		selectItems(items);
	}

	public void dispatch(ItemGroupStore query, ArrayList items, int type, int direction) {
		refresh(query, items, type, direction);
	}

	public void refreshItems(Object query, ArrayList items, int type, int direction) {
		refresh(query instanceof ItemGroupStore ? (ItemGroupStore) query : this.query, items, type, direction);
	}

	/**
	 * Writes again the rows of the changed globals; with reload, every row is rebuilt.
	 */
	public void refresh(boolean reload, ArrayList changed) {
		pendingItems = changed == null ? new ArrayList() : new ArrayList(changed);
		if (reload) {
			refresh();
			return;
		}
		for (Object item : pendingItems) {
			int row = rows.indexOf(item);
			if (row >= 0) {
				writeRow(row);
			}
		}
	}

	/** Writes every row again, as after a change of the units. */
	public void refreshView() {
		refresh();
	}

	/** Sets the toolbar buttons from the current selection and view-only mode. */
	public void refreshState() {
		updateToolbar();
	}

	/** Empties the editor. */
	public void reset() {
		rows.clear();
		clipboard.clear();
		pendingItems.clear();
		cutMode = false;
		BudgetUtil.resizeRows(sheet, 0);
	}

	private void selectItems(ArrayList items) {
		if (items == null) {
			return;
		}
		for (Object item : items) {
			int row = rows.indexOf(item);
			if (row >= 0) {
				sheet.selectRows(true, row, row);
			}
		}
	}

	private void updateToolbar() {
		boolean editable = !BudgetMenuBar.isViewOnly();
		toolbar.setGroupAddEnabled(editable);
		toolbar.setGlobalAddEnabled(editable && query != null);
		toolbar.setDeleteEnabled(editable && canDelete());
		toolbar.setMoveEnabled(editable && !getCurrentList().isEmpty());
		toolbar.setMergeEnabled(editable && getSelectedGroups().size() > 1);
		toolbar.setUpEnabled(editable && !getCurrentList().isEmpty());
		toolbar.setDownEnabled(editable && !getCurrentList().isEmpty());
	}

	// ------------------------------------------------------------------ selection

	private ArrayList selectedRows(SpreadsheetPanel panel, boolean groups) {
		ArrayList list = new ArrayList();
		CellRange2[] ranges = panel.getSelectedRows();
		if (ranges == null) {
			return list;
		}
		for (CellRange2 range : ranges) {
			for (int i = range.getStart().getRow(); i <= range.getEnd().getRow() && i < rows.size(); i++) {
				if ((rows.get(i) instanceof GroupData) == groups) {
					list.add(rows.get(i));
				}
			}
		}
		return list;
	}

	/** The globals selected in the editor. */
	public ArrayList getCurrentList() {
		return selectedRows(sheet, false);
	}

	private ArrayList getSelectedGroups() {
		return selectedRows(sheet, true);
	}

	/** The group of the first selected row: the group row itself, or the group of a global. */
	private GroupData getTargetGroup(SpreadsheetPanel panel) {
		CellRange2[] ranges = panel.getSelectedRows();
		if (ranges == null || ranges.length == 0 || query == null) {
			return null;
		}
		for (int i = Math.min(ranges[0].getStart().getRow(), rows.size() - 1); i >= 0; i--) {
			if (rows.get(i) instanceof GroupData) {
				return (GroupData) rows.get(i);
			}
		}
		return null;
	}

	/** The globals whose values changed since the last refresh. */
	public ArrayList getPendingItems() {
		return pendingItems;
	}

	/** The globals whose row in the sheet differs from the global. */
	public Collection getPendingEdits() {
		ArrayList edits = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) instanceof DefinedName && isEdited(i, (DefinedName) rows.get(i))) {
				edits.add(rows.get(i));
			}
		}
		return edits;
	}

	private static boolean same(String a, String b) {
		return (a == null ? "" : a.trim()).equals(b == null ? "" : b.trim());
	}

	private boolean isEdited(int row, DefinedName item) {
		return !same(TableUtil.getCellData(sheet, row, COLUMN_NAME), item.getName())
				|| !same(TableUtil.getCellData(sheet, row, COLUMN_DESCRIPTION), item.getDescription())
				|| !same(TableUtil.getCellData(sheet, row, COLUMN_CALC), item.getCalc())
				|| !same(TableUtil.getCellData(sheet, row, COLUMN_UNITS), item.getUnit())
				|| !same(TableUtil.getCellData(sheet, row, COLUMN_DECIMALS), String.valueOf(item.getDecimals()))
				|| (CHECK_MARK.equalsIgnoreCase(TableUtil.getCellData(sheet, row, COLUMN_DISPLAY)) != item.isDisplay());
	}

	/** Writes the edited rows into their globals. */
	public void commitPending() {
		sheet.commitPendingEdit();
		for (int i = 0; i < rows.size(); i++) {
			if (!(rows.get(i) instanceof DefinedName) || !isEdited(i, (DefinedName) rows.get(i))) {
				continue;
			}
			DefinedName item = (DefinedName) rows.get(i);
			String name = TableUtil.getCellData(sheet, i, COLUMN_NAME);
			if (name != null && !same(name, item.getName())) {
				query.renameItem(item.getName(), name.trim());
			}
			item.setDescription(TableUtil.getCellData(sheet, i, COLUMN_DESCRIPTION));
			item.setCalc(TableUtil.getCellData(sheet, i, COLUMN_CALC));
			item.setUnit(BudgetUtil.nullToEmpty(TableUtil.getCellData(sheet, i, COLUMN_UNITS)));
			try {
				item.setDecimals(Integer.parseInt(TableUtil.getCellData(sheet, i, COLUMN_DECIMALS).trim()));
			} catch (RuntimeException e) {
				item.setDecimals(0);
			}
			item.setDisplay(CHECK_MARK.equalsIgnoreCase(TableUtil.getCellData(sheet, i, COLUMN_DISPLAY)));
			query.updateItem(item);
		}
	}

	// ------------------------------------------------------------------ groups and clipboard

	/** Shows a name and description dialog for a group; false when it is cancelled. */
	private boolean askGroup(GlobalGroupDialog dialog) {
		dialog.setModal(true);
		EPUI.center(dialog);
		dialog.setVisible(true);
		return dialog.isConfirmed();
	}

	/** Adds a group, with the name and description asked for. */
	public void addGroup() {
		if (query == null) {
			return;
		}
		GlobalGroupDialog dialog = new GlobalGroupDialog(this, GlobalToolBar.newGroupLabel, query);
		if (askGroup(dialog)) {
			query.addGroup(query.getGroups().size(), dialog.getEnteredName(), dialog.getEnteredDescription(), 0.0);
			refresh();
		}
	}

	/** Changes the name and description of the selected group, as asked. */
	public void editGroup() {
		GroupData group = getTargetGroup(sheet);
		if (group == null) {
			return;
		}
		GlobalGroupDialog dialog = new GlobalGroupDialog(this, "Edit Global Group", query);
		dialog.setEnteredName(group.getGroupName());
		dialog.setEnteredDescription(group.getDescription());
		if (askGroup(dialog) && !BudgetMenuBar.isViewOnly()) {
			group.setGroupName(dialog.getEnteredName());
			group.setDescription(dialog.getEnteredDescription());
			query.updateGroup(group);
			refresh();
		}
	}

	/** Deletes the selected groups with their globals, or else the selected globals. */
	public void deleteGroup(SpreadsheetPanel panel) {
		ArrayList groups = selectedRows(panel, true);
		ArrayList items = selectedRows(panel, false);
		if (groups.isEmpty() && items.isEmpty()) {
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selection?", GlobalToolBar.deleteLabel,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		if (!groups.isEmpty()) {
			String[] ids = new String[groups.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = Integer.toString(((GroupData) groups.get(i)).getId());
			}
			query.removeGroups(ids);
		} else {
			ArrayList names = new ArrayList();
			for (Object item : items) {
				names.add(((DefinedName) item).getName());
			}
			query.removeItemsByName(names);
		}
		refresh();
	}

	public void setCutMode(boolean cut) {
		this.cutMode = cut;
	}

	public boolean isCutMode() {
		return cutMode;
	}

	/** Takes the globals selected in the sheet as the clipboard of the next paste. */
	public void refreshSelection(SpreadsheetPanel panel) {
		clipboard = selectedRows(panel, false);
	}

	/** Moves the cut globals into the group of the selected row. */
	public void moveSelection(SpreadsheetPanel panel) {
		GroupData group = getTargetGroup(panel);
		if (group != null && !clipboard.isEmpty()) {
			query.moveItemsToGroup(Integer.toString(group.getId()), clipboard);
			refresh();
		}
	}

	/** Copies the copied globals into the group of the selected row. */
	public void pasteSelection(SpreadsheetPanel panel) {
		GroupData group = getTargetGroup(panel);
		if (group != null && !clipboard.isEmpty()) {
			query.addItemsFromList(query.getItemsInGroup(Integer.toString(group.getId())).size(),
					Integer.toString(group.getId()), clipboard);
			refresh();
		}
	}

	public boolean canAdd() {
		return query != null;
	}

	/** A selection can be deleted unless it holds the default group. */
	public boolean canDelete() {
		if (query == null || (getCurrentList().isEmpty() && getSelectedGroups().isEmpty())) {
			return false;
		}
		return !getSelectedGroups().contains(query.getDefaultGroup());
	}

	public boolean canCopy() {
		return !getCurrentList().isEmpty();
	}

	public boolean canCut(SpreadsheetPanel panel) {
		return !selectedRows(panel, false).isEmpty();
	}

	public boolean canPaste() {
		return !clipboard.isEmpty() && getTargetGroup(sheet) != null;
	}

	// ------------------------------------------------------------------ global display

	/** Shows the budget's global cells by the names of their globals. */
	public void showGlobalDisplay() {
		BudgetAppState.getInstance().getStatusBar().getDocumentManager().getReport().getSettings()
				.setGlobalDisplay(true);
		toolbar.setNameSelected(true);
	}

	/** Shows the budget's global cells by their values. */
	public void hideGlobalDisplay() {
		BudgetAppState.getInstance().getStatusBar().getDocumentManager().getReport().getSettings()
				.setGlobalDisplay(false);
		toolbar.setValueSelected(true);
	}

	// ------------------------------------------------------------------ toolbar

	/** The toolbar's buttons and radio buttons, told apart by their names. */
	public void actionPerformed(ActionEvent e) {
		String name = ((java.awt.Component) e.getSource()).getName();
		commitPending();
		ArrayList items = getCurrentList();
		if (GlobalToolBar.newGroupLabel.equals(name)) {
			addGroup();
		} else if (GlobalToolBar.newGlobalLabel.equals(name)) {
			GroupData group = getTargetGroup(sheet);
			if (group == null) {
				group = query.getDefaultGroup();
			}
			String global = JOptionPane.showInputDialog(this, "Name of the new global:", GlobalToolBar.newGlobalLabel,
					JOptionPane.QUESTION_MESSAGE);
			if (global != null && global.trim().length() > 0) {
				int error = GlobalValidator.checkNameError(-1, global.trim(), true, query);
				if (error != 0) {
					GlobalValidator.showError(error);
					return;
				}
				String id = Integer.toString(group.getId());
				query.addNewItem(id, query.getItemsInGroup(id).size(), global.trim());
				refresh();
			}
		} else if (GlobalToolBar.deleteLabel.equals(name)) {
			deleteGroup(sheet);
		} else if (GlobalToolBar.moveGlobalLabel.equals(name)) {
			ArrayList names = new ArrayList();
			for (Object group : query.getGroupsSorted(4, 1)) {
				names.add(((GroupData) group).getGroupName());
			}
			GroupChooserDialog chooser = new GroupChooserDialog(this, GroupChooserDialog.MODE_MOVE, names);
			EPUI.center(chooser);
			chooser.setVisible(true);
			if (chooser.isConfirmed() && !items.isEmpty()) {
				query.moveItemsToGroup(Integer.toString(query.findGroupByName(chooser.getSelectedTarget()).getId()), items);
				refresh();
			}
		} else if (GlobalToolBar.mergeGroupsLabel.equals(name)) {
			ArrayList selectedIds = new ArrayList();
			for (Object group : getSelectedGroups()) {
				selectedIds.add(Integer.toString(((GroupData) group).getId()));
			}
			MergeGroupsDialog merge = new MergeGroupsDialog(this, query.getGroupsSorted(4, 1), selectedIds);
			if (merge.getResult() != null) {
				query.mergeGroups(merge.getResult(), merge.getSelectedNames());
				refresh();
			}
		} else if (GlobalToolBar.moveUpLabel.equals(name)) {
			query.shiftItemOrder(items, -1);
			sortDirection = 0;
			refresh();
			selectItems(items);
		} else if (GlobalToolBar.moveDownLabel.equals(name)) {
			query.shiftItemOrder(items, 1);
			sortDirection = 0;
			refresh();
			selectItems(items);
		} else if (GlobalToolBar.nameLabel.equals(name)) {
			showGlobalDisplay();
		} else if (GlobalToolBar.valueLabel.equals(name)) {
			hideGlobalDisplay();
		}
		updateToolbar();
	}

	/** The recalculate key of the toolbar: writes the edits and recalculates the budget. */
	public void handleAction(ActionEvent e) {
		commitPending();
		BudgetCalculator.recalculateAll();
		refresh();
	}
}
