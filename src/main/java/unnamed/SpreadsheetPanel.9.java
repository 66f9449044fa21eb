package unnamed;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*
 * Spreadsheet panel. This part holds its nested GridTable, which handles
 * cell and column selection, repainting of changed regions, and searching through the cells.
 */
public final class SpreadsheetPanel extends JPanel implements Serializable {

	// constants
	public static final int							
		SELECT_CELLS = 1,
		SELECT_COLUMNS = 2,
		MODE_ROW = 3;

	private boolean active = true;

	private static PanelSettings.Entry settings;

	/** header to show in row pop-up and as column header*/
	private String title;	

	public static final int NO_INDEX = -1;
	public static final int SELECT_ALL = 4;
	public static final int GRID_GAP = 2;
	public static final int FIRST_INDEX = 0;
	public static final int NOT_FOUND = -1;

	public static final byte ALIGN_DEFAULT = -1;
	public static final byte ALIGN_GENERAL = 0;
	public static final byte ALIGN_LEFT = 1;
	public static final byte ALIGN_CENTER = 2;
	public static final byte ALIGN_RIGHT = 4;

	/**
	 * The clear flags are separate bits and can be combined, for example values with style is 3.
	 */
	public static final short CLEAR_VALUES = 0x1;
	public static final byte CLEAR_STYLE = 0x2;
	public static final byte CLEAR_FORMAT = 0x4;
	public static final byte CLEAR_BORDERS = 0x8;

	public static final int BORDER_WIDTH = 2;
	public static final int FLAG_FORMULA = 16;
	public static final int FLAG_LOCKED = 128;
	public static final int FLAG_HIDDEN = 256;
	public static final int STYLE_BORDER = 8;
	public static final int STYLE_ALL = 15;
	public static final int STYLE_PROTECTION = 16;
	public static final int ORIENT_VERTICAL = 1;
	public static final int ORIENT_HORIZONTAL = 0;
	public static final int SCROLL_NONE = 0;
	public static final int SCROLL_CENTER = 1;
	public static final int ENTER_STAY = 0;
	public static final int ENTER_DOWN = 1;
	public static final int ENTER_RIGHT = 2;

	private WorkBook cellStyleService;

	/**
	 * 
	 * JTable based grid to show cells for a spreadsheet
	 * 
	 */
	public class GridTable extends JTable
	{

		public boolean modified;

		/** set custom UI */
		private boolean customUi=false;

		/** render state */
		private SegmentList renderState;
					
		/** drag actions */
		public static final int DRAG_MOVE = 1, DRAG_RESIZE=2;
		
		/** current selection range */
		public CellRange2 anchorCell;

		/** current drag action, zero if none */
		public int dragIndex=0;

		private Color highlightColor = null;
		private Color selectionBackground = null;
		private boolean gridEnabled = true;

		public CellRange2 markedRange;
		
		public CellReference2 cursorCell;

		public CellOverlay overlay;
		
		/** range used as anchor of the selection */
		public CellRange2 activeCell;

		public RangeOutline outline;
		
		public int lastRow=0;
		
		public int lastColumn=-1;

		public boolean repaintEnabled=true;
		
		public boolean columnSelectable=false;
		
		/** while set, selection changes extend the current selection */
		public boolean editing = false;
				
		/** hidden columns, kept so they can be shown again */
		public Vector hiddenColumns;

		/** whether the last column selection ran from right to left */
		public boolean reversed=false;

		public JPopupMenu columnMenu;
		
		/** default UI delegate */
		private GridPaintTableUI defaultUi= null;

		// action keys
		public static final String ESCAPE_KEY = "escape";
		public static final String LEFT_KEY = "left", RIGHT_KEY="right", UP_KEY="up", DOWN_KEY="down";

		public ScrollableRootPane cellHandler=new ScrollableRootPane();
				
		// state of the last search, used to continue it
		private CellReference2 foundCell, searchEnd, focusRow;
		private int pivotIndex;
		private String keyPrefix;
			
