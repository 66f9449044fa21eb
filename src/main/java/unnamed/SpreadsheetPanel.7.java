package unnamed;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.plaf.TableUI;

public final class SpreadsheetPanel extends JPanel
    implements Serializable
{

	/**
	 * Direction values match the direction argument of the findNext methods: 0 and 1 for columns,
	 * 2 and 3 for rows.
	 */
	public static final int DIRECTION_RIGHT = 0;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_DOWN = 2;
	public static final int DIRECTION_UP = 3;
	private boolean repaintEnabled = true;
	private boolean dragEnabled = true;
	private static LoggerManager.LoggerWrapper cachedFormat;
	private String title;
	public static final int NO_INDEX = -1;
	public static final int DIRECTION_COUNT = 4;
	public static final int FIRST_INDEX = 0;
	public static final int INVALID_INDEX = -1;
	public static final byte STATE_UNDEFINED = -1;
	public static final byte STATE_FALSE = 0;
	public static final byte STATE_TRUE = 1;
	public static final byte STATE_MIXED = 4;
	public static final short EDGE_FLAG_1 = 1;
	public static final byte EDGE_FLAG_2 = 2;
	public static final byte EDGE_FLAG_4 = 4;
	public static final byte EDGE_FLAG_8 = 8;
	/**
	 * All four edge bits together: 1 | 2 | 4 | 8 = 15.
	 */
	public static final byte EDGE_FLAG_ALL = 15;
	public static final int OPTION_FLAG_2 = 2;
	public static final int OPTION_FLAG_4 = 4;
	public static final int OPTION_FLAG_8 = 8;
	public static final int OPTION_FLAG_16 = 16;
	public static final int OPTION_FLAG_32 = 32;
	public static final int OPTION_FLAG_64 = 64;
	public static final int BYTE_BITS = 8;
	public static final int NIBBLE_MASK = 15;
	public static final int SHORT_BITS = 16;
	public static final int ENABLED = 1;
	public static final int DISABLED = 0;
	public static final int PARTIAL = 2;
	public static final int ORDER_ASCENDING = 0;
	public static final int ORDER_DESCENDING = 1;
	public static final int DEFAULT_SPAN = 1;
	private SheetController controller;
	private JScrollPane scrollPane;
	private ScrollableRootPane autoScrollHandler;
	
	public class GridTable extends JTable
	{

		public void setRepaintEnabled(boolean flag)
		{
			try {
			repaintEnabled = flag;
			} catch (SheetException e0) {}
		}
		
		@Override
		public void updateUI() {
			super.updateUI();
		}
		
		/**
		 * Ignores every delegate, so updateUI and look-and-feel changes never replace the table's
		 * UI.
		 */
		@Override
		public void setUI(TableUI tableui)
		{
		}
		
		public final boolean isRepaintEnabled()
		{
			return repaintEnabled;
		}
		
		/**
		 * True if any selected range contains the cell, bounds inclusive. Null or empty selections
		 * give false.
		 */
		public final boolean isCellInSelection(int k, int i1)
		{
			CellRange2 aobject[] = ((SpreadsheetModel) getModel()).getCells();
			if(aobject != null && aobject.length > 0)
			{
				for(int j = 0; j < aobject.length; j++)
					if(aobject[j].getStart().getRow() <= k && aobject[j].getEnd().getRow() >= k && aobject[j].getStart().getColumn() <= i1 && aobject[j].getEnd().getColumn() >= i1)
						return true;

			}
			return false;
		}
		
		/**
		 * Only ranges of type 2 are tested, and only by column, bounds inclusive.
		 */
		public final boolean isFullColumnSelected(int actualIndex) {
			CellRange2[] cells = ((SpreadsheetModel) getModel()).getCells();
			boolean full = false;
			if(cells != null && cells.length > 0)
				for(int i = 0; i < cells.length; i++)
				{
					if(cells[i].getType() != 2)
						continue;
					if(cells[i].getStart().getColumn() <= actualIndex && cells[i].getEnd().getColumn() >= actualIndex)
					{
						full = true;
						break;
					}
				}
			return full;
		}
		
		@Override
		public boolean isColumnSelected(int i)
		{
			try {
			SpreadsheetModel spreadsheetmodel = (SpreadsheetModel) getModel();
			return spreadsheetmodel.isRowHidden(viewToModelColumn(i));
			} catch (SheetException e0) {}
			return false;
		}
		
		public void fireActiveCellChanged()
		{
			if(getActiveCell() != null)
				fireCellChangedIfActive(getActiveCell().getRow(), viewToModelColumn(getActiveCell().getColumn()));
		}
		
		/**
		 * Fires only when the given model cell is the active cell. The active cell's view column
		 * is converted before comparing.
		 */
		public void fireCellChangedIfActive(int i, int j)
		{
			if(getActiveCell() == null)
				return;
			if(i == getActiveCell().getRow() && j == viewToModelColumn(getActiveCell().getColumn()))
			{
				CellReference2 cellreference2 = new CellReference2(SpreadsheetPanel.this.getTitle(), i, j);
				CellEvent cellevent = new CellEvent(getSpreadsheet(), cellreference2);
				SpreadsheetPanel.this.fireCellAdded(cellevent);
			}
		}
		
		public Color getEffectiveBackground()
		{
			try {
			Color color = SpreadsheetPanel.this.getUiDelegate().getBackgroundColor();
			// Falls back to the default color when the delegate has no background.
			return color != null ? color : SpreadsheetPanel.getDefaultColor();
			} catch (SheetException e0) {}
			return null;
		}
		
		/**
		 * True only when the cell's validation formula raises InvalidException. Cells without a
		 * validation give false.
		 */
		public final boolean validateCell(int i, int j)
		{
			RichCellFormat richcellformat = ((SpreadsheetModel) getModel()).getRowFormat(i, j);
			CellStyle cellstyle = richcellformat.getStyle();
			boolean flag = false;
			try
			{
				if(cellstyle.validation != null)
				{
					// The editor host is prepared before the formula is checked.
					SpreadsheetPanel.getCellEditorHost(SpreadsheetPanel.this).prepare();
					FormulaParser.checkErrorToken(cellstyle.validation.formulaText);
				}
			}
			catch(InvalidException invalidexception)
			{
				flag = true;
			}
			return flag;
		}
		
		public void fireActiveCellRemoved()
		{
			if(getActiveCell() != null)
				fireCellRemovedAt(getActiveCell().getRow(), viewToModelColumn(getActiveCell().getColumn()));
		}
		
		public void fireCellRemovedAt(int i, int j)
		{
			try {
			CellReference2 cellreference2 = new CellReference2(SpreadsheetPanel.this.getTitle(), i, j);
			CellEvent cellevent = new CellEvent(getSpreadsheet(), cellreference2);
			SpreadsheetPanel.this.fireCellRemoved(cellevent);
			} catch (SheetException e0) {}
		}
		
		@Override
		public boolean editCellAt(int row, int column, EventObject evt)
		{
			try {
			if(MathUtilities.getEditorInstance() != null)
			{
				MathUtilities missionevaluationpath = MathUtilities.getEditorInstance();
				// In mode 7, with the editor autocompleted, a click inserts a reference to the
				// clicked cell into the formula instead of editing it. Without Shift a new
				// one-cell range starts. With Shift the existing range is stretched to the click.
				if(SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 7 && missionevaluationpath.isAutoCompleted() && isRepaintEnabled())
				{
					if(evt instanceof MouseEvent)
					{
						if((((MouseEvent) evt).getModifiers() & 1) != 1)
							activeCell = new CellRange2(SpreadsheetPanel.this, row, column, row, column, 8);
						activeCell.resize(row, column);
						String text = "";
						// References into another table get the sheet title prefix, as in
						// 'Title'!.
						if(this != MathUtilities.getEditorInstance().getTable())
							text = (new StringBuilder("'")).append(SpreadsheetPanel.this.getTitle()).append("'!").toString();
						if((((MouseEvent) evt).getModifiers() & 1) != 1)
							text = text + DateValue.formatCellRef(row, viewToModelColumn(column), true, true);
						else
						if(activeCell.getStart().getRow() == activeCell.getEnd().getRow() && activeCell.getStart().getColumn() == activeCell.getEnd().getColumn())
							text = text + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true);
						else
							text = String.valueOf((new StringBuilder(String.valueOf(text))).append(DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true)).append(":").append(DateValue.formatCellRef(activeCell.getEnd().getRow(), viewToModelColumn(activeCell.getEnd().getColumn()), true, true)));
						missionevaluationpath.appendText(text);
						SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).setSelection(activeCell.getStart().getRow(), activeCell.getStart().getColumn(), activeCell.getEnd().getRow(), activeCell.getEnd().getColumn(), 0);
						SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).repaint();
					} else
					{
						SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).clearSelection();
						SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).repaint();
					}
					// Return false so no cell editor opens on the clicked cell.
					return false;
				}
			}
			return super.editCellAt(row, column, evt);
			} catch (SheetException e0) {}
			return false;
		}
		
		public boolean handleArrowKey(int row, int column, KeyEvent evt)
		{
			try {
				if(MathUtilities.getEditorInstance() != null)
				{
					MathUtilities missionevaluationpath = MathUtilities.getEditorInstance();
					// In formula mode, an arrow key (key codes 37 to 40) inserts a cell reference
					// the same way as a click. The right arrow (39) does so even when repaint is
					// disabled.
					if(missionevaluationpath.isFormulaMode() && (isRepaintEnabled() || evt.getKeyCode() == 39))
					{
						if(evt.getKeyCode() == 39 || (evt.getKeyCode() == 37 || evt.getKeyCode() == 38 || evt.getKeyCode() == 40))
						{
							if((evt.getModifiers() & 1) != 1)
								activeCell = new CellRange2(SpreadsheetPanel.this, row, column, row, column, 8);
							activeCell.resize(row, column);
							String text = "";
							if(this != MathUtilities.getEditorInstance().getTable())
								text = (new StringBuilder("'")).append(SpreadsheetPanel.this.getTitle()).append("'!").toString();
							if((evt.getModifiers() & 1) != 1)
								text = text + DateValue.formatCellRef(row, viewToModelColumn(column), true, true);
							else
							if(activeCell.getStart().getRow() == activeCell.getEnd().getRow() && activeCell.getStart().getColumn() == activeCell.getEnd().getColumn())
								text = text + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true);
							else
								text = String.valueOf((new StringBuilder(String.valueOf(text))).append(DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true)).append(":").append(DateValue.formatCellRef(activeCell.getEnd().getRow(), viewToModelColumn(activeCell.getEnd().getColumn()), true, true)));
							missionevaluationpath.appendText(text);
							SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).setSelection(activeCell.getStart().getRow(), activeCell.getStart().getColumn(), activeCell.getEnd().getRow(), activeCell.getEnd().getColumn(), 0);
							SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).repaint();
						} else
						{
							SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).clearSelection();
							SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).repaint();
						}
						return false;
					}
				}
				return super.editCellAt(row, column, evt);
			} catch (SheetException e0) {}
			return false;
		}
		
		public final void setLastColumn(int i)
		{	
			try {
			lastColumn = i;
			} catch (SheetException e0) {}
		}
		
		public final int getLastColumn()
		{
			return lastColumn;
		}
		
		public final void setAutoScroll(boolean flag)
		{
			try {
			autoScroll = flag;
			} catch (SheetException e0) {}
		}
		
		/**
		 * Always true, regardless of cell or model state.
		 */
		public final boolean isEditable()
		{
			return true;
		}
		
		public SpreadsheetPanel getSpreadsheet()
		{
			return SpreadsheetPanel.this;
		}
		
		/**
		 * A column counts as visible unless its owner code is 2. If every column is owner 2, index
		 * 0 is returned.
		 */
		public final int findFirstVisibleColumn()
		{
			try {
			for(int i = 0; i < getColumnCount(); i++)
				if(((SpreadsheetModel) getModel()).getOwner(-1, viewToModelColumn(i)) != 2)
					return i;

			return 0;
			} catch (SheetException e0) {}
			return 0;
		}
		
		public final int findLastVisibleColumn()
		{
			try {
			// Scans from the right. If none is visible, the last index is returned.
			for(int i = getColumnCount() - 1; i > -1; i--)
				if(((SpreadsheetModel) getModel()).getOwner(-1, viewToModelColumn(i)) != 2)
					return i;

			return getColumnCount() - 1;
			} catch (SheetException e0) {}
			return 0;
		}
		
		/**
		 * Returns -1 if no column in row i is editable.
		 */
		public int findLastEditableColumn(int i)
		{
			try {
			int j = -1;
			for(int k = getColumnCount() - 1; k >= 0; k--)
				if(isCellEditable(i, k))
				{
					j = k;
					break;
				}

			return j;
			} catch (SheetException e0) {}
			return 0;
		}
		
		/**
		 * The search excludes start column i. Only directions 0 and 1 are handled, and any other
		 * direction or no hit gives -1.
		 */
		public int findNextEditableColumn(int i, int j, int k)
		{
			int i1 = -1;
			switch(k)
			{
			case 0: // '\0'
				for(int l = i + 1; l < getColumnCount(); l++)
					if(isCellEditable(j, l))
					{
						i1 = l;
						break;
					}

				break;

			case 1: // '\001'
				for(int l = i - 1; l >= 0; l--)
				{
					if(isCellEditable(j, l))
					{
						i1 = l;
						break;
					}
				}
				break;
			}
			return i1;
		}
		
		/**
		 * i is the column and j the start row, which is excluded. Only directions 2 and 3 are
		 * handled, and any other direction or no hit gives -1.
		 */
		public int findNextEditableRow(int i, int j, int k)
		{
			int j1 = -1;
			switch(k)
			{
			case 2: // '\002'
				for(int l = j + 1; l < getRowCount(); l++)
					if(isCellEditable(l, i))
					{
						j1 = l;
						break;
					}

				break;

			case 3: // '\003'
				for(int l = j - 1; l >= 0; l--)
				{
					if(isCellEditable(l, i))
					{
						j1 = l;
						break;
					}
				}

				break;
			}
			return j1;
		}
		
		/**
		 * Finds the nearest row after i (direction 2) or before i (direction 3) that has an
		 * editable cell.
		 */
		public int findNextEditableRowInDirection(int i, int j)
		{
			try {
			int j1 = -1;
			switch(j)
			{
			case 2: // '\002'
				for(int k = i + 1; k < getRowCount(); k++)
					if(findNextEditableColumn(0, k, 0) != -1)
					{
						j1 = k;
						break;
					}

				break;

			case 3: // '\003'
				for(int l = i - 1; l >= 0; l--)
					if(findNextEditableColumn(0, l, 0) != -1)
					{
						j1 = l;
						break;
					}

				break;
			}
			return j1;
			} catch (SheetException e0) {}
			return 0;
		}
		
		public final void handleActionEvent(int i, ActionEvent actionevent, boolean flag)
		{
			try {
			handleNavigation(i, actionevent.getModifiers(), flag);
			} catch (SheetException e0) {}
		}
		
		public final void handleNavigation(int dir, int modifier, boolean autoEdit)
		{
			try {
			if(InputGuard.isBlocked())
				return;
				DateFormat dateformat = DateFormat.getTimeInstance(1);
				System.out.println((new StringBuilder("*******TRACE START: ")).append(dateformat.format(new Date())).toString());
			// While a formula is edited from a mode-7 sheet into a mode-6 sheet, navigation is
			// forwarded to the sheet owning the editor.
			if(SpreadsheetPanel.this.getMode() == 7 && MathUtilities.getEditorInstance() != null && MathUtilities.getEditorInstance().isFormulaMode() && MathUtilities.getEditorInstance().getTable().getSpreadsheet().getMode() == 6)
			{
				SpreadsheetPanel missionsheet = MathUtilities.getEditorInstance().getTable().getSpreadsheet();
				missionsheet.getUiDelegate().setTitle(missionsheet.getTitle());
				missionsheet.grabFocus();
				MathUtilities.getEditorInstance().getTable().handleNavigation(dir, modifier, autoEdit);
			} else
			{
				if(SpreadsheetPanel.isUpdating(SpreadsheetPanel.this) && !isEditing() && getCurrentRange().getType() == 1)
				{
					int selectionColumn = getCurrentRange().getClampedEndColumn();
					int selectionOffset = 0;
					setSelection(true, selectionColumn, selectionOffset, selectionColumn, selectionOffset);
					SpreadsheetPanel.this.getRowModel().repaint();
				}
				if(getActiveCell() == null)
				{ 
					return; }
				MathUtilities missionevaluationpath = MathUtilities.getEditorInstance();
				if(missionevaluationpath != null)
				{
					System.out.println((new StringBuilder("*******old value: ")).append(((BaseCellEditor) missionevaluationpath).oldValue).append(", new value: ").append(((BaseCellEditor) missionevaluationpath).newValue).toString());
					GridTable missiontable = missionevaluationpath.getTable();
					if(SpreadsheetPanel.shouldStopEditing(missiontable))
					{
						// If the editor refuses to stop, navigation is abandoned and the cell
						// stays in edit.
						if(!missionevaluationpath.stopCellEditing())
							return;
						SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).repaint();
						// When the editor belonged to another table, focus and the rest of the
						// move pass to that table. Without this return the move would run twice.
						if(missiontable != null && missiontable != this)
						{
							missiontable.requestFocus();
							missiontable.handleNavigation(dir, modifier, autoEdit);
							return;
						}
					}
				} else
				{
					System.out.println("*******editor null");
					if(isEditing() && getCellEditor() != null)
					{
						// Suspension is lifted only while stopCellEditing runs. It is set back on
						// both the failure and the success path.
						SpreadsheetPanel.this.getUiDelegate().setEditingSuspended(false);
						if(!getCellEditor().stopCellEditing())
						{
							SpreadsheetPanel.this.getUiDelegate().setEditingSuspended(true);
							return;
						}
						SpreadsheetPanel.this.getUiDelegate().setEditingSuspended(true);
					}
				}
				int j = getActiveCell().getRow();
				int i1 = getActiveCell().getColumn();
				CellRange2 aobject[] = getSelections();
				boolean flag1 = true;
				// Free movement applies when autoEdit is set or the selection is a single cell. A
				// multi-cell or multi-range selection confines movement to the selected ranges.
				if(!autoEdit && (aobject.length > 1 || aobject[0].getStart().getRow() != aobject[0].getEnd().getRow() || aobject[0].getStart().getColumn() != aobject[0].getEnd().getColumn()))
					flag1 = false;
				StepDirection astepcode;
				// dir 1 moves horizontally and any other value moves vertically. Shift (modifier
				// bit 1) reverses the direction.
				if(dir == 1)
					if((modifier & 1) == 1)
						astepcode = StepDirection.LEFT;
					else
						astepcode = StepDirection.RIGHT;
				else
				if((modifier & 1) == 1)
					astepcode = StepDirection.UP;
				else
					astepcode = StepDirection.DOWN;
				boolean flag2 = true;
				CellReference2 cellreference2 = new CellReference2(j, i1);
				int k1 = 0;
				int j2 = 0;
				int k2 = getRowCount() - 1;
				int l2 = getColumnCount() - 1;
				int i3 = lastRow;
				int j3 = j;
				int k3 = i1;
				int l3 = j + astepcode.getRowStep();
				int i4 = i1 + astepcode.getColumnStep();
				// Step through the selected ranges until the next cell falls inside the current one
				while(flag2) 
				{
					if(!flag1)
					{
						k1 = aobject[i3].getStart().getRow();
						j2 = modelToViewColumn(aobject[i3].getStart2().getColumn());
						k2 = aobject[i3].getEnd().getRow();
						l2 = modelToViewColumn(aobject[i3].getEnd2().getColumn());
					}
					cellreference2 = findNextCell(j3, k3, i3 == lastRow, l3, i4, flag1, astepcode, k1, j2, k2, l2);
					if(cellreference2.getRow() == j3 && cellreference2.getColumn() == k3 && i3 == lastRow)
					{
						flag2 = false;
						continue;
					}
					if(flag1)
						k2 = getRowCount() - 1;
					if(cellreference2.getRow() >= k1 && cellreference2.getRow() <= k2 && cellreference2.getColumn() >= j2 && cellreference2.getColumn() <= l2)
					{
						flag2 = false;
						continue;
					}
					if(!flag1)
					{
						// Advance to the next range, wrapping with the modulo. With 3 ranges,
						// index 2 goes back to 0.
						i3++;
						i3 %= aobject.length;
						// A cell that stepped past the end of a range continues from the end of
						// the next range. One that stepped before its start continues from that
						// range's start.
						if(cellreference2.getRow() <= k2 && cellreference2.getColumn() <= l2)
						{
							l3 = aobject[i3].getEnd().getRow();
							i4 = modelToViewColumn(aobject[i3].getEnd2().getColumn());
							continue;
						}
						l3 = aobject[i3].getStart().getRow();
						i4 = modelToViewColumn(aobject[i3].getStart2().getColumn());
						continue;
					}
					// In free mode, stepping out of the table wraps to the opposite corner instead
					// of stopping.
					if(cellreference2.getRow() <= k2 && cellreference2.getColumn() <= l2)
					{
						l3 = k2;
						i4 = l2;
						continue;
					}
					l3 = k1;
					i4 = j2;
				}
				// Remember which range holds the cursor so the next keystroke continues from it.
				lastRow = i3;
				if(flag1)
				{
					selectCell(cellreference2.getRow(), cellreference2.getColumn(), false, false, true);
					scrollToCell(cellreference2.getRow(), cellreference2.getColumn());
				} else
				{
					selectCellAndNotify(cellreference2.getRow(), cellreference2.getColumn());
					scrollToCell(cellreference2.getRow(), cellreference2.getColumn());
				}
				SpreadsheetPanel.this.fireRowsChanged();
				// Over the resize handle, the copy cursor needs every bit of the shortcut mask
				// held. Otherwise the move cursor is shown.
				if(isOnResizeHandle(anchorPoint)) {
					if((modifier & SpreadsheetPanel.this.getUiDelegate().getShortcutMask()) == SpreadsheetPanel.this.getUiDelegate().getShortcutMask())
						SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getUiDelegate().getCopyCursor());
					else
						SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getUiDelegate().getMoveCursor());
					return;
				}
				dragIndex = GridTable.DRAG_NONE;
				SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getUiDelegate().getSelectCursor());
			}
			} catch (SheetException e0) {}
		}
		
		public final void scrollPage(int i)
		{
			try {
			JViewport missionviewport = (getSpreadsheet()).getScrollPane().getViewport();
			Rectangle rectangle = missionviewport.getViewRect();
			Point point;
			CellReference2 cellreference2 = getActiveCell();
			if(cellreference2 == null) {
				return;
			}
			// Offset of the active cell from the viewport's top-left corner. After the scroll, the
			// cell at the same screen position becomes active.
			int cellX = (int)((getColumnLeft(cellreference2.getColumn())) - (int)rectangle.getX());
			int cellY = (int)((getRowTop(cellreference2.getRow())) - (int)rectangle.getY());
			int offset = 0;
			// Editing stops before the view moves, so the edit is committed to the old cell.
			stopEditing();
			if(i == 1) {
				// Page down puts the row at the bottom edge of the view at the top. Nothing
				// happens if no row is there.
				int comline = rowAtPoint(new Point(0, (int)(rectangle.getY() + rectangle.getHeight())));
				if(comline != -1) {
					// When the bottom row is the last one, the view moves by a whole viewport
					// height and the row below the probe point is selected.
					if(comline == getRowCount() - 1) {
						missionviewport.setViewPosition(new Point((int)missionviewport.getViewRect().getX(), (int)(rectangle.getY() + rectangle.getHeight())));
						point = new Point((int)((cellX) + (int)missionviewport.getViewRect().getX()), (int)((cellY) + (int)missionviewport.getViewRect().getY()));
						selectCell((rowAtPoint(point) + 1), columnAtPoint(point), false, false, true);
					}
					else {
						missionviewport.setViewPosition(new Point((int)missionviewport.getViewRect().getX(), getRowTop(comline)));
						point = new Point((int)((cellX) + (int)missionviewport.getViewRect().getX()), (int)cellY + (int)missionviewport.getViewRect().getY());
						selectCell(rowAtPoint(point), columnAtPoint(point), false, false, true);
					}
				}
			}
			else {
				// Page up probes one viewport height above the current top. With y = 400 and
				// height = 300 it probes y = 100 and puts the row after it on top. A negative
				// probe goes to row 0.
				int comline = (int)(rectangle.getY() - rectangle.getHeight());
				int topToms = 0;
				if(comline >= 0) topToms = rowAtPoint(new Point(0, comline)) + 1;
				missionviewport.setViewPosition(new Point((int)missionviewport.getViewRect().getX(), getRowTop(topToms)));
				point = new Point((int)(cellX + missionviewport.getViewRect().getX()), (int)(cellY + missionviewport.getViewRect().getY()));
				// rowAtPoint gives -1 past the last row, so no selection is made then.
				if(rowAtPoint(point) >= 0)
					selectCell(rowAtPoint(point), columnAtPoint(point), false, false, true);
			}
			} catch (SheetException e0) {}
		}
		
		public Point anchorPoint = new Point(0, 0);
		public boolean autoScroll;
		private boolean customUi = false;
		private SegmentList renderState;
		public static final int DRAG_NONE = 0;
		public static final int DRAG_MOVE = 1;
		public static final int DRAG_RESIZE = 2;
		public CellRange2 anchorCell;
		public int dragIndex = 0;
		private Color highlightColor = null;
		private boolean gridEnabled = true;
		public CellRange2 leadCell;
		public CellReference2 cursorCell;
		public HighlightCellRenderer columnRenderer;
		public CellRange2 activeCell;
		public int lastRow = 0;
		public int lastColumn = -1;
		public boolean repaintEnabled = true;
		public boolean columnSelectable = false;
		public boolean editing = false;
		public CellReference2 anchorCell2;
		public Vector hiddenColumns;
		public int pressedColumn;
		public int lastColumn2;
		public boolean reversed = false;
		public CellRange2 headerDragRange;
		public JPopupMenu headerPopupMenu;
		public static final String ESCAPE_KEY = "escape";
		public static final String LEFT_KEY = "left";
		public static final String RIGHT_KEY = "right";
		public static final String UP_KEY = "up";
		public static final String DOWN_KEY = "down";
		public HeaderMouseHandler headerMouseHandler = new HeaderMouseHandler();
		public ScrollableRootPane cellHandler = new ScrollableRootPane();
		public SelectionRangeModel selectionModel = new SelectionRangeModel();
		private CellReference2 focusRow;
		private String keyPrefix;
		
	}

}
