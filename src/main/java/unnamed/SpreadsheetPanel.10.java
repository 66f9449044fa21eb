package unnamed;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Panel that shows a sheet in a {@link GridTable} and handles the mouse on
 * its cells and its column header.
 */
public final class SpreadsheetPanel extends JPanel implements Serializable {

	public static final int SELECT_CELLS = 0;
	public static final int SELECT_ROWS = 1;
	public static final int SELECT_COLUMNS = 2;
	public static final int SELECT_ALL = 3;
	private boolean headerSelectionEnabled = true;
	private boolean gridEnabled = true;
	private static LoggerManager.LoggerWrapper cachedFormat;
	private String title;
	public static final int NO_ROW = -1;
	public static final int NO_COLUMN = -1;
	public static final byte ALIGN_DEFAULT = -1;
	public static final byte ALIGN_GENERAL = 0;
	public static final byte ALIGN_LEFT = 1;
	public static final byte ALIGN_CENTER = 2;
	public static final byte ALIGN_RIGHT = 4;
	public static final short FONT_BOLD = 1;
	public static final byte FONT_ITALIC = 4;
	public static final byte FONT_UNDERLINE = 8;
	public static final int BORDER_LEFT = 4;
	public static final int BORDER_RIGHT = 8;
	public static final int BORDER_DIAGONAL = 32;
	public static final int PASTE_FORMULAS = 4;
	public static final int PASTE_FORMATS = 8;
	public static final int PASTE_COMMENTS = 16;
	public static final int SHIFT_DOWN = 1;
	public static final int SHIFT_RIGHT = 0;
	public static final int INSERT_ROWS = 1;
	public static final int INSERT_COLUMNS = 0;
	public static final int SORT_DESCENDING = 2;
	public static final int SORT_ASCENDING = 0;
	private RowHeader rowHeader;
	private ColumnHeader columnHeader;
	private SelectionOverlay selectionOverlay;
	private String headerText;
	private String footerText;
	// model index of the column being resized in the header, or -1
	public static int resizingColumnIndex;
	
	
	public class GridTable extends JTable {
	
		public Point anchorPoint = new Point(0, 0);
		public boolean autoScroll;
		private boolean customUi = false;
		private SegmentList renderState;
		public static final int DRAG_NONE = 0;
		public static final int DRAG_MOVE = 1;
		public static final int DRAG_RESIZE = 2;
		public CellRange2 anchorCell;
		public int dragIndex = DRAG_NONE;
		public CellRange2 leadCell;
		public CellReference2 cursorCell;
		public HighlightCellRenderer columnRenderer;
		public CellRange2 activeCell;	// range picked with the mouse while a formula is edited
		public CellRenderer cellStyle;
		public int lastRow = 0;
		public int lastColumn = -1;
	
		public boolean columnSelectable = false;
		public boolean editing = false;
	
		public int pressedColumn;
		public int lastColumn2;
		public CellRange2 headerDragRange;
	
		/*
		 * Key bindings
		 */
		public static final String ENTER_KEY = "enter";
		public static final String ESCAPE_KEY = "escape";
		public static final String RIGHT_KEY = "right";
		public static final String UP_KEY = "up";
		public static final String DOWN_KEY = "down";
	
		public static final int DIR_TAB = 0;
		public static final int DIR_UP = 2;
		
		public HeaderMouseHandler headerMouseHandler = new HeaderMouseHandler();
		public MotionHandler cellHandler = new MotionHandler();
		
		private String keyPrefix;
	