		public final void repaintCell(CellReference2 cell)
		{
			try {
				Rectangle r=getCellRect(cell.getRow(),cell.getColumn(),true);
				r.setSize(r.width+6,r.height+6);
				repaint(r);
			} catch (NullStateException nse){ return;}
		}
			
		public final void repaintSelection(CellRange2 cell)
		{
			try { repaintRegion(cell,false); } catch (NullStateException nse) { return; }
		}
		
		public void repaintRegion(CellRange2 cell, boolean v2m)
		{
			if (cell==null) {
				return;
			}
			// Range type 4 repaints the whole table.
			if (cell.getType() == 4) {
				repaint();
			} else {
				int c1 = cell.getStart().getColumn(), c2 = cell.getEnd().getColumn();
				// With v2m the range holds model columns. If either end is hidden, nothing is
				// repainted.
				if (v2m) {
					c1 = modelToViewColumn(c1);
					c2 = modelToViewColumn(c2);
					if (c1 == -1 || c2 == -1) {
						return;
					}
				} 
				Rectangle r1, r2;
					r1=getCellRect(cell.getStart().getRow(),c1,true);
					r2=getCellRect(cell.getEnd().getRow(),c2,true);
			
				Rectangle r=r1.union(r2);
				// setSize keeps x and y, so only the right and bottom edges grow by 6 pixels.
				r.setSize(r.width+6,r.height+6);
				repaint(r);
				SpreadsheetPanel.this.getRowModel().repaint();
			}
		}
		
			
		/**
		 * Only the area that differs between the old and new range is repainted, subtracting the
		 * contained rectangle from the containing one.
		 */
		public final void repaintDifference(CellRange2 cell, CellRange2 newCell)
		{
			Rectangle r1,r2;
			
				r1=getCellRect(cell.getStart().getRow(),cell.getStart().getColumn(),true);
				r1=r1.union(getCellRect(cell.getEnd().getRow(),cell.getEnd().getColumn(),true));
			
				r2=getCellRect(newCell.getStart().getRow(),newCell.getStart().getColumn(),true);
				r2=r2.union(getCellRect(newCell.getEnd().getRow(),newCell.getEnd().getColumn(),true));
			
			Rectangle regions[]=null;
			
			if (SwingUtilities.isRectangleContainingRectangle(r2,r1))
				regions=SwingUtilities.computeDifference(r2,r1);
			else
				regions=SwingUtilities.computeDifference(r1,r2);
					
			if (regions==null){
				r1.union(r2);
				r1.setSize(r1.width+6,r1.height+6);
				repaint(r1);
			} else
			for (int i=0; i<regions.length; i++){
				// Each piece is grown 12 pixels on every side, for example 10,10,50x20 becomes
				// -2,-2,74x44.
				regions[i].setRect(regions[i].getX()-12, regions[i].getY()-12,
					regions[i].getWidth()+24, regions[i].getHeight()+24);
				repaint(regions[i]);
			}
		}
			
		public final void repaintSelections(ArrayList cells) {
			try {
				if (cells == null || cells.size() == 0)
					return;
				for (int j = 0; j < cells.size(); j++) {
					CellRange2 cell = (CellRange2) cells.get(j);
					if (cell.getType() == 4) {
						repaint();
						return;
					}
					Rectangle r1, r2;
						r1 = getCellRect(cell.getStart().getRow(), cell.getStart().getColumn(), true);
						r2 = getCellRect(cell.getEnd().getRow(), cell.getEnd().getColumn(), true);
					Rectangle r = r1.union(r2);
					r.setSize(r.width + 6, r.height + 6);
					repaint(r);
				}
			} catch (NullStateException nse) {
				return;
			}
		}

		/**
		 * request keyboard focus for the cell's component and start editing the cell
		 * @param r row
		 * @param c column
		 */
		public final void focusAndEdit(int r, int c)
		{
			// Editing starts only when the cell has a component to take the focus.
			if (getHeaderPopupMenu().getCellComponent(r, c) != null) {
				getHeaderPopupMenu().getCellComponent(r, c).requestFocus();
				editCellAt(r, c);
			}
		}
		
