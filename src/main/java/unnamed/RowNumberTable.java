/*
 * Serves as the row header of a SpreadsheetPanel's grid: column 0 shows row labels, and further
 * columns can mirror chosen grid columns, which are then hidden in the grid itself. Mouse presses,
 * drags and releases here select whole rows in the grid's SpreadsheetModel, resize rows by
 * dragging near a row border, and are forwarded to the workbook as SheetMouseEvents. mouseMoved
 * decides between resizing and selecting by setting dragMode, hoverRow and dragStartY, and
 * mouseDragged acts on those fields. The modelColumns array maps each extra view column to a grid
 * model column; initColumns, addMappedColumn, removeMappedColumn and removeMappedColumns keep it
 * in step with this table's column model and with the grid's column visibility. Row insertions and
 * removals renumber every label from 1.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.TableUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RowNumberTable extends JTable {

	private static final long serialVersionUID = 1L;

	public SpreadsheetPanel panel;
	public JPopupMenu contextMenu;
	/**
	 * View column c (c >= 1) shows grid model column modelColumns[c - 1]; null until initColumns
	 * runs and again after removeMappedColumns.
	 */
	public int[] modelColumns;

	public static final String TAB_ACTION = "tab";
	public static final int SEL_NONE = 0;
	public static final int RESIZE_AT_BOTTOM_EDGE = 1;
	public static final int RESIZE_AT_TOP_EDGE = 2;

	/**
	 * Set by applyRowSelection when the target row lies above the selection's start row;
	 * mouseDragged uses it to clamp a drag that leaves the rows to the first row or to the last
	 * row.
	 */
	public boolean selectFromTop = false;
	/**
	 * Written by mouseMoved and read by mouseDragged; anything but SEL_NONE makes a left drag
	 * resize hoverRow instead of selecting.
	 */
	public int dragMode = SEL_NONE;
	public int dragStartY = 0;
	public int hoverRow = -1;

	/**
	 * Row indices that presses, releases, drags and mode 4 to 6 clicks ignore; the same index may
	 * be added more than once.
	 */
	private ArrayList<Integer> excludedRows = null;

	private boolean selectionEnabled = true;

	private List<Listener> listeners = new ArrayList<Listener>();

	public void addListener(Listener aListener) {
		try {
			listeners.add(aListener);
		} catch (UiGuardException e) {
		}
	}

	public void removeListener(Listener aListener) {
		try {
			listeners.remove(aListener);
		} catch (UiGuardException e) {
		}
	}

	/**
	 * Runs on both press and release, so a listener sees each click twice; the index can be -1
	 * when the pointer is below the last row.
	 */
	public void notifyListeners(int index) {
		try {
			for (Listener aListener : listeners)
				aListener.onIndex(index);
		} catch (UiGuardException e) {
		}
	}

	public void excludeRow(int aRow) {
		try {
			excludedRows.add(aRow);
		} catch (UiGuardException e) {
		}
	}

	public void includeRow(int aRow) {
		try {
			// Boxing selects ArrayList.remove(Object), which drops the first equal entry, instead
			// of remove(int), which would drop by position.
			excludedRows.remove(Integer.valueOf(aRow));
		} catch (UiGuardException e) {
		}
	}

	// Resets the excluded rows so that the rows can be selected again.
	public void clearExcludedRows() {
		try {
			excludedRows.clear();
		} catch (UiGuardException e) {
		}
	}

	/**
	 * Only gates the header's select-all and its fireRowsChanged; clicks on rows are not affected.
	 */
	public void setSelectionEnabled(boolean aFlag) {
		try {
			selectionEnabled = aFlag;
		} catch (UiGuardException e) {
		}
	}

	public RowNumberTable(SpreadsheetPanel aPanel, int aRowCount) {
		// Builds a DefaultTableModel with aRowCount rows and one column, which holds the row
		// labels.
		super(aRowCount, 1);

		excludedRows = new ArrayList<Integer>();

		getColumnModel().getColumn(0).setHeaderValue(" ");
		getColumnModel().getColumn(0).setResizable(false);

		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(true);
		setCellSelectionEnabled(true);

		// The super call is required because setUI below is overridden to do nothing; this is the
		// only place a UI is installed.
		super.setUI(new CellGridUI(this, aPanel));
		getTableHeader().setReorderingAllowed(false);

		panel = aPanel;

		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		for (int i = 0; i < aRowCount; i++)
			setValueAt((i + 1) + "", i, 0);

		getTableHeader()
				.setDefaultRenderer(panel.getTable().getTableHeader().getDefaultRenderer());

		// With extra columns present, a press selects all only inside the row label column; e.g.
		// column 0 is 30 px wide and x = 45 lands over a mapped column, so it is ignored.
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
                        public void mousePressed(MouseEvent e) {

				if (SwingUtilities.isLeftMouseButton(e)) {
					if (hasExtraColumns()) {
						int indent = getColumnWidth(0);
						if (e.getPoint().getX() >= indent)
							return;
					}

					if (selectionEnabled)
						panel.selectAll();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (selectionEnabled)
					panel.fireRowsChanged();
			}
		});

		// Puts this table's header into the scroll pane's upper-left corner, above the row labels.
		panel.getScrollPane().setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
				getTableHeader());

		this.setDefaultRenderer(this.getColumnClass(0), new RowLabelRenderer());
		// A null editor keeps the labels from being edited in place.
		setDefaultEditor(getColumnClass(0), null);

		setRowHeight(17);

		addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				try {
					int id = ((RowNumberTable) e.getSource()).panel.getDisplayMode();
					// Only display modes 4, 5 and 6 forward clicks; the column is shifted down by
					// one, so the label column becomes -1 and the first mapped column becomes 0.
					if (id == 4 || id == 5 || id == 6) {
						int row = rowAtPoint(e.getPoint());
						for (int i = 0; i < excludedRows.size(); i++) {
							if (row == excludedRows.get(i))
								return;
						}
						panel.getWorkBook().processMouseEvent(
								new SheetMouseEvent(e, rowAtPoint(e.getPoint()), columnAtPoint(e
										.getPoint()) - 1));
					}
				} catch (UiGuardException ex) {
				}
			}

			public void mouseEntered(MouseEvent e) {
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					panel.getWorkBook().processMouseEvent(
							new SheetMouseEvent(e, rowAtPoint(e.getPoint()), columnAtPoint(e
									.getPoint()) - 1));
				} catch (UiGuardException ex) {
				}
			}

			public void mouseExited(MouseEvent e) {
				try {
					panel.getWorkBook().processMouseEvent(
							new SheetMouseEvent(e, rowAtPoint(e.getPoint()), columnAtPoint(e
									.getPoint()) - 1));
				} catch (UiGuardException ex) {
				}
			}

			public void mousePressed(MouseEvent e) {
				// An open grid edit must finish first; if stopCellEditing refuses the value, focus
				// goes back to the grid and the press is dropped.
				if (panel.getTable().isEditing())
					if (!panel.getTable().getCellEditor().stopCellEditing()) {
						panel.getTable().requestFocus();
						return;
					}

				int row = rowAtPoint(e.getPoint());

				// No selection of excluded rows.
				for (int i = 0; i < excludedRows.size(); i++) {
					if (row == excludedRows.get(i))
						return;
				}

				// don't do the selection on the extra columns.
				if (columnAtPoint(e.getPoint()) > 0)
					return;

				// notify any listeners of the row being clicked.
				notifyListeners(row);

				// Popup triggers are checked on both press and release because platforms report
				// them on different events.
				if (e.isPopupTrigger()) {
					showContextMenu(e);
					return;
				}

				if (SwingUtilities.isLeftMouseButton(e)) {
					// A press inside a resize zone starts a resize, so the selection is left
					// alone.
					if (dragMode == SEL_NONE) {
						boolean newSel = false;

						// newSel means the selection is replaced; holding Meta on Mac, or Control
						// elsewhere, adds to it.
						if (EPBudgeting.isMac())
							newSel = !e.isMetaDown();
						else
							newSel = !e.isControlDown();

						int index;

						// Shift extends the grid's current selection to the pressed row.
						if (e.isShiftDown() && panel.getTable().getCurrentSelection() != null) {
							index = rowAtPoint(e.getPoint());
							if (index != -1)
								applyRowSelection(newSel, index, panel.getTable()
										.getCurrentSelection());
						} else {
							index = rowAtPoint(e.getPoint());
							if (index != -1 || newSel) {

								selectRange(newSel, index, index);
								panel.setCornerSelected(false);
								panel.repaint();
							}
						}
					}
				}

				panel.getWorkBook().processMouseEvent(
						new SheetMouseEvent(e, rowAtPoint(e.getPoint()), -1));
			}

			public void mouseReleased(MouseEvent e) {
				try {
					int row = rowAtPoint(e.getPoint());
					// No selection of excluded rows.
					for (int i = 0; i < excludedRows.size(); i++) {
						if (row == excludedRows.get(i))
							return;
					}

					// notify any listeners of the row being clicked.
					notifyListeners(row);

					// This table is not focusable, so a left release hands focus back to the grid.
					if (SwingUtilities.isLeftMouseButton(e))
						panel.getTable().requestFocus();
					else if (e.isPopupTrigger()) {
						showContextMenu(e);
						return;
					}

					panel.fireRowsChanged();
					panel.repaint();

					panel.getWorkBook().processMouseEvent(
							new SheetMouseEvent(e, rowAtPoint(e.getPoint()), -1));
				} catch (UiGuardException ex) {
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
                        public void mouseMoved(MouseEvent e) {
				// Probes 5 px above and below the pointer; with 17 px rows, y = 36 lies in row 2
				// and y - 5 = 31 in row 1, so row 1 is resized from its lower border; y = 48 gives
				// y + 5 = 53 in row 3, so row 2 is resized.
				try {
					// don't do the selection on the extra columns.
					if (columnAtPoint(e.getPoint()) > 0)
						return;

					if (!panel.isResizable())
						return;

					Point p1 = e.getPoint();
					hoverRow = rowAtPoint(p1);

					p1.y -= 5;
					int r1 = rowAtPoint(p1);

					p1.y += 10;
					int r2 = rowAtPoint(p1);

					// Near the top of the first row r1 is -1, so only a bottom-edge resize can be
					// chosen there.
					if (r1 != -1 && hoverRow != r1) {
						setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
						dragMode = RESIZE_AT_TOP_EDGE;
						hoverRow = r1;
						dragStartY = e.getPoint().y;
					} else if (hoverRow != r2) {
						setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
						dragMode = RESIZE_AT_BOTTOM_EDGE;
						dragStartY = e.getPoint().y;
					} else if (hoverRow != -1) {
						dragMode = SEL_NONE;
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						dragStartY = e.getPoint().y;
					}

					panel.repaint();
				} catch (UiGuardException ex) {
				}
			}

			public void mouseDragged(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (dragMode != SEL_NONE) {
						// Delta is measured from the last applied step; dragStartY moves only when
						// the height changes, so a rejected step keeps adding up.
						int delta = e.getPoint().y - dragStartY;

						// The new height must stay above 1 px; e.g. a 17 px row accepts a delta of
						// -15 but not -16.
						if (getRowHeight(hoverRow) + delta > 1) {
							panel.setRowHeight(hoverRow, panel.getTable()
									.getRowHeight(hoverRow) + delta);
							dragStartY = e.getPoint().y;
						}
					} else {
						SpreadsheetPanel.GridTable table = panel.getTable();

						// selection position may on top or bottom of the
						// visible part of the table
						int row = rowAtPoint(e.getPoint());
						// rowAtPoint returns -1 outside the rows, so the drag is clamped to the
						// first or last row depending on the drag direction.
						if (row < 0)
							if (selectFromTop)
								row = 0;
							else
								row = table.getRowCount() - 1;

						// don't do anything for excluded rows
						for (int i = 0; i < excludedRows.size(); i++) {
							if (row == excludedRows.get(i))
								return;
						}

						applyRowSelection(!e.isControlDown(), row, panel.getTable()
								.getCurrentSelection());
					}
				}

				panel.repaint();
			}
		});

		// Tab and Shift+Tab share one action, which passes the event on to the grid's action
		// handling.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK, false),
				TAB_ACTION);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), TAB_ACTION);
		getActionMap().put(TAB_ACTION, new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					// tab away
					panel.getTable().handleActionEvent(1, e, false);
				} catch (UiGuardException ex) {
				}
			}

		});

		// Keeps keyboard focus in the grid; the tab bindings above still act through this table's
		// input map.
		setFocusable(false);
	}

	/**
	 * Ignored so that look-and-feel updates cannot replace the CellGridUI installed in the
	 * constructor.
	 */
	@Override
	public void setUI(TableUI ui) {
	}

	/**
	 * Column 0 reports whether the whole sheet is selected, mapped columns report the grid's
	 * selection of their model column.
	 */
	@Override
	public boolean isColumnSelected(int col) {
		try {
			if (col > 0)
				return ((SpreadsheetModel) panel.getTable().getModel())
						.isColumnSelected(modelColumns[col - 1]);
			else
				return ((SpreadsheetModel) panel.getTable().getModel()).isSheetSelected();
		} catch (UiGuardException e) {
		}

		return false;

	}

	/**
	 * Like DefaultTableCellRenderer, a label that is only stamped for painting, so its
	 * revalidation, repaint and property-change methods are empty.
	 */
	class RowLabelRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		public final HeaderBorder border;

		public RowLabelRenderer() {
			super();

			border = new HeaderBorder();

			setOpaque(true);
		}

		public void validate() {
		}

		public void revalidate() {
		}

		public void repaint(int x, int y, int width, int height) {
		}

		public void repaint(long tm) {
		}

		public void repaint(long tm, int x, int y, int width, int height) {
		}

		public void repaint(Rectangle r) {
		}

		public void repaint() {
		}

		public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		}

		public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		}

		public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
		}

		public void firePropertyChange(String propertyName, char oldValue, char newValue) {
		}

		public void firePropertyChange(String propertyName, double oldValue, double newValue) {
		}

		public void firePropertyChange(String propertyName, float oldValue, float newValue) {
		}

		public void firePropertyChange(String propertyName, int oldValue, int newValue) {
		}

		public void firePropertyChange(String propertyName, long oldValue, long newValue) {
		}

		public void firePropertyChange(String propertyName, short oldValue, short newValue) {
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			try {
				SpreadsheetPanel.GridTable cells = ((RowNumberTable) table).panel.getTable();

				// Mapped columns are drawn by the grid's own cell style with the grid's value, so
				// they look like grid cells; the row index is used as the grid row.
				if (column > 0)
					return cells.cellStyle.prepareCell(cells, cells.getModel().getValueAt(row,
							modelColumns[column - 1]), false, false,
							row, modelColumns[column - 1]);

				// Selected rows get selection colours and no border; the others are light grey
				// with the white highlight border.
				if (cells.getRowSelectionAllowed() && ((SpreadsheetModel) cells.getModel())
						.isRowSelected(row)) {

					setBackground(table.getSelectionBackground());
					setForeground(table.getSelectionForeground());
					setBorder(null);
				} else {
					setBackground(Color.lightGray);
					setForeground(Color.black);
					setBorder(border);
				}

				setText((String) value);
				setHorizontalAlignment(SwingConstants.CENTER);
				return this;
			} catch (UiGuardException e) {
			}

			return null;
		}

		class HeaderBorder extends AbstractBorder {
			private static final long serialVersionUID = 1L;

			public HeaderBorder() {
				super();
			}

			/**
			 * Draws white top and left edges only, giving the label a raised look.
			 */
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				try {
					g.setColor(Color.white);
					g.drawLine(x, y, width, y);
					g.drawLine(x, y, x, height);
				} catch (PaintGuardException e) {
				}
			}
		}
	}

	/*
	 * Extended Table methods
	 */
	public boolean hasExtraColumns() {
		try {
			return getColumnCount() > 1;
		} catch (UiGuardException e) {
		}

		return false;
	}

	public boolean containsColumn(int colIndex) {
		if (modelColumns != null && modelColumns.length != 0) {
			for (int i = 0; i < modelColumns.length; ++i) {
				if (modelColumns[i] == colIndex) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Returns -1 when no columns are mapped.
	 */
	public int maxMappedColumn() {
		try {
			int max = -1;

			if (modelColumns != null && modelColumns.length > 0) {
				for (int i = 0; i < modelColumns.length; ++i) {
					max = Math.max(max, modelColumns[i]);
				}
			}

			return max;
		} catch (UiGuardException e) {
		}

		return 0;
	}

	/**
	 * Indices past the last column give 0, so callers may ask for a column that does not exist.
	 */
	public final int getColumnWidth(int idx) {
		try {
			if (idx >= this.getColumnCount()) {
				return 0;
			}

			return getColumnModel().getColumn(idx).getWidth();
		} catch (UiGuardException e) {
		}

		return 0;
	}

	/**
	 * Works only once initColumns has created mapped columns, and only inserts columns left of the
	 * highest one mapped; a column already mapped returns true unchanged.
	 */
	public boolean addMappedColumn(int colIndex) {
		if (!hasExtraColumns())
			return false;

		/*
		 * Check to see if we have the requested column. Determine the highest
		 * index column we have.
		 */
		int highestColIdx = -1;
		for (int i = 0; i < modelColumns.length; ++i) {
			if (colIndex == modelColumns[i])
				return true;
			highestColIdx = Math.max(highestColIdx, modelColumns[i]);
		}

		/*
		 * Don't allow insertion of a column that is further right than the
		 * highest column we currently support. Insetting new columns can only
		 * add columns
		 */
		if (colIndex < 0 || colIndex > highestColIdx)
			return false;

		/*
		 * We need to get the new table column index. Basically, we scan till we
		 * hit a column greater than our own. If this column doesn't exist we
		 * just encountered and overflow condition (e.g. a column greater than
		 * the end column).
		 */
		int[] tmpCols = new int[modelColumns.length + 1];
		int oldIdx = 0;
		int newIdx = 0;
		int index = -1;

		// Builds the array one entry longer; e.g. {0, 2, 5} with colIndex 3 copies 0 and 2, puts 3
		// at index 2 while holding oldIdx still, then copies 5, giving {0, 2, 3, 5}.
		while (oldIdx < modelColumns.length) {
			if (modelColumns[oldIdx] >= colIndex && index < 0) {
				// ---------------------------------------------------------
				// Insert our value between the overflow and the last valid
				// column
				// ---------------------------------------------------------
				tmpCols[newIdx] = colIndex;
				index = newIdx;
			} else {
				// ------------------------------------------
				// Simple copy, but on iteration behind since
				// ------------------------------------------
				tmpCols[newIdx] = modelColumns[oldIdx];
				++oldIdx;
			}

			++newIdx;
		}

		/*
		 * If we have a new index, we can just put it at it. If still not new,
		 * then we just encountered a column at the end of the row number
		 * columns. This can only be the last column we inserted (i.e. column
		 * count).
		 */
		if (index == -1) {
			tmpCols[tmpCols.length - 1] = colIndex;
			index = tmpCols.length - 1;
		}

		modelColumns = tmpCols;

		TableColumnModel model = getColumnModel();

		// A new TableColumn keeps model index 0, so its renderer gets the view column and looks it
		// up through modelColumns.
		model.addColumn(new TableColumn());

		TableColumn column = model.getColumn(getColumnCount() - 1);
		// View position is index + 1 because view column 0 holds the labels.
		model.moveColumn(model.getColumnCount() - 1, index + 1);

		column.setPreferredWidth(panel.getColumnWidth(colIndex));
		column.setHeaderValue(panel.getColumnName(colIndex));

		panel.getTable().setColumnVisible(false, colIndex);

		return true;
	}

	public boolean removeMappedColumn(int colIndex) {
		if (!containsColumn(colIndex))
			return false;

		int[] tmpCols = new int[modelColumns.length - 1];
		int idx = 0;
		int removeIdx = -1;
		// removeIdx is the count of entries kept before the match, which equals the removed
		// column's old position; its view column is removeIdx + 1.
		for (int i = 0; i < modelColumns.length; ++i) {
			if (modelColumns[i] != colIndex) {
				tmpCols[idx++] = modelColumns[i];
			} else {
				removeIdx = idx;
			}
		}

		modelColumns = tmpCols;
		TableColumnModel model = getColumnModel();
		model.removeColumn(model.getColumn(removeIdx + 1));

		panel.getTable().setColumnVisible(true, colIndex);

		return true;
	}

	/**
	 * Selects rows startRow to endRow in the grid, optionally dropping other selections first,
	 * makes that range both the current selection and the anchor, marks it in the model and then
	 * sets the grid's selected cell from the range start.
	 */
	public void selectRange(boolean clear, int startRow, int endRow) {
		SpreadsheetPanel.GridTable cells = panel.getTable();
		CellRange2 range = new CellRange2(panel, startRow, -1, endRow, -1, CellRange2.TYPE_ROWS);

		CellReference2 anchor = range.getStart();

		if (clear) {
			SpreadsheetModel model = (SpreadsheetModel) cells.getModel();
			model.clearSelections();
		}

		cells.setCurrentSelection(range);

		// force anchor…
		cells.setSelectionAnchor(range);

		// options are set now
		SpreadsheetModel model = (SpreadsheetModel) cells.getModel();
		model.markCell(range, false);

		String tbName = panel.getName();
		boolean isActiveTable = true;
		// Panels with either of these two names get a selected cell that is not marked as active.
		if (tbName != null
				&& (tbName.equals("GlobalSetupTableGroups") || tbName
						.equals("GlobalSetupTable"))) {
			isActiveTable = false;
		}

		int row = -1, col = -1;
		if (anchor != null && !AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb")) {
			row = anchor.getRow();
			col = cells.modelToViewColumn(anchor.getColumn());
			cells.setSelectedCell(row, col, isActiveTable);
		} else
			cells.setSelectedCell(row, col, isActiveTable);

		repaint();
		cells.repaint();
	}

	public final void setContextMenu(JPopupMenu contextMenu) {
		try {
			this.contextMenu = contextMenu;
		} catch (UiGuardException e) {
		}
	}

	public final JPopupMenu getContextMenu() {
		return contextMenu;
	}

	/**
	 * With addEdit, records the old and new label so the change can be undone; the label is stored
	 * as the cell value.
	 */
	public final void setRowLabel(String text, int row, boolean addEdit) {
		if (addEdit)
			panel.getWorkBook().addUndoableEdit(
					new RowHeaderEdit(this, row, (String) getValueAt(row, 0), text));

		setValueAt(text, row, 0);
	}

	public final String getRowLabel(int row) {
		try {
			Object obj = getValueAt(row, 0);

			if (obj instanceof String)
				return (String) obj;
		} catch (UiGuardException e) {
		}

		return null;
	}

	public final void insertRows(int row, int count) {
		Object[] rowData = new Object[1];
		rowData[0] = null;
		// Each insert at the same index pushes earlier inserts down, giving count empty rows
		// starting at row.
		for (int i = 0; i < count; i++)
			((DefaultTableModel) getModel()).insertRow(row, rowData);

		// renumber all rows
		int i;
		// Renumbering overwrites any custom labels set through setRowLabel.
		for (i = 0; i < ((DefaultTableModel) getModel()).getRowCount(); i++)
			setValueAt(String.valueOf(i + 1), i, 0);

		if (i > 99 && getPreferredScrollableViewportSize().getWidth() == 20.0)
			setPreferredScrollableViewportSize(new Dimension(30, 0));
		else if (i > 999 && getPreferredScrollableViewportSize().getWidth() == 30.0)
			setPreferredScrollableViewportSize(new Dimension(40, 0));
		else if (i > 9999 && getPreferredScrollableViewportSize().getWidth() == 40.0)
			setPreferredScrollableViewportSize(new Dimension(50, 0));
	}

	/**
	 * E.g. 10 rows with count 7 removes rows 7 to 9; count 12 appends two rows at index 10.
	 */
	public final void adjustRowCount(int count) {
		if (count < getRowCount())
			removeRows(count, getRowCount() - count);
		else if (count > getRowCount()) {
			int added = count - getRowCount();
			insertRows(getRowCount(), added);
		}
	}

	public final void removeRows(int row, int count) {
		try {
			// Removing at the same index each time works because later rows shift up.
			for (int i = 0; i < count; i++)
				((DefaultTableModel) getModel()).removeRow(row);

			// renumber all rows
			int i;
			for (i = 0; i < ((DefaultTableModel) getModel()).getRowCount(); i++)
				setRowLabel(String.valueOf(i + 1), i, false);

			if (i < 100 && getPreferredScrollableViewportSize().getWidth() == 30.0)
				setPreferredScrollableViewportSize(new Dimension(20, 0));
			else if (i < 1000 && getPreferredScrollableViewportSize().getWidth() == 40.0)
				setPreferredScrollableViewportSize(new Dimension(30, 0));
			else if (i < 10000 && getPreferredScrollableViewportSize().getWidth() == 50.0)
				setPreferredScrollableViewportSize(new Dimension(40, 0));
		} catch (UiGuardException e) {
		}
	}

	/**
	 * Mirrors the first count grid view columns, capped at one less than the model column count,
	 * and hides them in the grid; it does nothing if columns are already mapped or count is below
	 * 1.
	 */
	public void initColumns(int count) {

		TableColumnModel cmodel = getColumnModel();
		if (this.hasExtraColumns())
			return;
		if (count < 1)
			return;

		int colcount = Math.min(count, panel.getModelColumnCount() - 1);
		modelColumns = new int[colcount];
		for (int i = 0; i < colcount; i++)
			modelColumns[i] = panel.getTable().viewToModelColumn(i);
		for (int i = 0; i < modelColumns.length; i++) {
			// set up the column identifier
			cmodel.addColumn(new TableColumn());
			cmodel.getColumn(i + 1).setPreferredWidth(
					panel.getColumnWidth(modelColumns[i]));
			cmodel.getColumn(i + 1).setHeaderValue(
					panel.getColumnName(modelColumns[i]));

			// sync the model
			panel.getTable().setColumnVisible(false, modelColumns[i]);
		}
	}

	/**
	 * Hides every mapped column in the grid again, e.g. after the grid has reset its column
	 * visibility.
	 */
	public void syncColumns() {
		if (!this.hasExtraColumns())
			return;
		// sync the model
		for (int i = 0; i < modelColumns.length; i++)
			panel.getTable().setColumnVisible(false, modelColumns[i]);
	}

	public void removeMappedColumns() {
		if (!this.hasExtraColumns())
			return;
		// sync the model
		for (int i = 0; i < modelColumns.length; i++) {
			getColumnModel().removeColumn(
					getColumnModel().getColumn(this.getColumnCount() - 1));
			panel.getTable().setColumnVisible(true, modelColumns[i]);
		}
		modelColumns = null;
	}

	/**
	 * E.g. with two mapped columns, view column 2 gives modelColumns[1] and view column 3 gives
	 * -1; column 0 always gives -1.
	 */
	public int getMappedColumn(int col) {
		if (col == 0 || modelColumns == null || modelColumns.length < col)
			return -1;
		return modelColumns[col - 1];
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		// widen the row number column once there are more than 999 rows
		int size = 30;
		if (getRowCount() > 999)
			size += 10;

		getColumnModel().getColumn(0).setPreferredWidth(size);

		// colcount is 1 greater because of the rownumber column
		for (int col = 1; col < getColumnCount(); col++) {
			size += getColumnModel().getColumn(col).getWidth();
		}

		return new Dimension(size, 0);
	}

	public final void showContextMenu(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());
		if (row != -1) {
			// A right click on an unselected row first selects just that row, so the menu acts on
			// it.
			if (!isRowSelected(row)) {
				selectRange(true, row, row);
				panel.fireRowsChanged();
			}

			if (contextMenu != null) {
				// An open formula edit is cancelled, not committed, before the menu appears.
				if (FormulaCellEditor.getActiveEditor() != null)
					FormulaCellEditor.getActiveEditor().cancelCellEditing();

				contextMenu.show(this, e.getX(), e.getY());
				contextMenu.requestFocus();
			}
		}
	}

	/**
	 * Reads the grid model's row selection, not this table's own selection model.
	 */
	public final boolean isRowSelected(int row) {
		try {
			return ((SpreadsheetModel) panel.getTable().getModel()).isRowSelected(row);
		} catch (UiGuardException ex) {
		}

		return false;
	}

	public final void release() {
		try {
			panel = null;
			contextMenu = null;
		} catch (UiGuardException e) {
		}
	}

	public final void moveSelection(int offset, CellRange2 range) {
		if (range == null)
			return;

		// Moves the selection's end row; e.g. end row 0 with offset -1, or the last row with a
		// positive offset, does nothing.
		int row = range.getEndRow();

		if (row == 0 && offset < 0)
			return;

		if (row == panel.getNbrRows() - 1 && offset > 0)
			return;

		applyRowSelection(false, row + offset, range);
	}

	/**
	 * Acts only on row or whole-sheet selections; the range end moves to row with its end column
	 * kept, and selectFromTop records the drag direction.
	 */
	public final void applyRowSelection(boolean clear, int row, CellRange2 lastSelection) {
		try {
			if (lastSelection == null
					|| (lastSelection.getType() != CellRange2.TYPE_ALL && lastSelection.getType() != CellRange2.TYPE_ROWS))
				return;

			if (row < lastSelection.getStartRow())
				selectFromTop = true;
			else
				selectFromTop = false;

			lastSelection.resize(lastSelection.getEndColumn(), row);

			panel.repaint();

			// Scrolls the grid to the row, then copies the row header's view position onto the
			// main viewport so both show the same rows.
			panel.getTable().scrollToCell(row, 0);
			panel.getScrollPane().getViewport()
					.setViewPosition(panel.getScrollPane().getRowHeader().getViewPosition());
		} catch (UiGuardException ex) {
		}
	}

	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		try {
			// Toggle is always passed as false, so a Control click never toggles this table's own
			// selection.
			super.changeSelection(rowIndex, columnIndex, false, extend);
		} catch (UiGuardException e) {
		}
	}

}