		/** 
		 * Returns the rectangle of the given cell. When merged cells are
		 * shown, the rectangle starts at the first column of the cell's span
		 * and is widened over all columns of that span.
		 */
		@Override
		public Rectangle getCellRect(int rowIndex, int columnIndex, boolean includeInsets) {
		
			try {
				
				Rectangle ret = new Rectangle();
				int visCol = columnIndex;
				
				if (this.customUi) {
					if (this.renderState == null) {
						ret = super.getCellRect(rowIndex, columnIndex, includeInsets);
					}
					else {				
						// With merged cells shown, the rectangle starts at the first column of the
						// span and adds the width of each further spanned column. A span of 3
						// starting at column 2 adds the widths of columns 3 and 4.
						visCol = this.renderState.findStart(rowIndex, columnIndex);
						ret = super.getCellRect(rowIndex, visCol, includeInsets);
	
						if (this.renderState.lengthAt(rowIndex, visCol) != 1) {
							for (int i = 1; i < this.renderState.lengthAt(rowIndex, visCol); ++i) {
								ret.width += this.getColumnModel().getColumn(visCol + i).getWidth();
							}
						}
	
	
					} // if
				}
				else {
					ret = super.getCellRect(rowIndex, visCol, includeInsets);
	
				} //if
	
				return ret;
				
			} catch (NullStateException e) {
				// Callers get null here, not an empty rectangle.
				return null;
			}
		
		} // getCellRect
	
		/** 
		 * Returns the index of the column that {@code point} lies in, or
		 * a negative value if it lies outside any of the columns. When merged
		 * cells are shown, the first column of the cell's span is returned.
		 */
		@Override
		public int columnAtPoint(Point point) {
		
			try {
				
				int ret = -1;
				
				if (this.customUi) {
					ret = super.columnAtPoint(point);
					// A point outside every column is returned before findStart, so findStart only
					// sees valid column indexes.
					if (ret < 0) {
						return ret;
					}
					int row = super.rowAtPoint(point);
					ret = this.renderState.findStart(row, ret);
				}
				else {
					ret = super.columnAtPoint(point);
				}
		
				return ret;
				
			} catch (NullStateException e) {
				// On this path the caller gets column 0, a valid column, rather than a negative
				// value.
				return 0;
			}
		
		} // columnAtPoint


		/**
		 * Mouse listener for the table header.
		 */
		public class HeaderMouseHandler implements MouseListener {
		
			/** 
			 * Shows the default cursor over the header.
			 */
			@Override
			public void mouseEntered(MouseEvent event) {
		
				try {
					
					SpreadsheetPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					// Header events carry row -1. An ExpressionAbortException drops the event
					// without further handling.
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, -1, columnAtPoint(event.getPoint())));
					
				} catch (ExpressionAbortException e) { 
					return;
				}
			
			}	// mouseEntered
		