		public final void setSelectionAnchor(CellRange2 cell){
			try { activeCell = cell; } catch (NullStateException nse){return;}
		}
		
		public final void setCurrentSelection(CellRange2 cell)
		{
			try { anchorCell = cell; } catch (NullStateException nse){return;}
		}
	
		public final CellRange2 getCurrentSelection()	{
			return anchorCell;
		}
		
		/**
		 * is the given model column among the visible columns?
		 * @param mdlc model column
		 * @return true if visible
		 */
		public final boolean hasModelColumn(int mdlc)
		{
			try {
			for (Enumeration e = getColumnModel().getColumns(); e.hasMoreElements(); )
				if (mdlc==((TableColumn)e.nextElement()).getModelIndex())
					return true;
			} catch (NullStateException nse){
				return false;
			}
			return false;
		}

		/**
		 * set column visible or not, also put it in original position
		 * @param b visibility
		 * @param mdlc model column
		 */
		public final void setColumnVisible(boolean b, int mdlc)
		{
			// Showing looks only among hidden columns and clears their slot. Hiding looks only
			// among visible ones. Returns when the column is already in the requested state.
			TableColumn tc = findColumnIn(mdlc,true,b?1:2);
			if (tc==null)
				return;
			// Makes sure there is an active cell whose position can be restored once the view
			// columns shift.
			if (getActiveCell()==null) {
				CellRange2[] ranges=getSelections();
				if (ranges!=null && ranges.length!=0)
				{
					CellRange2 sel=ranges[ranges.length-1];
					selectCellAndNotify(sel.getStart().getRow(),modelToViewColumn(sel.getStart().getColumn()));
				}
				else
					setSelection(true,0,0,0,0);
			}
			
			//remember position
			int r=0;
			int c=0;
			// Row and model column are remembered because view indices change when a column is
			// added or removed.
			CellReference2 active=getActiveCell();
			if (active!=null)
			{
				r=active.getRow();
				c=viewToModelColumn(active.getColumn());
			}

			int orig=getColumnCount();
			if (b)
			{
				//find original position
				for (int i=0; i<getColumnCount(); i++)
				{
					// Inserting before the first view column with a larger model index keeps
					// visible columns in model order. For example, showing model 3 among view
					// models 0,1,5 puts it at view 2. With no larger index, it goes at the end.
					if (getColumnModel().getColumn(i).getModelIndex()>mdlc) {
						orig=i;
						break;
					}
				}
				
				getColumnModel().addColumn(tc);	//add to end and then move to correct position
				getColumnModel().moveColumn(getColumnModel().getColumnCount()-1,orig);
			}
			else
			{
				// Hidden columns are stored at the slot of their model index, so hiddenColumns
				// must be longer than mdlc.
				hiddenColumns.set(mdlc,tc);
				getColumnModel().removeColumn(tc);
			}

			// fix last selected cell
			int vc=modelToViewColumn(c);
			// Clamps the row to the last row. If the remembered column is now hidden, the old cell
			// coordinates are reselected instead.
			if (r>=getRowCount())
				r=getRowCount()-1;
			if (vc>-1)
				selectCellAndNotify(r,vc);
			else
			{
				setSelection(true, active.getRow(), active.getColumn(), active.getRow(), active.getColumn());
				SpreadsheetPanel.this.repaint();
			}
		}
		
		/**
		 * add a number of columns
		 * @param start column to start adding with
		 * @param count number of columns to add
		 */
		public final void addColumns(int start, int count)
		{
			try {
				// New columns get model indices start..start+count-1 and are appended at the end
				// of the view.
				TableColumnModel tcm = getColumnModel();
				for (int i = 0; i < count; i++) 
					tcm.addColumn(new TableColumn(start + i));
			} catch (NullStateException nse){return;}
		}
				
		/**
		 * remove a number of columns
		 * @param far columns before this one are removed
		 * @param count number of columns to remove
		 */
		public final void removeColumns(int far, int count)
		{
			TableColumnModel tcm = getColumnModel();
			// Removes model columns far-1 down to far-count, for example far=5, count=2 removes 4
			// and then 3.
			for (int i=1; i <=count; i++) {
				TableColumn tc = findColumnIn(far-i, true, 0);
				if (tc!=null)
					tcm.removeColumn(tc);
			}
		}

		public final void updateSelectionColumn(boolean cm, int col, CellRange2 range, boolean v2m) {
				if (v2m) col=viewToModelColumn(col);
					range.resize(range.getClampedEndColumn(), col);				
				getHeaderPopupMenu().repaint();
		}
		
		public final CellRange2 createSelection(boolean cm, int start, int end, boolean v2m){
			// Direction is taken from the view order before conversion to model columns.
			if (end<start) reversed=true; else reversed=false;
			if (v2m){
				start=viewToModelColumn(start);
				end=viewToModelColumn(end);
			}
			CellRange2 range = new CellRange2(getHeaderPopupMenu(),-1,start,-1,end,2);
			if (cm)
				((SpreadsheetModel) getModel()).close();
			((SpreadsheetModel) getModel()).markCell(range,false);
			getHeaderPopupMenu().repaint();

			return range;
		}

		/**
		 * get model column from a view column
		 * @param vc view column
		 * @return model column
		 */
		public int viewToModelColumn(int vc)
		{
			// On NullStateException, any view column maps to model column 0.
			try { return getColumnModel().getColumn(vc).getModelIndex(); } catch  (NullStateException nse){return 0; }
		}
	
		/**
		 * return view column from model column, -1 if not visible
		 * @param vc model column
		 * @return view column
		 */
		public int modelToViewColumn(int vc)
		{
			// A linear scan, so the cost grows with the number of visible columns. Returns -1 for
			// hidden columns.
			for (int c=0; c<getColumnCount(); c++)
				if (vc==getColumnModel().getColumn(c).getModelIndex())
					return c;
			return -1;
		}
							
		/**
		 * getSelections
		 * @return CellRange2 cells
		 */
		public CellRange2[] getSelections() {
			try { return ((SpreadsheetModel) getModel()).getCells(); } catch (NullStateException nse) { return null;}
		}

		/**
		 * index value the model gives for a cell
		 * @param r row
		 * @param c column
		 */		
		public final int getCellStatus(int r, int c){
			try {
				return ((SpreadsheetModel) SpreadsheetPanel.getTable(SpreadsheetPanel.this).getModel()).getIndexAt(r, c);
			} catch (NullStateException nse){return 0;}	
		}
		
		/**
		 * find a column, given a model index
		 * @param md model column 0-based
		 * @return TableColumn
		 */
		public final TableColumn findTableColumn(int md){
			try { return findColumnIn(md,false,0); } catch (NullStateException nse) {return null;}
		}

		/** 
		 * find hidden/visible column 
		 * @param mdlColumn mdl column to find, 0-based
		 * @param delete if found should it be deleted
		 * @param loc 0=look in both hidden and visible 1=only hidden 2=only visible
		 */
		public final TableColumn findColumnIn(int mdlColumn, boolean delete, int loc)
		{
			// Visible columns are returned without being removed even when delete is true. Only a
			// hidden slot is cleared.
			TableColumn tc;
			
			//look in visible columns
			if (loc==0 || loc==2)
				for (Enumeration e = getColumnModel().getColumns(); e.hasMoreElements(); )
				{
					tc=(TableColumn) e.nextElement();
					if (mdlColumn==tc.getModelIndex())
						return tc;
				}
			
			if (hiddenColumns==null)
				return null;
			
			// then look in hidden columns
			if (loc==0 || loc==1)
				for (int i=0; i<hiddenColumns.size(); i++)
					if (hiddenColumns.get(i) != null)
						if (((TableColumn)hiddenColumns.get(i)).getModelIndex()==mdlColumn)
						{
							tc=(TableColumn)hiddenColumns.get(i);
							if (delete)
								hiddenColumns.set(i,null);
							return tc;
						}
			return null;
		}