			@Override
			public void mouseExited(MouseEvent event) {
		
				try {
					
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, -1, columnAtPoint(event.getPoint())));
					
				} catch (ExpressionAbortException e) { 
					return;
				}
			
			}	// mouseExited
		
			@Override
			public void mouseClicked(MouseEvent event) {
				
				try {
					
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, -1, columnAtPoint(event.getPoint())));
					
				} catch (ExpressionAbortException e) { 
					return;
				}
			
			}	// mouseClicked
		
			/** 
			 * Starts a column resize or selects the pressed column.
			 */
			@Override
			public void mousePressed(MouseEvent event) {
		
					// popup
				if (event.isPopupTrigger()) {
		
					handleHeaderClick(event);
		
				} else if (SwingUtilities.isLeftMouseButton(event)) {
		
					// Any formula edit in progress is ended before the header starts a resize or
					// changes the selection.
					if (FormulaCellEditor.getActiveEditor() != null) {
						FormulaCellEditor.getActiveEditor().stopCellEditing();
					}				
					
						// check if the user clicks directly on a resize handle between two
						//    columns...
					if (((JTableHeader)event.getSource()).getResizingColumn() != null) {
		
						// Stored as a model index in a static field, so it is shared by all
						// panels. mouseReleased reads it and resets it to -1.
						resizingColumnIndex = ((JTableHeader)event.getSource())
				       	 	                		.getResizingColumn().getModelIndex();
			
					} else if (SpreadsheetPanel.getSelectMode(SpreadsheetPanel.this) == 0) {
						
						pressedColumn = columnAtPoint(event.getPoint());
						if (pressedColumn != -1 && SpreadsheetPanel.isFlagSet(SpreadsheetPanel.this)) {
							// The current cell moves to row 0 of the pressed column before the
							// column selection is built.
							selectCell(0, pressedColumn);
							// The first argument is false on macOS when Meta is held in mode 7,
							// and otherwise false only when Control is held.
							if (getWorkBook().isMacOs() && 
									(event.isMetaDown() && SpreadsheetPanel.this.getMode() == 7)) {
								headerDragRange = createSelection(false, pressedColumn, pressedColumn, true);
							}
							
							else {
								headerDragRange = createSelection(!event.isControlDown(), pressedColumn, pressedColumn, true);
							}
						}
					}
				}

				// Every press is forwarded to the workbook with row -1, including popup triggers
				// and resize presses.
				getWorkBook().processMouseEvent(new SheetMouseEvent(event, -1, columnAtPoint(event.getPoint()))); 
		
			}	// mousePressed
		
			@Override
			public void mouseReleased(MouseEvent event) {
				
					// popup
				if (event.isPopupTrigger()) {
		
					handleHeaderClick(event);
		
				} else if (resizingColumnIndex != -1) {
		
					int columnIndex = resizingColumnIndex;
		
					// The width is read on release, after the header has resized the column, and
					// sent with the edit event.
					int oldWidth = getColumnWidth(columnIndex);
					fireEditEvent(new EditEvent(SpreadsheetPanel.this, columnIndex, oldWidth));
		
					// Reset so a later release does not report the same resize again.
					resizingColumnIndex = -1;
		
				} else if (SwingUtilities.isLeftMouseButton(event) &&
			             	((JTableHeader)event.getSource()).getResizingColumn() == null) {
		
					// Clears the range built in mousePressed.
					headerDragRange = null;
					requestFocus();
		
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, -1, columnAtPoint(event.getPoint())));
					if (SpreadsheetPanel.getSelectMode(SpreadsheetPanel.this) == 0) {
						commitSelection();
					}
				}
		
			} // mouseReleased
		
		} // class HeaderMouseHandler
	
	
		/** The MouseListener handling clicks inside the worksheet. */
		public class MouseHandler implements MouseListener {
	
			@Override
			public void mousePressed(MouseEvent event) {
		
				if (!((SpreadsheetModel)getModel()).isDirty()) {
					// While the model is not dirty, every press moves the current cell back to
					// 0,0; handling then goes on.
					SpreadsheetPanel.this.setCurrentCell(0, 0);
					repaint();
				}
					// popup
				if (event.isPopupTrigger()) {
					// A popup trigger is handled here and not forwarded to the workbook.
					handleCellClick(event);
					return;
				}
		
				if (getWorkBook().isMacOs()) {
					// Only macOS updates editing; elsewhere it keeps its value.
					editing = event.isMetaDown();
				}
		
				getWorkBook().processMouseEvent(new SheetMouseEvent(event, rowAtPoint(event.getPoint()),
                									columnAtPoint(event.getPoint())));	
				
			} // mousePressed
		
			@Override
			public void mouseClicked(MouseEvent event) {
		
				try {
					
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, rowAtPoint(event.getPoint()),
                        								columnAtPoint(event.getPoint())));
					
				} catch (ExpressionAbortException e) { 
					return;
				}
			
			} // mouseClicked
		
			@Override
			public void mouseEntered(MouseEvent event) {
		
				try {
					
					SpreadsheetPanel.this.setCursor(getWorkBook().getSelectCursor());
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, rowAtPoint(event.getPoint()),
                    									columnAtPoint(event.getPoint())));
					
				} catch (ExpressionAbortException e) { 
					return;
				}
			
			} // mouseEntered
		
	
			@Override
			public void mouseExited(MouseEvent event) {
		
				try {
				
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, rowAtPoint(event.getPoint()),
                        								columnAtPoint(event.getPoint())));
				} catch (ExpressionAbortException e) { 
					return;
				}
			
			}	// mouseExited
		
			/**
			 * Executed when the mouse button is released inside the sheet view.
			 */
			@Override
			public void mouseReleased(MouseEvent event) {
				
				// Nothing happens on release, not even a popup, while the model is not dirty.
				if (!((SpreadsheetModel)getModel()).isDirty()) {
					return;
				}
		
				
					/*
					 * Handle drag events...
					 */			
				if (dragIndex == DRAG_RESIZE) {
		
					CellRange2[] selections = getSelections();
					// A fill or swap needs exactly one selection; otherwise only the drag is
					// ended.
					if (selections != null && selections.length == 1) {
		
						CellRange2 sel = selections[0];
						CellRange2 dragRange = getWorksheetOwner().getDragRange();
						if (sel != null && dragRange != null) {
		
							getWorkBook().beginUpdate();					
							// containsRange picks a fill when the drag range lies inside the
							// selection and a swap otherwise. The same test chooses how the
							// selection is rebuilt below.
							if (sel.containsRange(dragRange)) {
								((SpreadsheetModel)getModel()).fillRange(dragRange.getStart().getRow(), 
                                								dragRange.getStart().getColumn(), dragRange.getEnd().getRow(), 
																									dragRange.getEnd().getColumn());
								
							} else {
								((SpreadsheetModel)getModel()).swapCells(sel, dragRange);
							}
							getWorkBook().endUpdate();
		
							if (sel.containsRange(dragRange)) {
		
								// Despite their names, endCol holds a row bound and endRow a
								// column bound. When the fill range lies inside the selection, the
								// selection is cut back to end just before the range starts, but
								// never before its own start. For a selection over rows 2 to 9
								// with a range starting at row 6, the new end row is max(2, 5) =
								// 5.
								int endCol = Math.max(sel.getStart().getRow(), dragRange.getStart().getRow() - 1);
								int endRow = Math.max(sel.getStart().getColumn(), 
                                                                dragRange.getStart().getColumn() - 1);
		
								if (sel.getType() == 1) {
									selectRows(true, sel.getStart().getRow(), endCol);
								} else if (sel.getType() == 2) {
									selectColumns(true, sel.getStart().getColumn(), endRow);
								} else {
									selectCells(true, sel.getStart().getRow(), 
                                            sel.getStart().getColumn(), endCol, sel.getEnd().getColumn());
								}
							} else {
		
								// When the range was swapped in from outside, the new selection is
								// the bounding box of both; rows 2 to 4 and rows 7 to 8 give rows
								// 2 to 8.
								int startRow = Math.min(sel.getStart().getRow(), dragRange.getStart().getRow());
								int endRow =   Math.max(sel.getEnd().getRow(), dragRange.getEnd().getRow());
								int startCol = Math.min(sel.getStart().getColumn(), 
                                                                dragRange.getStart().getColumn());
								int endCol =   Math.max(sel.getEnd().getColumn(), 
                                                                dragRange.getEnd().getColumn());
		
								if (sel.getType() == 1) {
									selectRows(true, startRow, endRow);
								} else if (sel.getType() == 2) {
									selectColumns(true, startCol, endCol);
								} else {
									selectCells(true, startRow, startCol, endRow, endCol);
								}			
							}
						}
					}
		
					// endDrag is called even when no fill or swap ran.
					getWorksheetOwner().endDrag();
					
				} else if(dragIndex == DRAG_MOVE) {
		
					// clear is true unless all bits of the menu shortcut modifier are held. The
					// same test picks the copy cursor while dragging.
					boolean clear = 
                        (event.getModifiers() & getWorkBook().getMenuShortcut()) != getWorkBook().getMenuShortcut();
					CellRange2[] remove = new CellRange2[] { ((SpreadsheetModel)getModel()).removeCell() };
		
					// A null range from removeCell means nothing is dropped.
					if (remove[0] != null) {
			
						CellRange2[] selections = getSelections();	
			
						((SpreadsheetModel)getModel()).selectAll(selections, clear);
						// Width and height come from the first selection only; columns 3 to 5 give
						// a width of 3.
						int width = selections[0].getEnd().getColumn() - selections[0].getStart().getColumn() + 1;
						int height = selections[0].getEnd().getRow() - selections[0].getStart().getRow() + 1;
						// The target start column is a model index and is turned into a view
						// column for updateSelection.
						updateSelection(remove[0].getStart().getRow(), 
								modelToViewColumn(remove[0].getStart().getColumn()), true);

						((SpreadsheetModel)getModel()).copyCells(selections, remove, 
                                0, height, width, clear);
						((SpreadsheetModel)getModel()).flush();
						SpreadsheetPanel.this.setCursor(getWorkBook().getSelectCursor());
					}
					
				} else if (event.isPopupTrigger()) {
		
					// A popup trigger on release is only handled when no drag was in progress.
					handleCellClick(event);
					
				} else if (SwingUtilities.isLeftMouseButton(event) &&
						(getWorkBook().isMacOs() && !event.isMetaDown() || 
								!getWorkBook().isMacOs() && !event.isControlDown())) {
					
					// The anchor cell keeps its mark while a formula is being edited.
					if (anchorCell != null && FormulaCellEditor.getActiveEditor() == null) {
						((SpreadsheetModel)getModel()).markCell(anchorCell, false);
						repaintRegion(anchorCell, true);
					}
		
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, rowAtPoint(event.getPoint()),
								columnAtPoint(event.getPoint())));
					commitSelection();
				}			
			} // mouseReleased		
			
		} //MouseHandler
	
		/**
		 * Listen to mouse motion over the sheet.
		 */
		public class MotionHandler extends MouseMotionAdapter {
	
			/** 
			 * Updates the mouse cursor when it moves: the fill handle, the
			 * border used to move or copy the selection and cells holding a
			 * component each get their own cursor.
			 */
			@Override
			public void mouseMoved(MouseEvent event) {
		
				try {
				
					// anchorPoint is updated before any early return.
					anchorPoint = event.getPoint();
			
					int row = rowAtPoint(anchorPoint);
					int col = columnAtPoint(anchorPoint);
			
					if (row == -1) {
						return;
					}			
					// In display modes 4, 5 and 6, only rows whose category row has type 1 get a
					// cursor change. The view row is used directly as the index into the
					// category's row list.
					if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 4 || 
									SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 5 ||
									SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 6) {
						BudgetMenuBar statusBar = BudgetAppState.getInstance().getStatusBar();
						if (statusBar.documentManager.getCurrentCategory() != null) {
							CategoryBudget current = statusBar.documentManager.getCurrentCategory().getCategoryData();
							if (current != null) {
								if (((CategoryRow) current.getRows().get(row)).getType() != 1) {
									return;
								}
							}
						}
					}			
		
					if (!((SpreadsheetModel)getModel()).isDirty()) {
						return;
					}
			
					// The fill handle is tested first, so where it overlaps the move border the
					// crosshair cursor wins.
					if (isOnFillHandle(event.getPoint())) {
						
						SpreadsheetPanel.this.setCursor(getWorkBook().getCrosshairCursor());
						return;
			
					} else if (isOnResizeHandle(event.getPoint())) {
						
						if ((event.getModifiers() & getWorkBook().getMenuShortcut()) == getWorkBook().getMenuShortcut()) {
							SpreadsheetPanel.this.setCursor(getWorkBook().getCopyCursor());
						} else {
							SpreadsheetPanel.this.setCursor(getWorkBook().getMoveCursor());
						}
						return;
					}			
					// dragIndex is cleared only here, when the pointer is over neither handle; the
					// returns above leave it as it is.
					dragIndex = DRAG_NONE;
			
					// Cells holding a component show the default cursor.
					if (row > -1 && col > -1 && getCellComponent(row, col) != null) {
						SpreadsheetPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					} else {
						SpreadsheetPanel.this.setCursor(getWorkBook().getSelectCursor());
					}
					
				} catch (ExpressionAbortException e) { 
					return;
				}
			
			} // mouseMoved	
		
	
			/**
			 * Executed when the mouse is dragged inside the sheet view. Depending
			 * on the drag in progress it extends the fill range, moves the
			 * selection, or picks a cell range for the formula being edited.
			 */
			@Override
			public void mouseDragged(MouseEvent event) {
		
				if (BudgetMenuBar.isViewOnly()) {
					return;
				}
		
				anchorPoint = event.getPoint();
				// A 1x1 rectangle at the pointer makes the enclosing viewport scroll as the drag
				// nears an edge.
				Rectangle scrollRect = new Rectangle(event.getX(), event.getY(), 1, 1);
				scrollRectToVisible(scrollRect);
				int rowIndex = rowAtPoint(event.getPoint());
				int columnIndex = columnAtPoint(event.getPoint());		
		
				if (rowIndex == -1) {
					return;
				}
				if  (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 4 || 
						SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 5 ||
						SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 6) {
					if (BudgetAppState.getInstance().getStatusBar().documentManager.getCurrentCategory() != null) {
						CategoryBudget current = BudgetAppState.getInstance().getStatusBar().documentManager.getCurrentCategory().getCategoryData();
						if (current != null) {
							if (((CategoryRow) current.getRows().get(rowIndex)).getType() != 1) {
								return;
							}
						}
					}
				}					
					
				// Extending the fill range is skipped in mode 11.
				if (dragIndex == DRAG_RESIZE && 
                        		(rowIndex > -1 && columnIndex > -1) && SpreadsheetPanel.this.getMode() != 11) { 
		
					CellRange2[] sel = getSelections();
					if (sel != null && sel.length == 1) {
			
						CellRange2 selection = sel[0];
			
						int modelColumn = viewToModelColumn(columnIndex);
			
						if (selection.getType() == 1 || 
        						(selection.getType() == 8 && 
        							(modelColumn >= selection.getStart().getColumn() && 
                        												modelColumn <= selection.getEnd().getColumn()))) {
							if (rowIndex >= selection.getStart().getRow()) {
								// Extending downward starts one row past the selection when the
								// pointer is below it. For rows 2 to 4 and the pointer on row 7,
								// rows 5 to 7 are passed to extendRange.
								int endRow = rowIndex - selection.getEnd().getRow() > 0 ? 
                                            								selection.getEnd().getRow() + 1: selection.getEnd().getRow();
				
								// A row selection, type 1, extends across every model column.
								int startCol = selection.getType() == 1 ? 
																			0: selection.getStart().getColumn();
								int endCol = selection.getType() == 1 ? 
																		getModel().getColumnCount() - 1: selection.getEnd().getColumn();
			
								getWorksheetOwner().extendRange(endRow, startCol, rowIndex, endCol, 1);
								
							} else if(rowIndex < selection.getStart().getRow()) {
		
								// Dragging above the selection extends from the pointer row up to
								// the row just before the selection start.
								getWorksheetOwner().extendRange(rowIndex, 
                                                                selection.getStart().getColumn(), 
                                                                selection.getStart().getRow() - 1, 
                                                                selection.getEnd().getColumn(), 
                                                                1);
							}
		
						} else {
							if (SpreadsheetPanel.getSelectMode(SpreadsheetPanel.this) == 2) {
								if (columnIndex == selection.getStart().getColumn()) {
									
									int startCol = columnIndex - selection.getEnd().getColumn() > 
											0 ? selection.getEnd().getColumn() + 1: selection.getEnd().getColumn();
											
									getWorksheetOwner().extendRange(selection.getStart().getRow(), startCol,
											selection.getEnd().getRow(), columnIndex, 1);
								}
							} else {
								if (columnIndex >= selection.getStart().getColumn()) {
									int startCol = columnIndex - selection.getEnd().getColumn() > 0 ? 
                                            												selection.getEnd().getColumn() + 1: selection.getEnd().getColumn();
		
									getWorksheetOwner().extendRange(selection.getStart().getRow(), startCol,
											selection.getEnd().getRow(), columnIndex, 1);
											
								} else if (columnIndex < selection.getStart().getColumn()) {
		
									getWorksheetOwner().extendRange(selection.getStart().getRow(), 
                                                                        columnIndex, 
                                                                        selection.getEnd().getRow(), 
                                                                        selection.getStart().getColumn() - 1, 
                                                                        1);
								}
							}
						}
					}
					
					// The crosshair is set even when no range was extended.
					SpreadsheetPanel.this.setCursor(getWorkBook().getCrosshairCursor());
		
				} else if (dragIndex == DRAG_MOVE) {
		
					// rowIndex is checked against getColumnCount2, the same limit used for the end
					// row below.
					if (rowIndex <= -1 || columnIndex <= -1 || 
                                rowIndex > ((SpreadsheetModel)getModel()).getColumnCount2()) {
						return;
					}
		
					// Deltas are measured from cursorCell, then clamped so the moved range keeps
					// its start at row and column 0 or more and its end within the getColumnCount2
					// row limit and the last model column. For a lead range over rows 1 to 3 and a
					// drag of -3 rows, the delta becomes -1.
					int rowDelta = rowIndex - cursorCell.getRow();
					int colDelta = columnIndex - cursorCell.getColumn();
		
					if (rowDelta < 0) {	
						rowDelta = Math.max(-leadCell.getStart().getRow(), rowDelta);
					} else if (rowDelta > 0) {
						rowDelta = Math.min(((SpreadsheetModel)getModel()).getColumnCount2() 
                                - leadCell.getEnd().getRow(), rowDelta);
					}
					if (colDelta < 0) {
						colDelta = Math.max(-leadCell.getStart().getColumn(), colDelta);
					} else if (colDelta > 0) {
						colDelta = Math.min(getModel().getColumnCount() - 1 - 
                                                    leadCell.getEnd().getColumn(), colDelta);
					}
		
					// The lead range is cloned so leadCell keeps its position while the moved copy
					// is handed to the model.
					CellRange2 temp = (CellRange2)leadCell.clone();
					// A type 2 range of more than one cell moves only vertically.
					if (temp.getType() == 2 && temp.getCellCount() > 1) {
						colDelta = 0;
					}
					temp.move(rowDelta, colDelta);
					((SpreadsheetModel)getModel()).addCell(temp);
		
					if ((event.getModifiers() & getWorkBook().getMenuShortcut()) == getWorkBook().getMenuShortcut()) {
						SpreadsheetPanel.this.setCursor(getWorkBook().getCopyCursor());
					} else {
						SpreadsheetPanel.this.setCursor(getWorkBook().getMoveCursor());
					}
		
					repaint();

				//Determine if drag is done in the formula edit mode
				} else if (FormulaCellEditor.getActiveEditor() != null && 
						(FormulaCellEditor.getActiveEditor().isEditing() && isAnyPopupVisible()) &&
						(rowIndex != -1 && columnIndex != -1)) {

					// Picking a range for a formula needs an active editor that is editing, a
					// visible popup and a pointer inside a cell.
					activeCell.resize(rowIndex, columnIndex);

					String buffer = "";
					// When the editor belongs to another table, the reference is prefixed with
					// this sheet's title in single quotes and an exclamation mark.
					if (FormulaCellEditor.getActiveEditor().getTable() != GridTable.this) {
						buffer += ("'" + getTitle() + "'!");
					}

					// A single cell gives one reference and anything wider gives start:end. The
					// columns are converted from view to model first.
					if (activeCell.getStart().getRow() == activeCell.getEnd().getRow() &&
							activeCell.getStart().getColumn() == activeCell.getEnd().getColumn()) //equal column and row
						buffer += DateValue.formatCellRef(activeCell.getStart().getRow(), 
								viewToModelColumn(activeCell.getStart().getColumn()), true, true);
					else//disparate column or row 
						buffer += 
							(DateValue.formatCellRef(activeCell.getStart().getRow(), 
									viewToModelColumn(activeCell.getStart().getColumn()), true, true) + ":" +
							DateValue.formatCellRef(activeCell.getEnd().getRow(), 
									viewToModelColumn(activeCell.getEnd().getColumn()), true, true));
					// Text is appended on every drag event.
					FormulaCellEditor.getActiveEditor().appendText(buffer);

					SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).setRangeAttribute(activeCell.getClampedStartColumn(), 
							activeCell.getClampedStartRow(), rowIndex,
							columnIndex,
							0);
					SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).repaint();
				}
		
				return;
		
			} // mouseDragged
			
		} //MotionHandler
	
		/** Returns the panel that owns this table. */
		final SpreadsheetPanel getOwnerPanel() {
		
			return SpreadsheetPanel.this;
		}
	
		/**
		 * Passes the value to {@code activateOwningFrame} of the given table,
		 * ignoring a {@link NullStateException}.
		 */
		public static void setValueQuietly(GridTable gt, Object value) {
			// Only a NullStateException from activateOwningFrame is dropped; any other exception
			// still propagates.
			try {
				gt.activateOwningFrame(value);
			} catch (NullStateException e) {
				return;
			}
		}
	
		/**
		 * Refreshes the colors of the given table.
		 */
		public static void resetQuietly(GridTable t) {
			t.refreshColors();
		}
	}

}