		/** 
		 * gets/calculates position of top of given row 
		 * @param row
		 * @return pixels
		 */
		public final int getRowTop(int row)
		{
			try { Rectangle r=getCellRect(row,0,true); return (int)r.getY();} catch (NullStateException nse){return 0;} 
		}

		/**
		 * gets/calculates pos of bottom of given row
		 * @param row
		 * @return pixels
		 */
		public final int getRowBottom(int row)
		{
			try {Rectangle r=getCellRect(row,0,true); return (int)(r.getY()+r.getHeight());} catch (NullStateException nse){return 0;} 
		}

		/**
		 * gets/calculates pos of left side of given column
		 * @param col
		 * @return pixels
		 */
		public final int getColumnLeft(int col)
		{
			try {Rectangle r=getCellRect(0,col,true); return (int)r.getX();} catch (NullStateException nse) {return 0;} 
		}

		/**
		 * gets/calculates pos of right side of given column
		 * @param col
		 * @return pixels
		 */
		public final int getColumnRight(int col)
		{
			// The -1 gives the last pixel inside the column, for example x=100, width=80 gives
			// 179.
			try { Rectangle r=getCellRect(0,col,true); return (int)(r.getX()+r.getWidth()-1);} catch (NullStateException nse) { return 0;} 
		}

		/**
		 * mark cells as selected
		 * @param cm true to clear cell selection first
		 * @param start row
		 * @param startc col
		 * @param end row
		 * @param endc col
		 */
		public final void setSelection(boolean cm, int start, int startc, int end, int endc)
		{
			try { setSelectionScrolled(cm,start,startc,end,endc,false);} catch (NullStateException nse) {return;}
		}

		public final void setSelectionScrolled(boolean cm, int start, int startc, int end, int endc, boolean scrolled)
			{ try { setSelectionWith(cm, start, startc, end, endc, scrolled, true); } catch (NullStateException nse){return;}	}
			

		/**
		 * mark cells as selected
		 * @param clear clear chosen cells
		 * @param start row
		 * @param startc column
		 * @param end row
		 * @param endc  column
		 * @param scrolled  move view
		 * @param select also select the start cell
		 */
		public void setSelectionWith(boolean clear, int start, int startc, int end, int endc, boolean scrolled, boolean select) {
			if (clear)
				((SpreadsheetModel) getModel()).close();
			int c1, c2;
			// The model range uses model columns, while the selected cell keeps the view column.
			c1 = viewToModelColumn(startc);
			c2 = viewToModelColumn(endc);
			((SpreadsheetModel) getModel()).resize(start, c1, end, c2);
			if (select)
				setSelectedCell(start, startc, scrolled);
		}
		
		/**
		 * while a formula editor is active, only the table groups setup table changes its selection
		 * @param r row
		 * @param c column
		 * @param toggle keep the existing selection
		 * @param extend  extend selection region
		 */
		@Override
		public void changeSelection(int r, int c, boolean toggle, boolean extend) {
			// While editing is set, the existing selection is kept. The flag is reset after one
			// selection.
			if (editing)
				toggle = true; 
			// While a formula editor is active, only the table titled GlobalSetupTableGroups
			// changes its selection. Every other table ignores the change.
			if (FormulaCellEditor.getActiveEditor() != null) {
				FormulaCellEditor.getActiveEditor();
				if (getTitle().equals("GlobalSetupTableGroups")) {
					selectCell(r, c, toggle, extend, false);
					editing=false;
				}
				return;
			}
			selectCell(r, c, toggle, extend, false);
			editing=false;
		}

		/**
		 * mark cells as selected 
		 * @param r row
		 * @param vc column
		 * @param toggle keep the existing selection
		 * @param expand expand selection
		 * @param forceClear select even while dragging
		 */
		public void selectCell(int r, int vc, boolean toggle, boolean expand, boolean forceClear) {
			try {
				
			if (!isCellEditable(r, vc))
				return;
			// Clicks are ignored while a drag is in progress unless forceClear is set.
			if (!forceClear && dragIndex != 0) {
				return;
			}
				int c = viewToModelColumn(vc);
				if (expand) { // extend selection
					// The old range is cloned before the resize so that repaintDifference can
					// compare old and new.
					CellRange2 prev = (CellRange2) anchorCell.clone();
					repaintSelection(activeCell);
					anchorCell.resize(r, c);
					repaintDifference(prev, anchorCell);
					((SpreadsheetModel) getModel()).markCell(anchorCell, false);
					repaintRegion(anchorCell, true);
				} else {
					repaintSelection(activeCell);
					SpreadsheetPanel.this.selectCell(r, vc);
					// Select modes other than 0 and 2 mark the whole row (columns -1). Otherwise a
					// single cell is marked, using its model column.
					if (getSelectMode(SpreadsheetPanel.this) != 0 && getSelectMode(SpreadsheetPanel.this) != 2) {
						anchorCell = new CellRange2(SpreadsheetPanel.this, r, -1, r, -1, 1);
					} else {
						anchorCell = new CellRange2(SpreadsheetPanel.this, r, c, r, c, 8);
					}
					// Both fields point to the same range object, so resizing anchorCell when
					// extending also changes activeCell.
					activeCell = anchorCell;
					if (!toggle) {
						((SpreadsheetModel) getModel()).close();
						getHeaderModel(SpreadsheetPanel.this).clearSelection();
						setCornerSelected(false);
					}
					((SpreadsheetModel) getModel()).markCell(anchorCell, false);
					repaintSelection(anchorCell);
				}
			} catch (NullStateException nse){return;}
		}
				
		/**
		 * find first occurrence of text in the spreadsheet
		 * @param reset if true remember the search bounds
		 * @param r1 0-based row starting at
		 * @param c1 0-based column starting at
		 * @param r2 0-based row ending at (inclusive)
		 * @param c2 0-based column ending at (inclusive)
		 * @param toFind text to find
		 * @param search bits to indicate how to search (0x20 backwards, 0x40 by columns)
		 */		
		public final CellReference2 findCell(boolean reset, int r1, int c1, int r2, int c2, String toFind, int search) {
			try {
				// The text, flags and result are kept in fields so advanceFind can continue this
				// search. The bounds are only replaced when reset is true.
				foundCell = null;
				keyPrefix = toFind;
				pivotIndex = search;
				if (reset) {
					focusRow = new CellReference2(r1, c1);
					searchEnd = new CellReference2(r2, c2);
				}
				int outerStart, outerEnd, innerStart, innerEnd, innerMin, innerMax;
				// Flag 0x40 makes columns the outer loop and rows the inner one, and 0x20 swaps
				// each start with its end so the scan runs backwards. The inner index runs over
				// the whole model width or height, not just c1..c2, so the cells scanned form a
				// reading-order span. For example, row-wise r1=2,c1=3,r2=4,c2=1 covers row 2 from
				// column 3 to the last column, all of row 3, then row 4 columns 0..1.
				if ((search & 0x40) == 64) {
					if ((search & 0x20) == 32) {
						outerStart = c2;
						outerEnd = c1;
						innerStart = r2;
						innerEnd = r1;
					} else {
						outerStart = c1;
						outerEnd = c2;
						innerStart = r1;
						innerEnd = r2;
					}
					innerMin = 0;
					innerMax = getModel().getRowCount() - 1;
				} else {
					if ((search & 0x20) == 32) {
						outerStart = r2;
						outerEnd = r1;
						innerStart = c2;
						innerEnd = c1;
					} else {
						outerStart = r1;
						outerEnd = r2;
						innerStart = c1;
						innerEnd = c2;
					}
					innerMin = 0;
					innerMax = getModel().getColumnCount() - 1;
				}
				int inner = innerStart;
				int outer = outerStart;
				// Stops at the first match or after checking the end cell. When nothing matched,
				// foundCell stays null and null is returned.
				while (true) {
					// wrap to the next line of cells
					if ((search & 0x20) == 32 ? inner < innerMin : inner > innerMax) {
						if ((search & 0x20) == 32) {
							inner = innerMax;
							outer--;
							continue;
						}
						inner = innerMin;
						outer++;
						continue;
					}
					int r, c;
					if ((search & 0x40) == 64) {
						r = inner;
						c = outer;
					} else {
						r = outer;
						c = inner;
					}
					SpreadsheetCell cell = (SpreadsheetCell) getModel().getValueAt(r, c);
					if (cell != null && cell.matchesPattern(toFind, search)) {
						foundCell = new CellReference2(r, c);
					} else if (inner != innerEnd || outer != outerEnd) {
						if ((search & 0x20) == 32) {
							inner--;
							continue;
						}
						inner++;
						continue;
					}
					return foundCell;
				}
			} catch (NullStateException nse) {
				return null;
			}
		}

	    /**
	     * find a cell given a string
	     * @param findString text to find
	     * @param search search direction
	     * @return CellReference2 if found
	     */
		public final CellReference2 findCellByText(String findString, int search){
				try {
				keyPrefix=findString;
				pivotIndex=search;
				return advanceFind();
		        } catch(NullStateException nse) {return null;}
		}

	    /**
	     * continue the search with other search flags
	     * @param search search direction
	     * @return CellReference2 if found
	     */
		public final CellReference2 findCellByFlags(int search){
			try {
		        pivotIndex = search;
		        return advanceFind();
	        } catch(NullStateException nse) {return null;}
		}


		/**
		 * find next instance after the last found cell
		 * @return CellReference2 if found
		 */
		public final CellReference2 advanceFind()
		{	
			// With no earlier match there is nothing to continue from. If the last match already
			// sits on the bound the scan is heading for (focusRow going backwards, searchEnd going
			// forwards), the search ends and foundCell is cleared, so later calls also return
			// null.
			if ( foundCell == null) return null;
			if ((pivotIndex & 0x20) == 32) {
				if (foundCell.getRow() == focusRow.getRow() && foundCell.getColumn() == focusRow.getColumn()) {
					foundCell=null;
					return null;
				}
			} else
			if (foundCell.getRow() == searchEnd.getRow() && foundCell.getColumn() == searchEnd.getColumn()){
				foundCell=null;	
				return null;
			}

			int c1 = focusRow.getColumn();
			int r1 = focusRow.getRow();
			int c=foundCell.getColumn(), r=foundCell.getRow();
			int c2=searchEnd.getColumn(), r2=searchEnd.getRow();		

			// Step one cell past the last match in scan order, moving to the next line when the
			// inner index runs off its end.
			if((pivotIndex & 0x40) == 64)
				if ((pivotIndex & 0x20) == 32) {
					r--;
					if (r<0) {
						r=getRowCount()-1;
						c--;					
					}
				} else {
					r++;
					if (r>getRowCount()-1) {
						r=0;
						c++;					
					}
				}
			else
				if ((pivotIndex & 0x20) == 32) {
					c--;
					if (c<0) {
						c=getColumnCount()-1;
						r--;					
					}
				} else {
				    c++;
					if (c>c2) {
						c=0;
						r++;					
					}
				}

			// A backward search rescans from the start bound up to the stepped cell; since the
			// scan runs backwards, it begins at that cell. A forward search scans from the stepped
			// cell to the end bound. Passing false keeps the stored bounds.
			if ((pivotIndex & 0x20) == 32) {
				return findCell(false, r1, c1, r, c, keyPrefix, pivotIndex);		
			} else {
				return findCell(false, r, c, r2, c2, keyPrefix, pivotIndex);		
			}
		}	
	
		/**
		 * replace text in all matching cells of a range
		 * @param r1 index of first row
		 * @param c1 index of first column
		 * @param r2 index of last row
		 * @param c2 index of last column (inclusive)
		 * @param key text to find
		 * @param replacement replacement text
		 * @param flags bits to indicate how to search (0x20 backwards, 0x40 by columns)
		 * @return number of changed cells
		 */
		public final int countMatchingCells(int r1,int c1, int r2, int c2, String key,		String replacement, int flags)	{
			
			try {
				int count=0;
				int outerStart, outerEnd, innerStart, innerEnd, innerMin, innerMax;
				if ((flags & 0x40) == 64) {
					if ((flags & 0x20) == 32) {
						outerStart = c2;
						outerEnd = c1;
						innerStart = r2;
						innerEnd = r1;
					} else {
						outerStart = c1;
						outerEnd = c2;
						innerStart = r1;
						innerEnd = r2;
					}
					innerMin = 0;
					innerMax = getModel().getRowCount() - 1;
				} else {
					if ((flags & 0x20) == 32) {
						outerStart = r2;
						outerEnd = r1;
						innerStart = c2;
						innerEnd = c1;
					} else {
						outerStart = r1;
						outerEnd = r2;
						innerStart = c1;
						innerEnd = c2;
					}
					innerMin = 0;
					innerMax = getModel().getColumnCount() - 1;
				}
				int inner = innerStart;
				// Changes are grouped between beginUpdate and endUpdate, and endUpdate is reached
				// through the normal return.
				SpreadsheetPanel.this.getSelection().beginUpdate();
				int outer = outerStart;
				for (; ;) {
					if ((flags & 0x20) == 32 ? inner < innerMin : inner > innerMax) {
						if ((flags & 0x20) == 32) {
							inner = innerMax;
							outer--;
							continue;
						}
						inner = innerMin;
						outer++;
						continue;
					}

					int r, c;
					if ((flags & 0x40) == 64) {
						r = inner;
						c = outer;
					} else {
						r = outer;
						c = inner;
					}

					SpreadsheetCell spreadsheetCell = (SpreadsheetCell) ((SpreadsheetModel) getModel()).getValueAt(r, c);

					if (spreadsheetCell != null && spreadsheetCell.replaceText(key,	replacement, flags)) {
						count++;
					}

					// The end check comes after the replace so that the end cell is included.
					// Columns are refitted only when at least one cell changed.
					if (inner == innerEnd && outer == outerEnd) {
						if (count>0) ((SpreadsheetModel)getModel()).fitColumns();
						SpreadsheetPanel.this.getSelection().endUpdate();
						return count;
					}

					if ((flags & 0x20) == 32) {
						inner--;
					} else {
						inner++;
					}
				}
			} catch (NullStateException nse) {return 0;}
		}

	    /**
	     * @return String name given to encapsulated cellpanel
	     */
		@Override
		public String toString()
		{
	   		// Falls back to "unknown" when no title is set.
	   		try { return getTitle()!=null?getTitle():"unknown"; } catch (NullStateException nse) { return null;}
	   	}

	    /**
	     * toggle custom UI setup
	     * @param c1
	     */
	    public void setCustomUi(boolean c1)
	   	{
	   		try {
			customUi = c1;
			// Each call starts a new, empty segment list shared with the custom renderer, which
			// drops earlier notifications.
			renderState = new SegmentList();
			  if (customUi)
			           super.setUI(new CellGridRenderer(renderState));
			        else
			           super.setUI(defaultUi);
	   		} catch (NullStateException nse){ return;}
	   	}
	 	
	    
		public void notifyCellChanged(int row, int column, int rep) {
			// Notifications are dropped until setCustomUi has created renderState.
			if (renderState != null)
				renderState.add(new Segment(row, column, rep));
		}

		public void notifyRegionChanged(int row, int repaints) {
			if (renderState != null)
				renderState.shiftFrom(row, repaints);
		}

		public void notifyRefresh() {
			if (renderState != null)
				renderState.clear();
		}		

	}
}
