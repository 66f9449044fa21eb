/*
 * SpreadsheetPanel puts a spreadsheet grid inside a Swing panel. The constructors build a
 * JScrollPane whose view is a ScrollableRootPane: the GridTable is its content pane and a
 * SheetGlassPane lies over it, with the table header as the column header and a RowNumberTable as
 * the row header. Most public methods check for a grid, validate indexes through
 * GridTable.validateRow and validateColumn, and pass the work to the SpreadsheetModel behind the
 * grid, often recording undoable edits in the WorkBook. The inner GridTable is the JTable itself;
 * it owns the key bindings, mouse handlers, keyboard navigation, search and replace, and the
 * selection state kept in its anchorCell, activeCell and activeCellRef fields. Four
 * EventListenerLists fan out cell, item, model and edit events, and release tears the structure
 * down, leaving grid and the other parts null.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import java.awt.Font;
import java.util.EventListener;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuListener;
import java.awt.Rectangle;
import javax.swing.JComboBox;
import org.xml.sax.Attributes;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.ref.WeakReference;
import java.util.Vector;
import javax.swing.JDesktopPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import com.bradania.apps.epbudgeting.EPBudgeting;
import java.util.Date;
import java.util.EventObject;
import java.beans.PropertyVetoException;
import javax.swing.AbstractButton;
import javax.swing.event.TableModelEvent;
import java.text.DateFormat;
import javax.swing.plaf.TableUI;
import java.util.Enumeration;
import javax.swing.table.TableColumnModel;
import java.awt.Cursor;
import java.awt.event.MouseListener;

/**
 * Most public methods begin with a grid == null check, so they return early once release has run.
 * Many also catch NullStateException and then return a neutral value: 0, false, null, or nothing.
 */
public final class SpreadsheetPanel extends JPanel implements Serializable
{
   /**
    * Edit modes held in editMode. setEditMode accepts only 0, 1 and 2 (MODE_CELL, MODE_ROW,
    * SELECT_COLUMNS), so SELECT_CELLS is refused there. Under MODE_ROW, selectCell selects the
    * whole row through the row header and selectCells throws; under the other two, a single cell
    * is selected.
    */
   public static final int MODE_CELL	= 0;
   public static final int MODE_ROW     = 1;
   public static final int SELECT_COLUMNS	= 2;
   public static final int SELECT_CELLS	= 3;

   /**
    * Stored and returned by isRepaintEnabled and setRepaintEnabled only. GridTable has its own
    * repaintEnabled field, and the formula-picking code reads that one.
    */
   private boolean repaintEnabled	= true;
   /**
    * Read through the static isEditingEnabled. While it is false, a press on the column header
    * does not select the pressed column.
    */
   private boolean dragEnabled	= true;

    /**
     * Logger fetched once in the static initializer below. If LoggerManager throws
     * NullStateException, the field stays null.
     */
    private static LoggerManager.LoggerWrapper cachedFormat;
   
   /**
    * The sheet name. toString returns it, references built while a formula is picked from another
    * sheet use it as the "'name'!" prefix, and insertRows compares it with two fixed names. The
    * static setCellText writes it as well.
    */
   private String title;

   /**
    * As a start row or column, -1 stands for the whole row or column range. validateRow and
    * validateColumn let it through only when their second argument is true.
    */
   public static final int   NO_INDEX = -1;
   public static final int   MAX_LEVEL = 4;
   public static final int   ALIGN_RIGHT2		= 2;
   public static final int   ALIGN_LEFT2  		= 0;
   /**
    * findColumnIndex returns this when no row matches. loadAttributes compares Attributes.getIndex
    * with it; the SAX interface returns -1 for a missing attribute.
    */
   public static final int   NOT_FOUND		= -1;
   /**
    * Show-mode values. setShowMode accepts -1, 0, 1 or 2 (KIND_NONE, KIND_PLAIN, KIND_ONE,
    * MODE_TWO), while applyShowFlag accepts only 0, 1 and 2. moveByOffset also passes KIND_PLAIN
    * as the last argument of highlightRange.
    */
   public static final byte  KIND_NONE	   = -1;
   public static final byte  KIND_PLAIN	= 0;
   /**
    * The value 1 has two more uses. In clearRange it is the bit that runs the model's fillRange.
    * In moveByOffset it is the Shift test, because InputEvent.SHIFT_MASK is also 1.
    */
   public static final byte   FLAG_BOLD		= 1;
   public static final byte   FLAG_ITALIC	= 2;
   public static final byte   FLAG_UNDERLINE	= 4;


    /**
     * clearRange bit that calls the model's clearRange on the range.
     */
    public static final byte CLEAR_VALUES = 4;

    /**
     * clearRange bit that calls the model's mergeRange on the range.
     */
    public static final byte CLEAR_STYLE = 8;

    /**
     * All clear flags together.
     */
    public static final byte CLEAR_FORMAT = 15;
   /**
    * Same value as CLEAR_STYLE, so passing it to clearRange also runs the mergeRange step.
    */
   public static final byte	CLEAR_BORDERS			= 8;
	public static final byte CLEAR_ALL = 15;
   
   /**
    * clearRange bit 2, which calls the model's attachPanel with the glass pane.
    */
   public static final int		FLAG_BORDER				= 2;
   public static final int		ACTION_ADD				= 4;
   public static final int		ACTION_REMOVE			= 8;
   public static final int		FLAG_LOCKED				= 16;
   public static final int  	ACTION_REPLACE			= 32;
   public static final int		TYPE_NOTE				= 64;
   public static final int		MASK_HIGH				= 128;
   public static final int		FLAG_WRAP				= 256;
   /**
    * moveByOffset tests MODE_TWO against key modifiers as the Ctrl bit, since InputEvent.CTRL_MASK
    * is also 2. setShowMode and applyShowFlag accept it as a show value.
    */
   public static final int		MODE_ONE				= 1;
   public static final int		MODE_TWO				= 2;
   public static final int  	CURSOR_DEFAULT			= 4;
   public static final int  	CURSOR_MOVE				= 8;
   public static final int		MASK_ALL				= 15;
   public static final int  	CURSOR_RESIZE			= 16;
   public static final int  	KIND_ONE				= 1;
   public static final int		ALIGN_LEFT				= 0;
   public static final int		ALIGN_CENTER			= 1;
   public static final int		ALIGN_RIGHT				= 2;
   public static final int		MOD_META				= 0;
   public static final int		STATE_ONE				= 1;
   public static final int		ORIENT_BOTH				= 2;
   public static final int 	ORIENT_ZERO				= 0;
   public static final int  	ORIENT_ONE				= 1;
   public static final int 	ALIGN_ZERO				= 0;
   public static final int  	ALIGN_ONE				= 1;
   public static final int 	FIND_START				= 0; 
   /**
    * Subtracted from row and column counts in moveByOffset to get the last index, and from
    * anchorCell's end row to step one row up.
    */
   public static final int  	DEFAULT_STEP			= 1;
   public static final int 	FIND_MODE				= 2;
   
   /**
    * The WorkBook this sheet belongs to. It receives undoable edits, the beginUpdate and endUpdate
    * brackets around bulk changes, and the data and structure events passed on by the fire
    * methods. release sets it to null.
    */
   private WorkBook cellStyleService;
   /**
    * The JTable that shows the cells. Almost every method reaches the SpreadsheetModel through
    * grid.getModel(), and release sets the field to null.
    */
   private GridTable grid;
   private JScrollPane scrollPane;		   // the scroll pane that makes the data scrollable
   private RowNumberTable headerModel;// the column that has row numbers
   /**
    * Root pane used as the scroll pane's view, so a glass pane can be laid over the grid. Its
    * Scrollable methods pass each query on to the grid.
    */
   private ScrollableRootPane hostFrame;
   /**
    * Glass pane over the grid. It draws picked ranges and fill-drag ranges (setSelection,
    * highlightRange, extendRange, getDragRange). getUndoHandler and GridTable.getWorksheetOwner
    * both return it.
    */
   private SheetGlassPane cellStyle;
   private String headerText;
   /**
    * Returned by getTag and set by setTag.
    */
   private String footerText;

   /**
    * Set by setNoPrint and by loadAttributes, which makes it true when the "npr" attribute is
    * missing.
    */
   private boolean noPrint	= false;
   /**
    * Set through setModified. findNextCell starts from this value to decide whether a walk past
    * the last row may insert one row through insertRowsAt.
    */
   private boolean modified;

   /**
    * CellEditorPanel built around the grid's FormulaCellEditor. Each focus change writes the
    * focused cell's formula text and its cell label into it.
    */
   private CellEditorPanel cellHandler;
   /**
    * One of MODE_CELL, MODE_ROW or SELECT_COLUMNS, as setEditMode allows. GridTable reads it
    * through getSelectMode to decide between cell and row selections.
    */
   private int editMode = MODE_CELL;
   /**
    * isResizable and isReferenceAllowed both return this field. insertSumAt writes a cell range
    * into its formula only while it is true.
    */
   private boolean resizable = true;
   private boolean generateReport = true;
   /**
    * Created by the first addDropFlavor call and attached to the grid.
    */
   private DropTarget dropTarget;

   /**
    * The four lists are public and are set to null by release. After that, the add and remove
    * methods skip them because of their null checks.
    */
   public EventListenerList cellChangeListeners	= new EventListenerList();
   public EventListenerList itemListeners		= new EventListenerList();
   public EventListenerList modelListeners		= new EventListenerList();
   public EventListenerList changeListeners  = new EventListenerList();
   
   /**
    * FlavorEntry objects added by addDropFlavor. The drop listener tries them in the order they
    * were added.
    */
   public ArrayList flavorEntries = new ArrayList();
   /**
    * Counter that gives each action bound by bindAction its own action-map key: "CAction1",
    * "CAction2" and so on.
    */
   public int actionCounter = 1;

   /**
    * Compared with literal numbers across the file. With 6 the constructor adds a
    * ColumnTogglePanel above the grid; with 4 and 5 a mouse click starts no editor; 7 turns on
    * picking formula ranges with mouse and keys; 9 keeps selectCell to single cells.
    */
   private int displayMode;
   /**
    * Set through setUpdating: selectAll sets it, and so does every new GridTable under a
    * properties name starting with "mmb". While it is true, the arrow, Home, End and Enter keys
    * follow their updating branches.
    */
   private boolean updating = false;

   /**
    * Fallback returned by GridTable.getEffectiveBackground when the workbook has no background
    * colour.
    */
   private static final Color defaultColor	= Color.blue;

   /**
    * Static, so every panel shares it. The header's mousePressed stores the model index of the
    * column whose border is being dragged, and mouseReleased reads it, fires an EditEvent and puts
    * -1 back.
    */
   public static int resizingColumnIndex			= -1;

   static {
      try {
         cachedFormat = LoggerManager.getInstance().getLogger(SpreadsheetPanel.class.getName());
      } catch(NullStateException e) {}
   }
   
   public void setDragEnabled(boolean v) { try { dragEnabled = v; return; } catch(NullStateException e) {return;} }

   
   public boolean isRepaintEnabled() { return repaintEnabled; }
   public void setRepaintEnabled(boolean v) { try {repaintEnabled = v;return;} catch(NullStateException e) {return;} }
   
   /**
    * Builds the component tree in a fixed order. Glass pane and root pane come first. Then the
    * grid becomes the root pane's content pane, the header and row header are placed, the renderer
    * and editor are registered, and only then is cell (0, 0) selected.
    */
   public SpreadsheetPanel(WorkBook sts, int rows, int cols)
   {
      cellStyleService = sts;

      setLayout(new BorderLayout());

      hostFrame = new ScrollableRootPane();
      cellStyle = new SheetGlassPane();
      hostFrame.setGlassPane(cellStyle);
      cellStyle.setVisible(true);

      // This constructor never calls setDisplayMode, so displayMode is still 0 here. The grid and
      // its GridPaintTableUI are built in mode 0.
      grid = new GridTable(rows, cols, this.displayMode);
      grid.setGridColor(new Color(0x99, 0x99, 0x99));

      // The grid is the root pane's content pane, not the scroll pane's view. JTable installs its
      // own header only when it sits directly in a scroll pane's viewport, so the header is placed
      // by hand below.
      hostFrame.setContentPane(grid);
      cellStyle.setTable(grid);

      scrollPane = new JScrollPane(hostFrame);

      // A separate viewport holding the table header is set as the column header. The scroll pane
      // then moves it sideways with the view and keeps it at the top.
      JViewport v = new JViewport();
      v.add(grid.getTableHeader());
      scrollPane.setColumnHeader(v);

      // The row header exists before selectCell(0, 0) runs, because selectCell may select the row
      // through selectRows and the row header.
      headerModel = new RowNumberTable(this, rows);

      // The renderer is also kept in grid.cellStyle, where setFontStyle reads its default font.
      grid.cellStyle = new CellRenderer(grid);
      // Renderer and editor are registered for the class of column 0, so every column of that
      // class shares them.
      grid.setDefaultRenderer(grid.getColumnClass(0), grid.cellStyle);
      final FormulaCellEditor fce = new FormulaCellEditor();
      grid.setDefaultEditor(grid.getColumnClass(0), fce);
      // CellEditorPanel receives the same FormulaCellEditor instance that edits inside the grid.
      cellHandler = new CellEditorPanel(fce, this);

      scrollPane.setRowHeaderView(headerModel);
      // Runs once the grid, row header and editor panel all exist. Through setSelectedCell it
      // writes into cellHandler and records a FocusEdit in the WorkBook.
      selectCell(0,0);
      add(scrollPane, BorderLayout.CENTER);
      
      grid.setBackground(Color.white);
      grid.setShowHorizontalLines(false);
      grid.setShowVerticalLines(true);
      // Called after setRowHeaderView, so getRowHeader() inside setBackgroundColor is not null.
      setBackgroundColor(Color.white);
   }
   
   /**
    * Same construction as the three-argument constructor, with two differences. displayMode is set
    * before the grid is created, so GridTable and its UI receive it. In mode 6 the scroll pane
    * sits inside an inner panel with a ColumnTogglePanel above it.
    */
   public SpreadsheetPanel(WorkBook sts, int displayMode, int rows, int cols)
   {
      cellStyleService = sts;
      setDisplayMode(displayMode);

      setLayout(new BorderLayout());

      hostFrame = new ScrollableRootPane();
      cellStyle = new SheetGlassPane();
      hostFrame.setGlassPane(cellStyle);
      cellStyle.setVisible(true);

      grid = new GridTable(rows, cols, this.displayMode);
      grid.setGridColor(new Color(0x99, 0x99, 0x99));

      hostFrame.setContentPane(grid);
      cellStyle.setTable(grid);

      scrollPane = new JScrollPane(hostFrame);

      JViewport v = new JViewport();
      v.add(grid.getTableHeader());
      scrollPane.setColumnHeader(v);

      headerModel = new RowNumberTable(this, rows);

      grid.cellStyle = new CellRenderer(grid);
      grid.setDefaultRenderer(grid.getColumnClass(0), grid.cellStyle);
      final FormulaCellEditor fce = new FormulaCellEditor();
      grid.setDefaultEditor(grid.getColumnClass(0), fce);
      cellHandler = new CellEditorPanel(fce, this);

      scrollPane.setRowHeaderView(headerModel);
      selectCell(0,0);
      // In mode 6 the toggle panel sits at PAGE_START of the inner panel. A panel added later with
      // addBorderPanel(..., NORTH) therefore goes above both the toggle panel and the grid.
      if (displayMode == 6)
      {
    	  javax.swing.JPanel ivp = new javax.swing.JPanel();
    	  ivp.setLayout(new BorderLayout());
    	  ivp.add(new ColumnTogglePanel(), BorderLayout.PAGE_START);
    	  ivp.add(scrollPane, BorderLayout.CENTER);
          add(ivp, BorderLayout.CENTER);
      }
      else
      {
          add(scrollPane, BorderLayout.CENTER);
      }

      grid.setBackground(Color.white);
      grid.setShowHorizontalLines(false);
      grid.setShowVerticalLines(true);
      setBackgroundColor(Color.white);
   }

   /**
    * Walks up the parent chain from c. The first unselected JInternalFrame gives false, the first
    * Window gives its isFocused(), and running out of parents without a Window gives false. A
    * component inside a selected internal frame of a focused window gives true.
    */
   public static boolean isWindowActive(final Component c) {
      try {
         Component w = c;
         while (w != null) {
            if (w instanceof JInternalFrame) {
               final JInternalFrame iframe = (JInternalFrame) w;
               if (! iframe.isSelected()) return false;
            } else if (w instanceof Window) {
               final Window window = (Window) w;
               return window.isFocused();
            }
            w = w.getParent();
         }
         return false;
      } catch(NullStateException e) {return false;}
   }

   /**
    * An open editor is cancelled first, so it cannot write its value into the reset model. The row
    * header is given the new row count before the model resets itself, and revalidate then lays
    * the table out again.
    */
   public void resetModel(final int rows, final int cols) {
      final TableCellEditor editor = getTable().getCellEditor();
      if (editor != null) {
         editor.cancelCellEditing();
      }
      getRowModel().adjustRowCount(rows);
      final SpreadsheetModel model = (SpreadsheetModel) grid.getModel();
      model.reset(rows, cols);
      getTable().revalidate();
   }

   public WorkBook getWorkBook()
   {
      return cellStyleService;
   }

   public void setWorkBook(WorkBook sts)
   {
      try {
         cellStyleService = sts;
         return;
      } catch(NullStateException e) {return;}
   }

   // methods that manage event-listeners

   public void addCellChangeListener(CellChangeListener l)
   {
      // The null checks cover the state after release, which sets every listener list to null.
      // Adding or removing a listener then does nothing.
      if (cellChangeListeners != null)
      {
         cellChangeListeners.add(CellChangeListener.class, l);
      }
   }

   public void removeCellChangeListener(CellChangeListener l)
   {
      if (cellChangeListeners != null)
      {
         cellChangeListeners.remove(CellChangeListener.class, l);
      }
   }


   public void addModelListener(ItemsChangedListener l)
   {
      if (modelListeners != null)
      {
         modelListeners.add(ItemsChangedListener.class, l);
      }
   }

   public void removeModelListener(ItemsChangedListener l)
   {
      if (modelListeners != null)
      {
         modelListeners.remove(ItemsChangedListener.class, l);
      }
   }


   public void addChangeListener(EditListener l)
   {
      if (changeListeners != null)
      {
         changeListeners.add(EditListener.class, l);
      }
   }

   public void removeChangeListener(EditListener l)
   {
      if (changeListeners != null) {changeListeners.remove(EditListener.class, l);
      }
   }


   public void addItemListener(CellEventListener v)
   {
      if (itemListeners != null)
      {
         itemListeners.add(CellEventListener.class, v);
      }
   }

   /**
    * Each call appends a FlavorEntry. Only the first call creates the DropTarget on the grid. Its
    * listener reads flavorEntries when each event arrives, so entries added later take part too.
    */
   public void addDropFlavor(final DataFlavor flavor, final IndexChecker checker, final int index) {
      flavorEntries.add(new FlavorEntry(flavor, checker, index));

      if (dropTarget == null) {
         dropTarget = new DropTarget(getTable(), new DropTargetListener() {
            public void dragEnter(final DropTargetDragEvent dtde) {
               // dragEnter rejects the drag only when it offers none of the registered flavors.
               final Iterator i = flavorEntries.iterator();
               final DataFlavor[] flavors = dtde.getCurrentDataFlavors();
               while (i.hasNext()) {
                  final FlavorEntry entry = (FlavorEntry) i.next();
                  if (dtde.isDataFlavorSupported(entry.getFlavor())) {

                     return;
                  }
               }
               dtde.rejectDrag();
            }

            public void dragExit(final DropTargetEvent evt) { }
            // dragOver never rejects. It selects and focuses the row under the pointer as soon as
            // a FlavorEntry accepts that row. rowAtPoint gives -1 below the last row, and the
            // IndexChecker decides what that means.
            public void dragOver(final DropTargetDragEvent evt) {
               final Iterator i = flavorEntries.iterator();
               final Point pt = evt.getLocation();
               final int row = getTable().rowAtPoint(pt);
               while (i.hasNext()) {
                  final FlavorEntry entry = (FlavorEntry) i.next();
                  if (entry.accepts(row)) {
                     selectRows(true, row, row);
                     requestFocus();
                     return;
                  }
               }
            }
            // The first entry that accepts the row, and whose flavor the drag offers, wins. The
            // drop is accepted with the offered action and the data is read as
            // DataFlavor.stringFlavor, whichever flavor the entry names. Any exception, including
            // a failed cast to String, ends the drop as failed.
            public void drop(final DropTargetDropEvent dtde) {
               try {
                  final Point pt = dtde.getLocation();
                  final int row = getTable().rowAtPoint(pt);
                  final Iterator i = flavorEntries.iterator();
                  while (i.hasNext()) {
                     final FlavorEntry entry = (FlavorEntry) i.next();
                     final DataFlavor flavor = entry.getFlavor();
                     if (entry.accepts(row) &&
                              dtde.isDataFlavorSupported(flavor)) {
                        dtde.acceptDrop(dtde.getDropAction());
                        final String text = (String) dtde.getTransferable().
                               getTransferData(DataFlavor.stringFlavor);
                        // setCellValue writes straight to the model, so entry.getIndex() is a
                        // model column index. The text goes into the row the drop landed on.
                        setCellValue(row, entry.getIndex(), text);
                        dtde.dropComplete(true);
                        selectRows(true, row, row);
                        requestFocus();
                        return;
                     }
                  }
                  // No entry matched the row and flavor, so the drop is reported as failed without
                  // being accepted.
                  dtde.dropComplete(false);
               } catch(final Exception e) {dtde.dropComplete(false);}
            }

            public void dropActionChanged(final DropTargetDragEvent dtde) { }
         });
      }
   }

   public void removeItemListener(CellEventListener v)
   {
      if (itemListeners != null)
      {
         itemListeners.remove(CellEventListener.class, v);
      }
   }

   public void setPrintArea(int r1, int c1, int r2, int c2)
   {
      try {
         final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
         dtm.setPrintArea(r1, c1, r2, c2);
         return;
      } catch(NullStateException e) {return;}
   }

   public void clearPrintArea()
   {
      try {
         final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
         dtm.clearPrintArea();
         return;
      } catch(NullStateException e) {return;}
   }

   public int[] getPrintArea()
   {
      try {
         final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
         return dtm.getPrintArea();
      } catch(NullStateException e) {return null;}
   }

   public int getRowHeight(int r)
   {
      try {
         return grid.getRowHeight(r);
      } catch(NullStateException e) {return 0;}
   }

   /**
    * The row header gets the height before the grid, so both lay that row out alike. The glass
    * pane is repainted so its overlays follow the new row positions.
    */
   public void setRowHeight(int r, int h)
   {
      try {
         getRowModel().setRowHeight(r, h);
         getTable().setRowHeight(r, h);
         getUndoHandler().repaint();
         return;
      } catch(NullStateException e) {return;}
   }

   /**
    * Every call gets a fresh action key, so actions bound earlier stay in the action map. Binding
    * the same KeyStroke again only points it to the newer key.
    */
   public void bindAction(final KeyStroke ks, final AbstractAction action) {
      if (grid != null) {
         final String s = "CAction" + actionCounter++;
         grid.getInputMap().put(ks, s);
         grid.getActionMap().put(s, action);
      }
   }

   public void setStyle(AddressFormatter addr) {
      if (grid != null) {
         final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
         dtm.setStyle(addr);
      }
   }


   public JPanel getCellEditorPanel() { return cellHandler; }

   /**
    * A JTable holds a cell editor only while a cell is being edited, so this is true exactly while
    * an edit is open.
    */
   public boolean hasCellEditor() {
      try {
         final TableCellEditor editor = getTable().getCellEditor();
         return (editor != null);
      } catch(NullStateException e) {return false;}
   }

   // BACKGROUND COLOR METHOD
   public void setBackgroundColor( Color bgColor )
   {
      // Does nothing before the scroll pane exists. Both constructors set the column header and
      // row header before calling this, so neither getter returns null here.
      if( this.scrollPane != null )
      {
         scrollPane.getViewport().setBackground(bgColor);
         scrollPane.getColumnHeader().setBackground(bgColor);
         scrollPane.getRowHeader().setBackground(bgColor);
         scrollPane.setBackground(bgColor);
      }
   }


   // SELECTION_TYPE METHODS
   public void setEditMode(int v) {
      // Values 0, 1 and 2 are accepted; SELECT_CELLS (3) is refused as well. When the mode
      // actually changes, the focused cell is selected again so the selection takes the new shape:
      // switching to MODE_ROW turns the selected cell into a selected row.
      if (v != MODE_ROW &&
            v != MODE_CELL &&
            v != SELECT_COLUMNS) {
         throw new SheetException("Invalid selection type.");
      }
      final int last = editMode;
      editMode = v;
      if (last != editMode) {
         // getSelection returns null when there is no selection, so this line needs a selection to
         // exist.
         selectCell(getSelection().getRow(), getSelection().getColumn());
      }
   }

   public int getDisplayMode() {
      return displayMode;
   }

   public void setDisplayMode(int v) {
      try {
         this.displayMode = v;
         return;
      } catch(NullStateException e) {return;}
   }

   public int getEditMode() {
      return editMode;
   }

   // Starts editing "=sum(...)" in the cell, summing the nearest run of
   // filled cells above it, or else to its left.
   public void insertSumAt(final int row, final int column) {
      if (grid == null) {
         return;
      }
      // validateRow only prints a message for a row out of range, while validateColumn throws
      // InvalidArgumentException.
      grid.validateRow(row, false);
      grid.validateColumn(column, false);
      final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
      String text = "=sum()";
      CellRange2 w = null;
      int startRow = -1;
      int endRow = -1;
      int startColumn = -1;
      int endColumn = -1;
      // Scans upward from the row above. startRow ends at the top of the first unbroken run of
      // numeric cells, and the scan stops at the first gap after that run. The range is only kept
      // here when the cell just above is itself numeric.
      if (row > 0) {
         // startRow begins equal to row and moves up only when a numeric cell is found. Later,
         // startRow != row therefore means at least one numeric cell was seen above.
         startRow = row;
         endRow = row - 1;
         boolean foundOne = false;
         // Example: row 5 with rows 4 down to 2 numeric and row 1 not. The range is rows 2 to 4.
         for (int start = endRow; start > -1; start--) {
            if (dtm.isNumeric(start, column)) {
               startRow = start;
               foundOne = true;
            } else if (foundOne) {
               break;
            }
         }
         if (startRow != row) {
            if (dtm.isNumeric(endRow, column)) {
               w = new CellRange2(this, startRow, column, endRow, column, CellRange2.TYPE_CELL);
            }
         }
      }
      // Only when nothing usable was found above is the row scanned leftward in the same way. For
      // column 4 with columns 3 and 2 numeric and column 1 text, the range is columns 2 to 3.
      if (w == null && column > 0) {
         startColumn = column;
         endColumn = column - 1;
         boolean foundOne = false;
         for (int start = endColumn; start > -1; start--) {
            if (dtm.isNumeric(row, start)) {
               startColumn = start;
               foundOne = true;
            } else if (foundOne) {
               break;
            }
         }
         if (startColumn != column) {
            if (dtm.isNumeric(row, endColumn)) {
               w = new CellRange2(this, row, startColumn, row, endColumn, CellRange2.TYPE_CELL);
            }
         }
      }
      // Fallback when neither scan found a run touching the cell: a run found further away is used
      // anyway. For row 5 with row 4 empty and rows 3 and 2 numeric, startRow is 2 and endRow is
      // 4, so the range covers rows 2 to 4, the empty row included.
      if (w == null) {
         if (row > 0 && startRow != row) {
            w = new CellRange2(this, startRow, column, endRow, column, CellRange2.TYPE_CELL);
         } else if (column > 0 &&
                    startColumn != column) {
            w = new CellRange2(this, row, startColumn, row, endColumn, CellRange2.TYPE_CELL);
         }
      }
      // The range is written into the formula only while isReferenceAllowed() is true. Otherwise the cell
      // gets the empty "=sum()".
      if (w != null && isReferenceAllowed()) {
         text = "=sum(" + DateValue.formatCellRef(w.getStart().getRow(),
                                         w.getStart().getColumn(), true, true) + ":" +
                        DateValue.formatCellRef(w.getEnd().getRow(),
                                       w.getEnd().getColumn(), true, true) + ")";
         // The chosen range becomes the grid's activeCell and is highlighted on the glass pane.
         // Arrow keys and drags in the editor that opens next start from this range.
         grid.setSelectionAnchor(w);
         getUndoHandler().applyRange(w.getStart().getRow(),
                                  w.getStart().getColumn(),
                                  w.getEnd().getRow(), w.getEnd().getColumn(),
                                  0);
      }
      // The text is stored before editing starts, so the editor opens on the formula. When no
      // range was found, or references are not allowed, the text is the bare "=sum()".
      setCellValue(row, column, text);
      grid.requestFocus();
      grid.editCellAt(row, column);
      if (w != null) {
         grid.repaintSelection(w);
      }
   }


   /**
    * The centre of the BorderLayout already holds the scroll pane, so only the four edges are
    * accepted.
    */
   public void addBorderPanel(JPanel panel, String place)
   {
      try {
         if (!place.equals(BorderLayout.NORTH) &&
             !place.equals(BorderLayout.SOUTH) &&
             !place.equals(BorderLayout.EAST) &&
             !place.equals(BorderLayout.WEST)) {
            throw new SheetException("The only valid borders are NORTH, SOUTH, " +
                              "EAST or WEST");
         }
         add(panel, place);
         return;
      } catch(NullStateException e) {return;}
   }

   public void recalculateAll()
   {
      if (this.grid != null) {
         ((SpreadsheetModel) grid.getModel()).recalculateAll();
      }
   }


   /**
    * Copy. With an active formula editor only its selected text is copied. Otherwise the selected
    * ranges are marked and copied in the model, provided the model's contains accepts them.
    */
   public void applySelection()
   {
      if (this.grid != null) {
         grid.applyToSelection();
      }
   }

   /**
    * Cut, handled like the copy above, except that more than one selected range brings up an error
    * dialog instead.
    */
   public void applySingleRange()
   {
      if (this.grid != null) {
         grid.applyToSingleRange();
      }
   }

   /**
    * Acts only while a FormulaCellEditor is active. getActiveEditor is static, so that editor may
    * belong to another panel's grid. The editor cuts its selected text, and this panel's model
    * then receives the editor's clipboard text through cutText.
    */
   public void cutEditorSelection() {
      try {
         if (FormulaCellEditor.getActiveEditor() != null) {
            final FormulaCellEditor formulaCellEditor =
                  FormulaCellEditor.getActiveEditor();
            formulaCellEditor.cutSelection();
            final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
            dtm.cutText(formulaCellEditor.getClipboard());
         }
         return;
      } catch(NullStateException e) {return;}
   }

   public void copyEditorSelection() {
      try {
         if (FormulaCellEditor.getActiveEditor() != null) {
            final FormulaCellEditor formulaCellEditor =
                  FormulaCellEditor.getActiveEditor();
            formulaCellEditor.copySelection();
            final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
            dtm.copyText(formulaCellEditor.getClipboard());
         }
         return;
      } catch(NullStateException e) {return;}
   }


   /**
    * Unlike cut and copy, paste leaves the model alone; the active editor pastes into its own
    * text.
    */
   public void pasteEditorClipboard() {
      try {
         if (FormulaCellEditor.getActiveEditor() != null) {
            final FormulaCellEditor formulaCellEditor =
                  FormulaCellEditor.getActiveEditor();
            formulaCellEditor.pasteClipboard();
         }
         return;
      } catch(NullStateException e) {return;}
   }

   /**
    * Pastes the model clipboard into the grid: applyMergeCells calls the model's paste with the
    * panel's editMode.
    */
   public void pasteSelection()
   {
     cachedFormat.debug("pasteCellSelection() method is called");

     if(grid!=null){

      grid.applyMergeCells();}

   }

   public void clearClipboard()
   {
      if (this.grid != null) {
         ((SpreadsheetModel) grid.getModel()).clearClipboard();
      }
   }

   public void pasteRows(boolean value)
   {
      if (this.grid != null) {
         grid.pasteRows(value);
      }
   }

   public boolean isEditableCell(final int row, final int col) {
      try {
         return grid.isCellEditable(row, col);
      } catch(NullStateException e) {return false;}
   }

   /**
    * Searches from the start cell to the last row and the last model column.
    */
   public CellReference2 findCellFrom(final int startRow, final int startCol,
	   final String value,
	   final int searchMode) {
	      try {
	         return findCellInRange(startRow, startCol, grid.getRowCount() - 1,
	                                ((SpreadsheetModel) grid.getModel()).getColumnCount() - 1,
	                                value, searchMode);
	      } catch(NullStateException e) {return null;}
	   }
   /**
    * Checks the search flags and the bounds, then runs one search from the start cell to the end
    * cell. Bits 8 and 0x10 exclude each other, as do 0x80 and 0x100.
    */
   public CellReference2 findCellInRange(final int startRow, final int startCol,
           final int endRow, final int endCol,
                                         final String value,
                                         final int searchMode) {
      if (grid == null) {
         return null;
      }
      if ((searchMode & 8) == 8 &&
          (searchMode & 0x10) == 16) {
         throw new SheetException("You cannot use both " + "MATCHERROR and " +
                           "MATCHVALUES.");
      }
      if ((searchMode & 0x80) == 128 &&
          (searchMode & 0x100) == 256) {
         throw new SheetException("You cannot use both " + "MATCHNUMBERSONLY and " + "MATCHSTRINGSONLY.");
      }
      grid.validateRow(startRow, false);
      grid.validateRow(endRow, false);
      grid.validateColumn(startCol, false);
      grid.validateColumn(endCol, false);
      // With bit 0x40 the search runs column by column, so order is judged by column first: start
      // (5,2) to end (1,3) is allowed here. Without the bit, order is judged by row first: (1,3)
      // to (1,2) is refused, while (1,3) to (2,0) is allowed.
      if ((searchMode & 0x40) == 64) {
         if (endCol < startCol) {
            throw new SheetException("The End Column must be " +
                              "greater than or equal to " + "The Start Column.");
         } else if (endCol == startCol && endRow < startRow) {
            throw new SheetException("The End Row must be " +
                              "greater than or equal to the Start Row.");
         }
      } else {
         if (endRow < startRow) {
            throw new SheetException("The End Row must be " +
                              "greater than or equal to the Start Row.");
         } else if (endRow == startRow && endCol < startCol) {
            throw new SheetException("The End Column must be " +
                              "greater than or equal to the Start Column");
         }
      }
      // reset = true makes findCell store the bounds that advanceFind uses afterwards.
      return grid.findCell(true,
                           startRow, startCol,
                           endRow, endCol, value, searchMode);
   }

   /**
    * Starts no new search. advanceFind returns null unless an earlier findCell left a hit in
    * foundCell. In that case the search goes on after that hit with the new text and flags, inside
    * the stored bounds.
    */
   public CellReference2 findCellByText(final String value, final int searchMode) {
      if (grid == null) {
         return null;
      }
      if ((searchMode & 8) == 8 &&
          (searchMode & 0x10) == 16) {
         throw new SheetException("You cannot use both " + "MATCHERROR and " +
                           "MATCHVALUES.");
      }
      if ((searchMode & 0x80) == 128 &&
          (searchMode & 0x100) == 256) {
         throw new SheetException("You cannot use both " + "MATCHNUMBERSONLY and " + "MATCHSTRINGSONLY.");
      }
      return grid.findCellByText(value, searchMode);
   }

   /**
    * Keeps the last search text and bounds, replaces only the flags, and goes on after the last
    * hit.
    */
   public CellReference2 findCellByFlag(final int searchMode) {
	      try {
	    	  if (grid == null) {
	  	         return null;
	  	      }
	  	      if ((searchMode & 8) == 8 &&
	  	          (searchMode & 0x10) == 16) {
	  	         throw new SheetException("You cannot use both " + "MATCHERROR and " +
	  	                           "MATCHVALUES.");
	  	      }
	  	      if ((searchMode & 0x80) == 128 &&
	  	          (searchMode & 0x100) == 256) {
	  	         throw new SheetException("You cannot use both " + "MATCHNUMBERSONLY and " + "MATCHSTRINGSONLY.");
	  	      }
	  	      return grid.findCellByFlags(searchMode);
	      } catch(NullStateException e) {return null;}
   }

   public CellReference2 advanceFindCell() {
      try {
         if (grid == null) {
            return null;
         }
         return grid.advanceFind();
      } catch(NullStateException e) {return null;}
   }

   public int replaceFromCell(final int row, final int col, final String target,
                              final String with, final int searchMode) {
      try {
         if (grid == null) {
            return 0;
         }
         return replaceMatches(row, col, grid.getRowCount() - 1,
                               ((SpreadsheetModel) grid.getModel()).
                               getColumnCount() - 1, target, with, searchMode);
      } catch(NullStateException e) {return 0;}
   }

   /**
    * Bits 8 and 0x10 are each refused on their own here, not only together. The bounds are checked
    * as in findCellInRange. The result is the number of cells whose text countMatchingCells
    * replaced.
    */
   public int replaceMatches(final int startRow, final int startCol,
                             final int endRow, final int endCol,
                             final String target, final String replacement,
                             final int searchMode) {
      try {
         if (grid == null) {
            return 0;
         }
         if ((searchMode & 8) == 8 ||
             (searchMode & 0x10) == 16) {
            throw new SheetException("You cannot use either " +
                              "MATCHERROR or MATCHVALUES " + "for replace.");
         }
         if ((searchMode & 0x80) == 128 &&
             (searchMode & 0x100) == 256) {
            throw new SheetException("You cannot use both " +
                              "MATCHNUMBERSONLY and " +
                              "MATCHSTRINGSONLY.");
         }
         grid.validateRow(startRow, false);
         grid.validateRow(endRow, false);
         grid.validateColumn(startCol, false);
         grid.validateColumn(endCol, false);
         if ((searchMode & 0x40) == 64) {
            if (endCol < startCol) {
               throw new SheetException("The End Column must be " +
                                 "greater than or equal to " +
                                 "The Start Column.");
            } else if (endCol == startCol && endRow < startRow) {
               throw new SheetException("The End Row must be " +
                                 "greater than or equal to " +
                                 "the Start Row.");
            }
         } else {
            if (endRow < startRow) {
               throw new SheetException("The End Row must be " +
                                 "greater than or equal to " +
                                 "the Start Row.");
            } else if (endRow == startRow && endCol < startCol) {
               throw new SheetException("The End Column must be " +
                                 "greater than or equal to " +
                                 "the Start Column");
            }
         }
         return grid.countMatchingCells(startRow, startCol, endRow, endCol,
                                        target,
                                        replacement,
                                        searchMode);
      } catch(NullStateException e) {return 0;}
   }

   /**
    * stopEditing stores the active FormulaCellEditor's getInvalid() in the grid's editing field,
    * and that field is returned here. Without a formula editor the field keeps its previous value.
    */
   public boolean commitPendingEdit() {
      if (grid != null) {
         grid.stopEditing();
      }
      return grid.isPendingEdit();
   }

   public void cancelEdit() {
      try { grid.cancelEditing(); return;
      } catch(NullStateException e) {return;}
   }

   /**
    * Both styles get the same value, each applied as its own font update over the current
    * selection.
    */
   public void setBoldItalic(final boolean value) {
      try {
         setBold(value);
         setItalic(value);
         return;
      } catch(NullStateException e) {return;}
   }

   /**
    * Acts on the grid's current selection. The new font is derived from the font of the
    * selection's first cell, and only the bold bit changes.
    */
   public void setBold(final boolean value) {
      try {
         grid.setBoldFlag(value);
         return;
      } catch(NullStateException e) {return;}
   }

   public void setItalic(final boolean value) {
      try {
         grid.setItalicFlag(value);
         return;
      } catch(NullStateException e) {return;}
   }

   public void setAutoScroll(final boolean value) {
      if (grid != null) {
         grid.setAutoScroll(value);
      }
   }


    /**
     * Returns whether a cell of the grid is being edited.
     * @return {@code true} if a cell is being edited, {@code false} otherwise or if there is no grid.
     */
    public boolean isEditing()
    {
        try
        {
            if ( grid != null )
            {
                return grid.isEditing();
            }

            return false;
        }
        catch (NullStateException ex)
        {
            return false;
        }
    }

    /**
     * Gets the font that has been set for a cell, or the renderer's default font if none was set.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The font of the cell, or {@code null} if there is no grid.
     */
    public Font getCellFont(int row, int col)
    {
        Font font;

        if ( grid != null )
        {
            grid.validateRow(row, false);
            grid.validateRow(row, false);

            font = ((SpreadsheetModel)getTable().getModel()).getFont(row, col);

            if ( font == null )
            {
                font = ((CellRenderer)getTable().getDefaultRenderer(getTable().getColumnClass(0))).getDefaultFont();
            }

            return font;
        }

        return null;
    }

    /**
     * Sets the font for a range of cells.
     *
     * @param font The desired font.
     * @param startRow The starting row.
     * @param startCol The starting column.
     * @param endRow The end row.
     * @param endCol The end column.
     */
    public void setFontRange(Font font, int startRow, int startCol, int endRow, int endCol)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(startRow, true);
            grid.validateRow(endRow, true);

            // With NO_INDEX as the start row, the end row reaches the model unchecked. A real
            // start needs an end at or after it.
            if ( startRow != NO_INDEX )
            {
                grid.validateRow(endRow, false);

                if ( endRow < startRow )
                {
                    throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
                }
            }

            if ( startCol != NO_INDEX )
            {
                grid.validateColumn(endCol, false);

                if ( endCol < startCol )
                {
                    throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
                }
            }

            ((SpreadsheetModel)grid.getModel()).setFont(font, startRow, startCol, endRow, endCol);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the format of a cell.
     * @param row The row value to set.
     * @param col The column value to set.
     * @param format The format to set.
     */
    public void setCellFormat(int row, int col, CellValueFormatter format)
    {
        try
        {
            setRangeFormat(row, col, row, col, format);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the format of a range of cells.
     *
     * @param startRow The row index to start from.
     * @param startCol The column index to start from.
     * @param endRow The row index to stop at.
     * @param endCol The column index to stop at.
     * @param format The format to set.
     */
    public void setRangeFormat(int startRow, int startCol, int endRow, int endCol, CellValueFormatter format)
    {
        // The formatter is stored through the model's setValidation, and getCellFormat reads it
        // back through getCell.
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(startRow, true);
            grid.validateColumn(startCol, true);

            if ( startRow != NO_INDEX )
            {
                grid.validateRow(endRow, false);

                if ( endRow < startRow )
                {
                    throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
                }
            }

            if ( startCol != NO_INDEX )
            {
                grid.validateColumn(endCol, false);

                if ( endCol < startCol )
                {
                    throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
                }
            }

            ((SpreadsheetModel)grid.getModel()).setValidation(startRow, startCol, endRow, endCol, format);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the font style, the text and fill colours and the number pattern of a range of cells.
     * The font is the workbook's default font in the given style; an empty pattern clears the
     * number format.
     */
    public void setRangeFormat(int startRow, int startCol, int endRow, int endCol, int fontStyle, Color foreground, Color background, String pattern)
    {
        // The font is derived from the workbook's default font, so the range loses its own font
        // family and size, not only its style.
        setFontRange(getWorkBook().getDefaultFont().deriveFont(fontStyle), startRow, startCol, endRow, endCol);
        setRangeForeground(startRow, startCol, endRow, endCol, foreground);
        setRangeBackground(startRow, startCol, endRow, endCol, background);
        // Grouping ',' and decimal '.' are fixed, and the currency symbol is the empty string.
        setRangeCurrencyText(startRow, startCol, endRow, endCol, pattern.length() > 0 ? pattern : null, ',', '.', "");
    }

    /**
     * Gets the format that was set for a cell.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     *
     * @return The format of the cell, or {@code null} if there is no grid.
     */
    public CellValueFormatter getCellFormat(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.validateRow(row, false);
            grid.validateColumn(col, false);

            return ((SpreadsheetModel)grid.getModel()).getCell(row, col);
        }
        catch (NullStateException ex) { return null; }
    }

    @Deprecated
    public void setCellLegacy(int row, int col, String entry, String rawDate, int rawFormat)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateColumn(col, false);
            grid.validateRow(row, false);
        }
        catch (NullStateException ex) {}
    }

    @Deprecated
    public void clearCellLegacy(int row, int col, String entry, String rawDate, int rawFormat)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateColumn(col, false);
            grid.validateRow(row, false);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets an attribute on a cell.
     *
     * @param row The row index.
     * @param col The column index.
     * @param attr The attribute to set.
     */
    public void setCellAttribute(int row, int col, int attr)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            // A single cell, a whole row or a whole column: NO_INDEX may stand for either index.
            // The range version reaches the same setLockLevel through GridTable.setAttributes.
            grid.validateColumn(col, true);
            grid.validateRow(row, true);

            ((SpreadsheetModel)grid.getModel()).setLockLevel(row, col, attr);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Gets the attribute set at the specified cell.
     */
    public int getCellAttribute(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return 0;
            }

            // NO_INDEX is accepted here as well, and the model decides what a whole row or column
            // reports.
            grid.validateColumn(col, true);
            grid.validateRow(row, true);

            return ((SpreadsheetModel)grid.getModel()).getLockLevel(row, col);
        }
        catch (NullStateException ex) { return 0; }
    }

    /**
     * Determines if the cell is locked.
     * @param row The row to check.
     * @param col The column to check.
     * @return {@code true} if the cell is locked, {@code false} otherwise.
     */
    public boolean isCellFlagged(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return false;
            }

            grid.validateColumn(col, false);
            grid.validateRow(row, false);

            return ((SpreadsheetModel)grid.getModel()).isLocked(row, col);
        }
        catch (NullStateException ex) { return false; }
    }

    // <editor-fold defaultstate="collapsed" desc="## Row/Column Attributes ##">
    /**
     * Sets an attribute on a single cell.
     *
     * @param row The row index.
     * @param col The column index.
     * @param attr The attribute to set.
     */
    public void fillCellAttribute(int row, int col, int attr)
    {
        try
        {
            setRangeAttribute(row, col, row, col, attr);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets an attribute on a range of cells. A start index of {@link #NO_INDEX} stands for the
     * whole row or column range.
     *
     * @param startRow Start row index.
     * @param startCol Start column index.
     * @param endRow End row index.
     * @param endCol End column index.
     * @param attr The attribute to set.
     */
    public void setRangeAttribute(int startRow, int startCol, int endRow, int endCol, int attr)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateColumn(startCol, true);
        grid.validateRow(startRow, true);

        if ( startRow != NO_INDEX )
        {
            grid.validateRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.validateColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        // setAttributes loops over the cells, calling the model's setLockLevel for each one.
        grid.setAttributes(startRow, startCol, endRow, endCol, attr);
    }

    /**
     * Sets the layout attributes of a single cell.
     *
     * @param row The row index.
     * @param col The column index.
     * @param strAttr The style attribute to assign.
     * @param verticalAlign The vertical alignment attribute to assign.
     * @param horizontalAlign The horizontal alignment attribute to assign.
     * @param svalue The last layout value.
     */
    public void setRangeAttributeEx(int row, int col, int strAttr, int verticalAlign, int horizontalAlign, int svalue)
    {
        try
        {
            setBlockAttribute(row, col, row, col, strAttr, verticalAlign, horizontalAlign, svalue);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the layout attributes of a range of cells.
     *
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param strAttr The style attribute to assign.
     * @param verticalAlign The vertical alignment attribute to assign.
     * @param horizontalAlign The horizontal alignment attribute to assign.
     * @param svalue The last layout value.
     */
    public void setBlockAttribute(int startRow, int startCol, int endRow, int endCol, int strAttr, int verticalAlign, int horizontalAlign, int svalue)
    {
        // The four values go to the model's setBorders for the whole range.
        if ( grid == null )
        {
            return;
        }

        grid.validateRow(startRow, true);
        grid.validateColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.validateRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.validateColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        ((SpreadsheetModel)grid.getModel()).setBorders(startRow, startCol, endRow, endCol, strAttr, verticalAlign, horizontalAlign, svalue);
    }
    //</editor-fold>

    /**
     * Sets a border on a cell.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @param borderType The first border value.
     * @param borderStyle The second border value.
     * @param borderWidth The third border value.
     * The three values go to the first three sides of setRangeAttributeEx; the last side gets none.
     */
    @Deprecated
    public void setRangeBorder(int row, int col, int borderType, int borderStyle, int borderWidth)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(row, false);
            grid.validateColumn(col, false);

            setRangeAttributeEx(row, col, borderType, borderStyle, borderWidth, CellBorder.NONE);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Gets the format pattern assigned to a cell.
     *
     * @param row the row index of the cell
     * @param col the column index of the cell
     * @return the pattern assigned to the cell, or {@code null} if there is no grid
     */
    public FormatPattern getCellData(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.validateRow(row, false);
            grid.validateColumn(col, false);

            // Returns what the model's getValidator holds for the cell.
            return ((SpreadsheetModel)grid.getModel()).getValidator(row, col);
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Sets a cell to the currency type with ',' grouping, '.' decimal mark and '$' symbol.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     * @param amt The amount to place.
     */
    public void setCellCurrency(int row, int col, String amt)
    {
        try
        {
            setCurrency(row, col, amt, ',', '.', '$');
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a cell to the currency type directly on the model, without checking the indices.
     */
    public void setCellFormatted(int row, int col, String value)
    {
        // Casts the model to WorkSheetTableModel and calls its setFormat for the single cell.
        // Indexes are not checked and there is no grid check, unlike setCellCurrency.
        try
        {
            ((WorkSheetTableModel)grid.getModel()).setFormat(row, col, row, col, value, ',', '.', "$");
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a cell to the currency/number type.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     * @param amt The amount to place.
     * @param spacer The grouping separator.
     * @param decimalMark The decimal mark.
     * @param currencySymbol The currency symbol.
     */
    public void setCurrency(int row, int col, String amt, char spacer, char decimalMark, char currencySymbol)
    {
        try
        {
            setRangeCurrency(row, col, row, col, amt, spacer, decimalMark, currencySymbol);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a range of cells to the currency/number type.
     *
     * @param startRow The row to start at, or {@link #NO_INDEX} for the whole range.
     * @param startCol The column to start at, or {@link #NO_INDEX} for the whole range.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param amt The amount to place.
     * @param spacer The grouping separator.
     * @param decimalMark The decimal mark.
     * @param currencySymbol The currency symbol.
     */
    public void setRangeCurrency(int startRow, int startCol, int endRow, int endCol, String amt, char spacer, char decimalMark, char currencySymbol)
    {
        try
        {
            // The single char becomes a one-character String, which always passes the 5-character
            // limit in setRangeCurrencyText; the char 0 stands for no symbol.
            setRangeCurrencyText(startRow, startCol, endRow, endCol, amt, spacer, decimalMark, currencySymbol == 0 ? "" : String.valueOf(currencySymbol));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a range of cells to the currency/number type.
     *
     * @param startRow The row to start at, or {@link #NO_INDEX} for the whole range.
     * @param startCol The column to start at, or {@link #NO_INDEX} for the whole range.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param amt The amount to place.
     * @param spacer The grouping separator.
     * @param decimalMark The decimal mark.
     * @param currencySymbol The currency symbol, at most 5 characters.
     */
    public void setRangeCurrencyText(int startRow, int startCol, int endRow, int endCol, String amt, char spacer, char decimalMark, String currencySymbol)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateRow(startRow, true);
        grid.validateColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.validateRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.validateColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        // A null symbol passes, and only a length over 5 throws: "ABCDEF" is refused, while
        // "ABCDE" and the empty string are accepted.
        if ( currencySymbol != null )
        {
            if ( currencySymbol.length() > 5 )
            {
                throw new InvalidArgumentException("Currency String cannot be longer than 5 characters.");
            }
        }

        // The end row and end column arrive as the third and fourth arguments of
        // GridTable.setFormat.
        grid.setFormat(startRow, startCol, endRow, endCol, amt, spacer, decimalMark, currencySymbol);
    }

    /**
     * Sets the number format of a cell.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     * @param strAttr The number style.
     * @param nonNegativeNumber The second number format value.
     * @param verticalAlignment The third number format value.
     */
    public void setCellNumberFormat(int row, int col, int strAttr, int nonNegativeNumber, int verticalAlignment)
    {
        try
        {
            setRangeNumberFormat(row, col, row, col, strAttr, nonNegativeNumber, verticalAlignment);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the number format of a range of cells.
     *
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param numberStyle The number style.
     * @param negativeStyle The second number format value.
     * @param negativeColor The third number format value.
     */
    public void setRangeNumberFormat(int startRow, int startCol, int endRow, int endCol, int numberStyle, int negativeStyle, int negativeColor)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(startRow, true);
            grid.validateColumn(startCol, true);

            // Only the start indexes are checked here, and the end row and column reach the model
            // as given.
            grid.setRangeNumberFormat(startRow, startCol, endRow, endCol, numberStyle, negativeStyle, negativeColor);
        }
        catch (NullStateException ez) {}
    }

    /**
     * Sets the font color of a range of cells.
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param dff The color to set.
     */
    public void setRangeForeground(int startRow, int startCol, int endRow, int endCol, Color dff)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateRow(startRow, true);
        grid.validateColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.validateRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.validateColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        // GridTable's five-argument setForeground is a model call for a cell range, not
        // Component.setForeground.
        grid.setForeground(startRow, startCol, endRow, endCol, dff);
    }

    /**
     * Sets the background color of a range of cells.
     * @param startRow Starting row index.
     * @param startCol Starting column index.
     * @param endRow End row index.
     * @param endCol End column index.
     * @param dff The color to set.
     */
    public void setRangeBackground(int startRow, int startCol, int endRow, int endCol, Color dff)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(startRow, true);
            grid.validateColumn(startCol, true);

            if ( startRow != NO_INDEX )
            {
                grid.validateRow(endRow, false);

                if ( endRow < startRow )
                {
                    throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
                }
            }

            if ( startCol != NO_INDEX )
            {
                grid.validateColumn(endCol, false);

                if ( endCol < startCol )
                {
                    throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
                }
            }

            // The five-argument overload on GridTable, which stores the colour for a cell range.
            // The constructor's one-argument grid.setBackground(Color.white) is the JComponent
            // one.
            grid.setBackground(startRow, startCol, endRow, endCol, dff);
        }
        catch (NullStateException ez) {}
    }

    /**
     * Sets the auto-complete setting of a range of cells.
     *
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to stop at.
     * @param endCol The column to stop at.
     * @param autoComplete 0 or 1.
     */
    public void setRangeAutoComplete(int startRow, int startCol, int endRow, int endCol, int autoComplete)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateRow(startRow, true);
        grid.validateColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.validateRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.validateColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Column must be greater than or equal to Start Column.");
            }
        }

        // Stored through the model's setPadding; getCellWidth reads it back through getPadding.
        if ( autoComplete != 0 && autoComplete != 1 )
        {
            throw new InvalidArgumentException("AutoComplete is invalid.");
        }

        ((SpreadsheetModel)getTable().getModel()).setPadding(startRow, startCol, endRow, endCol, autoComplete);
    }

    /**
     * Returns the auto-complete setting of a cell.
     * @param row The row index.
     * @param col The column index.
     * @return The setting, or 0 on failure.
     */
    public int getCellWidth(int row, int col)
    {
        try
        {
            // No grid check or index validation; the model's getPadding answers for any index it
            // accepts.
            return ((SpreadsheetModel)getTable().getModel()).getPadding(row, col);
        }
        catch (NullStateException exw) { return 0; }
    }

    /**
     * Sets the kind of a range of cells.
     *
     * @param startRow The starting row.
     * @param startCol The starting column.
     * @param endRow The end row.
     * @param endCol The end column.
     * @param style The kind to set.
     */
    public void setRangeKind(int startRow, int startCol, int endRow, int endCol, int style)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateRow(startRow, true);
        grid.validateColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.validateRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.validateColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        // Stored through GridTable.setAlignment, while getCellKind reads it back through the
        // model's getIndent.
        grid.setAlignment(startRow, startCol, endRow, endCol, style);
    }

    /**
     * Returns the kind of a cell, as set by {@link #setRangeKind(int, int, int, int, int)}.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The kind of the cell, or 0 if there is no grid.
     */
    public int getCellKind(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return 0;
            }

            grid.validateRow(row, false);
            grid.validateColumn(col, false);

            return ((SpreadsheetModel)getTable().getModel()).getIndent(row, col);
        }
        catch (NullStateException ex) { return 0; }
    }

    /**
     * Gets the values of several cells.
     *
     * @param row The row, or {@link #NO_INDEX} for a whole column.
     * @param col The column, or {@link #NO_INDEX} for a whole row.
     * @return The contents that were read from the grid.
     */
    public String[] getCellValues(int row, int col)
    {
        try
        {
            // Passes formatted = true, which reaches the model's getLabels as its third argument.
            return getCellText(row, col, true);
        }
        catch (NullStateException ew) { return null; }
    }

    /**
     * Gets the values of several cells.
     *
     * @param row The row, or {@link #NO_INDEX} for a whole column.
     * @param col The column, or {@link #NO_INDEX} for a whole row.
     * @param formatted Whether the formatted contents are returned.
     * @return The content values of the cells, or {@code null} if there is no grid.
     */
    public String[] getCellText(int row, int col, boolean formatted)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.validateRow(row, false);
            grid.validateColumn(col, false);

            // The model's getLabels collects the strings. With NO_INDEX the caller would get a
            // whole row or column, but validateRow and validateColumn are called here with false.
            return grid.getCellStrings(row, col, formatted);
        }
        catch (NullStateException ez) { return null; }
    }

    /**
     * Returns the font color of a cell.
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The {@code Color} of the cell, or {@code null} if there is no grid.
     */
    public Color getCellForeground(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.validateRow(row, false);
            grid.validateColumn(col, false);

            return grid.getCellForeground(row, col);
        }
        catch (NullStateException ez) { return null; }
    }

    /**
     * Returns the background color of a cell.
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The {@code Color} of the cell, or {@code null} if there is no grid.
     */
    public Color getCellBackground(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.validateRow(row, false);
            grid.validateColumn(col, false);

            return grid.getCellBackground(row, col);
        }
        catch (NullStateException ez) { return null; }
    }

    /**
     * Sets the selection state of the grid.
     */
    public void setSelectionEnabled(boolean enable)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            // setHighlightEnabled stores the flag that GridTable.isSelectable returns and repaints
            // the column header.
            grid.setHighlightEnabled(enable);
        }
        catch (NullStateException ez) {}
    }

    /**
     * Selects a cell and scrolls to its row. Depending on the edit and display modes, either the
     * row is selected or the single cell.
     *
     * @param row Row index for selection.
     * @param column Column index for selection.
     */
    public void selectCell(int row, int column)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(row, false);
            grid.validateColumn(column, false);

            // The column is a model column: both branches receive it as the caller passed it.
            // The whole row is selected when editMode is neither 0 nor SELECT_COLUMNS, or when the
            // properties name starts with "mmb", as long as displayMode is not 9. In every other
            // case only the single cell is selected.
            if ( ((editMode != MODE_CELL && editMode != SELECT_COLUMNS) || AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb")) && displayMode != 9 )
            {
                selectRows(true, row, row);
                grid.setCurrentCell(row, column);
            }
            else
            {
                selectCells(true, row, column, row, column);
            }

            // Scrolls for both kinds of selection, after the selection is made.
            scrollToRow(row);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Scrolls to the specified row.
     * @param row
     */
    public void scrollToRow(int row)
    {
        try
        {
            // A row in view, even in part, with its cell in column 0 needs no scrolling: moving the
            // view would shift the grid under the pointer between the clicks of a double click.
            Rectangle cell = grid.getCellRect(row, 0, false);
            Rectangle view = scrollPane.getViewport().getViewRect();
            if (view.intersects(cell) && cell.x >= view.x)
            {
                return;
            }
            // Otherwise the viewport's top-left corner is moved to that of the row's cell in
            // column 0. This also scrolls horizontally back to that column.
            scrollPane.getViewport()
                    .setViewPosition(new Point((int)grid.getCellRect(
                    row, 0, false).getX(), (int)grid.getCellRect(row, 0, false).getY()));
        }
        catch (NullStateException ez) {}
    }

    /**
     * Sets the data model's last row (setLastRow).
     * @param row The new last row.
     */
    public void setLastRow(int row)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(row, false);

            ((SpreadsheetModel)getTable().getModel()).setLastRow(row);
        }
        catch (NullStateException e) {}
    }

    /**
     * Returns the count reported by the table model.
     *
     * @return The count, or 0 if there is no table.
     */
    public int getLastRow()
    {
        try
        {
            if ( getTable() == null )
            {
                return 0;
            }

            return ((SpreadsheetModel)getTable().getModel()).getLastRow();
        }
        catch (NullStateException ex) { return 0; }
    }

    /**
     * Sets the row height of the table and of the row header.
     *
     * @param h The row height.
     */
    public void setRowHeightAll(int h)
    {
        try
        {
            if ( getTable() == null )
            {
                return;
            }

            // Table and row header get the same height, so the row labels stay level with their
            // rows.
            getTable().setRowHeight(h);
            getRowModel().setRowHeight(h);
        }
        catch (NullStateException exe) {}
    }

    /**
     * Returns the row height of the table.
     *
     * @return The row height.
     */
    public int getDefaultRowHeight()
    {
        try
        {
            return getTable().getRowHeight();
        }
        catch (NullStateException ew) { return 0; }
    }

    /**
     * Returns a copy of the current selection, with its column mapped back by the grid.
     *
     * @return The selection, or {@code null} if there is none.
     */
    public CellReference2 getSelection()
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            if ( grid.getCurrentSelection() == null )
            {
                return null;
            }

            // Only the start corner of the current range is returned.
            CellReference2 ref = (CellReference2)grid.getCurrentSelection().getStart().clone();

            if ( ref != null )
            {
                // For a TYPE_ROWS range the stored column is -1, and modelToViewColumn leaves it
                // at -1. A hidden or frozen column also maps to -1.
                ref.setColumn(grid.modelToViewColumn(ref.getColumn()));
            }

            return ref;
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Sets the bracket type of a cell.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @param border The bracket type.
     */
    public void setBracket(int row, int col, int border)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateColumn(col, true);
            grid.validateRow(row, true);

            // Bits 0 to 2 may be neither all clear while higher bits are set, nor all set. For
            // example, 0 and 9 pass, while 8 and 7 are refused.
            if ( ((border & 7) == 0 && border != 0) || (border & 7) == 7 )
            {
                throw new InvalidArgumentException("Invalid bracket type");
            }

            ((SpreadsheetModel)getTable().getModel()).setSpan(row, col, border);

            getTable().repaintCell(new CellReference2(row, col));
        }
        catch (NullStateException ez) {}
    }

    /**
     * Sets an object type on a cell. The type must contain at least one of the bits 8, 16, 32 or 64.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @param flag The object type.
     * @param revert The flag passed on to the model.
     */
    public void setObjectFlag(int row, int col, int flag, boolean revert)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateColumn(col, true);
            grid.validateRow(row, true);

            // At least one of the bits 8, 16, 32 and 64 must be set: 3 is refused, 0x18 passes.
            if ( (flag & 0x10) != 16 && (flag & 8) != 8 && ((flag
                    & 0x40) != 64 && (flag & 0x20) != 32) )
            {
                throw new InvalidArgumentException("Invalid object type");
            }

            ((SpreadsheetModel)getTable().getModel()).setHiddenAt(row, col, flag, revert);

            getTable().repaintCell(new CellReference2(row, col));
        }
        catch (NullStateException ez) {}
    }

    /**
     * Adds a range of rows in a column to the model.
     * @param col The column.
     * @param startRow The start row.
     * @param endRow The end row.
     */
    public void setRowAttribute(int col, int startRow, int endRow)
    {
        // Adds a ColoredRange without a colour for rows startRow to endRow of one column to the
        // model's bracket list. setRowColor adds a coloured one, and setRowProperties removes
        // matching ones.
        if ( grid == null )
        {
            return;
        }

        grid.validateColumn(col, false);
        grid.validateRow(startRow, false);
        grid.validateRow(endRow, false);

        if ( endRow < startRow )
        {
            throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
        }

        ((SpreadsheetModel)grid.getModel()).addBracket(new ColoredRange(col, startRow, endRow));
    }

    /**
     * Adds a colored range of rows in a column to the model.
     * @param col The column.
     * @param startRow The start row.
     * @param endRow The end row.
     * @param color The color of the range.
     */
    public void setRowColor(int col, int startRow, int endRow, Color color)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateColumn(col, false);
        grid.validateRow(startRow, false);
        grid.validateRow(endRow, false);

        if ( endRow < startRow )
        {
            throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
        }

        ((SpreadsheetModel)grid.getModel()).addBracket(new ColoredRange(col, startRow, endRow, color));
    }

    /**
     * Removes the matching ranges from the model and records an undoable edit for it.
     *
     * @param col The column.
     * @param startRow The start row.
     * @param endRow The end row.
     */
    public void setRowProperties(int col, int startRow, int endRow)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateColumn(col, false);
        grid.validateRow(startRow, false);
        grid.validateRow(endRow, false);

        if ( endRow < startRow )
        {
            throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
        }

        // removeMatching returns the ranges it took out. The undo edit receives them together with
        // the bracket list as it is after the removal.
        ColoredRangeList ranges = ((SpreadsheetModel)grid.getModel()).getBrackets().removeMatching(col, startRow, endRow);

        cellStyleService.addUndoableEdit(new BracketsUndoableEdit((SpreadsheetModel)grid.getModel(), ranges, (
                (SpreadsheetModel)grid.getModel()).getBrackets()));
    }

    /**
     * Sets the popup menu of the table cells.
     */
    public void setTablePopupMenu(JPopupMenu popup)
    {
        if ( grid == null )
        {
            return;
        }

        // The popup is made heavyweight, so it is shown in its own window.
        if ( popup != null )
        {
            popup.setLightWeightPopupEnabled(false);
        }

        // Stored in GridTable.headerPopupMenu, the menu handleCellClick shows for a right-click on
        // a cell outside a row selection.
        grid.setHeaderPopupMenu(popup);
    }

    /**
     * Installs the default popup menu on the table cells.
     */
    public void installMainPopupMenu()
    {
        try
        {
            setTablePopupMenu(new CellPopupMenu(grid));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Gets the popup menu of the table cells.
     *
     * @return The popup menu, or {@code null} if there is no grid.
     */
    public JPopupMenu getMainPopupMenu()
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            // Before returning, every PopupMenuListener is removed from the grid's other menu, the
            // one getHeaderPopupMenu returns.
            removePopupListeners(getHeaderPopupMenu());

            return grid.getHeaderPopupMenu();
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Sets the row popup menu of the grid.
     * @param popup
     */
    public void setRowPopupMenu(JPopupMenu popup)
    {
        if ( grid == null )
        {
            return;
        }

        // The listeners of the menu being replaced are removed first, and each PopupFocusListener
        // is released, so the old menu no longer carries listeners made for this panel.
        removePopupListeners(getHeaderPopupMenu());

        if ( popup != null )
        {
            popup.setLightWeightPopupEnabled(false);
            popup.addPopupMenuListener(new PopupFocusListener(this));
        }

        // Stored in GridTable.columnMenu, which handleHeaderClick shows on the column header.
        grid.setRowPopupMenu(popup);
    }

    /**
     * Installs the default row popup menu.
     */
    public void installRowPopupMenu()
    {
        try
        {
            setRowPopupMenu(new CellPopupMenu(grid, CellPopupMenu.MODE_EXTENDED));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Returns the row popup menu of the grid.
     */
    public JPopupMenu getHeaderPopupMenu()
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            return grid.getRowPopupMenu();
        }
        catch (NullStateException ew) { return null; }
    }

    /**
     * Sets the popup menu of the row header.
     * @param popup The pop-up menu to set.
     */
    public void setColumnPopupMenu(JPopupMenu popup)
    {
        if ( getRowModel() == null )
        {
            return;
        }

        if ( popup != null )
        {
            popup.setLightWeightPopupEnabled(false);
            popup.addPopupMenuListener(new PopupFocusListener(this));
        }

        // The row header's menu. handleCellClick also shows it when the first selected range is a
        // TYPE_ROWS range.
        getRowModel().setContextMenu(popup);
    }

    /**
     * Installs the default popup menu on the row header.
     */
    public void installColumnPopupMenu()
    {
        try
        {
            setColumnPopupMenu(new CellPopupMenu(grid, CellPopupMenu.MODE_ALT));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Returns the popup menu of the row header, or {@code null} if there is no row header.
     */
    public JPopupMenu getColumnPopupMenu()
    {
        try
        {
            return getRowModel() == null
                    ? null
                    : getRowModel().getContextMenu();
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Removes all popup menu listeners from the menu. Listeners of type {@code PopupFocusListener}
     * are released first. Does nothing if the menu is {@code null}.
     *
     * @param m The menu whose listeners are removed.
     */
    public final void removePopupListeners(JPopupMenu m)
    {
        try
        {
            if ( m != null )
            {
                // getListeners returns an array, so removing listeners inside the loop does not
                // disturb the loop.
                EventListener[] eventListeners = m.getListeners(
                        PopupMenuListener.class);

                for ( int f = 0; f < eventListeners.length; f++ )
                {
                    if ( eventListeners[f] instanceof PopupFocusListener )
                    {
                        ((PopupFocusListener)eventListeners[f]).release();
                    }

                    // Every PopupMenuListener is removed, not only the PopupFocusListener ones.
                    m.removePopupMenuListener((PopupMenuListener)eventListeners[f]);
                }
            }
        }
        catch (NullStateException ew) {}
    }

    /**
     * Clears parts of a range of cells.
     * @param clearFlags The parts of the cells to clear, a combination of the bits 1, 2, 4 and 8.
     * @param startRow The starting row.
     * @param startColumn The starting column.
     * @param endRow The end row.
     * @param endColumn The ending column.
     */
    public void clearRange(short clearFlags, int startRow, int startColumn, int endRow, int endColumn)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateColumn(startColumn, true);

        if ( startColumn != NO_INDEX )
        {
            grid.validateColumn(endColumn, false);
        }

        grid.validateRow(startRow, true);

        if ( startRow != NO_INDEX )
        {
            grid.validateRow(endRow, false);
        }

        // At least one of the four low bits must be set. 16 is refused, 5 runs the fillRange and
        // clearRange steps. The steps run in bit order 1, 2, 4, 8.
        if ( (clearFlags & CLEAR_FORMAT) == 0 )
        {
            throw new InvalidArgumentException("What to clear flag invalid.");
        }

        // beginUpdate and endUpdate bracket the steps, so the workbook sees them as one update.
        cellStyleService.beginUpdate();

        if ( (clearFlags & FLAG_BOLD) == FLAG_BOLD )
        {
            ((SpreadsheetModel)grid.getModel()).fillRange(startRow, startColumn, endRow, endColumn);
        }

        if ( (clearFlags & FLAG_BORDER) == FLAG_BORDER )
        {
            ((SpreadsheetModel)grid.getModel()).attachPanel(startRow, startColumn, endRow, endColumn, cellStyle);
        }

        if ( (clearFlags & CLEAR_VALUES) == CLEAR_VALUES )
        {
            ((SpreadsheetModel)grid.getModel()).clearRange(startRow, startColumn, endRow, endColumn);
        }

        if ( (clearFlags & CLEAR_STYLE) == CLEAR_STYLE )
        {
            ((SpreadsheetModel)grid.getModel()).mergeRange(startRow, startColumn, endRow, endColumn);
        }

        cellStyleService.endUpdate();
    }

    /**
     * Enables or disables a cell, row or column. Disabling the whole table refreshes it.
     * @param bool {@code true} to enable, {@code false} to disable.
     * @param row The row, or {@link #NO_INDEX}.
     * @param column The column, or {@link #NO_INDEX}.
     */
    public void setCellsEnabled(boolean bool, int row, int column)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.validateRow(row, true);
            grid.validateColumn(column, true);

            // true becomes edit state 1 and false becomes 2, the same codes setFlagMode accepts.
            int selValue = bool
                    ? 1
                    : 2;

            ((SpreadsheetModel)grid.getModel()).setEditState(selValue, row, column);

            // Disabling the whole sheet (both indexes NO_INDEX) also refreshes every cell and
            // repaints the panel.
            if ( (selValue == 2) && (row == NO_INDEX) && (column == NO_INDEX) )
            {
                getTable().refreshAll();
                repaint();
            }
        }
        catch (NullStateException ex)
        {

        }
    }

    /**
     * Sets how a cell, row or column is enabled.
     * @param flagSettings 1 (enabled), 2 (disabled) or 0 (enabled by default).
     * @param row The row, or {@link #NO_INDEX}.
     * @param column The column, or {@link #NO_INDEX}.
     */
    public void setFlagMode(int flagSettings, int row, int column)
    {
        if ( grid == null )
        {
            return;
        }

        grid.validateRow(row, true);
        grid.validateColumn(column, true);

        // 0 is accepted besides 1 and 2, which setCellsEnabled alone cannot pass.
        if ( ((flagSettings != 1) && (flagSettings != 2)) && (flagSettings != 0) )
        {
            throw new InvalidArgumentException(
                    "HowToSet must be ENABLED, DISABLED or ENABLEDEFAULT.");
        }

        ((SpreadsheetModel)grid.getModel()).setEditState(flagSettings, row, column);
    }


    public boolean isResizable() {
        return resizable;
    }

    /** The cra flag (setResizable): other cells may refer to this sheet's cells. */
    public boolean isReferenceAllowed() {
        return resizable;
    }

    public void setResizable(final boolean b) {
        try {
            this.resizable = b;
        }catch (final NullStateException e){
            return;
        }
    }

    /**
     * Whether the sheet goes into the reports; stored with the sheet.
     */
    public boolean isGenerateReport() {
        return generateReport;
    }

    public void setGenerateReport(final boolean generateReport) {
        this.generateReport = generateReport;
    }

    public void applyShowFlag(final short what, final int row, final int col) {
        if (grid==null){
            return;
        }
        this.grid.validateRow(row, true);
        this.grid.validateColumn(col, true);
        // A short outside 0, 1 and 2 throws. A valid value is narrowed to a byte and stored per
        // cell through setFlagByte.
        if (what != KIND_PLAIN && what != KIND_ONE && what != MODE_TWO) {
            throw new InvalidArgumentException(
                "What to show flag invalid.");
        }
        ( (SpreadsheetModel) grid.getModel()).setFlagByte( (byte) what, row, col);
    }

    public void setShowMode(final short mode) {
        if (grid==null){
            return;
        }
        if (mode != KIND_NONE && mode != KIND_PLAIN && mode != KIND_ONE &&
            mode != MODE_TWO) {
            throw new InvalidArgumentException(
                "What to show flag invalid.");
        }
        // GridTable stores the mode, which draws the active cell by it, and repaints.
        grid.setShowMode(mode);
    }

    public String getDisplayText(final int row, final int column) {
        try {
            if (this.grid==null){
                return "";
            }
            grid.validateRow(row, false);
            grid.validateColumn(column, false);
            // Returns the model's getText. Without a grid the result is "", but a
            // NullStateException gives null.
            return this.grid.getCellText(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    public String getFormula(final int row, final int column) {
        try {
            if (this.grid==null){
                return "";
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            // Returns the model's getDisplay, which is also the text setSelectedCell puts into the
            // editor panel.
            return grid.getCellFormula(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    public double getNumericValue(final int row, final int column) throws
        InvalidException {
        try {
            if (this.grid==null){
                return 0.0;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            // Returns the model's getNumber. InvalidException from the model reaches the caller.
            return grid.getCellNumber(row, column);
        } catch (final NullStateException ex) {
            return 0.0;
        }
    }

    public boolean isNumeric(final int row, final int column) {
        try {
            if (this.grid==null){
                return false;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            return grid.isNumeric(row, column);
        } catch (final NullStateException ex) {
            return false;
        }
    }

    /**
     * Find the first row whose cell in the column equals the text.
     *
     * @param text String
     * @param column int
     * @return int the row index plus one, or -1 if none matches
     */
    public int findColumnIndex(final String text, final int column) {
        int idx = NOT_FOUND;
        for (int X = 0; X < this.getNbrRows(); X++) {
            String value = null;
            try {
                // Read through getCellValueString, which is the model's getFormula. A cell that
                // throws while being read counts as no match and the scan goes on.
                value = this.grid.getCellValueString(X, column);
            }
            catch (final InvalidArgumentException | InvalidException | NullPointerException ex) {
                value = null;
            }
            // Compared exactly with equals. A match in row 0 returns 1, a match in row 4 returns
            // 5, and no match returns NOT_FOUND (-1).
            if (value != null && text.equals(value)) {
                idx = X + 1;
                break;
            }
        }
        return idx;
    }

    public String getCellValue(final int row, final int column) throws
        InvalidException {
        try {
            if (grid==null){
                return "";
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            // Returns the model's getFormula, the same text findColumnIndex compares.
            return grid.getCellValueString(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Drop a value into the grid.
     *
     * @param row int
     * @param column int
     * @param string String
     */
    public void setCellValue(final int row, final int column, final String
                             string) {
        try {
            if (grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            // Goes straight to the model's setValueAt, so column is a model column. setData and
            // setRowData use grid.setValueAt instead, which JTable maps from view to model
            // columns.
            grid.getModel().setValueAt(string, row, column);
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void setData(final String[][] data) {
        try {
            if (grid==null){
                return;
            }
            for (int X = 0; X < data.length; X++) {
                for (int Y = 0; Y < data[X].length; Y++) {
                    // Cells beyond the model's column count in a data row are skipped.
                    if (Y == ( (SpreadsheetModel) grid.getModel()).getColumnCount()) {
                        break;
                    }
                    this.grid.setValueAt(data[X][Y], X, Y);
                }
                // Stops after the last grid row. With 3 data rows and a 2-row grid, rows 0 and 1
                // are written and the loop ends when X + 1 reaches 2.
                if (X + 1 >= this.grid.getRowCount()) {
                    break;
                }
            }
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Fill the worksheet, using the string text for each cell.
     *
     * @param rows ArrayList
     */
    public void setRowData(final ArrayList rows) {
        try {
            if (grid==null){
                return;
            }
            if (rows == null) {
                return;
            }
            for (int row = 0; row < rows.size() && row < grid.getRowCount(); row++) {
                // Rows that are not ArrayList, and cells that are not String, are skipped, and
                // those grid cells keep their old values.
                if (rows.get(row) instanceof ArrayList) {
                    final ArrayList columns = (ArrayList) rows.get(row);
                    for (int column = 0; column < columns.size() && column < ( (SpreadsheetModel) grid.getModel()).getColumnCount();
                         column++) {
                        if (columns.get(column) instanceof String) {
                            grid.setValueAt(columns.get(column), row,
                                            column);
                        }
                    }
                }
            }
        } catch (final NullStateException ex) {
            return;
        }
    }

    public int getModelColumnCount() {
        try {
            return getNbrColumns(true);
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    public int getNbrColumns(final boolean modal) {
        try {
            if (grid==null){
                return 0;
            }
            if (modal) {
                // true counts model columns, false counts the columns the grid shows, which leaves
                // out hidden and frozen columns.
                return ( (SpreadsheetModel) this.grid.getModel()).getColumnCount();
            }
            return this.grid.getColumnCount();
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    /**
     * Count the number of rows.
     *
     * @return int
     */
    public int getNbrRows() {
        try {
            if (grid==null){
                return 0;
            }
            return this.grid.getRowCount();
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    /**
     * Is a column shown?
     *
     * @param column int
     * @return boolean
     */
    public boolean isColumnShown(final int column) {
        if (grid==null){
            return false;
        }
        // A column counts as shown when the grid shows it or the row header holds it as a frozen
        // column.
        return (this.grid.hasModelColumn(column) ||
                this.getRowModel().containsColumn(column));
    }

    /**
     * Easy way to show or hide a column.
     *
     * @param flag true to show the column
     * @param column int
     */
    public void setColumnShown(final boolean flag, final int column) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            // A column the grid does not show is first offered to the row header. If
            // addMappedColumn returns true, showing is done there; hiding removes it from the row
            // header before setColumnVisible runs.
            if (!this.grid.hasModelColumn(column)) {
                if (flag) {
                    if (getRowModel().addMappedColumn(column)==true){
                        return;
                    }
                } else {
                    getRowModel().removeMappedColumn(column);
                }
            }
            this.grid.setColumnVisible(flag, column);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Show or hide the column header.
     *
     * @param flag boolean
     */
    public void setColumnHeaderVisible(final boolean flag) {
        try {
            if (this.scrollPane==null){
                return;
            }
            this.scrollPane.getColumnHeader().setVisible(flag);
            this.repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void setRowHeaderVisible(final boolean flag) {
        try {
            if (this.scrollPane==null){
                return;
            }
            this.scrollPane.getRowHeader().setVisible(flag);
            this.repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    public boolean isColumnHeaderVisible() {
        try {
            if (this.scrollPane==null){
                return false;
            }
            return this.scrollPane.getColumnHeader().isVisible();
        } catch (final NullStateException ex) {
            return false;
        }
    }

    public boolean isRowHeaderVisible() {
        try {
            if (this.scrollPane==null){
                return false;
            }
            return this.scrollPane.getRowHeader().isVisible();
        } catch (final NullStateException ex) {
            return false;
        }
    }

    /**
     * Widen or narrow a column.
     *
     * @param column int
     * @param widthPixes int
     */
    public void setColumnWidth(final int column, final int widthPixes) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            // The undo edit takes the old width from getColumnWidth before the new one is set.
            ColumnWidthUndoableEdit undoable = new ColumnWidthUndoableEdit(this.grid.findTableColumn(column),
                this.getColumnWidth(column),
                widthPixes);
            this.cellStyleService.addUndoableEdit(undoable);
            // The preferred width is what getColumnWidth reads back, so both widths are set.
            this.grid.findTableColumn(column).setPreferredWidth(widthPixes);
            this.grid.findTableColumn(column).setWidth(widthPixes);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Obtain the specified column's width.  Default in pixels.
     *
     * @param column int
     * @return int
     */
    public int getColumnWidth(final int column) {
        try {
            if (this.grid==null){
                return 0;
            }
            // findTableColumn searches visible columns first and then hidden ones, so a hidden
            // column reports its width too.
            return this.grid.findTableColumn(column).getPreferredWidth();
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    /**
     * Allows you to insert swing components into the worksheet.
     *
     * @param cellComponent Component
     * @param row int
     * @param column int
     */
    public void setCellComponent(final Component cellComponent, final int row, final int column) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            // While no formula editor is active, the grid is given a default FormulaCellEditor if
            // it lacks one, since focusAndEdit will call editCellAt on this cell.
            if (FormulaCellEditor.getActiveEditor() == null) {
                this.ensureCellEditor();
            }
            // A combo box gets a heavyweight popup, as the popup menus do.
            if (cellComponent instanceof JComboBox) {
                ( (JComboBox) cellComponent).setLightWeightPopupEnabled(false);
            }
            ( (SpreadsheetModel) this.getTable().getModel()).placeComponent(
                cellComponent, row, column);
            // grid.selectCell reaches setSelectedCell, whose focusAndEdit gives the new component
            // focus and starts editing the cell.
            this.getTable().selectCell(row, column);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Installs a formula editor on the grid when it has none.
     */
    private void ensureCellEditor() {
        if (this.grid.getDefaultEditor(this.grid.getColumnClass(0)) == null) {
            this.grid.setDefaultEditor(this.grid.getColumnClass(0), new FormulaCellEditor());
        }
    }

    public Component getCellComponent(final int row,
                                             final int column) {
        try {
            if (this.grid==null){
                return null;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            return ( (SpreadsheetModel) grid.getModel()).getComponent(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Sets the modified flag.
     *
     * @param modified boolean
     */
    public void setModified(final boolean modified) {
        try {
            this.modified = modified;
        } catch (final NullStateException ex) {
            return;
        }
    }

    public boolean isModified() {
        return this.modified;
    }

    /**
     * Name a column.
     *
     * @param name String
     * @param column int
     */
    public void setColumnName(final String name, final int column) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            // The current name is fetched before setColumnHeader replaces it, giving the undo edit its
            // old value.
            ColumnHeaderUndoableEdit abstractUndoableEdit = new ColumnHeaderUndoableEdit(this.grid,
                column,
                this.getColumnName(
                column), name);
            // The edit is recorded before the model changes the name.
            cellStyleService.addUndoableEdit(abstractUndoableEdit);
            ( (SpreadsheetModel) this.grid.getModel()).setColumnHeader(name, column);
            // Column names are painted by the header, so only the header needs repainting.
            this.grid.getTableHeader().repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Obtain a column's name.
     *
     * @param column int
     * @return String
     */
    public String getColumnName(final int column) {
        try {
            if (this.grid==null){
                return "";
            }
            this.grid.validateColumn(column, false);
            return ( (SpreadsheetModel) this.grid.getModel()).getColumnName(column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Set the row's tag.
     *
     * @param tag String
     * @param row int
     */
    public void setRowHeaderText(final String tag, final int row) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.headerModel.setRowLabel(tag, row, true);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Obtain a row's tag value.
     *
     * @param row int
     * @return String
     */
    public String getRowHeaderText(final int row) {
        try {
            if (this.grid==null){
                return "";
            }
            this.grid.validateRow(row, false);
            return this.headerModel.getRowLabel(row);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Instead of setting from/to cell coordinates, we pass a selection array.
     *
     * @param selectionList CellRange2[]
     */
    public void deleteSelection(final CellRange2[] selectionList) {
        try {
            // Without a listener, every row in the ranges is deleted.
            this.deleteRowsInSelection(selectionList, null);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Instead of deleting rows that use the default filter, we pass in our own
     * filter listener.
     *
     * @param listener RowDeleteListener
     */
    public void deleteSelectedRows(final RowDeleteListener
                                   listener) {
        try {
            // getSelectedRows returns every selected range, so this throws unless all of them are
            // whole-row or whole-sheet ranges.
            this.deleteRowsInSelection(getSelectedRows(), listener);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Delete a selection.
     *
     * @param rangeSelectorList CellRange2[]
     * @param listener RowDeleteListener
     */
    public void deleteRowsInSelection(final CellRange2[]
                                      rangeSelectorList,
                                      final RowDeleteListener listener) {
        if (this.grid==null){
            return;
        }
        if (rangeSelectorList == null) {
            return;
        }
        // Every range is checked before anything is deleted, so one cell range leaves the sheet
        // untouched.
        for (int index = 0; index < rangeSelectorList.length; index++) {
            final CellRange2 cellSelection = rangeSelectorList[index];
            if (cellSelection.getType() != CellRange2.TYPE_ROWS &&
                cellSelection.getType() != CellRange2.TYPE_ALL) {
                throw new InvalidArgumentException(
                    "You can only select complete rows to delete.");
            }
        }
        // One flag per row, so rows covered by overlapping ranges are deleted only once. Rows past
        // the row count are ignored.
        final boolean[] rowsToDelete = new boolean[grid.getRowCount()];
        for (int index = 0; index < rangeSelectorList.length; index++) {
            for (int cellCoord = rangeSelectorList[index].getStart().getRow(); cellCoord
                 <=
                 rangeSelectorList[index].getEnd().getRow(); cellCoord++) {
                if (cellCoord < grid.getRowCount()) {
                    rowsToDelete[cellCoord] = true;
                }
            }
        }
        // Deletes from the bottom up, so rows still waiting keep their indexes. With rows 2 and 5
        // marked, row 5 goes first; deleting row 2 first would move row 5 to 4.
        for (int index = rowsToDelete.length - 1; index > -1; index--) {
            if (rowsToDelete[index]) {
                if (listener == null || listener.accept(index)) {
                    ( (SpreadsheetModel) grid.getModel()).removeRows(index, 1);
                }
            }
        }
        this.repaint();
    }

    /**
     * Trash the row.
     *
     * @param startRow int
     * @param numRows int
     */
    public void deleteRows(final int startRow, final int numRows) {
        if (this.grid==null){
            return;
        }
        this.grid.validateRow(startRow, false);
        if (numRows < 1) {
            throw new InvalidArgumentException(
                "Number of rows to delete cannot be less that 1");
        }
        // The count is cut to the rows left from startRow. With 10 rows, start 8 and 5 requested,
        // 2 rows are deleted.
        int numRowsTemp = numRows;
        if ( (startRow + numRowsTemp) >= this.grid.getRowCount()) {
            numRowsTemp = this.grid.getRowCount() - startRow;
        }
        if (numRowsTemp > this.grid.getRowCount()) {
            throw new InvalidArgumentException(
                "You cannot delete all of the rows in a worksheet.");
        }
        ( (SpreadsheetModel) this.grid.getModel()).removeRows(startRow,
            numRowsTemp);
    }

    /**
     * Wipe rows clean.
     *
     * @param startRow int
     * @param numRows int
     * @param listener RowDeleteListener
     */
    public void deleteRowsFiltered(final int startRow, final int
                                   numRows, final RowDeleteListener listener) {
        if (this.grid==null){
            return;
        }
        this.grid.validateRow(startRow, false);
        if (numRows < 1) {
            throw new InvalidArgumentException(
                "Number of rows to delete cannot be less that 1");
        }
        int numRowsTemp = numRows;
        if ( (startRow + numRowsTemp) >= this.grid.getRowCount()) {
            numRowsTemp = this.grid.getRowCount() - startRow;
        }
        if (numRowsTemp > this.grid.getRowCount()) {
            throw new InvalidArgumentException(
                "You cannot delete all of the rows in a worksheet.");
        }
        // Deletes one row at a time from the bottom. The listener therefore sees each row under
        // its index from before the call.
        for (int row = numRowsTemp + startRow - 1; row >= startRow; row--) {
            if (listener == null ||
                listener.accept(row)) {
                ( (SpreadsheetModel) this.grid.getModel()).removeRows(row, 1);
            }
        }
    }

    /**
     * Delete some rows, using an array of coordinates.
     *
     * @param list ArrayList
     */
    public void deleteRowsAt(final ArrayList list) {
        int correctionValue = 0;
        for (int index = 0; index < list.size(); index++) {
            final int currentRow = ( (Integer) list.get(index)).intValue();
            // Each earlier deletion moves the later rows up by one, so the list is shifted as it
            // goes. For [2, 5, 7] rows 2, 4 and 5 are deleted, which are the original rows 2, 5
            // and 7 when the list is in ascending order.
            this.deleteRows(currentRow - (correctionValue++), 1);
        }
    }

    /**
     * Delete all rows but one.
     */
    public void deleteAllRows() {
        // Keeps row 0. A sheet with a single row is left alone.
        if ( (this.grid.getRowCount() - 1) > 0) {
            this.deleteRows(0, this.grid.getRowCount() - 1);
        }
    }

    /**
     * Add some new rows.
     *
     * @param atRow int
     * @param numRows int
     */
    public void insertRows(final int atRow, final int numRows) {
        if (grid==null){
            return;
        }
        if (numRows < 1) {
            throw new InvalidArgumentException(
                "Number of rows to insert cannot be less that 1");
        }
        int insertedRow = atRow;
        // An index past the end appends the rows at the end.
        if (atRow > this.grid.getRowCount()) {
            insertedRow = this.grid.getRowCount();
        }
        ( (SpreadsheetModel) this.grid.getModel()).addRows(insertedRow,
            numRows);
        // After inserting, the first column of the new row is focused, except on the two named
        // setup tables. An insert at row 1 focuses row 0.
        if (this.title == null ||
            (!this.title.equals("GlobalSetupTableGroups") &&
             !this.title.equals("GlobalSetupTable"))) {
            this.getTable().selectCell((insertedRow == 1 ? 0 : insertedRow),
                                        0);
        }
    }

    /**
     * Add some new columns.
     *
     * @param atCol int
     * @param numCols int
     */
    public void insertColumns(final int atCol, final int numCols) {
        try {
            if (this.grid==null){
                return;
            }
            if (numCols < 1) {
                throw new InvalidArgumentException(
                    "Number of column to insert cannot be less that 1");
            }
            int insertedCol = atCol;
            // Clamped to the number of columns the grid shows, not to the model's count.
            if (atCol > this.grid.getColumnCount()) {
                insertedCol = this.grid.getColumnCount();
            }
            ( (SpreadsheetModel) this.grid. getModel()).addColumns(
                insertedCol, numCols);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Need to delete some columns?
     *
     * @param startCol int
     * @param numCols int
     */
    public void deleteColumns(final int startCol, final int numCols) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(startCol, false);
            if (numCols < 1) {
                throw new InvalidArgumentException(
                    "Number of columns to delete cannot be less that 1");
            }
            int numColsTemp = numCols;
            // Cut to the columns left from startCol. With 5 columns, start 1 and 9 requested, 4
            // are deleted; start 0 and 9 requested would remove all 5 and throws.
            if ( (startCol + numColsTemp) >= this.grid.getModel().getColumnCount()) {
                numColsTemp = this.grid.getModel().getColumnCount() - startCol;
            }
            if (numColsTemp >= this.grid.getModel().getColumnCount()) {
                throw new InvalidArgumentException(
                    "You cannot delete all of the columns in a worksheet.");
            }
            ( (SpreadsheetModel) this.grid.getModel()).removeColumns(startCol,
                numColsTemp);
            this.repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    public final boolean isSelectable() {
        return true;
    }

    public boolean isColumnFrozen(final int n) {
        try {
            // Frozen columns are the ones the row header holds.
            return this.getRowModel().containsColumn(n);
        }
        catch (final NullStateException ex) {
            return false;
        }
    }

    public boolean hasFrozenColumns() {
        try {
            return this.getRowModel().hasExtraColumns();
        }
        catch (final NullStateException ex) {
            return false;
        }
    }

    public void freezeColumns(final int count) {
        try {
            // The row header takes the first count columns, and containsColumn then reports them
            // as frozen.
            this.getRowModel().initColumns(count);
        }
        catch (final NullStateException ex) {
        }
    }

    public void unfreezeColumns() {
        try {
            this.getRowModel().removeMappedColumns();
        }
        catch (final NullStateException ex) {
        }
    }

    /**
     * Select all cells.
     */
    public void selectAll() {
        try {
            LoggerManager.getInstance().getLogger("EPWorkSheetPanel").info("selectAll method is called");
            if (grid==null){
                return;
            }
            ( (SpreadsheetModel) this.getTable().getModel()).resetSelection(true);
            grid.selectCell(0, 0);
            grid.requestFocus();
            // Also switches the panel into the updating state, which the arrow, Home, End and
            // Enter bindings test.
            setUpdating(this, true);
            this.repaint();
        }catch (final NullStateException ex) {
            return;
        }
    }

    public void selectRows(final boolean selected,
                           final int row,
                           final int toRow) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.grid.validateRow(toRow, false);
            // Either order is accepted; the row header gets the lower index first.
            final int fromRow2 = (row <= toRow) ? row : toRow;
            final int toRow2 = (row <= toRow) ? toRow : row;
            this.headerModel.selectRange(selected, fromRow2, toRow2);
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void selectColumns(final boolean selected,
                              final int column,
                              final int toColumn) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            this.grid.validateColumn(toColumn, false);
            if (editMode == MODE_ROW || editMode == MODE_TWO) {
                throw new InvalidArgumentException(
                    "Column selections are not allowed on this worksheet.");
            }
            final int fromCell = (column <= toColumn) ? column : toColumn;
            final int toCell = (column <= toColumn) ? toColumn : column;
            // The selected argument becomes createSelection's clear flag: true replaces the
            // existing selections with the column range, false adds to them.
            grid.createSelection(selected, fromCell, toCell, false);
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void selectCells(final boolean selected, final int startRow, final int startCol, final int endRow,
                            final int endCol) {
        if (this.grid==null){
            return;
        }
        this.grid.validateRow(startRow, false);
        this.grid.validateRow(endRow, false);
        this.grid.validateColumn(startCol, false);
        this.grid.validateColumn(endCol, false);
        if (startRow > endRow) {
            throw new InvalidArgumentException(
                "End Row must be greater than or equal to Start Row.");
        }
        if (startCol > endCol) {
            throw new InvalidArgumentException(
                "End Col must be greater than or equal to Start Col.");
        }
        if (editMode == MODE_ROW) {
            throw new InvalidArgumentException(
                "Cell selections are not allowed on this worksheet.");
        }
        // Model columns are converted to view columns. A hidden start becomes view column 0 and a
        // hidden end becomes the last view column, so the range spreads to the sheet edge.
        int leftCol = grid.modelToViewColumn(startCol);
        if (leftCol == -1) {
            leftCol = 0;
        }
        int rightCol = grid.modelToViewColumn(endCol);
        if (rightCol == -1) {
            rightCol = grid.getColumnCount() - 1;
        }
        // selected = true clears the earlier selections; setSelection maps the view columns back
        // to model columns for the model.
        grid.setSelection(selected, startRow, leftCol, endRow, rightCol);
    }

    @Override
    public void requestFocus() {
        try {
            if (grid==null){
                return;
            }
            // Focus requested on the panel goes to the grid, where the key bindings live.
            this.grid.requestFocus();
        }catch (final NullStateException ex){
            return;
        }
    }

    /**
     * The current selections of the grid.
     *
     * @return CellRange2[], or null when there is no grid
     */
    public CellRange2[] getSelectedRows(){
        try {
            if (grid==null){
                return null;
            }
            // Every selected range of every type, as the model holds them.
            return this.grid.getSelections();
        }catch (final NullStateException ex){
            return null;
        }
    }

    public String getTag() {
        return this.footerText;
    }

    public void setTag(final String footerText) {
        try {
            this.footerText = footerText;
        }catch (final NullStateException ex){
            return;
        }
    }

    public boolean isNoPrint() {
        return noPrint;
    }

    public void setNoPrint(final boolean noPrint) {
        try {
            this.noPrint = noPrint;
        }catch(final NullStateException ex){
            return;
        }
    }

    public final void loadAttributes(final Attributes attributes) {
        noPrint = true;
        // Without an "npr" attribute noPrint stays true. With one, Boolean.parseBoolean makes
        // anything other than "true" in any case false.
        if (attributes.getIndex("npr") > NOT_FOUND) {
            noPrint = Boolean.parseBoolean(attributes.getValue("npr"));
        }
    }

    @Override
    public String toString() {
        try{
            final String str = getTitle();
            if (str != null) {
                return str;
            }
            return "unknown";
        }catch (final NullStateException ex){
            return null;
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
    }

    public void setActiveCell(final int row, final int column) {
        if (grid==null){
            return;
        }
        this.grid.validateRow(row, false);
        this.grid.validateColumn(column, false);
        int viewCol = grid.modelToViewColumn(column);
        // Only in row-like edit modes does the row get selected and activeCellRef move to the
        // cell; the focus mark changes without a repaint or an event.
        if (editMode != MODE_CELL && editMode != MODE_TWO) {
            selectRows(true, row, row);
            grid.activeCellRef = new CellReference2(row, column);
        }
        final int leftTopX = grid.getColumnLeft(viewCol);
        final int leftTopY = grid.getRowTop(row);
        final int rightBottomX = grid.getColumnRight(viewCol);
        final int rightBottomY = grid.getRowBottom(row);
        final Rectangle rect = new Rectangle(leftTopX, leftTopY, rightBottomX - leftTopX,
                                             rightBottomY - rightBottomY);
    }

    public final void release() {
        // The open edit is cancelled first, so the editor cannot write into the model that
        // resetTable clears below.
        if (this.getTable().getCellEditor() != null) {
            this.getTable().getCellEditor().cancelCellEditing();
        }
        // Remove listeners
        EventListener[] listeners = cellChangeListeners.getListeners(CellChangeListener.class);
        for (int index = 0; index < listeners.length; index++) {
            cellChangeListeners.remove(CellChangeListener.class,
                                       (CellChangeListener) listeners[index]);
        }
        listeners = itemListeners.getListeners(CellEventListener.class);
        for (int index = 0; index < listeners.length; index++) {
            itemListeners.remove(CellEventListener.class,
                                 (CellEventListener) listeners[index]);
        }
        listeners = modelListeners.getListeners(ItemsChangedListener.class);
        for (int index = 0; index < listeners.length; index++) {
            modelListeners.remove(ItemsChangedListener.class,
                                  (ItemsChangedListener) listeners[index]);
        }
        listeners = changeListeners.getListeners(EditListener.class);
        for (int index = 0; index < listeners.length; index++) {
            changeListeners.remove(EditListener.class,
                                   (EditListener) listeners[index]);
        }
        // The lists are nulled after being emptied. From here on the add and remove methods skip
        // them.
        this.cellChangeListeners = null;
        this.itemListeners = null;
        this.modelListeners = null;
        this.changeListeners = null;
        WorkBook.removeAllListeners((Component) this);
        this.getWorkBook().clearUndoHistory();
        // resetTable calls the static getTable(this), which reads the grid field, so it must run
        // before grid is set to null.
        this.grid.resetTable();
        this.grid = null;
        WorkBook.removeAllListeners(this.cellHandler);
        this.cellHandler.dispose();
        this.cellHandler = null;
        this.cellStyleService = null;
        // The root pane gets empty panes, so it no longer references the grid or the glass pane.
        hostFrame.setGlassPane(new JPanel());
        hostFrame.setContentPane(new JPanel());
        scrollPane.remove(hostFrame);
        scrollPane.setRowHeaderView(new JPanel());
        scrollPane.setColumnHeader(new JViewport());
        this.remove(scrollPane);
        scrollPane = null;
        // The row header is released after it has been taken out of the scroll pane.
        headerModel.release();
        headerModel = null;
        hostFrame = null;
        this.cellStyle.detach(null);
        this.cellStyle = null;
    }

    public void setTitle(final String title) {
        try{
            this.title = title;
        }catch (final NullStateException ex){
            return;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public JScrollPane getScrollPane() {
        return this.scrollPane;
    }

    public GridTable getTable(){
        try{
            if (grid==null){
                return null;
            }
            return this.grid;
        }catch (final NullStateException ex){
            return null;
        }
    }

    public final SheetGlassPane getUndoHandler() {
        return this.cellStyle;
    }

    public int getTotalHeight() {
        int height = 0;
        // Sums the row heights one by one, so rows with their own height count correctly: 3 rows
        // of 17 give 51.
        for (int index = 0; index < getNbrRows(); index++) {
            height += this.getRowHeight(index);
        }
        return height;
    }

    /**
     * Direct access to the Row model.
     *
     * @return RowNumberTable
     */
    public RowNumberTable getRowModel() {
        return this.headerModel;
    }

    public void clearRowHeaders() {
        try{
            for (int row = 0; row < getNbrRows(); row++) {
                this.setRowHeaderText("", row);
            }
            this.setRowHeaderWidth(20);
        }catch (final NullStateException ex) {
            return;
        }
    }


    public void setRowHeaderWidth(int width) {
        try {
            // The height is the grid's total row height, so the row header is as tall as the rows
            // it labels.
            Dimension dimension = new Dimension(width, this.getTotalHeight());

            this.scrollPane.getRowHeader().setPreferredSize(dimension);
            this.getRowModel().setPreferredSize(dimension);
            this.scrollPane.getRowHeader().setSize(dimension);
            this.getRowModel().setSize(dimension);
        } catch (SheetException2 e) {
        }

    }

    public final void setCornerSelected(boolean selected) {
        // The key string equals ScrollPaneConstants.UPPER_LEFT_CORNER. Nothing happens when no
        // corner component is set.
        if (this.scrollPane.getCorner("UPPER_LEFT_CORNER") != null) {
            if (selected) {
                this.scrollPane.getCorner("UPPER_LEFT_CORNER").setBackground(this.grid.getSelectionBackground());
            } else {
                this.scrollPane.getCorner("UPPER_LEFT_CORNER").setBackground(Color.lightGray);
            }

        }
    }

    public void fireRowsChanged() {
        Object[] listeners = this.modelListeners.getListenerList();

        // EventListenerList stores class and listener in pairs, so the loop steps by 2 from the
        // end and calls listeners last-added first. Each one receives the current selected ranges.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ItemsChangedListener.class) {
                ((ItemsChangedListener) listeners[i + 1]).itemsChanged(this.getSelectedRows());
            }
        }
    }

    public final void fireEditEvent(EditEvent editEvent) {
        try {
            Object[] listeners = this.changeListeners.getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == EditListener.class) {
                    ((EditListener) listeners[i + 1]).itemChanged(editEvent);
                }
            }
        } catch (SheetException2 e) {
        }

    }

    public final void fireCellAdded(CellChangeEvent2 tableEvent) {
        try {
            Object[] listeners = this.cellChangeListeners.getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellChangeListener.class) {
                    ((CellChangeListener) listeners[i + 1]).onCellChanging(tableEvent);
                }
            }

            // After this panel's listeners, the workbook passes the event on through
            // fireDataChanged.
            this.cellStyleService.fireDataChanged(tableEvent);
        } catch (SheetException2 e) {
        }

    }

    public final void fireCellRemoved(CellChangeEvent2 tableEvent) {
        Object[] listeners = this.cellChangeListeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellChangeListener.class) {
                ((CellChangeListener) listeners[i + 1]).onCellChanged(tableEvent);
            }
        }

        // A frozen column is drawn by the row header, so the row header is repainted as well.
        if (this.isColumnFrozen(tableEvent.getCell().getColumn())) {
            this.getRowModel().repaint();
        }

        this.cellStyleService.fireDataRemoved(tableEvent);
    }

    public final void fireItemAdded(CellChangeEvent cellChangeEvent) {
        Object[] listeners = this.itemListeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEventListener.class) {
                ((CellEventListener) listeners[i + 1]).onBeforeChange(cellChangeEvent);
            }
        }

        this.cellStyleService.fireStructureChanged(cellChangeEvent);
    }

    public final void fireItemRemoved(CellChangeEvent cellChangeEvent) {
        Object[] listeners = this.itemListeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEventListener.class) {
                ((CellEventListener) listeners[i + 1]).onAfterChange(cellChangeEvent);
            }
        }

        this.cellStyleService.fireStructureRemoved(cellChangeEvent);
    }

    public final Object getReferent(ArrayList references, int index) {
        try {
            // Each element must be a WeakReference. The result is null once the referent has been
            // collected.
            WeakReference reference = (WeakReference) references.get(index);
            return reference.get();
        } catch (SheetException2 e) {
            return null;
        }
    }

    public final void recalculateCellsContaining(String text, boolean includeRef) {
        try {
            if (this.grid == null) {
                return;
            }
            ((SpreadsheetModel) this.grid.getModel()).recalculateCellsContaining(text, includeRef);
        } catch (SheetException2 e) {
        }
    }

    public FormulaCellEditor getCurrentState() {
        // The FormulaCellEditor that is active anywhere, since getActiveEditor is static.
        return FormulaCellEditor.getActiveEditor();
    }

    public void pasteRowsInModel(boolean move) {
        try {
            ((WorkSheetTableModel) this.grid.getModel()).pasteRows(move);
        } catch (SheetException2 e) {
        }
    }

    public static boolean setUpdating(SpreadsheetPanel panel, boolean updating) {
        try {
            panel.updating = updating;
            return updating;
        } catch (SheetException2 e) {
            return false;
        }
    }

    /**
     * The static accessors below let GridTable and its handlers read the panel's private state.
     */
    public static int getSelectMode(SpreadsheetPanel panel) {
        return panel.editMode;
    }

    public static JScrollPane getScrollPane(SpreadsheetPanel panel) {
        return panel.scrollPane;
    }

    public static GridTable getTable(SpreadsheetPanel panel) {
        return panel.grid;
    }

    public static int getDisplayMode(SpreadsheetPanel panel) {
        return panel.displayMode;
    }

    public static boolean isEditingEnabled(SpreadsheetPanel panel) {
        return panel.dragEnabled;
    }

    public static SheetGlassPane getCellStyle(SpreadsheetPanel panel) {
        return panel.cellStyle;
    }

    public static WorkBook getWorkBook(SpreadsheetPanel panel) {
        return panel.cellStyleService;
    }

    public static boolean isUpdating(SpreadsheetPanel panel) {
        return panel.updating;
    }

    public static Color getDefaultColor() {
        return defaultColor;
    }

    public static boolean isDataModified(SpreadsheetPanel panel) {
        return panel.modified;
    }

    public static String setCellText(SpreadsheetPanel panel, String cellText) {
        try {
            // Writes the panel title, not a cell's text, and returns the value it was given.
            panel.title = cellText;
            return cellText;
        } catch (SheetException2 e) {
            return null;
        }
    }

    public static String getCellText(SpreadsheetPanel panel) {
        return panel.title;
    }

    public static RowNumberTable getHeaderModel(SpreadsheetPanel panel) {
        return panel.headerModel;
    }







    public static boolean shouldStopEditing(GridTable table) {
        return table != null && table.isEditing();
    }

    public static boolean shouldRequestFocus(GridTable table) {
        // autoScroll is true while the grid holds the focus, so setSelectedCell requests focus
        // only for a grid that already has it.
        return table.autoScroll;
    }

    public static CellEditorPanel getCellEditorHost(SpreadsheetPanel panel) {
        return panel.cellHandler;
    }

    /**
     * A minimal ListSelectionModel that only remembers a min and a max index. isSelectedIndex is
     * always false, so JTable.isCellSelected is false everywhere and JTable paints no selection of
     * its own. The selected ranges live in the SpreadsheetModel.
     */
    class SelectionRangeModel implements ListSelectionModel {
        public int minIndex = -1;
        public int maxIndex = -1;

        public SelectionRangeModel() {
        }

        @Override
        public void setSelectionInterval(int index1, int index2) {
            // Stores both indexes as given, without ordering them.
            try {
                this.minIndex = index1;
                this.maxIndex = index2;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public void addSelectionInterval(int index1, int index2) {
            // Widens the stored interval. With min 3 and max 5, adding (1, 4) gives min 1 and max
            // 5.
            if (this.minIndex == -1 || index1 < this.minIndex) {
                this.minIndex = index1;
            }

            if (this.maxIndex == -1 || index2 > this.maxIndex) {
                this.maxIndex = index2;
            }
        }

        /**
         * Removing, inserting and listener registration are ignored, so no ListSelectionEvent is
         * ever sent.
         */
        @Override
        public void removeSelectionInterval(int index0, int index1) {
        }

        @Override
        public int getMinSelectionIndex() {
            return this.minIndex;
        }

        @Override
        public int getMaxSelectionIndex() {
            return this.maxIndex;
        }

        @Override
        public boolean isSelectedIndex(int index) {
            return false;
        }

        @Override
        public int getAnchorSelectionIndex() {
            return this.minIndex;
        }

        @Override
        public void setAnchorSelectionIndex(int index) {
            // Setting the anchor collapses the interval to that one index; setLeadSelectionIndex
            // does the same.
            try {
                this.minIndex = index;
                this.maxIndex = index;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public int getLeadSelectionIndex() {
            return this.maxIndex;
        }

        @Override
        public void setLeadSelectionIndex(int index) {
            try {
                this.minIndex = index;
                this.maxIndex = index;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public void clearSelection() {
            try {
                this.minIndex = -1;
                this.maxIndex = -1;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public boolean isSelectionEmpty() {
            // Empty only after clearSelection or before the first set, when both indexes are -1.
            return this.minIndex == -1 && this.maxIndex == -1;
        }

        @Override
        public void insertIndexInterval(int index, int length, boolean before) {
        }

        @Override
        public void removeIndexInterval(int index0, int index1) {
        }

        @Override
        public void setValueIsAdjusting(boolean adjusting) {
        }

        @Override
        public boolean getValueIsAdjusting() {
            // Always reports that the value is adjusting.
            return true;
        }

        @Override
        public void setSelectionMode(int selectionMode) {
        }

        @Override
        public int getSelectionMode() {
            // 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, and setSelectionMode cannot
            // change it.
            return 2;
        }

        @Override
        public void addListSelectionListener(ListSelectionListener listener) {
        }

        @Override
        public void removeListSelectionListener(ListSelectionListener listener) {
        }
    }

    /**
     * Root pane used as the scroll pane's view. Each Scrollable method answers with the grid's
     * values, so scrolling steps and viewport tracking are the table's own.
     */
    class ScrollableRootPane extends JRootPane implements Scrollable {
        public ScrollableRootPane() {
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getPreferredScrollableViewportSize();
            } catch (SheetException2 e) {
                return null;
            }
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle rectangle, int orientation, int direction) {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableUnitIncrement(rectangle, orientation, direction);
            } catch (SheetException2 e) {
                return 0;
            }
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle rectangle, int orientation, int direction) {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableBlockIncrement(rectangle, orientation, direction);
            } catch (SheetException2 e) {
                return 0;
            }
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableTracksViewportHeight();
            } catch (SheetException2 e) {
                return false;
            }
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableTracksViewportWidth();
            } catch (SheetException2 e) {
                return false;
            }
        }
    }

	public class GridTable extends JTable {

		/**
		 * Last mouse position seen by mouseMoved or mouseDragged. Navigation checks
		 * isOnResizeHandle(anchorPoint) afterwards to choose the cursor.
		 */
		public Point anchorPoint = new Point(0, 0);
		/**
		 * Set true when the grid gains focus and false on a permanent focus loss. setSelectedCell
		 * asks for focus only while it is true, and processMouseEvent sends Ctrl+button-1 presses
		 * to handleCellClick while it is true.
		 */
		public boolean autoScroll;
		/**
		 * Set by setCustomUi. While true, getCellRect and columnAtPoint follow merged spans from
		 * renderState.
		 */
		private boolean customUi = false;
		/**
		 * The merged-cell spans, created afresh by every setCustomUi call and fed by the notify
		 * methods. It stays null until setCustomUi has run.
		 */
		private SegmentList renderState;
		public static final int DRAG_NONE = 0;
		public static final int DRAG_MOVE = 1;
		public static final int DRAG_RESIZE = 2;
		/**
		 * The current selection range. getCurrentSelection and getSelectionAnchor both return it,
		 * setCurrentSelection replaces it, and selectCell rebuilds it as a single cell or a
		 * TYPE_ROWS range.
		 */
		public CellRange2 anchorCell;
		/**
		 * DRAG_NONE, DRAG_MOVE or DRAG_RESIZE. isOnResizeHandle sets DRAG_MOVE when the pointer is
		 * on the selection's border, isOnFillHandle sets DRAG_RESIZE on the fill handle.
		 * selectCell ignores clicks while it is not DRAG_NONE, unless forceClear is set.
		 */
		public int dragIndex = DRAG_NONE;
		private Color highlightColor = null;
		private Color selectionBackground = null;
		private boolean gridEnabled = true;
		/**
		 * The selection's range as it was when a move drag was detected, normalised top to bottom;
		 * mouseDragged moves a clone of it.
		 */
		public CellRange2 leadCell;
		/**
		 * The cell under the pointer when a move drag was detected; drag deltas are measured from
		 * it.
		 */
		public CellReference2 cursorCell;
		/**
		 * The range picked while a formula is built, and the range set by setSelectionAnchor.
		 * Arrow keys, clicks and drags resize it.
		 */
		public CellRange2 activeCell;
		public CellRenderer cellStyle;
		/**
		 * Index of the selected range in which handleNavigation last stopped. It is not a row
		 * number.
		 */
		public int lastRow = 0;
		public boolean columnSelectable = false;
		/**
		 * The focused cell, as row and view column. getActiveCell pulls its row back in range when
		 * rows have been removed.
		 */
		public CellReference2 activeCellRef;
		/**
		 * Indexed by model column; holds each TableColumn that setColumnVisible(false) took out of
		 * the column model.
		 */
		public Vector hiddenColumns;
		/**
		 * Set by createSelection when the end column is left of the start. A header drag that
		 * leaves the columns then clamps to column 0 instead of the last one.
		 */
		public boolean reversed = false;
		/**
		 * Column range started by a press on the header, resized by header drags, and set to null
		 * on release.
		 */
		public CellRange2 headerDragRange;
		/**
		 * Shown by handleCellClick for a right-click on a cell.
		 */
		public JPopupMenu headerPopupMenu;
		/**
		 * Shown by handleHeaderClick on the column header.
		 */
		public JPopupMenu columnMenu;
		private GridPaintTableUI defaultUi = null;
		public static final String TAB_KEY = "tab";
		public static final String DEL_KEY = "del";
		public static final String ESCAPE_KEY = "escape";
		public static final String RIGHT_KEY = "right";
		public static final String DOWN_KEY = "down";
		public static final int DIR_UP = 2;
		public HeaderMouseHandler headerMouseHandler = new HeaderMouseHandler();
		public MotionHandler cellHandler = new MotionHandler();
		public MouseHandler mouseHandler = new MouseHandler();
		/**
		 * Last search hit, from which advanceFind goes on; null when nothing was found.
		 */
		private CellReference2 foundCell;
		/**
		 * End corner of the stored search bounds.
		 */
		private CellReference2 searchEnd;
		/**
		 * Start corner of the stored search bounds.
		 */
		private CellReference2 focusRow;
        public HighlightCellRenderer columnRenderer;
        public int lastColumn = -1;
        public boolean repaintEnabled = true;
        public boolean editing = false;
        public boolean metaDown = false;
        /**
         * View column pressed on the header, or -1 when the press was outside the columns, which
         * turns off the header-drag selection.
         */
        public int pressedColumn;
        /**
         * Index of the current range in the model's selections; the model keeps it up to date.
         */
        public int selectionIndex;
        /**
         * Status the active cell is drawn with, set by setShowMode; -1 draws it like any other
         * cell.
         */
        private int showMode = -1;
        private boolean highlightEnabled = true;
        public int clickedHeaderColumn;
        public static final String ENTER_KEY = "enter";
        public static final int DIR_BACK = 1;
        public static final int DIR_DOWN = 3;
        /**
         * The panel's display mode at construction, also given to GridPaintTableUI.
         */
        public int mode = 0;
		public static final String LEFT_KEY = "left";
		public static final String UP_KEY = "up";
		/**
		 * Last search text, reused by findCellByFlags and advanceFind.
		 */
		private String keyPrefix;

		public boolean modified;
		/**
		 * Last search flags: 0x20 searches backward, 0x40 by columns.
		 */
		private int pivotIndex;
	
		public static final int DIR_TAB = 0;
        public int dragColumn;

        public Point getOrigin() {
            return anchorPoint;
        }

        public void setOrigin(Point origin) {
            try {
                anchorPoint = origin;
            } catch (SheetException2 e) {
            }
        }

        public CellRange2 getCurrentCell() {
            return activeCell;
        }

        public GridTable(int rowCount, int columnCount, int mode) {
            AcceleratorManager keyBindings = AcceleratorManager.getInstance();
            if (keyBindings.getPropertiesName().startsWith("mmb")) {
                // Under a properties name starting with "mmb", each new grid switches its panel to
                // the updating state.
                SpreadsheetPanel.setUpdating(SpreadsheetPanel.this, true);
            }
            this.mode = mode;
            showVerticalLines = false;
            showHorizontalLines = false;

            // Set UI
            defaultUi = new GridPaintTableUI(mode);
            // super.setUI is required because this class overrides setUI to do nothing. The
            // GridPaintTableUI is installed once here, and only setCustomUi replaces it later.
            super.setUI(defaultUi);

            // Set model
            setModel(new WorkSheetTableModel(this, rowCount, columnCount));

            // Set selection models
            setSelectionModel(new SelectionRangeModel());
            // Row and column selection both use SelectionRangeModel, whose isSelectedIndex is
            // always false.
            SelectionRangeModel colSelectionModel = new SelectionRangeModel();
            columnModel.setSelectionModel(colSelectionModel);

            // Other setup
            setAutoResizeMode(0);
            // Column dragging is off, so view order changes only through setColumnVisible.
            tableHeader.setReorderingAllowed(false);
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(true);
            setCellSelectionEnabled(true);

            columnRenderer = new HighlightCellRenderer();
            tableHeader.setDefaultRenderer(columnRenderer);

            // Sized to the column count with null slots, so setColumnVisible can store a hidden
            // column at its model index.
            hiddenColumns = new Vector(columnCount);
            hiddenColumns.setSize(columnCount);

            SpreadsheetPanel.this.getWorkBook();

            // Default row height in pixels; setRowHeightAll and setRowHeight change it later.
            setRowHeight(17);
            tableHeader.setAutoscrolls(true);
            tableHeader.addMouseListener(headerMouseHandler);

            tableHeader.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent ev) {
                    // Column resize check
                    JTableHeader hdr = (JTableHeader) ev.getSource();
                    // A drag on a column border is left to JTableHeader's resizing. Otherwise a
                    // left-button drag in select mode 0 that began on a column extends the header
                    // selection.
                    if (hdr.getResizingColumn() == null) {
                        if (SwingUtilities.isLeftMouseButton(ev)) {
                            if (SpreadsheetPanel.getSelectMode(SpreadsheetPanel.this) == 0 && pressedColumn != -1) {
                                int cursorColumn = columnAtPoint(ev.getPoint());
                                // Outside the columns the target clamps to column 0 for a reversed
                                // drag, else to the last column.
                                if (cursorColumn < 0) {
                                    if (reversed) {
                                        cursorColumn = 0;
                                    } else {
                                        cursorColumn = getColumnCount() - 1;
                                    }
                                }

                                JViewport viewport = SpreadsheetPanel.getScrollPane(SpreadsheetPanel.this).getViewport();
                                Rectangle bounds = viewport.getViewRect();
                                // Once the pointer passes the visible edge, the view moves by one
                                // column. A reversed drag moves left while the view is not at x 0;
                                // a forward drag moves right while the view has not reached the
                                // table's width.
                                if (reversed) {
                                    if (ev.getPoint().getX() < bounds.getX() && bounds.getX() > 0) {
                                        Point pos = new Point((int) bounds.getX(), (int) bounds.getY());
                                        pos.x = getColumnLeft(columnAtPoint(pos) - 1);
                                        viewport.setViewPosition(pos);
                                    }
                                } else {
                                    if (ev.getPoint().getX() > bounds.getWidth() + bounds.getX() && bounds.getX() + bounds.getWidth() < SpreadsheetPanel.getTable(SpreadsheetPanel.this).getWidth()) {
                                        Point pos = new Point((int) bounds.getX(), (int) bounds.getY());
                                        pos.x = getColumnLeft(columnAtPoint(pos) + 1);
                                        viewport.setViewPosition(pos);
                                    }
                                }
                                dragColumn = cursorColumn;
                                // The range is resized to the model column under the pointer.
                                // !isControlDown() is passed as updateSelectionColumn's first
                                // argument.
                                updateSelectionColumn(!ev.isControlDown(), cursorColumn, headerDragRange, true);
                            }
                        }
                    }
                }
            });

            installKeyBindings();
            SpreadsheetPanel.this.getWorkBook();

            if (WorkBook.isDebug()) {
                // Modifiers 10 are CTRL_MASK (2) plus ALT_MASK (8), so Ctrl+Alt+R opens a
                // DebugWindow, bound only when WorkBook.isDebug() is true.
                this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 10, false), "debug");
                this.getActionMap().put("debug", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            new DebugWindow(GridTable.this, GridTable.this.getPanel().getWorkBook());
                        } catch (DebugWindowException ex) {
                        }
                    }
                });
            }

            // Focus listener
            this.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    // On focus gain the focus mark is repainted, since its look depends on focus.
                    if (GridTable.this.getActiveCell() != null) {
                        GridTable.this.refreshFocus();
                    }

                    // Only when WorkBook.isJava13() is true, the internal frame holding the grid
                    // is selected through activateOwningFrame.
                    if (WorkBook.isJava13()) {
                        GridTable.setValueQuietly(GridTable.this, e.getSource());
                    }

                    if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 7) {
                        FormulaCellEditor activeEditor = FormulaCellEditor.getActiveEditor();
                        // In display mode 7 with a formula editor that has cancelPending set, the
                        // selection and the focused cell are cleared.
                        if (activeEditor != null && activeEditor.cancelPending) {
                            GridTable.this.setCurrentSelection((CellRange2) null);
                            GridTable.this.setSelectedCell(-1, -1, true);
                            ((SpreadsheetModel) GridTable.this.getModel()).setSelections(new ArrayList());
                        }
                    }

                    // autoScroll marks that the grid holds the focus. resetQuietly then reapplies
                    // the highlight colours.
                    GridTable.this.autoScroll = true;
                    GridTable.resetQuietly(GridTable.this);
                    GridTable.this.repaint();
                }

                public void focusLost(FocusEvent e) {
                    // Temporary losses, such as to a popup, keep autoScroll, so the grid still
                    // counts as focused.
                    if (!e.isTemporary()) {
                        GridTable.this.autoScroll = false;
                    }
                    GridTable.this.repaint();
                }
            });

            GridTable.this.addMouseListener(mouseHandler);
            GridTable.this.addMouseMotionListener(cellHandler);
        }

        /**
         * Updates the view-only flag first. Highlights are then applied when the sheet is
         * view-only or the cache mode is -3 or -5, and the cache mode afterwards takes the cache
         * status.
         */
        private void refreshColors() {
            updateHighlightFlag();
            Report cache = BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache();
            if (BudgetMenuBar.isViewOnly() || cache.getMode() == -3 || cache.getMode() == -5) {
                applyHighlights();
                cache.setMode(BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getStatus());
            }
            BudgetAppState.getInstance().getStatusBar().refreshMenuState();
        }

        private void updateHighlightFlag() {
            try {
                // The view-only flag is false unless the cache status is -3 or -5.
                if (BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getStatus() != -3 && BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getStatus() != -5) {
                    BudgetMenuBar.setViewOnly(false);
                } else {
                    BudgetMenuBar.setViewOnly(true);
                }
            } catch (SheetException2 e) {
            }
        }

        private void applyHighlights() {
            try {
                Object targetColor = null;
                Object sourceColor = null;
                Color searchBg;
                Color highlightBg;

                // The two colours swap with the cache status: outside -3 and -5, cells drawn in
                // the highlight colour get a white background; otherwise they get the highlight
                // colour.
                if (BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getStatus() != -3 && BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getStatus() != -5) {
                    searchBg = Color.white;
                    highlightBg = Colors.highlightColor;
                } else {
                    searchBg = Colors.highlightColor;
                    highlightBg = Color.white;
                }

                Color color;
                // In display modes 4, 5 and 6 every BudgetSheetFrame on the second desktop is
                // visited. Each frame's template is captured, this table is highlighted from that
                // frame's rows by frame type, and the template is applied again.
                if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 4 || SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 5 || SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 6) {
                    // Budget analysis display modes with internal frame iteration
                    BudgetSheetFrame frame = null;
                    JDesktopPane desktop = BudgetAppState.getInstance().getSecondDesktopPane();
                    if (desktop != null) {
                        JInternalFrame[] frames = desktop.getAllFrames();
                        if (frames != null) {
                            for (int i = 0; i < frames.length; i++) {
                                if (frames[i] instanceof BudgetSheetFrame) {
                                    frame = (BudgetSheetFrame) frames[i];
                                    frame.captureTemplate();
                                    if (frame.getFrameType() == 4) {
                                        highlightCategoryRows(highlightBg, searchBg, frame.getRows());
                                    } else if (frame.getFrameType() == 5) {
                                        highlightAccountRows(highlightBg, searchBg, frame.getRows());
                                    } else if (frame.getFrameType() == 6) {
                                        highlightLineItems(highlightBg, searchBg, frame.getRows());
                                    }
                                    frame.applyTemplate();
                                }
                            }
                        }
                    }
                } else {
                    // Cell comparison loop for standard display modes
                    for (int i = 0; i < this.getRowCount(); i++) {
                        // Every other mode compares every cell: a cell without a foreground, or
                        // with the second colour as foreground, gets the first colour as
                        // background.
                        for (int column = 0; column < this.getColumnCount(); column++) {
                            color = this.getCellForeground(i, column);
                            if (color == null || (highlightBg != null && color.getRGB() == highlightBg.getRGB())) {
                                this.setBackground(i, column, i, column, searchBg);
                            }
                        }
                    }
                }
            } catch (SheetException2 e) {
            }
        }

        private void highlightCategoryRows(Color targetColor, Color highlightBg, ArrayList<BudgetCategory> data) {
            try {
                // i counts list positions, so row i of the table pairs with the i-th item. A null
                // item ends the walk.
                int i = 0;
                Iterator<BudgetCategory> rows = data.iterator();

                while (rows.hasNext()) {
                    BudgetCategory row = rows.next();
                    if (row == null) {
                        return;
                    }

                    // Only TYPE_PLAIN rows are highlighted, in columns 0 and 1.
                    if (row.getType() == BudgetLine.TYPE_PLAIN) {
                        this.highlightCell(i, 0, targetColor, highlightBg);
                        this.highlightCell(i, 1, targetColor, highlightBg);
                    }

                    ++i;
                }
            } catch (SheetException2 e) {
            }
        }

        private void highlightAccountRows(Color targetColor, Color highlightBg, ArrayList<Account> data) {
            int i = 0;
            Iterator<Account> rows = data.iterator();

            while (rows.hasNext()) {
                Account row = rows.next();
                if (row == null) {
                    return;
                }

                if (row.getType() == BudgetLine.TYPE_PLAIN) {
                    this.highlightCell(i, 0, targetColor, highlightBg);
                    this.highlightCell(i, 1, targetColor, highlightBg);
                }

                ++i;
            }
        }

        private void highlightLineItems(Color targetColor, Color highlightBg, ArrayList<DetailLine> data) {
            int i = 0;
            Iterator<DetailLine> rows = data.iterator();

            while (rows.hasNext()) {
                DetailLine row = rows.next();
                if (row == null) {
                    return;
                }

                // For TYPE_PLAIN line items, columns 4 to 15 are highlighted; the order of the
                // calls does not matter.
                if (row.getType() == BudgetLine.TYPE_PLAIN) {
                    this.highlightCell(i, 6, targetColor, highlightBg);
                    this.highlightCell(i, 7, targetColor, highlightBg);
                    this.highlightCell(i, 9, targetColor, highlightBg);
                    this.highlightCell(i, 12, targetColor, highlightBg);
                    this.highlightCell(i, 14, targetColor, highlightBg);
                    this.highlightCell(i, 4, targetColor, highlightBg);
                    this.highlightCell(i, 5, targetColor, highlightBg);
                    this.highlightCell(i, 8, targetColor, highlightBg);
                    this.highlightCell(i, 10, targetColor, highlightBg);
                    this.highlightCell(i, 13, targetColor, highlightBg);
                    this.highlightCell(i, 15, targetColor, highlightBg);
                    this.highlightCell(i, 11, targetColor, highlightBg);
                }

                ++i;
            }
        }

        private void highlightCell(int row, int col, Color targetColor, Color highlightBg) {
            Color cellColor = this.getCellForeground(row, col);
            // && binds before ||: the background changes when the cell has no foreground, or when
            // targetColor is set and has the same RGB as the foreground.
            if (cellColor == null || targetColor != null && cellColor.getRGB() == targetColor.getRGB()) {
                this.setBackground(row, col, row, col, highlightBg);
            }

        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            TableColumn resizingColumn = tableHeader == null ? null : tableHeader.getResizingColumn();
            // While the header drags a column border with auto resize off, only the width changes.
            // Copying it into the preferred width keeps it, and getColumnWidth reads preferred
            // widths.
            if (resizingColumn != null && autoResizeMode == 0) {
                resizingColumn.setPreferredWidth(resizingColumn.getWidth());
            }
            resizeAndRepaint();
        }

        public Color getHighlightColor() {
            return highlightColor;
        }

        public void setHighlightColor(Color highlightColor) {
            try {
                this.highlightColor = highlightColor;
            } catch (SheetException2 e) {
            }
        }

        public Color getSelectionColor() {
            return selectionBackground;
        }

        public void setSelectionColor(Color selectionBackground) {
            try {
                this.selectionBackground = selectionBackground;
            } catch (SheetException2 e) {
            }
        }

        public boolean isGridEnabled() {
            return gridEnabled;
        }

        public void setGridEnabled(boolean gridEnabled) {
            try {
                this.gridEnabled = gridEnabled;
            } catch (SheetException2 e) {
            }
        }

        public int getDragIndex() {
            return dragIndex;
        }

		public void setDragIndex(int dragIndex) {
			try {
				this.dragIndex = dragIndex;
			} catch (NullStateException ignored) {
			}

		}

		public CellRange2 getSelectionAnchor() {
			return this.anchorCell;
		}

		public HeaderMouseHandler getHeaderMouseHandler() {
			return this.headerMouseHandler;
		}

		public MouseHandler getMouseHandler() {
			return this.mouseHandler;
		}

		public MotionHandler getCellHandler() {
			return this.cellHandler;
		}

		public final void resetTable() {
			this.getActionMap().clear();
			this.getInputMap().clear();
			// Uses the static getTable, which reads the panel's grid field, so this must run
			// before release sets that field to null.
			SpreadsheetPanel.getTable(SpreadsheetPanel.this).setHeaderPopupMenu((JPopupMenu) null);
			SpreadsheetPanel.getTable(SpreadsheetPanel.this).setRowPopupMenu((JPopupMenu) null);
			this.cursorCell = null;
			this.activeCell = null;
			this.anchorCell = null;
			this.activeCellRef = null;
			this.hiddenColumns = null;
			this.headerDragRange = null;
			this.anchorPoint = null;
			this.searchEnd = null;
			this.focusRow = null;
			this.foundCell = null;
			this.leadCell = null;
			((SpreadsheetModel) this.getModel()).clear();
			SpreadsheetPanel.this.removePopupListeners(this.headerPopupMenu);
			this.headerPopupMenu = null;
			SpreadsheetPanel.this.removePopupListeners(this.columnMenu);
			this.columnMenu = null;
			// The default editor is found by the class of column 0 and cast to FormulaCellEditor.
			FormulaCellEditor defaultEditor = (FormulaCellEditor) this.getDefaultEditor(SpreadsheetPanel.getTable(SpreadsheetPanel.this).getColumnClass(0));
			if (defaultEditor != null) {
				defaultEditor.releaseEditor();
			}

			// Fresh default editors, columns, renderers and a plain DefaultListSelectionModel
			// replace the custom ones.
			this.createDefaultEditors();
			this.setColumnModel(this.createDefaultColumnModel());
			this.createDefaultRenderers();
			this.setSelectionModel(this.createDefaultSelectionModel());
		}

		public void installKeyBindings() {
			// Tab with no modifier or with Shift (modifier 1) runs handleNavigation with direction
			// 1. handleNavigation turns Shift into the reverse direction, so Shift+Tab moves left.
			this.getInputMap().put(KeyStroke.getKeyStroke(9, 1, false), "tab");
			this.getInputMap().put(KeyStroke.getKeyStroke(9, 0, false), "tab");
			this.getActionMap().put("tab", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleNavigation(1, event.getModifiers(), false);
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			// Enter and Shift+Enter move vertically, or horizontally when the workbook's
			// isEnterMovesRight is true.
			this.getInputMap().put(KeyStroke.getKeyStroke(10, 1, false), "enter");
			this.getInputMap().put(KeyStroke.getKeyStroke(10, 0, false), "enter");
			this.getActionMap().put("enter", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// Enter moves the same way as tab when the panel is set up for it
					int direction = SpreadsheetPanel.this.getWorkBook().isEnterMovesRight() ? 1 : 0;
					GridTable.this.handleNavigation(direction, event.getModifiers(), false);
				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 0, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 1, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 2, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 4, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 8, false), "left");
			this.getActionMap().put("left", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleArrowKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 37, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 0, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 1, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 2, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 4, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 8, false), "right");
			this.getActionMap().put("right", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleArrowKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 39, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 0, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 1, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 2, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 4, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 8, false), "up");
			this.getActionMap().put("up", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleArrowKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 38, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 0, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 1, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 2, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 4, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 8, false), "down");
			this.getActionMap().put("down", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleArrowKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 40, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			// Undo, redo, copy, cut, find-next and edit-cell take their key strokes from
			// AcceleratorManager by name, so the actual keys come from its properties.
			KeyStroke undoStroke = AcceleratorManager.getInstance().lookupKeyStroke("EDIT_UNDO");
			this.getInputMap().put(undoStroke, "undo");
			this.getActionMap().put("undo", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// While editing, undo only drops the edit in progress
					FormulaCellEditor cellEditor = (FormulaCellEditor) GridTable.this.getCellEditor();
					if (cellEditor != null) {
						cellEditor.cancelCellEditing();
					} else {
						SpreadsheetPanel.getWorkBook(SpreadsheetPanel.this).undo();
						SpreadsheetPanel.this.repaint();
					}

				}
			});
			KeyStroke redoStroke = AcceleratorManager.getInstance().lookupKeyStroke("EDIT_REDO");
			this.getInputMap().put(redoStroke, "redo");
			this.getActionMap().put("redo", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						SpreadsheetPanel.getWorkBook(SpreadsheetPanel.this).redo();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			KeyStroke copyStroke = AcceleratorManager.getInstance().lookupKeyStroke("EDIT_COPY");
			this.getInputMap().put(copyStroke, "copy");
			// Copy and cut run the same code as the panel's applySelection and applySingleRange.
			this.getActionMap().put("copy", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.applyToSelection();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			KeyStroke cutStroke = AcceleratorManager.getInstance().lookupKeyStroke("EDIT_CUT");
			this.getInputMap().put(cutStroke, "cutSelection");
			this.getActionMap().put("cutSelection", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.applyToSingleRange();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			if (SpreadsheetPanel.this.getWorkBook().isFindEnabled()) {
				KeyStroke findNextStroke = AcceleratorManager.getInstance().lookupKeyStroke("EDIT_FIND_NEXT");
				this.getInputMap().put(findNextStroke, "EDIT_FIND_NEXT");
				this.getActionMap().put("EDIT_FIND_NEXT", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().getViewMenu().findNextItem.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			}

			// Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT. Mapping SPACE and F2 there to
			// "none", a key with no action, stops the table UI's own bindings for those keys.
			this.getInputMap(1).put(KeyStroke.getKeyStroke("SPACE"), "none");
			this.getInputMap(1).put(KeyStroke.getKeyStroke("F2"), "none");
			KeyStroke editStroke = AcceleratorManager.getInstance().lookupKeyStroke("CHANGE_ACTIVE_CELL_TO_EDIT_MODE");
			this.getInputMap().put(editStroke, "editCell");
			this.getActionMap().put("editCell", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// Starts editing the focused cell and moves focus into the editor component,
					// if one appears.
					GridTable.this.editCellAt(GridTable.this.getActiveCell().getRow(), GridTable.this.getActiveCell().getColumn(), new EventObject(event));
					Component editorComponent = GridTable.this.getEditorComponent();
					if (editorComponent != null) {
						editorComponent.requestFocus();
					}

				}
			});
			// Under properties names starting with "mmb.pc.", F10 (121) and F9 (120) click the
			// data menu's next and previous items. Otherwise the GOTO_NEXT_2 and GOTO_PREVIOUS_2
			// strokes are entered in the input map.
			if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb.pc.")) {
				this.getInputMap().put(KeyStroke.getKeyStroke(121, 0, false), "f10");
				this.getActionMap().put("f10", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().getDataMenu().nextItem.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			} else {
				this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_NEXT_2"), "GOTO_NEXT_2");
			}

			if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb.pc.")) {
				this.getInputMap().put(KeyStroke.getKeyStroke(120, 0, false), "f9");
				this.getActionMap().put("f9", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().getDataMenu().previousItem.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			} else {
				this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_PREVIOUS_2"), "GOTO_PREVIOUS_2");
			}

			// Under properties names starting with "mmb.", Ctrl+Delete (127 with modifier 2)
			// clears the selected cells; otherwise plain Delete does.
			if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb.")) {
				this.getInputMap().put(KeyStroke.getKeyStroke(127, 2, false), "del");
				this.getActionMap().put("del", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							GridTable.this.deleteSelectedCells();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			} else {
				this.getInputMap().put(KeyStroke.getKeyStroke(127, 0, false), "del");
				this.getActionMap().put("del", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							GridTable.this.deleteSelectedCells();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			}

			// Most GOTO_* names get no action in this action map. handleArrowKey reads this input
			// map, and lets an arrow stroke mapped to GOTO_NEXT_1 or GOTO_PREVIOUS_1 through to
			// its own handling.
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_NEXT_0"), "GOTO_NEXT_0");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_NEXT_1"), "GOTO_NEXT_1");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_0"), "GOTO_DOWN_INTO_SELECTION_0");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_1"), "GOTO_DOWN_INTO_SELECTION_1");
			// The same strokes are set to "none" in the ancestor map, so the table UI's bindings
			// for them are not used.
			this.getInputMap(1).put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_1"), "none");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_2"), "GOTO_DOWN_INTO_SELECTION_2");
			this.getInputMap(1).put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_2"), "none");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_PREVIOUS_0"), "GOTO_PREVIOUS_0");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_PREVIOUS_1"), "GOTO_PREVIOUS_1");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_UP_FROM_SELECTION_0"), "GOTO_UP_FROM_SELECTION_0");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_UP_FROM_SELECTION_1"), "GOTO_UP_FROM_SELECTION_1");
			this.getInputMap().put(AcceleratorManager.getInstance().lookupKeyStroke("GOTO_UP_FROM_SELECTION_2"), "GOTO_UP_FROM_SELECTION_2");
			// Only GOTO_UP_FROM_SELECTION_2 gets an action here: it clicks the data menu's up
			// item.
			this.getActionMap().put("GOTO_UP_FROM_SELECTION_2", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						BudgetAppState.getInstance().getStatusBar().getDataMenu().upItem.doClick();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			// Home (36). While editing it moves the caret to the start. On an updating sheet a row
			// selection scrolls to row 0 and a cell selection starts editing with the caret at 0.
			// Otherwise the first editable cell from column 0 up to the focused column is
			// selected.
			this.getInputMap().put(KeyStroke.getKeyStroke(36, 0, false), "Home");
			this.getActionMap().put("Home", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					CellReference2 current = GridTable.this.getActiveCell();
					FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
					if (editor != null) {
						editor.getTextField().setCaretPosition(0);
					} else if (SpreadsheetPanel.isUpdating(SpreadsheetPanel.this)) {
						if (GridTable.this.getSelectionAnchor().getType() == CellRange2.TYPE_ROWS) {
							SpreadsheetPanel.this.scrollToRow(0);
						} else {
							GridTable.this.editCellAt(GridTable.this.getActiveCell().getRow(), GridTable.this.getActiveCell().getColumn(), new EventObject(event));
							FormulaCellEditor startedEditor = FormulaCellEditor.getActiveEditor();
							if (startedEditor != null) {
								startedEditor.getTextField().setCaretPosition(0);
							}
						}

					} else {
						if (current == null) {
							return;
						}

						int row = current.getRow();

						// Jump to the first editable cell left of the current one
						for (int column = 0; column < current.getColumn(); ++column) {
							if (GridTable.this.isCellEditable(row, column)) {
								GridTable.this.setSelection(true, row, column, row, column);
								SpreadsheetPanel.this.repaint();
								break;
							}
						}
					}

				}
			});
			// End (35) mirrors Home: caret to the end, or scrolling a row selection towards the
			// bottom, or selecting the last editable cell right of the focused one.
			this.getInputMap().put(KeyStroke.getKeyStroke(35, 0, false), "End");
			this.getActionMap().put("End", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					CellReference2 current = GridTable.this.getActiveCell();
					FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
					if (editor != null) {
						editor.getTextField().setCaretPosition(editor.getTextField().getText().length());
					} else if (SpreadsheetPanel.isUpdating(SpreadsheetPanel.this)) {
						if (GridTable.this.getSelectionAnchor().getType() == CellRange2.TYPE_ROWS) {
							GridTable.this.scrollToCell(GridTable.this.getRowCount(), 0);
						} else {
							GridTable.this.editCellAt(GridTable.this.getActiveCell().getRow(), GridTable.this.getActiveCell().getColumn(), new EventObject(event));
							FormulaCellEditor startedEditor = FormulaCellEditor.getActiveEditor();
							if (startedEditor != null) {
								startedEditor.getTextField().setCaretPosition(startedEditor.getTextField().getText().length());
							}
						}

					} else {
						if (current == null) {
							return;
						}

						int row = current.getRow();

						// Jump to the last editable cell right of the current one
						for (int column = GridTable.this.getColumnCount() - 1; column > current.getColumn(); --column) {
							if (GridTable.this.isCellEditable(row, column)) {
								GridTable.this.setSelection(true, row, column, row, column);
								SpreadsheetPanel.this.repaint();
								break;
							}
						}
					}

				}
			});
			// Page Up (33) and Page Down (34) scroll one view height and carry the focus along.
			this.getInputMap().put(KeyStroke.getKeyStroke(33, 0, false), "pageup");
			this.getActionMap().put("pageup", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.scrollPage(-1);
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(34, 0, false), "pagedown");
			this.getActionMap().put("pagedown", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.scrollPage(1);
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			// Escape (27). A running fill drag is cancelled and the select cursor restored. In
			// mode 7 with an auto-completed editor, focus goes back to the editor's sheet and its
			// edit is cancelled. Otherwise highlights are cleared and any editor is cancelled;
			// with an auto-completed editor the workbook also discards the edit.
			this.getInputMap().put(KeyStroke.getKeyStroke(27, 0, false), "escape");
			this.getActionMap().put("escape", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					if (GridTable.this.dragIndex == DRAG_RESIZE) {
						// Abort a running resize drag
						SpreadsheetPanel.this.getUndoHandler().cancel();
						GridTable.this.dragIndex = DRAG_NONE;
						SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkBook().getSelectCursor());
					} else if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 7 && (FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().autoCompleted)) {
						FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
						if (editor != null && editor.autoCompleted) {
							SpreadsheetPanel editorPanel = FormulaCellEditor.getActiveEditor().getTable().getPanel();
							((SpreadsheetModel) GridTable.this.getModel()).clearActiveRange();
							editorPanel.getWorkBook().selectSheet(editorPanel.getTitle());
							editorPanel.grabFocus();
							SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).reset();
							SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).repaint();
							editor.cancelCellEditing();
						}
					} else if (FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().autoCompleted) {
						((SpreadsheetModel) GridTable.this.getModel()).clearHighlights();
						FormulaCellEditor cellEditor = (FormulaCellEditor) GridTable.this.getCellEditor();
						if (cellEditor != null) {
							cellEditor.cancelCellEditing();
						}

						SpreadsheetPanel.getWorkBook(SpreadsheetPanel.this).discardEdit();
					} else {
						((SpreadsheetModel) GridTable.this.getModel()).clearHighlights();
						FormulaCellEditor cellEditor = (FormulaCellEditor) GridTable.this.getCellEditor();
						if (cellEditor != null) {
							cellEditor.cancelCellEditing();
						}
					}

				}
			});
			// Only on a Mac (isMac()): Ctrl+4 (VK_4 with CTRL_DOWN_MASK, 128) clicks the toolbar's
			// fourth-level button.
			if (EPBudgeting.isMac()) {
				this.getInputMap().put(KeyStroke.getKeyStroke(52, 128, false), "unhide4th");
				this.getActionMap().put("unhide4th", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().getToolBar().fourthLevelButton.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			}

			KeyStroke globalDisplayStroke = AcceleratorManager.getInstance().lookupKeyStroke("GLOBAL_DISPLAY");
			this.getInputMap().put(globalDisplayStroke, "globalDisplay");
			this.getActionMap().put("globalDisplay", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// Toggle the global display, through the open document if there is one
					boolean globalDisplay = BudgetAppState.getInstance().getStatusBar().workspace.getDocument().getSettings().isGlobalDisplay();
					// mode 1 means show the global display and 0 hide it, chosen as the opposite
					// of the current setting. The first panel then gets this mode as its display
					// mode.
					int mode = 1;
					CommandDispatcher document = BudgetAppState.getInstance().getCurrentDocument();
					if (globalDisplay) {
						mode = 0;
					}

					if (document != null && mode == 1) {
						document.showGlobalDisplay();
					} else if (document != null && mode == 0) {
						document.hideGlobalDisplay();
					} else {
						BudgetAppState.getInstance().getStatusBar().workspace.getDocument().getSettings().setGlobalDisplay(!globalDisplay);
					}

					BudgetAppState.getInstance().getFirstPanel().setDisplayMode(mode);
					SpreadsheetPanel.this.updateUI();
				}
			});
			KeyStroke selectRowStroke = AcceleratorManager.getInstance().lookupKeyStroke("EDIT_SELECT_ROW");
			this.getInputMap().put(selectRowStroke, "selectRow");
			this.getActionMap().put("selectRow", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						// The row header selects every row of the current selection.
						SpreadsheetPanel.this.getRowModel().selectRange(true, GridTable.this.anchorCell.getStart().getRow(), GridTable.this.anchorCell.getEnd().getRow());
						SpreadsheetPanel.this.updateUI();
					} catch (ExpressionAbortException ignored) {
					}
				}
			});
		}

        /**
         * Handles arrow-key navigation; returns true when the key was consumed.
         */
        public final boolean handleArrowKey(KeyEvent event) {
            try{
            int keyCode = event.getKeyCode();
            int modifiers = event.getModifiers();
            if (keyCode != KeyEvent.VK_RIGHT &&
                    keyCode != KeyEvent.VK_LEFT &&
                    keyCode != KeyEvent.VK_UP &&
                    keyCode != KeyEvent.VK_DOWN) {
                return false;
            }
            // Plain and Shift arrows on the sheet titled "GlobalSetupTable" go to the setup view's
            // key navigator first, which may consume them.
            if (getTitle().equals("GlobalSetupTable") && (modifiers == 0 || modifiers == KeyEvent.SHIFT_MASK)) {
                if (BudgetAppState.getInstance().getStatusBar().getNavigationState().getSetupView().getKeyNavigator().handleKey(keyCode, modifiers)) {
                    return true;
                }
            }
            // A stroke this table binds to some other action is left to that binding by returning
            // false. Unbound strokes and those mapped to the arrow names, GOTO_NEXT_1 or
            // GOTO_PREVIOUS_1 go on.
            Object o = getInputMap().get(KeyStroke.getKeyStroke(keyCode, event.getModifiers()));
            if (o != null && 
                    !o.toString().equals("left") && 
                    !o.toString().equals("right") && 
                    !o.toString().equals("up") && 
                    !o.toString().equals("down") && 
                    !o.toString().equals("GOTO_NEXT_1") && 
                    !o.toString().equals("GOTO_PREVIOUS_1")) {
                return false;
            }
            // Key codes 37, 38, 39 and 40 are VK_LEFT, VK_UP, VK_RIGHT and VK_DOWN. A key that
            // reaches the end of its case counts as consumed.
            switch (keyCode) {
                case 37: {
                    // With an active formula editor in mode 7 the arrows move across the form table.
                    if(BudgetAppState.getInstance().getFormPane().getDisplayMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isSpaceOrOperator()){
                        int columnCount = BudgetAppState.getInstance().getFormPane().getTable().getColumnCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndRow();
                        if(0 != currentColumn){
                            jumpToCell(currentRow, currentColumn - 1, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getTable().isArrowWrapEnabled() && 0 != currentRow){
                            jumpToCell(currentRow - 1, columnCount - 1, event);
                            return true;
                        }
                        return true;
                    }
                    // On an updating sheet, Shift+Left over a row selection with no edit open is
                    // swallowed.
                    if (isUpdating(SpreadsheetPanel.this) && !isEditing() &&
                            getCurrentSelection().getType() == CellRange2.TYPE_ROWS &&
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
                        return true;
                    }
                    // Updating sheet without Shift. Alt+Left is swallowed. Ctrl+Left commits any
                    // edit and moves the row selection one row up, or in display modes 5 and 6
                    // asks the pager for the previous item.
                    if (isUpdating(SpreadsheetPanel.this) && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        if ((event.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
                            return true;
                        }
                        if ((event.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                            if (isEditing() == false
                                    || (isEditing() == true && cellEditor.stopCellEditing() == true)) {
                                if (SpreadsheetPanel.this.getDisplayMode() != 5 && SpreadsheetPanel.this.getDisplayMode() != 6) {
                                    int row = anchorCell.getEndRow();
                                    if (row != 0) {
                                        SpreadsheetPanel.this.getRowModel().selectRange(true, row - 1, row - 1);
                                        scrollToCell(row - 1, 0);
                                        this.repaint();
                                    }
                                } else { 
                                    BudgetAppState.getInstance().getStatusBar().pager.getNavigator().selectPreviousItem();
                                }
                            }
                            return true;
                        }
                        // A row selection turns into a single-cell selection on plain Left.
                        if (!isEditing()
                                && getCurrentSelection().getType() == CellRange2.TYPE_ROWS) {
                            int row = getCurrentSelection().getEndRow();
                            int column = 0;
                            this.setSelection(true, row, column, row, column);
                            this.setSelectedCell(1, 1, true);
                            return true;
                        }
                        // With no edit open, Left starts editing the focused cell with the caret
                        // at the start, instead of leaving the cell.
                        if (!isEditing()) {
                            editCellAt(getActiveCell().getRow(),
                                    getActiveCell().getColumn());
                            FormulaCellEditor.getActiveEditor().getTextField().requestFocus();
                            FormulaCellEditor.getActiveEditor().getTextField().setCaretPosition(0);
                            return true;
                        }
                        // While editing, Left moves the caret; only at position 0 does the edit
                        // stop.
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null && activeCellEditor.getTextField().getCaretPosition() != 0) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            caretPosition--;
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                            return true;
                        }
                        if (cellEditor.stopCellEditing()) {
                            setSelectedCell(1, 1, true);
                            return true;
                        }
                    }
                    // Outside the updating branch. With arrow wrap on and no Shift, Ctrl or edit,
                    // the move goes through setSelectedCell. Otherwise an open formula editor
                    // moves its caret left, and without one moveByOffset steps one column left.
                    if (SpreadsheetPanel.this.getTable().isArrowWrapEnabled() && !isEditing() &&
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK && (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK) {
                        setSelectedCell(1, 1, true);
                    } else {
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            if (caretPosition != 0) {
                                caretPosition--;
                            }
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                        } else {
                            moveByOffset(0, -1, event);
                        }
                    }
                    break;
                }
                case 38: {
                    // The same form-table walk as for Left: up one row, or with wrap from the top
                    // row to the last row of the previous column. The key is consumed either way.
                    if(BudgetAppState.getInstance().getFormPane().getDisplayMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isSpaceOrOperator()){
                        int rowCount = BudgetAppState.getInstance().getFormPane().getTable().getRowCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndRow();
                        if(0 != currentRow){
                            jumpToCell(currentRow - 1, currentColumn, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getTable().isArrowWrapEnabled() && currentColumn != 0){
                            jumpToCell(rowCount - 1, currentColumn - 1, event);
                            return true;
                        }
                        return true;
                    }
                    if (getActiveCell() != null) {
                        int row = getActiveCell().getRow();
                        // On an updating sheet, Up on row 0 is swallowed.
                        if (isUpdating(SpreadsheetPanel.this) && row == 0) {
                            return true;
                        }
                    }
                    // The && groups bind before ||. setSelectedCell handles a non-updating sheet
                    // with wrap on and no Shift, Ctrl or edit, and an updating sheet whose
                    // activeCell is a cell range with Shift up. Everything else steps up one row
                    // through moveByOffset.
                    if (!isUpdating(SpreadsheetPanel.this) && SpreadsheetPanel.this.getTable().isArrowWrapEnabled() &&
                            !isEditing() && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK &&
                            (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK ||
                            isUpdating(SpreadsheetPanel.this) && activeCell.getType() != CellRange2.TYPE_ROWS && activeCell.getType() != CellRange2.TYPE_ALL && 
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        setSelectedCell(0, 1, true);
                    } else {
                        moveByOffset(-1, 0, event);
                    }
                    break;
                }
                case 39: {
                    // Form-table walk to the right: the next column, or with wrap column 0 of the
                    // next row; always consumed.
                    if(BudgetAppState.getInstance().getFormPane().getDisplayMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isSpaceOrOperator()){
                        int columnCount = BudgetAppState.getInstance().getFormPane().getTable().getColumnCount();
                        int rowCount = BudgetAppState.getInstance().getFormPane().getTable().getRowCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndRow();
                        if(columnCount != currentColumn + 1){
                            jumpToCell(currentRow, currentColumn + 1, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getTable().isArrowWrapEnabled() && rowCount != currentRow + 1){
                            jumpToCell(currentRow + 1, 0, event);
                            return true;
                        }
                        return true;
                    }
                    if (isUpdating(SpreadsheetPanel.this) && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        if ((event.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
                            return true;
                        }
                        // Ctrl+Right moves the row selection to the next row with an editable cell
                        // past column 0, after committing any edit. In display modes 5 and 6 it
                        // asks the pager for the next item instead.
                        if ((event.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                            if (SpreadsheetPanel.this.getDisplayMode() != 5 && SpreadsheetPanel.this.getDisplayMode() != 6) {
                                if (anchorCell.getEndRow() != getRowCount()) {
                                    int nextRow = findNextEditableRowInDirection(anchorCell.getEndRow(), 2);
                                    if (nextRow != -1
                                            && (!isEditing() || isEditing() && cellEditor.stopCellEditing())) {
                                        SpreadsheetPanel.this.getRowModel().selectRange(true, nextRow, nextRow);
                                        scrollToCell(nextRow, 0);
                                        this.repaint();
                                    }
                                }
                            } else {
                                BudgetAppState.getInstance().getStatusBar().pager.getNavigator().selectNextItem();
                            }
                            return true;
                        }
                        // A row selection turns into its row's first editable cell.
                        if (!isEditing()
                                && getCurrentSelection().getType() == CellRange2.TYPE_ROWS) {
                            int row = getCurrentSelection().getEndRow();
                            int column = findNextEditableColumn(-1, row, 0);
                            if (column != -1) {
                                this.setSelection(true, row, column, row, column);
                                changeSelection(row, column, false, false);
                            }
                            SpreadsheetPanel.this.getRowModel().repaint();
                            return true;
                        }
                        // With no edit open, Right starts editing with the caret at the end of the
                        // text.
                        if (!isEditing()) {
                            editCellAt(getActiveCell().getRow(),
                                    getActiveCell().getColumn());
                            if (FormulaCellEditor.getActiveEditor() != null) {
                                FormulaCellEditor.getActiveEditor().getTextField().requestFocus();
                                int length = FormulaCellEditor.getActiveEditor().getTextField().getText().length();
                                FormulaCellEditor.getActiveEditor().getTextField().setCaretPosition(length);
                                return true;
                            }
                        }
                        // While editing, Right moves the caret until the end of the text; only
                        // then does the edit stop and the selection move on.
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null && activeCellEditor.getTextField().getCaretPosition()
                                < activeCellEditor.getTextField().getText().length()) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            caretPosition++;
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                            return true;
                        }
                        if (getActiveCell() == null || cellEditor.stopCellEditing()) {
                            setSelectedCell(1, 0, true);
                            return true;
                        }
                    }
                    if (SpreadsheetPanel.this.getTable().isArrowWrapEnabled() && !isEditing() &&
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK && (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK) {
                        setSelectedCell(1, 0, true);
                    } else {
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            if (caretPosition < activeCellEditor.getTextField().getText().length()) {
                                caretPosition++;
                            }
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                        } else {
                            moveByOffset(0, 1, event);
                        }
                    }
                    break;
                }
                case 40: {
                    // Form-table walk downward: the next row, or with wrap row 0 of the next
                    // column; always consumed.
                    if(BudgetAppState.getInstance().getFormPane().getDisplayMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isSpaceOrOperator()){
                        int columnCount = BudgetAppState.getInstance().getFormPane().getTable().getColumnCount();
                        int rowCount = BudgetAppState.getInstance().getFormPane().getTable().getRowCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getCurrentSelection().getEndRow();
                        if(rowCount != currentRow + 1){
                            jumpToCell(currentRow + 1, currentColumn, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getTable().isArrowWrapEnabled() && currentColumn != columnCount - 1){
                            jumpToCell(0, currentColumn + 1, event);
                            return true;
                        }
                        return true;
                    }
                    // The first condition also needs findNextEditableRowInDirection to find a
                    // lower row with an editable cell past column 0. Otherwise, or when neither
                    // group holds, moveByOffset steps one row down.
                    if (!isUpdating(SpreadsheetPanel.this) && SpreadsheetPanel.this.getTable().isArrowWrapEnabled() &&
                            !isEditing() && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK &&
                            (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK &&
                            findNextEditableRowInDirection(anchorCell.getEndRow(), 2) != -1 ||
                            isUpdating(SpreadsheetPanel.this) && activeCell.getType() != CellRange2.TYPE_ROWS && activeCell.getType() != CellRange2.TYPE_ALL && 
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        setSelectedCell(0, 0, true);
                    } else {
                        moveByOffset(1, 0, event);
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
            }catch(NullStateException ex){
                return false;
            }
        }

        public final void handleHeaderClick(MouseEvent event) {
            int column = columnAtPoint(event.getPoint());
            if (column != -1) {
                // In select mode 0, a right-click on a column that is not already fully selected
                // selects that column first.
                if (getSelectMode(SpreadsheetPanel.this) == 0 &&
                        pressedColumn != -1 && !isFullColumnSelected(viewToModelColumn(column))) {
                    clickedHeaderColumn = column;
                    pressedColumn = column;
                    setCurrentCell(0, column);
                    createSelection(true, column, column, true);
                }
                // Any formula edit is cancelled before the column menu is shown at the click
                // point.
                if (columnMenu != null) {
                    if(FormulaCellEditor.getActiveEditor() != null){
                        FormulaCellEditor.getActiveEditor().cancelCellEditing();
                    }
                    columnMenu.show(getTableHeader(), event.getX(), event.getY());
                    columnMenu.setVisible(true);
                    columnMenu.requestFocus();
                }
            }
        }

        public void handleCellClick(MouseEvent event) {
            try{
            int row = rowAtPoint(event.getPoint());
            int column = columnAtPoint(event.getPoint());
            // Only editable cells get a menu, apart from the mode-6 subtotal case below. A click
            // outside the current selection first selects the clicked cell.
            if (isCellEditable(row, column)) {
                int modelColumn = viewToModelColumn(column);
                if (!isCellInSelection(row, modelColumn)) {
                    setSelection(true, row, column, row, column);
                }
                CellRange2[] selections = SpreadsheetPanel.this.getSelectedRows();
                // A row selection shows the row header's menu. Otherwise the cell menu is shown,
                // or without a cell menu the event goes back into processMouseEvent as a
                // SheetMouseEvent carrying row and column.
                if (selections != null && selections.length > 0 && selections[0].getType() == CellRange2.TYPE_ROWS) {
                    SpreadsheetPanel.this.getRowModel().getContextMenu().show(this, event.getX(), event.getY());
                } else {
                    if (headerPopupMenu != null) {
                        if(FormulaCellEditor.getActiveEditor() != null){
                        FormulaCellEditor.getActiveEditor().cancelCellEditing();
                        }
                        if (!isCellInSelection(row, modelColumn)) {
                            setSelection(true, row, modelColumn, row, modelColumn);
                        }
                        headerPopupMenu.show(this, event.getX(), event.getY());
                        headerPopupMenu.requestFocus();
                    } else {
                        SpreadsheetPanel.this.getTable().processMouseEvent(
                                new SheetMouseEvent(event, rowAtPoint(event.getPoint()), columnAtPoint(event.getPoint())));
                    }
                }
            } else if (SpreadsheetPanel.this.getDisplayMode() == 6 && viewToModelColumn(column) == 7) {
                SubtotalPopupMenu subtotalPopupMenu = new SubtotalPopupMenu(this, row);
                subtotalPopupMenu.show(this, event.getX(), event.getY());
                subtotalPopupMenu.requestFocus();
            }
            }catch(NullStateException ex ){}
        }

        public boolean isOnResizeHandle(Point point) {
            // Only a single selection has a border that can be grabbed.
            if (((SpreadsheetModel) getModel()).getSelectionCount() == 1) {
                CellRange2[] selections = ((SpreadsheetModel) getModel()).getSelections();
                CellReference2 leftCell = selections[0].getStart();
                CellReference2 rightCell = selections[0].getEnd();
                if (leftCell == null || leftCell == null) {
                    return false;
                }
                int left = SpreadsheetPanel.this.grid.getColumnLeft(
                        SpreadsheetPanel.this.grid.modelToViewColumn(leftCell.getColumn()));
                int top = SpreadsheetPanel.this.grid.getRowTop(selections[0].getStart().getRow());
                int right = SpreadsheetPanel.this.grid.getColumnRight(
                        SpreadsheetPanel.this.grid.modelToViewColumn(rightCell.getColumn()));
                int bottom = SpreadsheetPanel.this.grid.getRowBottom(selections[0].getEnd().getRow());

                // Three-pixel strips along the four edges of the selection.
                Rectangle rect1 = new Rectangle(left, Math.max(top, 0), right - left, 3);
                Rectangle rect2 = new Rectangle(Math.max(left, 0), top, 3, bottom - top);
                Rectangle rect3 = new Rectangle(left, bottom - 3, right - left, 3);
                Rectangle rect4 = new Rectangle(right - 3, top, 3, bottom - top);
                if (rect1 == null || rect2 == null || rect3 == null || rect4 == null) {
                    return false;
                }
                if (rect1.contains(point) || rect2.contains(point) || 
                        rect3.contains(point) || rect4.contains(point)) {
                    // Hovering sets dragIndex as a side effect, so a drag that starts from here
                    // becomes a move. The cell under the pointer and a clone of the range are
                    // recorded for mouseDragged.
                    dragIndex = DRAG_MOVE;
                    cursorCell = new CellReference2(SpreadsheetPanel.this.getTitle(), rowAtPoint(point), columnAtPoint(point));
                    leadCell = (CellRange2) selections[0].clone();
                    // A range that runs bottom to top is rebuilt with its corners swapped, so
                    // later deltas clamp against the real top and bottom rows.
                    if (leadCell.getStartRow() > leadCell.getEndRow()) {
                        leadCell = new CellRange2(SpreadsheetPanel.this, leadCell.getEndRow(), leadCell.getEndColumn(), leadCell.getStartRow(), leadCell.getStartColumn(), leadCell.getType());
                    }
                    return true;
                }
            }
            return false;
        }

        public boolean isOnFillHandle(Point point) {
            try{
            // The fill handle's area comes from the glass pane. A point inside it sets
            // DRAG_RESIZE, so the next drag becomes a fill drag.
            Rectangle rect = getWorksheetOwner().getDragBounds();
            if (rect == null) {
                return false;
            } else if (rect.contains(point)) {
                dragIndex = DRAG_RESIZE;
                return true;
            }
            return false;
            }catch(NullStateException ex){
                return false;
            }
        }

        public final void clearDragState() {
            try{
            dragIndex = DRAG_NONE;
            // Resets the drag state both here and in the glass pane's drag bounds.
            getWorksheetOwner().clearDragBounds();
            }catch(NullStateException ex){}
        }

        /**
         * Selects the internal frame that contains the given component.
         */
        private final void activateOwningFrame(Object o) {
            // Walks up from o's parent until a JInternalFrame is found; o itself is not tested. No
            // frame means nothing happens, and a vetoed selection is ignored.
            if (o instanceof Component) {
                Component component = (Component) o;
                do {
                    if (component == null) {
                        return;
                    }
                    component = component.getParent();
                } while (!(component instanceof JInternalFrame));
                JInternalFrame parent = (JInternalFrame) component;
                try {
                    parent.setSelected(true);
                } catch (PropertyVetoException e) {
                    // the frame refused the selection
                }
            }
        }

    @Override
    public void processMouseEvent(MouseEvent event) {
            // getModifiersEx must equal exactly Ctrl plus button 1, so Ctrl with any other button
            // or modifier takes the normal path.
            final int CTRL_BUTTON1_DOWN = MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK;

            metaDown = event.isMetaDown();
            // While the grid holds focus, a Ctrl+left press goes to handleCellClick instead of the
            // table's normal mouse handling.
            if (SpreadsheetPanel.this.getTable() != null 
                    && SpreadsheetPanel.this.getTable().isAutoScrollActive() 
                    && event.getModifiersEx() == CTRL_BUTTON1_DOWN) {
                handleCellClick(event);
            } else {
                super.processMouseEvent(event);
                // After normal handling, a press on a cell holding an AbstractButton clicks that
                // button, so embedded buttons respond to one press.
                if(event.getID() == MouseEvent.MOUSE_PRESSED){
                    Component data =((SpreadsheetModel)SpreadsheetPanel.this.getTable().getModel()).
                        getComponent(SpreadsheetPanel.this.getTable().rowAtPoint(event.getPoint()), 
                                 SpreadsheetPanel.this.getTable().columnAtPoint(event.getPoint()));
                    if(data instanceof AbstractButton){
                        ((AbstractButton)data).doClick();
                    }
                }
            }
        }

    @Override
        public boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                         int condition, boolean pressed) {
            boolean retValue = true;
            // While Alt, Meta or Ctrl is held, JTable's autoStartsEdit is turned off, so the key
            // does not start an edit. It is set back to TRUE after every key.
            if (e.isAltDown() || e.isMetaDown() || e.isControlDown() ){
                putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
            }
            // Two early paths go to handleArrowKey: arrows while a mode-7 formula editor is at a
            // space or operator, and Ctrl+Left or Ctrl+Right on an updating sheet. handleArrowKey
            // runs only when the conditions before it hold.
            boolean consumed = pressed &&
                    SpreadsheetPanel.this.getDisplayMode() == 7 &&
                    FormulaCellEditor.getActiveEditor() != null
                    && FormulaCellEditor.getActiveEditor().isSpaceOrOperator() &&
                    (e.getKeyCode() == KeyEvent.VK_RIGHT ||
                            e.getKeyCode() == KeyEvent.VK_LEFT ||
                            e.getKeyCode() == KeyEvent.VK_UP ||
                            e.getKeyCode() == KeyEvent.VK_DOWN) &&
                    handleArrowKey(e);
            if (!consumed) {
                consumed = pressed && isUpdating(SpreadsheetPanel.this) &&
                        (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT) &&
                        (e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK &&
                        handleArrowKey(e);
            }
        // On a Mac (isMac()), a key whose only modifier is Alt (ALT_MASK is 8) skips the bindings
        // and is reported as handled.
        if (!consumed && !(EPBudgeting.isMac() && e.getModifiers() == 8)) {
            // Ctrl+` stops editing and selects the edited row.
            if ((AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb"))
                        && (e.getKeyCode() == 192 && (e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK)) {
                    FormulaCellEditor activeEditor = FormulaCellEditor.getActiveEditor();
                    if(activeEditor != null ){
                    int selectedRow = activeEditor.getCurrentRow();
                    // The row is read before stopCellEditing, while the editor still knows it.
                    activeEditor.stopCellEditing();
                    activeEditor.table.getPanel().getRowModel().selectRange(true, selectedRow, selectedRow);
                    activeEditor.table.getPanel().updateUI();
                    }else{
                      retValue = super.processKeyBinding(ks, e, condition, pressed);
                    }
            } else {
                retValue = super.processKeyBinding(ks, e, condition, pressed);
            }
        }
                putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);
        
                return retValue;
        }

        private final boolean canEditAtCaret() {
        if (!isUpdating(SpreadsheetPanel.this)) {
            return true;
        } else if (isUpdating(SpreadsheetPanel.this)) {
            if (FormulaCellEditor.getActiveEditor() != null) {
                if (FormulaCellEditor.getActiveEditor().getTextField().getCaretPosition() == 0) {
                    return true;
                }
            } else if (FormulaCellEditor.getActiveEditor() == null) {
                return true;
            }
        }
        return true;
    }

    public boolean isPendingEdit(){
        return editing;
    }
    
    public void stopEditing(){
        FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
        if(editor != null){
           // A formula edit is stopped and its getInvalid() kept in editing. Any other editor that
           // refuses to stop is cancelled, so the edit always ends.
           editor.stopCellEditing();
           editing = editor.getInvalid();
        }else if(getCellEditor() != null){
            if(!getCellEditor().stopCellEditing()){
                getCellEditor().cancelCellEditing();
            }
        }
        
    }
    
    public void cancelEditing(){
        TableCellEditor cellEditor = getCellEditor();
        if(cellEditor != null){
            cellEditor.cancelCellEditing();
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        try{
        super.tableChanged(e);
        // After JTable has handled the model change, the anchor indexes are set again from
        // activeCellRef.
        restoreSelectionAnchor();
        }catch(NullStateException ex){}
    }

    @Override
    public void createDefaultColumnsFromModel() {
        try{
        // getNbrColumns(false) reads the panel's grid, which is this table once construction is
        // done, so afterwards the columns are rebuilt only while the table has none. During
        // construction the panel's grid field is still null, getNbrColumns returns 0, and the
        // columns are built from the model.
        if (getColumnCount() == 0 || getColumnCount() != getNbrColumns(false)) {
            super.createDefaultColumnsFromModel();
        }
        }catch(NullStateException ex){}
    }

    public final void setHeaderPopupMenu(JPopupMenu menu) {
        try{this.headerPopupMenu = menu;}catch(NullStateException ex){}
    }

    public final JPopupMenu getHeaderPopupMenu() {
        return headerPopupMenu;
    }

    public final void setRowPopupMenu(JPopupMenu menu) {
        try{this.columnMenu = menu;}catch(NullStateException ex){}
    }

    public final JPopupMenu getRowPopupMenu() {
        return columnMenu;
    }

    public final boolean isAnyPopupVisible() {
        JPopupMenu columnPopup = SpreadsheetPanel.this.getColumnPopupMenu();
        // True when the cell menu, the column menu or the row header's menu is showing. A formula
        // range drag only runs while one of them is visible.
        return (headerPopupMenu != null && headerPopupMenu.isVisible()) ||
                (columnMenu != null && columnMenu.isVisible()) ||
                (columnPopup != null && columnPopup.isVisible());
    }

    /**
     * Only the anchor indexes are set, and the selected intervals are left as they are. Nothing
     * happens while activeCellRef is null.
     */
    public final void restoreSelectionAnchor() {
        if (activeCellRef != null) {
            selectionModel.setAnchorSelectionIndex(activeCellRef.getRow());
            columnModel.getSelectionModel().setAnchorSelectionIndex(activeCellRef.getColumn());
        }
    }

		public void setRepaintEnabled(boolean flag)
		{
			try {
			repaintEnabled = flag;
			} catch (SheetException e0) {}
		}
		
		@Override
		public void updateUI() {
			// JTable.updateUI passes the look-and-feel UI to setUI, which is overridden to do
			// nothing, so a look-and-feel change keeps GridPaintTableUI.
			super.updateUI();
		}
		
		/**
		 * Left empty on purpose within this class: setUI calls from outside, including updateUI,
		 * have no effect, and the class itself goes through super.setUI.
		 */
		@Override
		public void setUI(TableUI tableui)
		{
		}
		
		public final boolean isRepaintEnabled()
		{
			// Used as a gate for picking formula ranges in editCellAt, jumpToCell and
			// moveByOffset.
			return repaintEnabled;
		}
		
		public final boolean isCellInSelection(int k, int i1)
		{
			// k is a row and i1 a model column. A cell counts when it lies inside any selected
			// range, both corners included.
			CellRange2 aobject[] = ((SpreadsheetModel) getModel()).getSelections();
			if(aobject != null && aobject.length > 0)
			{
				for(int j = 0; j < aobject.length; j++)
					if(aobject[j].getStart().getRow() <= k && aobject[j].getEnd().getRow() >= k && aobject[j].getStart().getColumn() <= i1 && aobject[j].getEnd().getColumn() >= i1)
						return true;

			}
			return false;
		}
		
		public final boolean isFullColumnSelected(int actualIndex) {
			CellRange2[] cells = ((SpreadsheetModel) getModel()).getSelections();
			boolean full = false;
			if(cells != null && cells.length > 0)
				for(int i = 0; i < cells.length; i++)
				{
					// Only TYPE_COLUMNS ranges count, so a cell range covering every row of a
					// column does not.
					if(cells[i].getType() != CellRange2.TYPE_COLUMNS)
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
			// JTable consults this per view column; the answer is the model's isRowSelected for
			// the matching model column.
			return spreadsheetmodel.isRowSelected(viewToModelColumn(i));
			} catch (SheetException e0) {}
			return false;
		}
		
		public void fireActiveCellChanged()
		{
			if(getActiveCell() != null)
				fireCellChangedIfActive(getActiveCell().getRow(), viewToModelColumn(getActiveCell().getColumn()));
		}
		
		public void fireCellChangedIfActive(int i, int j)
		{
			if(getActiveCell() == null)
				return;
			// Fires only when (i, j) is the focused cell, with j a model column; the event is
			// passed on through fireCellAdded.
			if(i == getActiveCell().getRow() && j == viewToModelColumn(getActiveCell().getColumn()))
			{
				CellReference2 cellreference2 = new CellReference2(SpreadsheetPanel.this.getTitle(), i, j);
				CellChangeEvent2 cellevent = new CellChangeEvent2(getSpreadsheet(), cellreference2);
				SpreadsheetPanel.this.fireCellAdded(cellevent);
			}
		}
		
		public Color getEffectiveBackground()
		{
			try {
			Color color = SpreadsheetPanel.this.getWorkBook().getBackgroundColor();
			// The workbook's background colour, or the blue default when it has none.
			return color != null ? color : SpreadsheetPanel.getDefaultColor();
			} catch (SheetException e0) {}
			return null;
		}
		
		public final boolean validateCell(int i, int j)
		{
			SpreadsheetCell richcellformat = ((SpreadsheetModel) getModel()).getRowFormat(i, j);
			CellStyle cellstyle = richcellformat.getContents();
			boolean flag = false;
			try
			{
				// The open edit is committed first, so the check sees the current text. The result
				// is true when checkErrorToken throws InvalidException.
				if(cellstyle.validation != null)
				{
					// The edit in progress is committed before the formula is checked.
					SpreadsheetPanel.getCellEditorHost(SpreadsheetPanel.this).acceptEdit();
					FormulaParser.checkErrorToken(cellstyle.validation.getMessage());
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
			CellChangeEvent2 cellevent = new CellChangeEvent2(getSpreadsheet(), cellreference2);
			SpreadsheetPanel.this.fireCellRemoved(cellevent);
			} catch (SheetException e0) {}
		}
		
		@Override
		public boolean editCellAt(int row, int column, EventObject evt)
		{
			try {
			// A click on the topsheet or an account sheet starts no editor: the double click
			// drills down (BudgetInternalFrame), and typing edits.
			if(evt instanceof MouseEvent && (SpreadsheetPanel.this.getDisplayMode() == 4 || SpreadsheetPanel.this.getDisplayMode() == 5))
				return false;
			if(FormulaCellEditor.getActiveEditor() != null)
			{
				FormulaCellEditor missionevaluationpath = FormulaCellEditor.getActiveEditor();
				// In display mode 7, while an auto-completed formula editor is open and repaint is
				// enabled, a click adds a reference to the formula instead of editing the clicked
				// cell.
				if(SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 7 && missionevaluationpath.autoCompleted && isRepaintEnabled())
				{
					if(evt instanceof MouseEvent)
					{
						// Without Shift (modifier bit 1) the pick starts a new single-cell range;
						// with Shift the existing activeCell is resized to the clicked cell.
						if((((MouseEvent) evt).getModifiers() & 1) != 1)
							activeCell = new CellRange2(SpreadsheetPanel.this, row, column, row, column, CellRange2.TYPE_CELL);
						activeCell.resize(row, column);
						String text = "";
						// A click on a table other than the editor's own adds the "'title'!"
						// prefix. One cell gives one reference, a range gives "start:end", with
						// columns converted to model columns.
						if(this != FormulaCellEditor.getActiveEditor().getTable())
							text = (new StringBuilder("'")).append(SpreadsheetPanel.this.getTitle()).append("'!").toString();
						if((((MouseEvent) evt).getModifiers() & 1) != 1)
							text = text + DateValue.formatCellRef(row, viewToModelColumn(column), true, true);
						else
						if(activeCell.getStart().getRow() == activeCell.getEnd().getRow() && activeCell.getStart().getColumn() == activeCell.getEnd().getColumn())
							text = text + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true);
						else
							text = String.valueOf((new StringBuilder(String.valueOf(text))).append(DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true)).append(":").append(DateValue.formatCellRef(activeCell.getEnd().getRow(), viewToModelColumn(activeCell.getEnd().getColumn()), true, true)));
						missionevaluationpath.appendText(text);
						SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).setSelection(activeCell.getStart().getRow(), activeCell.getStart().getColumn(), activeCell.getEnd().getRow(), activeCell.getEnd().getColumn(), 0);
						SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).repaint();
					} else
					{
						// Events other than mouse events only clear the glass pane's pick. Both
						// cases return false, so no editor starts.
						SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).clearSelection();
						SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).repaint();
					}
					return false;
				}
			}
			return super.editCellAt(row, column, evt);
			} catch (SheetException e0) {}
			return false;
		}
		
		public boolean jumpToCell(int row, int column, KeyEvent evt)
		{
			try {
				if(FormulaCellEditor.getActiveEditor() != null)
				{
					FormulaCellEditor missionevaluationpath = FormulaCellEditor.getActiveEditor();
					// Keyboard counterpart of the click pick. It needs the editor's allowEdit and
					// either repaint enabled or the Right key (39); only the four arrows (37 to
					// 40) add a reference, and other keys clear the pick.
					if(missionevaluationpath.allowEdit && (isRepaintEnabled() || evt.getKeyCode() == 39))
					{
						if(evt.getKeyCode() == 39 || (evt.getKeyCode() == 37 || evt.getKeyCode() == 38 || evt.getKeyCode() == 40))
						{
							if((evt.getModifiers() & 1) != 1)
								activeCell = new CellRange2(SpreadsheetPanel.this, row, column, row, column, CellRange2.TYPE_CELL);
							activeCell.resize(row, column);
							String text = "";
							if(this != FormulaCellEditor.getActiveEditor().getTable())
								text = (new StringBuilder("'")).append(SpreadsheetPanel.this.getTitle()).append("'!").toString();
							if((evt.getModifiers() & 1) != 1)
								text = text + DateValue.formatCellRef(row, viewToModelColumn(column), true, true);
							else
							if(activeCell.getStart().getRow() == activeCell.getEnd().getRow() && activeCell.getStart().getColumn() == activeCell.getEnd().getColumn())
								text = text + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true);
							else
								text = String.valueOf((new StringBuilder(String.valueOf(text))).append(DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true)).append(":").append(DateValue.formatCellRef(activeCell.getEnd().getRow(), viewToModelColumn(activeCell.getEnd().getColumn()), true, true)));
							missionevaluationpath.appendText(text);
							SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).setSelection(activeCell.getStart().getRow(), activeCell.getStart().getColumn(), activeCell.getEnd().getRow(), activeCell.getEnd().getColumn(), 0);
							SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).repaint();
						} else
						{
							SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).clearSelection();
							SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).repaint();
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
		
		public final boolean isEditable()
		{
			return true;
		}
		
		public SpreadsheetPanel getSpreadsheet()
		{
			return SpreadsheetPanel.this;
		}
		
		/**
		 * A column counts as visible unless its edit state is 2. If every column has state 2, index
		 * 0 is returned.
		 */
		public final int findFirstVisibleColumn()
		{
			try {
			for(int i = 0; i < getColumnCount(); i++)
				if(((SpreadsheetModel) getModel()).getEditState(NO_INDEX, viewToModelColumn(i)) != 2)
					return i;

			return 0;
			} catch (SheetException e0) {}
			return 0;
		}
		
		public final int findLastVisibleColumn()
		{
			try {
			// Same test as findFirstVisibleColumn, scanning from the right. If every column has
			// state 2, the last index is returned.
			for(int i = getColumnCount() - 1; i > -1; i--)
				if(((SpreadsheetModel) getModel()).getEditState(NO_INDEX, viewToModelColumn(i)) != 2)
					return i;

			return getColumnCount() - 1;
			} catch (SheetException e0) {}
			return 0;
		}
		
		public int findLastEditableColumn(int i)
		{
			try {
			int j = -1;
			// Scans right to left; -1 when the row has no editable cell.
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
		
		public int findNextEditableColumn(int i, int j, int k)
		{
			// Direction 0 scans right and 1 scans left, starting next to column i in row j; -1
			// when nothing qualifies. findNextEditableColumn(-1, row, 0) therefore starts at
			// column 0.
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
		
		public int findNextEditableRow(int i, int j, int k)
		{
			// Direction 2 scans down and 3 scans up, starting next to row j in column i; -1 when
			// nothing qualifies.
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
		
		public int findNextEditableRowInDirection(int i, int j)
		{
			try {
			int j1 = -1;
			switch(j)
			{
			case 2: // '\002'
				// A row qualifies when findNextEditableColumn(0, row, 0) finds an editable cell
				// from column 1 onward, so column 0 alone never qualifies a row.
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
			// Does nothing while the application reports that it is processing.
			if(BudgetAppState.getInstance().getProcessing())
				return;
				// Each call prints a trace line with the time to standard output.
				DateFormat dateformat = DateFormat.getTimeInstance(1);
				System.out.println((new StringBuilder("*******TRACE START: ")).append(dateformat.format(new Date())).toString());
			// In mode 7, while a formula editor from a mode-6 sheet may edit, that sheet is
			// brought forward and its grid navigates instead.
			if(SpreadsheetPanel.this.getDisplayMode() == 7 && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().allowEdit && FormulaCellEditor.getActiveEditor().getTable().getSpreadsheet().getDisplayMode() == 6)
			{
				SpreadsheetPanel missionsheet = FormulaCellEditor.getActiveEditor().getTable().getSpreadsheet();
				missionsheet.getWorkBook().selectSheet(missionsheet.getTitle());
				missionsheet.grabFocus();
				FormulaCellEditor.getActiveEditor().getTable().handleNavigation(dir, modifier, autoEdit);
			} else
			{
				// On an updating sheet, a row selection with no edit open first becomes a
				// single-cell selection.
				if(SpreadsheetPanel.isUpdating(SpreadsheetPanel.this) && !isEditing() && getCurrentSelection().getType() == CellRange2.TYPE_ROWS)
				{
					int selectionColumn = getCurrentSelection().getClampedEndColumn();
					int selectionOffset = 0;
					setSelection(true, selectionColumn, selectionOffset, selectionColumn, selectionOffset);
					SpreadsheetPanel.this.getRowModel().repaint();
				}
				if(getActiveCell() == null)
				{ 
					return; }
				// An open formula edit is committed. If the editor refuses, the focus stays; if it
				// belongs to another table, that table continues the navigation.
				FormulaCellEditor missionevaluationpath = FormulaCellEditor.getActiveEditor();
				if(missionevaluationpath != null)
				{
					System.out.println((new StringBuilder("*******old value: ")).append(((BaseCellEditor) missionevaluationpath).value).append(", new value: ").append(((BaseCellEditor) missionevaluationpath).formula).toString());
					GridTable missiontable = missionevaluationpath.getTable();
					if(SpreadsheetPanel.shouldStopEditing(missiontable))
					{
						if(!missionevaluationpath.stopCellEditing())
							return;
						SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).repaint();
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
					// A plain cell editor is stopped with editing suspension lifted. If it
					// refuses, suspension is restored and the focus stays.
					if(isEditing() && getCellEditor() != null)
					{
						SpreadsheetPanel.this.getWorkBook().setEditingSuspended(false);
						if(!getCellEditor().stopCellEditing())
						{
							SpreadsheetPanel.this.getWorkBook().setEditingSuspended(true);
							return;
						}
						SpreadsheetPanel.this.getWorkBook().setEditingSuspended(true);
					}
				}
				int j = getActiveCell().getRow();
				int i1 = getActiveCell().getColumn();
				CellRange2 aobject[] = getSelections();
				boolean flag1 = true;
				// Free mode is off only when autoEdit is false and the selection covers more than
				// one cell: several ranges, or one range over several rows or columns. The walk
				// then stays inside the selected ranges.
				if(!autoEdit && (aobject.length > 1 || aobject[0].getStart().getRow() != aobject[0].getEnd().getRow() || aobject[0].getStart().getColumn() != aobject[0].getEnd().getColumn()))
					flag1 = false;
				StepDirection astepcode;
				// Direction 1 is horizontal, anything else vertical. Shift (modifier bit 1)
				// reverses it, so Shift+Tab moves left and Shift+Enter up.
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
				// lastRow is the index of the range where the last walk ended, and is reset when
				// the selection now has fewer ranges.
				if(lastRow >= aobject.length)
					lastRow = 0;
				int i3 = lastRow;
				int j3 = j;
				int k3 = i1;
				int l3 = j + astepcode.getRowStep();
				int i4 = i1 + astepcode.getColumnStep();
				// Step through the selected ranges until the next cell falls inside the current one
				while(flag2) 
				{
					// In range mode the bounds are the current range's corners, converted to view
					// columns.
					if(!flag1)
					{
						k1 = aobject[i3].getStart().getRow();
						j2 = modelToViewColumn(aobject[i3].getStart().getColumn());
						k2 = aobject[i3].getEnd().getRow();
						l2 = modelToViewColumn(aobject[i3].getEnd().getColumn());
					}
					// hasTarget is true only for the range the walk started in, so only there can
					// findNextCell stop on the starting cell.
					cellreference2 = findNextCell(j3, k3, i3 == lastRow, l3, i4, flag1, astepcode, k1, j2, k2, l2);
					// The walk came back to the starting cell in its own range: no other cell
					// qualifies, and the loop ends on it.
					if(cellreference2.getRow() == j3 && cellreference2.getColumn() == k3 && i3 == lastRow)
					{
						flag2 = false;
						continue;
					}
					// In free mode the lower bound is read again, since findNextCell may have
					// inserted a row through insertRowsAt.
					if(flag1)
						k2 = getRowCount() - 1;
					// A result inside the bounds ends the search.
					if(cellreference2.getRow() >= k1 && cellreference2.getRow() <= k2 && cellreference2.getColumn() >= j2 && cellreference2.getColumn() <= l2)
					{
						flag2 = false;
						continue;
					}
					if(!flag1)
					{
						// Range mode moves on to the next selected range, wrapping to the first.
						// The walk restarts at its end corner when the result lay at or before the
						// bounds' end, else at its start corner.
						i3++;
						i3 %= aobject.length;
						if(cellreference2.getRow() <= k2 && cellreference2.getColumn() <= l2)
						{
							l3 = aobject[i3].getEnd().getRow();
							i4 = modelToViewColumn(aobject[i3].getEnd().getColumn());
							continue;
						}
						l3 = aobject[i3].getStart().getRow();
						i4 = modelToViewColumn(aobject[i3].getStart().getColumn());
						continue;
					}
					// Free mode outside the bounds restarts at the bounds' end corner, or at the
					// start corner (0, 0) when the result lay past the end.
					if(cellreference2.getRow() <= k2 && cellreference2.getColumn() <= l2)
					{
						l3 = k2;
						i4 = l2;
						continue;
					}
					l3 = k1;
					i4 = j2;
				}
				// The index of the range where the walk stopped is kept for the next call.
				lastRow = i3;
				// Free mode replaces the selection with the new cell. Range mode only moves the
				// focus mark through selectCellAndNotify and keeps the selected ranges.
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
				// The cursor is matched to what lies under the last mouse position.
				// isOnResizeHandle also sets dragIndex to DRAG_MOVE there, and elsewhere dragIndex
				// goes back to DRAG_NONE.
				if(isOnResizeHandle(anchorPoint)) {
					if((modifier & SpreadsheetPanel.this.getWorkBook().getShortcutMask()) == SpreadsheetPanel.this.getWorkBook().getShortcutMask())
						SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkBook().getCopyCursor());
					else
						SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkBook().getMoveCursor());
					return;
				}
				dragIndex = GridTable.DRAG_NONE;
				SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkBook().getSelectCursor());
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
			// The focused cell's offset inside the viewport is kept, so the focus lands at the
			// same screen position after the page move.
			int cellX = (getColumnLeft(cellreference2.getColumn())) - (int)rectangle.getX();
			int cellY = (getRowTop(cellreference2.getRow())) - (int)rectangle.getY();
			int offset = 0;
			// Any open edit is committed before the view moves.
			stopEditing();
			if(i == 1) {
				// Page down makes the row at the viewport's bottom edge the new top row. If that
				// row is the last one, the view moves a full height and the row below the computed
				// cell is selected.
				int comline = rowAtPoint(new Point(0, (int)(rectangle.getY() + rectangle.getHeight())));
				if(comline != -1) {
					if(comline == getRowCount() - 1) {
						missionviewport.setViewPosition(new Point((int)missionviewport.getViewRect().getX(), (int)(rectangle.getY() + rectangle.getHeight())));
						point = new Point((cellX) + (int)missionviewport.getViewRect().getX(), (cellY) + (int)missionviewport.getViewRect().getY());
						selectCell((rowAtPoint(point) + 1), columnAtPoint(point), false, false, true);
					}
					else {
						missionviewport.setViewPosition(new Point((int)missionviewport.getViewRect().getX(), getRowTop(comline)));
						point = new Point((cellX) + (int)missionviewport.getViewRect().getX(), cellY + (int)missionviewport.getViewRect().getY());
						selectCell(rowAtPoint(point), columnAtPoint(point), false, false, true);
					}
				}
			}
			else {
				// Page up places the view's top at the row after the one a view height above.
				// Example with 17-pixel rows: view top 340 and height 170 give y 170, row 10, so
				// row 11 at y 187 becomes the top.
				int comline = (int)(rectangle.getY() - rectangle.getHeight());
				int topToms = 0;
				if(comline >= 0) topToms = rowAtPoint(new Point(0, comline)) + 1;
				missionviewport.setViewPosition(new Point((int)missionviewport.getViewRect().getX(), getRowTop(topToms)));
				point = new Point((int)(cellX + missionviewport.getViewRect().getX()), (int)(cellY + missionviewport.getViewRect().getY()));
				if(rowAtPoint(point) >= 0)
					selectCell(rowAtPoint(point), columnAtPoint(point), false, false, true);
			}
			} catch (SheetException e0) {}
		}

    // Walks from (r0, c0) in the given direction, wrapping inside the bounds, until an editable cell
    // (or the target cell) is reached; a row may be appended once when moving past the last used row.
    public final CellReference2 findNextCell(int r1, int c1, boolean hasTarget, int r0, int c0, boolean canAddRow, StepDirection adjustment, int minRow, int minCol, int maxRow, int maxCol) {
      // The flag starts from the panel's modified (auto-row) flag and is cleared after the first
      // insertRowsAt call, so one search calls insertRowsAt at most once however often it wraps.
      boolean flag = SpreadsheetPanel.this.modified;
      // Leaving and coming back lands on the target: if the start already equals it, it is
      // returned at once.
      if (hasTarget && r0 == r1 && c0 == c1) {
        return new CellReference2(r0, c0);
      }
      int r = r0;
      int c = c0;
      // Each pass first applies the wrap rules for the direction and then tests the cell, so the
      // starting cell (r0, c0) is itself tested first.
      for (;;) {
        if (adjustment == StepDirection.UP) {
          // Moving up past minRow continues at maxRow of the previous column; the walk ends when
          // that column is left of minCol.
          if (r < minRow) {
            r = maxRow;
            if (--c < minCol) {
              break;
            }
          }
        }
        else if (adjustment == StepDirection.DOWN) {
          // This is the row one past the value getLastRow returns. When insertRowsAt is allowed
          // it is called on that row and the walk carries on there; otherwise the walk wraps to
          // minRow in the next column.
          if (r == ((SpreadsheetModel) getModel()).getLastRow() + 1) {
            if (flag && canAddRow) {
              ((SpreadsheetModel) getModel()).insertRowsAt(r, 1, true);
              flag = false;
            }
            else {
              r = minRow;
              if (++c > maxCol) {
                break;
              }
            }
          }
          else {
            // Any other row below getLastRow stops the walk and returns the starting cell (r0,
            // c0).
            if (r > ((SpreadsheetModel) getModel()).getLastRow()) {
              r = r0;
              c = c0;
              break;
            }
            // Past maxRow the walk goes on at minRow of the next column, and ends when that column
            // is past maxCol.
            if (r > maxRow) {
              r = minRow;
              if (++c > maxCol) {
                break;
              }
            }
          }
        }
        else if (adjustment == StepDirection.LEFT) {
          // Moving left past minCol continues at maxCol of the row above; the walk ends when that
          // row is above minRow.
          if (c < minCol) {
            c = maxCol;
            if (--r < minRow) {
              break;
            }
          }
        }
        else {
          if (c > maxCol) {
            c = minCol;
            // Moving right wraps to minCol of the next row, and the row one past getLastRow
            // gets the same single insertRowsAt treatment as in the downward walk.
            if (++r == ((SpreadsheetModel) getModel()).getLastRow() + 1) {
              if (flag && canAddRow) {
                ((SpreadsheetModel) getModel()).insertRowsAt(r, 1, true);
                flag = false;
              }
              else {
                if (r > maxRow) {
                  break;
                }
              }
            }
            else {
              // When both the target and the current row lie below getLastRow, the target cell is
              // returned.
              if (hasTarget && (r1 > ((SpreadsheetModel) getModel()).getLastRow() && r > ((SpreadsheetModel) getModel()).getLastRow())) {
                r = r1;
                c = c1;
                break;
              }
              if (r > maxRow) {
                break;
              }
            }
          }
        }
        // Stops on the first editable cell, or on the target when there is one. A break from a
        // wrap rule may leave (r, c) outside the bounds, which handleNavigation checks.
        if (isCellEditable(r, c) || (hasTarget && (r == r1 && c == c1))) {
          break;
        }
        // Steps by the direction's row and column steps.
        r += adjustment.getRowStep();
        c += adjustment.getColumnStep();
      }
      return new CellReference2(r, c);
    }

    public final int nextEditableColumn(int origCol, int delta, int row) {
      // Scans in steps of delta from origCol and returns the first editable column. Example:
      // origCol 3, delta 1, columns 4 and 5 not editable, 6 editable gives 6. Without one, or when
      // the first step leaves the sheet, origCol comes back.
      if (delta == 0) {
        return origCol;
      }
      int col = origCol + delta;
      if (col <= -1 || col >= getColumnCount()) {
        return origCol;
      }
      do {
        if (isCellEditable(row, col)) {
          return col;
        }
        col += delta;
      }
      while (col > -1 && col < getColumnCount());
      return origCol;
    }

    /**
     * The first step may land exactly on getRowCount(), one more than the column scan allows. That
     * lets the insertRowsAt call below run before the bounds check returns the original row.
     */
    public final int nextEditableRow(int row, int delta, int col, boolean notify) {
      if (delta == 0) {
        return row;
      }
      int newRow = row + delta;
      if (newRow <= -1 || newRow > getRowCount()) {
        return row;
      } 
      do {
        // notify is cleared after the first call, so insertRowsAt runs at most once per scan.
        if (newRow == ((SpreadsheetModel) getModel()).getLastRow() + 1 && notify) {
          ((SpreadsheetModel) SpreadsheetPanel.this.grid.getModel()).insertRowsAt(newRow, 1, true);
          notify = false;
        }
        if (newRow >= getRowCount()) {
          return row;
        }
        // Returns the first editable row in column col, or the original row. Every call in this
        // file passes notify = false, so those calls never insert a row.
        if (isCellEditable(newRow, col)) {
          row = newRow;
          return row;
        }
        newRow = newRow + delta;
      }
      while (newRow > -1 && newRow <= getRowCount());
      return row;
    }

    public final void moveByOffset(int delta, int limit, final java.awt.event.KeyEvent inEvent) {
      // Nothing happens when no cell has focus, unless the panel is updating.
      if (!SpreadsheetPanel.this.updating && getActiveCell() == null) {
        return;
      }
      FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
      if (editor != null) {
        // A formula editor at an operator picks a cell reference with the keys; repaint must also
        // be enabled. A function start moves from the focused cell and ignores moves off the
        // sheet.
        if (editor.isOperatorTrigger() && isRepaintEnabled()) {
          int newCol;
          int newRow;
          if (editor.isFunctionStart()) {
            newCol = getActiveCell().getColumn() + limit;
            if (newCol >= getColumnCount() || newCol < 0) {
              return;
            }
            newRow = getActiveCell().getRow() + delta;
            if (newRow >= getRowCount() || newRow < 0) {
              return;
            }
          }
          else {
            // Shift moves the end corner of the picked range; without it the start corner moves.
            // Both are clamped to the sheet, but rows are only pulled back from the single row
            // just past getLastRow.
            if ((inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD) {
              newCol = activeCell.getEndColumn() + limit;
              newRow = activeCell.getEndRow() + delta;
            }
            else {
              newCol = activeCell.getStartColumn() + limit;
              newRow = activeCell.getStartRow() + delta;
            }
            if (newCol >= getColumnCount()) {
              newCol = getColumnCount() - DEFAULT_STEP;
            }
            else {
              if (newCol < 0) {
                newCol = 0;
              }
            }
            if (newRow == ((SpreadsheetModel) getModel()).getLastRow() + 1) {
              newRow = ((SpreadsheetModel) getModel()).getLastRow();
            }
            else {
              if (newRow < 0) {
                newRow = 0;
              }
            }
          }
          // A reference into another sheet gets the "'title'!" prefix. Without Shift a new
          // single-cell pick is started and its reference appended; with Shift the pick is resized
          // and "start:end" appended.
          String prefix = "";
          if (this != FormulaCellEditor.getActiveEditor().getTable()) {
            prefix = "'" + SpreadsheetPanel.this.getTitle() + "'!";
          }
          if ((inEvent.getModifiers() & FLAG_BOLD) != FLAG_BOLD) {
            activeCell = new CellRange2(SpreadsheetPanel.this, newRow, newCol, newRow, newCol, CellRange2.TYPE_CELL);
            prefix = prefix + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true);
            editor.appendText(prefix);
          }
          activeCell.resize(newRow, newCol);
          if ((inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD) {
            editor.appendText(prefix + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true) + ":" + DateValue.formatCellRef(activeCell.getEnd().getRow(), viewToModelColumn(activeCell.getEnd().getColumn()), true, true));
          }
          // The picked range is highlighted on the glass pane and scrolled into view by its end
          // corner.
          SpreadsheetPanel.this.cellStyle.highlightRange(activeCell.getStart().getRow(), activeCell.getStart().getColumn(), activeCell.getEnd().getRow(), activeCell.getEnd().getColumn(), KIND_PLAIN);
          scrollToCell(activeCell.getEndRow(), activeCell.getEndColumn());
        }
        else {
          // Any other formula edit is committed first; if the editor refuses, the focus stays.
          if (!editor.stopCellEditing()) {
            return;
          }
          int newCol = nextEditableColumn(getActiveCell().getColumn(), limit, getActiveCell().getRow());
          int newRow = nextEditableRow(getActiveCell().getRow(), delta, getActiveCell().getColumn(), false);
          selectCell(newRow, newCol, false, (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD, true);
          scrollToCell(newRow, newCol);
        }
      }
      else {
        // Without a formula editor, any open edit is committed first.
        stopEditing();
        // Shift with a row or whole-sheet selection moves that selection in the row header.
        if (activeCell != null && (activeCell.getType() == CellRange2.TYPE_ROWS || activeCell.getType() == CellRange2.TYPE_ALL) && (delta != 0 && (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD)) {
          SpreadsheetPanel.this.getRowModel().moveSelection(delta, anchorCell);
        }
        else if (SpreadsheetPanel.this.updating && activeCell != null && (activeCell.getType() == CellRange2.TYPE_ROWS || activeCell.getType() == CellRange2.TYPE_ALL) && delta != 0) {
          if (anchorCell.getType() == CellRange2.TYPE_ROWS) {
            if (inEvent.getKeyCode() == java.awt.event.KeyEvent.VK_UP && anchorCell.getEndRow() != 0) {
              SpreadsheetPanel.this.getRowModel().selectRange(true, anchorCell.getEndRow() - DEFAULT_STEP, anchorCell.getEndRow() - DEFAULT_STEP);
              scrollToCell(anchorCell.getEndRow() - DEFAULT_STEP, 0);
              repaint();
            }
            else {
              if (inEvent.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN && anchorCell.getEndRow() != getRowCount()) {
                int newRow = findNextEditableRowInDirection(anchorCell.getEndRow(), 2);
                if (newRow != NOT_FOUND) {
                  SpreadsheetPanel.this.getRowModel().selectRange(true, newRow, newRow);
                  scrollToCell(newRow, 0);
                  repaint();
                }
              }
            }
          }
        }
        else {
          int newCol = 0;
          int newRow = 0;
          // Ctrl jumps to the sheet edge in the direction moved. Ctrl+Right gives the last column
          // with the row unchanged, Ctrl+Up gives row 0.
          if ((inEvent.getModifiers() & SpreadsheetPanel.MODE_TWO) == SpreadsheetPanel.MODE_TWO) {
            // Ctrl+Shift sideways under SELECT_COLUMNS instead selects every row spanned by the
            // current selection.
            if ((inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD && (SpreadsheetPanel.this.editMode == SELECT_COLUMNS && limit != 0)) {
              SpreadsheetPanel.this.getRowModel().selectRange(true, anchorCell.getStart().getRow(), anchorCell.getEnd().getRow());
              repaintRegion(anchorCell, true);
              return;
            }
            newCol = getActiveCell().getColumn();
            newRow = getActiveCell().getRow();
            if (limit < 0) {
              newCol = 0;
            }
            else {
              if (limit > 0) {
                newCol = getColumnCount() - DEFAULT_STEP;
              }
              else {
                if (delta < 0) {
                  newRow = 0;
                }
                else {
                  if (delta > 0) {
                    newRow = getRowCount() - DEFAULT_STEP;
                  }
                }
              }
            }
          }
          else {
            // Shift extends from the selection's end corner; otherwise the move starts at the
            // focused cell. Both skip cells that are not editable.
            if (activeCell != null && (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD) {
              newCol = nextEditableColumn(modelToViewColumn(activeCell.getEndColumn()), limit, getActiveCell().getRow());
              newRow = nextEditableRow(activeCell.getEndRow(), delta, getActiveCell().getColumn(), false);
            }
            else {
              newCol = nextEditableColumn(getActiveCell().getColumn(), limit, getActiveCell().getRow());
              newRow = nextEditableRow(getActiveCell().getRow(), delta, getActiveCell().getColumn(), false);
            }
          }
          // Shift turns on expand in selectCell, which resizes the anchor range. forceClear lets
          // the move happen even while a drag state is set.
          selectCell(newRow, newCol, false, (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD, true);
          scrollToCell(newRow, newCol);
        }
        SpreadsheetPanel.this.fireRowsChanged();
      }
      // The cursor is matched to the last mouse position, as at the end of handleNavigation.
      if (isOnResizeHandle(anchorPoint)) {
        if ((inEvent.getModifiers() & SpreadsheetPanel.this.getWorkBook().getShortcutMask()) == SpreadsheetPanel.this.getWorkBook().getShortcutMask()) {
          SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkBook().getCopyCursor());
        }
        else {
          SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkBook().getMoveCursor());
        }
      }
      else {
        dragIndex = DRAG_NONE;
        SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkBook().getSelectCursor());
      }
      return;
    }

    public final void validateColumn(int col, boolean unselected) {
      try {
        // NO_INDEX is allowed only when unselected is true. Every other index must lie within the
        // model's columns, or InvalidArgumentException is thrown.
        if (unselected && col == NO_INDEX) {
          return;
        }
        if (col < 0) {
          throw new InvalidArgumentException("Column must be greater than or equal to 0.");
        }
        if (col >= ((SpreadsheetModel) getModel()).getColumnCount()) {
          throw new InvalidArgumentException("Column must be less than the number of worksheet columns.");
        }
      }
      catch (NullStateException e) {
      }
    }

    public void applyFilterToActive() {
      try {
        ((SpreadsheetModel) getModel()).applyFilter(((SpreadsheetModel) getModel()).isSheetSelected(), getActiveCell());
      }
      catch (NullStateException e) {
      }
    }

    public void scrollToCell(int row, int col) {
      try {
        final javax.swing.JViewport viewport = SpreadsheetPanel.this.scrollPane.getViewport();
        int offsetY = getRowBottom(row) - ((int) (viewport.getViewRect().getHeight() + viewport.getViewRect().getY()));
        int offsetX = getColumnRight(col) - ((int) (viewport.getViewRect().getWidth() + viewport.getViewRect().getX()));
        // A cell below or right of the view is brought in by scrollRectToVisible.
        if (offsetY > 0 || offsetX > 0) {
          scrollRectToVisible(getCellRect(row, col, false));
        }
        else {
          // A cell above or left of the view shifts the view by the negative offsets only; a
          // positive offset is set to 0. Example: view from y 100 and cell top at 85 give -15, so
          // the view moves up to 85 and stays put sideways.
          offsetY = getRowTop(row) - ((int) viewport.getViewRect().getY());
          offsetX = getColumnLeft(col) - ((int) viewport.getViewRect().getX());
          if (offsetY < 0 || offsetX < 0) {
            if (offsetY > 0) {
              offsetY = 0;
            }
            if (offsetX > 0) {
              offsetX = 0;
            }
            viewport.setViewPosition(new java.awt.Point(((int) (viewport.getViewPosition().getX() + offsetX)), ((int) (viewport.getViewPosition().getY() + offsetY))));
          }
        }
      }
      catch (NullStateException e) {
      }
    }

    public void removeCells(CellRange2[] ranges) {
      if (ranges == null) {
        return;
      }
      ((SpreadsheetModel) getModel()).setHighlights(ranges);
    }

    public final void applyToSelection() {
      if (FormulaCellEditor.getActiveEditor() != null) {
        FormulaCellEditor.getActiveEditor().copySelection();
        return;
      }
      // The model's contains decides whether the selected ranges can be copied together. If not,
      // an error dialog is shown and the clipboard is cleared.
      if (((SpreadsheetModel) getModel()).contains(getSelections())) {
        CellRange2[] ranges = getSelections();
        if (ranges != null && ranges.length > 0) {
          ((SpreadsheetModel) getModel()).setHighlights(ranges);
        }
        ((SpreadsheetModel) getModel()).copy();
      }
      else {
        final String message = "The command you chose cannot be performed on multiple selections.";
        javax.swing.JOptionPane.showMessageDialog(null, message, "Error Message", javax.swing.JOptionPane.ERROR_MESSAGE);
        ((SpreadsheetModel) getModel()).clearClipboard();
      }
    }

    public final void applyToSingleRange() {
      if (FormulaCellEditor.getActiveEditor() != null) {
        FormulaCellEditor.getActiveEditor().cutSelection();
        return;
      }
      CellRange2[] ranges = getSelections();
      if (ranges == null) {
        return;
      }
      // Cutting needs exactly one selected range.
      if (ranges.length > 1) {
        final String message = "The command you chose cannot be performed on multiple selections. \n\nSelect a single range and click the command again.";
        javax.swing.JOptionPane.showMessageDialog(null, message, "Error Message", javax.swing.JOptionPane.ERROR_MESSAGE);
        ((SpreadsheetModel) getModel()).clearClipboard();
        return;
      }
      ((SpreadsheetModel) getModel()).setHighlights(ranges);
      ((SpreadsheetModel) getModel()).cut();
    }

    public final void applyMergeCells() {
      try {
        ((SpreadsheetModel) getModel()).paste(SpreadsheetPanel.this.editMode);
      }
      catch (NullStateException e) {
      }
    }

    public final void pasteRows(boolean flag) {
      try {
        ((SpreadsheetModel) getModel()).pasteRows(flag);
      }
      catch (NullStateException e) {
      }
    }

    public final void validateRow(int row, boolean unselected) {
      // NO_INDEX passes when unselected is true. A row out of range only prints the message to
      // standard output and the caller goes on; unlike validateColumn, nothing is thrown.
      if (unselected && row == NO_INDEX) {
        return;
      }
      try {
        if (row < 0) {
          throw new InvalidArgumentException("Row must be greater than or equal to 0.");
        }
        if (row >= getRowCount()) {
          throw new InvalidArgumentException("Row must be less than the number of worksheet rows.");
        }
      }
      catch (InvalidArgumentException ex) {
        System.out.println(ex.getMessage());
      }
    }

    public final String getCellText(int row, int col) {
      try {
        // The model's getText, returned for the panel's getDisplayText.
        return ((SpreadsheetModel) getModel()).getText(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final String getCellFormula(int row, int col) {
      try {
        // The model's getDisplay; the panel's getFormula and the editor panel's document text both
        // use it.
        return ((SpreadsheetModel) getModel()).getDisplay(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final boolean isNumeric(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).isNumeric(row, col);
      }
      catch (NullStateException e) {
      }
      return false;
    }

    public final double getCellNumber(int row, int col) throws InvalidException {
      try {
        return ((SpreadsheetModel) getModel()).getNumber(row, col);
      }
      catch (NullStateException e) {
      }
      return (double) 0;
    }

    public final String getCellValueString(int row, int col) throws InvalidException {
      try {
        // The model's getFormula, used by getCellValue and findColumnIndex.
        return ((SpreadsheetModel) getModel()).getFormula(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public String[] getCellValues(int row, int col) {
      try {
        return getCellStrings(row, col, true);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public String[] getCellStrings(int row, int col, boolean raw) {
      try {
        return ((SpreadsheetModel) getModel()).getLabels(row, col, raw);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final java.awt.Color getCellBackground(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).getBackground(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final java.awt.Color getCellForeground(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).getForeground(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    /**
     * The third and fourth arguments are the end row and end column as the panel passes them,
     * whatever their names.
     */
    public final void setFormat(int row, int col, int width, int height, String format, char align, char valign, String font) {
      try {
        ((SpreadsheetModel) getModel()).setFormat(row, col, width, height, format, align, valign, font);
      }
      catch (NullStateException e) {
      }
    }

    /**
     * Despite the parameter name, the colour goes to the model's setForeground; the callers pass
     * the font colour.
     */
    public void setForeground(int row, int col, int width, int height, java.awt.Color background) {
      try {
        ((SpreadsheetModel) getModel()).setForeground(row, col, width, height, background);
      }
      catch (NullStateException e) {
      }
    }

    public void setAlignment(int row, int col, int width, int height, int align) {
      try {
        ((SpreadsheetModel) getModel()).setAlignment(row, col, width, height, align);
      }
      catch (NullStateException e) {
      }
    }

    /**
     * Despite the parameter name, the colour goes to the model's setBackground.
     */
    public void setBackground(int row, int col, int width, int height, java.awt.Color foreground) {
      try {
        ((SpreadsheetModel) getModel()).setBackground(row, col, width, height, foreground);
      }
      catch (NullStateException e) {
      }
    }

    public final void setRangeNumberFormat(int row, int col, int width, int height, int lines, int flags, int radius) {
      try {
        ((SpreadsheetModel) getModel()).setRangeNumberFormat(row, col, width, height, lines, flags, radius);
      }
      catch (NullStateException e) {
      }
    }

    public final void setWrap(int row, int col, int width, int height, int wrap) {
      try {
        ((SpreadsheetModel) getModel()).setWrap(row, col, width, height, wrap);
      }
      catch (NullStateException e) {
      }
    }

    public final void setFormulasEnabled(boolean enabled) {
      try {
        ((SpreadsheetModel) getModel()).setFormulasEnabled(enabled);
      }
      catch (NullStateException e) {
      }
    }

    public void setDrawTopBorders(boolean flag) {
      try {
        // Applies to defaultUi even while a CellGridRenderer is installed through setCustomUi.
        defaultUi.setDrawTopBorders(flag);
      }
      catch (NullStateException e) {
      }
    }

    public void setDrawLeftBorders(boolean flag) {
      try {
        defaultUi.setDrawLeftBorders(flag);
      }
      catch (NullStateException e) {
      }
    }

    public SheetGlassPane getWorksheetOwner() {
      try {
        return SpreadsheetPanel.this.cellStyle;
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public CellReference2 getActiveCell() {
      if (activeCellRef != null) {
        // Rows removed since the focus was set pull the stored row back to the last row, and the
        // reference object itself changes. With 10 rows a row 12 becomes 9.
        if (activeCellRef.getRow() >= getRowCount()) {
          activeCellRef.setRow(getRowCount() - 1);
        }
      }
      return activeCellRef;
    }

    public final void setActiveCell(CellReference2 ref) {
      // Setting the same reference again does nothing. Otherwise the old cell is repainted, the
      // anchors follow, and focusAndEdit runs for the new cell. The selected ranges and anchorCell
      // stay as they are.
      if (activeCellRef != null && activeCellRef.equals(ref)) {
        return;
      }
      CellReference2 focus = activeCellRef;
      activeCellRef = ref;
      if (focus != null) {
        repaintCell(focus);
      }
      if (activeCellRef != null) {
        selectionModel.setAnchorSelectionIndex(activeCellRef.getRow());
        columnModel.getSelectionModel().setAnchorSelectionIndex(activeCellRef.getColumn());
        focusAndEdit(activeCellRef.getRow(), activeCellRef.getColumn());
        repaintCell(activeCellRef);
      }
    }

    public final void selectCell(int row, int col) {
      try {
        setSelectedCell(row, col, false);
      }
      catch (NullStateException e) {
      }
    }

    public final void setSelectedCell(int row, int col, boolean changed) {
      // Moves the focus and makes the cell the whole selection: anchorCell and activeCell become
      // that one cell. A FocusEdit is recorded, so focus moves can be undone, and a cell event is
      // fired with the model column.
      CellReference2 before = activeCellRef;
      if (row != NO_INDEX && col != NO_INDEX) {
        activeCellRef = new CellReference2(row, col);
        selectionModel.setAnchorSelectionIndex(activeCellRef.getRow());
        columnModel.getSelectionModel().setAnchorSelectionIndex(activeCellRef.getColumn());
        focusAndEdit(row, col);
        anchorCell = new CellRange2(SpreadsheetPanel.this, row, col, row, col, CellRange2.TYPE_CELL);
        activeCell = anchorCell;
        SpreadsheetPanel.this.getWorkBook().addUndoableEdit(new FocusEdit(this, before, activeCellRef));
        CellChangeEvent2 evt = new CellChangeEvent2(getPanel(), new CellReference2(SpreadsheetPanel.this.getTitle(), row, viewToModelColumn(col)));
        repaintRegion(activeCell, true);
        repaintCell(activeCellRef);
        SpreadsheetPanel.this.fireCellAdded(evt);
      }
      else {
        // NO_INDEX in either index clears the focus and also records the change as a FocusEdit.
        activeCellRef = null;
        SpreadsheetPanel.this.getWorkBook().addUndoableEdit(new FocusEdit(this, before, activeCellRef));
      }
      if (SpreadsheetPanel.shouldRequestFocus(this)) {
        requestFocus();
      }
      if (before != null) {
        repaintCell(before);
      }
      // The editor panel shows the focused cell's display text and its cell label, or two empty
      // strings when nothing is focused.
      if (activeCellRef != null) {
        ((CellEditorPanel) getPanel().getCellEditorPanel()).setDocumentText(getCellFormula(row, viewToModelColumn(col)));
        String label = DateValue.formatCellRef(activeCellRef.getRow(), viewToModelColumn(activeCellRef.getColumn()), true, true );
        ((CellEditorPanel) SpreadsheetPanel.this.getCellEditorPanel()).setInputText(label);
      }
      else {
        ((CellEditorPanel) getPanel().getCellEditorPanel()).setDocumentText("");
        ((CellEditorPanel) SpreadsheetPanel.this.getCellEditorPanel()).setInputText("");
      }
    }

    public final void selectCellAndNotify(int row, int col) {
      try {
        updateSelection(row, col, true);
      }
      catch (NullStateException e) {
      }
    }

    public void updateSelection(int row, int col, boolean changed) {
      CellReference2 before = getActiveCell();
      // The same cell again, or a row past the row count, changes nothing.
      if (before != null && before.getRow() == row && before.getColumn() == col) {
        return;
      }
      if (row > getRowCount()) {
        return;
      }
      if (row != NO_INDEX && col != NO_INDEX) {
        // Unlike setSelectedCell, the selected ranges and anchorCell are left alone;
        // handleNavigation relies on this when cycling inside a multi-range selection.
        setActiveCell(new CellReference2(row, col));
        selectionModel.setAnchorSelectionIndex(activeCellRef.getRow());
        columnModel.getSelectionModel().setAnchorSelectionIndex(activeCellRef.getColumn());
        focusAndEdit(row, col);
        CellChangeEvent2 evt = new CellChangeEvent2(getPanel(), new CellReference2(SpreadsheetPanel.this.getTitle(), row, viewToModelColumn(col)));
        SpreadsheetPanel.this.fireCellAdded(evt);
        requestFocus();
        // A FocusEdit is recorded only when changed is true.
        if (changed) {
          SpreadsheetPanel.this.getWorkBook().addUndoableEdit(new FocusEdit(this, before, getActiveCell()));
        }
        repaintCell(activeCellRef);
      }
      else {
        setActiveCell((CellReference2) null);
        selectionModel.setAnchorSelectionIndex(-1);
        columnModel.getSelectionModel().setAnchorSelectionIndex(-1);
        if (changed) {
          SpreadsheetPanel.this.getWorkBook().addUndoableEdit(new FocusEdit(this, before, getActiveCell()));
        }
      }
      if (before != null) {
        repaintCell(before);
      }
      ((CellEditorPanel) getPanel().getCellEditorPanel()).setDocumentText(getCellFormula(row, col));
      if (getActiveCell() != null) {
        String label = DateValue.formatCellRef(getActiveCell().getRow(), viewToModelColumn(getActiveCell().getColumn()), true, true);
        ((CellEditorPanel) SpreadsheetPanel.this.getCellEditorPanel()).setInputText(label);
      }
    }
			
		public final void repaintCell(CellReference2 cell)
		{
			try {
				// The cell's rectangle, grown by 6 pixels in width and height, is repainted.
				Rectangle r=getCellRect(cell.getRow(),cell.getColumn(),true);
				r.setSize(r.width+6,r.height+6);
				repaint(r);
			} catch (NullStateException nse){ return;}
		}
			
		public final void repaintSelection(CellRange2 cell)
		{
			try { repaintRegion(cell,false); } catch (NullStateException nse) { return; }
		}
		
		public void repaintRegion(CellRange2 cell, boolean modelColumns)
		{
			if (cell==null) {
				return;
			}
			// A TYPE_ALL range repaints the whole table. Other ranges repaint the union of their
			// corner cells, grown by 6 pixels, and also repaint the row header.
			if (cell.getType() == CellRange2.TYPE_ALL) {
				repaint();
			} else {
				int c1 = cell.getStart().getColumn(), c2 = cell.getEnd().getColumn();
				// With modelColumns the range holds model columns. If either end is hidden, nothing is
				// repainted.
				if (modelColumns) {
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
				r.setSize(r.width+6,r.height+6);
				repaint(r);
				SpreadsheetPanel.this.getRowModel().repaint();
			}
		}
		
			
		public final void repaintDifference(CellRange2 cell, CellRange2 newCell)
		{
			Rectangle r1,r2;
			
				r1=getCellRect(cell.getStart().getRow(),cell.getStart().getColumn(),true);
				r1=r1.union(getCellRect(cell.getEnd().getRow(),cell.getEnd().getColumn(),true));
			
				r2=getCellRect(newCell.getStart().getRow(),newCell.getStart().getColumn(),true);
				r2=r2.union(getCellRect(newCell.getEnd().getRow(),newCell.getEnd().getColumn(),true));
			
			Rectangle regions[]=null;
			
			// The smaller range's rectangle is subtracted from the larger one's, or r2 from r1
			// when neither contains the other. Each remaining strip is widened by 12 pixels on
			// every side and repainted.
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
					// A TYPE_ALL range repaints everything and ends the loop.
					if (cell.getType() == CellRange2.TYPE_ALL) {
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
			// Only cells holding a component are affected: that component gets focus and the cell
			// starts editing.
			if (getPanel().getCellComponent(r, c) != null) {
				getPanel().getCellComponent(r, c).requestFocus();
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
			// Only visible columns count, so hidden columns and those moved into the row header
			// give false.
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
			// Showing takes the column out of hiddenColumns (loc 1, delete true); hiding looks
			// among the visible columns (loc 2). Nothing happens when it is not where expected.
			TableColumn tc = findColumnIn(mdlc,true,b?1:2);
			if (tc==null)
				return;
			// Without a focused cell, the last selected range's start (or cell 0, 0) is focused
			// first, so a position exists to restore below.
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
			CellReference2 active=getActiveCell();
			if (active!=null)
			{
				r=active.getRow();
				c=viewToModelColumn(active.getColumn());
			}

			// The shown column goes before the first visible column with a higher model index.
			// With visible model indexes 0, 1, 4 and 5, showing 3 appends it and moves it to view
			// position 2.
			int orig=getColumnCount();
			if (b)
			{
				//find original position
				for (int i=0; i<getColumnCount(); i++)
				{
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
				// A hidden column is kept at its model index in hiddenColumns, from where it is
				// shown again.
				hiddenColumns.set(mdlc,tc);
				getColumnModel().removeColumn(tc);
			}

			// fix last selected cell
			int vc=modelToViewColumn(c);
			// The focus returns to the same model column when it is still visible. Otherwise the
			// old view position is selected again.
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
				TableColumnModel tcm = getColumnModel();
				// Each new model index gets a TableColumn appended at the end of the view.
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
			// Removes the columns for model indexes far - 1 down to far - count, visible or
			// hidden, and clears their hiddenColumns slots. For far 5 and count 2 that is 4 and 3.
			for (int i=1; i <=count; i++) {
				TableColumn tc = findColumnIn(far-i, true, 0);
				if (tc!=null)
					tcm.removeColumn(tc);
			}
		}

		public final void updateSelectionColumn(boolean cm, int col, CellRange2 range, boolean viewColumns) {
				if (viewColumns) col=viewToModelColumn(col);
					range.resize(range.getClampedEndColumn(), col);				
				getPanel().repaint();
		}
		
		public final CellRange2 createSelection(boolean cm, int start, int end, boolean viewColumns){
			// reversed is decided from the order given, before any conversion to model columns.
			if (end<start) reversed=true; else reversed=false;
			if (viewColumns){
				start=viewToModelColumn(start);
				end=viewToModelColumn(end);
			}
			// A TYPE_COLUMNS range with row -1. cm true replaces the existing selections; false
			// adds this range to them.
			CellRange2 range = new CellRange2(getPanel(),-1,start,-1,end,CellRange2.TYPE_COLUMNS);
			if (cm)
				((SpreadsheetModel) getModel()).clearSelections();
			((SpreadsheetModel) getModel()).markCell(range,false);
			getPanel().repaint();

			return range;
		}

		/**
		 * get model column from a view column
		 * @param vc view column
		 * @return model column
		 */
		public int viewToModelColumn(int vc)
		{
			try { return getColumnModel().getColumn(vc).getModelIndex(); } catch  (NullStateException nse){return 0; }
		}
	
		/**
		 * return view column from model column, -1 if not visible
		 * @param vc model column
		 * @return view column
		 */
		public int modelToViewColumn(int vc)
		{
			// Linear scan over the visible columns; -1 when the model column is hidden or frozen
			// into the row header.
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
			try { return ((SpreadsheetModel) getModel()).getSelections(); } catch (NullStateException nse) { return null;}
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
			TableColumn tc;
			
			//look in visible columns
			if (loc==0 || loc==2)
				for (Enumeration e = getColumnModel().getColumns(); e.hasMoreElements(); )
				{
					tc=(TableColumn) e.nextElement();
					// Visible columns are searched first. Hidden ones are only searched when
					// hiddenColumns still exists, which resetTable ends.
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
			// The row's top and bottom come from its cell in column 0. Bottom is one past the last
			// pixel, while getColumnRight below returns the last pixel itself. A row at y 34 with
			// height 17 gives 34 and 51; a column at x 80 with width 75 gives 80 and 154.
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
			// Clearing first makes this range the only selection; otherwise it is added.
			if (clear)
				((SpreadsheetModel) getModel()).clearSelections();
			int c1, c2;
			// Takes view columns and passes model columns to the model. The focused cell keeps the
			// view column.
			c1 = viewToModelColumn(startc);
			c2 = viewToModelColumn(endc);
			((SpreadsheetModel) getModel()).selectRange(start, c1, end, c2);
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
			// While editing is set (a Meta press on a Mac), clicks add to the selection instead of
			// replacing it.
			if (editing)
				toggle = true; 
			// While a formula editor is active, only the sheet titled "GlobalSetupTableGroups"
			// changes its selection here; elsewhere clicks are left to editCellAt's reference
			// picking.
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
				
			// Cells that are not editable cannot be selected, and during a drag nothing changes
			// unless forceClear is set.
			if (!isCellEditable(r, vc))
				return;
			if (!forceClear && dragIndex != DRAG_NONE) {
				return;
			}
				int c = viewToModelColumn(vc);
				// Expanding resizes the anchor range to the new model cell and repaints only what
				// changed.
				if (expand) { // extend selection
					CellRange2 prev = (CellRange2) anchorCell.clone();
					repaintSelection(activeCell);
					anchorCell.resize(r, c);
					repaintDifference(prev, anchorCell);
					((SpreadsheetModel) getModel()).markCell(anchorCell, false);
					repaintRegion(anchorCell, true);
				} else {
					repaintSelection(activeCell);
					// The panel's selectCell takes the model column.
					SpreadsheetPanel.this.selectCell(r, c);
					// The new anchor is a TYPE_ROWS range for row-like edit modes and a single
					// cell for modes 0 and 2. Without toggle, the earlier selections and the row
					// header selection are cleared first.
					if (getSelectMode(SpreadsheetPanel.this) != 0 && getSelectMode(SpreadsheetPanel.this) != 2) {
						anchorCell = new CellRange2(SpreadsheetPanel.this, r, -1, r, -1, CellRange2.TYPE_ROWS);
					} else {
						anchorCell = new CellRange2(SpreadsheetPanel.this, r, c, r, c, CellRange2.TYPE_CELL);
					}
					activeCell = anchorCell;
					if (!toggle) {
						((SpreadsheetModel) getModel()).clearSelections();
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
				foundCell = null;
				keyPrefix = toFind;
				pivotIndex = search;
				if (reset) {
					focusRow = new CellReference2(r1, c1);
					searchEnd = new CellReference2(r2, c2);
				}
				int outerStart, outerEnd, innerStart, innerEnd, innerMin, innerMax;
				// Searches from the start cell to the end cell in reading order, but each line
				// runs across the whole sheet, not only from c1 to c2. By rows, start (1,3) to end
				// (2,1) on a 5-column sheet visits (1,3), (1,4), (2,0) and (2,1).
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
					// The first cell whose matchesPattern accepts the text and flags is kept in
					// foundCell and returned. After the end cell without a match, null is
					// returned.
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
			// Nothing to continue from when the last search found nothing.
			if ( foundCell == null) return null;
			if ((pivotIndex & 0x20) == 32) {
				// A hit on the end of the bounds (for a backward search, the start corner) ends
				// the search and clears foundCell.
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

			// Steps one cell past the last hit, wrapping lines across the whole sheet in the
			// search's order and direction.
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
					if (c>getColumnCount()-1) {
						c=0;
						r++;					
					}
				}

			// A backward search continues from there back towards the stored start; a forward one
			// goes on to the stored end.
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
				// Walks the range in the same order as findCell. Each cell whose replaceText
				// reports a change is counted.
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
				// The replacements share one workbook update. Recalculation runs only when
				// something changed, and the count is returned.
				SpreadsheetPanel.this.getWorkBook().beginUpdate();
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

					if (inner == innerEnd && outer == outerEnd) {
						if (count>0) ((SpreadsheetModel)getModel()).recalculateIfAutoCalc();
						SpreadsheetPanel.this.getWorkBook().endUpdate();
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
	   		try { return getTitle()!=null?getTitle():"unknown"; } catch (NullStateException nse) { return null;}
	   	}

	    /**
	     * Whether merged cells are shown, see setCustomUi.
	     */
	    public boolean isMergeEnabled()
	   	{
	   		return customUi;
	   	}

	    /**
	     * toggle custom UI setup
	     * @param c1
	     */
	    public void setCustomUi(boolean c1)
	   	{
	   		try {
			customUi = c1;
			// Every call starts a new, empty SegmentList, so spans recorded earlier are dropped.
			renderState = new SegmentList();
			  if (customUi)
			           super.setUI(new CellGridRenderer(renderState));
			        else
			           super.setUI(defaultUi);
	   		} catch (NullStateException nse){ return;}
	   	}
	 	
	    
		public void notifyCellChanged(int row, int column, int rep) {
			// Spans are only recorded once setCustomUi has created renderState.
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
						// With merged cells, the rectangle starts at the first column of the span
						// and takes the widths of the following columns. A span of 3 starting at
						// column 2 adds the widths of columns 3 and 4.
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
					// Outside the columns the negative value is returned as is; inside, the start
					// of the merged span holding the point.
					ret = super.columnAtPoint(point);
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
					
					// Every header event is also passed to the workbook as a SheetMouseEvent with
					// row -1.
					SpreadsheetPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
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
		
					// A left press first commits any formula edit.
					if (FormulaCellEditor.getActiveEditor() != null) {
						FormulaCellEditor.getActiveEditor().stopCellEditing();
					}				
					
						// check if the user clicks directly on a resize handle between two
						//    columns...
					if (((JTableHeader)event.getSource()).getResizingColumn() != null) {
		
						// A press on a column border only records the resizing column's model
						// index; mouseReleased finishes the resize.
						resizingColumnIndex = ((JTableHeader)event.getSource())
				       	 	                		.getResizingColumn().getModelIndex();
			
					} else if (SpreadsheetPanel.getSelectMode(SpreadsheetPanel.this) == 0) {
						
						pressedColumn = columnAtPoint(event.getPoint());
						// In select mode 0 with drag enabled, the pressed column is focused and
						// selected. Ctrl keeps the existing selections, as does Meta on a Mac in
						// display mode 7.
						if (pressedColumn != -1 && SpreadsheetPanel.isEditingEnabled(SpreadsheetPanel.this)) {
							selectCell(0, pressedColumn);
							if (getWorkBook().isMacOs() && 
									(event.isMetaDown() && SpreadsheetPanel.this.getDisplayMode() == 7)) {
								headerDragRange = createSelection(false, pressedColumn, pressedColumn, true);
							}
							
							else {
								headerDragRange = createSelection(!event.isControlDown(), pressedColumn, pressedColumn, true);
							}
						}
					}
				}

				getWorkBook().processMouseEvent(new SheetMouseEvent(event, -1, columnAtPoint(event.getPoint()))); 
		
			}	// mousePressed
		
			@Override
			public void mouseReleased(MouseEvent event) {
				
					// popup
				if (event.isPopupTrigger()) {
		
					handleHeaderClick(event);
		
				} else if (resizingColumnIndex != -1) {
		
					// By release time columnMarginChanged has already copied the dragged width
					// into the preferred width, so the EditEvent carries the width after the
					// resize.
					int columnIndex = resizingColumnIndex;
		
					int oldWidth = getColumnWidth(columnIndex);
					fireEditEvent(new EditEvent(SpreadsheetPanel.this, columnIndex, oldWidth));
		
					resizingColumnIndex = -1;
		
				} else if (SwingUtilities.isLeftMouseButton(event) &&
			             	((JTableHeader)event.getSource()).getResizingColumn() == null) {
		
					// A plain left release ends the header drag, gives the grid focus and, in
					// select mode 0, notifies the model listeners.
					headerDragRange = null;
					requestFocus();
		
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, -1, columnAtPoint(event.getPoint())));
					if (SpreadsheetPanel.getSelectMode(SpreadsheetPanel.this) == 0) {
						fireRowsChanged();
					}
				}
		
			} // mouseReleased
		
		} // class HeaderMouseHandler
	
	
		/** The MouseListener handling clicks inside the worksheet. */
		public class MouseHandler implements MouseListener {
	
			@Override
			public void mousePressed(MouseEvent event) {
		
				// While the model's isDirty is false, a press focuses cell (0, 0); mouseReleased
				// and mouseMoved then return early.
				if (!((SpreadsheetModel)getModel()).isDirty()) {
					GridTable.this.setCurrentCell(0, 0);
					repaint();
				}
					// popup
				if (event.isPopupTrigger()) {
					handleCellClick(event);
					return;
				}
		
				if (getWorkBook().isMacOs()) {
					// On a Mac, Meta held at press time sets editing, which makes changeSelection
					// add to the selection.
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
				
				if (!((SpreadsheetModel)getModel()).isDirty()) {
					return;
				}
		
				
					/*
					 * Handle drag events...
					 */			
				if (dragIndex == DRAG_RESIZE) {
		
					CellRange2[] selections = getSelections();
					if (selections != null && selections.length == 1) {
		
						CellRange2 sel = selections[0];
						CellRange2 dragRange = getWorksheetOwner().getDragRange();
						if (sel != null && dragRange != null) {
		
							getWorkBook().beginUpdate();					
							// A fill drag that ends inside the selection runs the model's
							// fillRange on the drag range. A drag outside it swaps the cells
							// through swapCells.
							if (sel.containsRange(dragRange)) {
								((SpreadsheetModel)getModel()).fillRange(dragRange.getStart().getRow(), 
                                								dragRange.getStart().getColumn(), dragRange.getEnd().getRow(), 
																									dragRange.getEnd().getColumn());
								
							} else {
								((SpreadsheetModel)getModel()).swapCells(sel, dragRange);
							}
							getWorkBook().endUpdate();
		
							if (sel.containsRange(dragRange)) {
		
								// Shrinking: the selection ends on the row before the drag range's
								// start, but not above its own start row. Selection rows 2 to 9
								// and a drag range from row 6 give rows 2 to 5.
								int endCol = Math.max(sel.getStart().getRow(), dragRange.getStart().getRow() - 1);
								int endRow = Math.max(sel.getStart().getColumn(), 
                                                                dragRange.getStart().getColumn() - 1);
		
								if (sel.getType() == CellRange2.TYPE_ROWS) {
									selectRows(true, sel.getStart().getRow(), endCol);
								} else if (sel.getType() == CellRange2.TYPE_COLUMNS) {
									selectColumns(true, sel.getStart().getColumn(), endRow);
								} else {
									selectCells(true, sel.getStart().getRow(), 
                                            sel.getStart().getColumn(), endCol, sel.getEnd().getColumn());
								}
							} else {
		
								// Growing: the new selection covers both the old selection and the
								// drag range.
								int startRow = Math.min(sel.getStart().getRow(), dragRange.getStart().getRow());
								int endRow =   Math.max(sel.getEnd().getRow(), dragRange.getEnd().getRow());
								int startCol = Math.min(sel.getStart().getColumn(), 
                                                                dragRange.getStart().getColumn());
								int endCol =   Math.max(sel.getEnd().getColumn(), 
                                                                dragRange.getEnd().getColumn());
		
								if (sel.getType() == CellRange2.TYPE_ROWS) {
									selectRows(true, startRow, endRow);
								} else if (sel.getType() == CellRange2.TYPE_COLUMNS) {
									selectColumns(true, startCol, endCol);
								} else {
									selectCells(true, startRow, startCol, endRow, endCol);
								}			
							}
						}
					}
		
					getWorksheetOwner().endDrag();
					
				} else if(dragIndex == DRAG_MOVE) {
		
					// Without the menu shortcut the moved cells are cleared from their source;
					// with it they are copied.
					boolean clear = 
                        (event.getModifiers() & getWorkBook().getMenuShortcut()) != getWorkBook().getMenuShortcut();
					CellRange2[] remove = new CellRange2[] { ((SpreadsheetModel)getModel()).getActiveRange() };
		
					// A null range from getActiveRange means nothing is dropped.
					if (remove[0] != null) {
			
						// The cells are captured first, the focus moves to the target's start, and
						// copyCells then writes a block the size of the first selected range.
						CellRange2[] selections = getSelections();	
			
						((SpreadsheetModel)getModel()).captureCells(selections, clear);
						int width = selections[0].getEnd().getColumn() - selections[0].getStart().getColumn() + 1;
						int height = selections[0].getEnd().getRow() - selections[0].getStart().getRow() + 1;
						updateSelection(remove[0].getStart().getRow(), 
								modelToViewColumn(remove[0].getStart().getColumn()), true);

						((SpreadsheetModel)getModel()).copyCells(selections, remove, 
                                0, height, width, clear);
						((SpreadsheetModel)getModel()).clearActiveRange();
						SpreadsheetPanel.this.setCursor(getWorkBook().getSelectCursor());
					}
					
				} else if (event.isPopupTrigger()) {
		
					handleCellClick(event);
					
				} else if (SwingUtilities.isLeftMouseButton(event) &&
						(getWorkBook().isMacOs() && !event.isMetaDown() || 
								!getWorkBook().isMacOs() && !event.isControlDown())) {
					
					// A plain left release marks the anchor range again, as long as no formula is
					// being built, and notifies the model listeners.
					if (anchorCell != null && FormulaCellEditor.getActiveEditor() == null) {
						((SpreadsheetModel)getModel()).markCell(anchorCell, false);
						repaintRegion(anchorCell, true);
					}
		
					getWorkBook().processMouseEvent(new SheetMouseEvent(event, rowAtPoint(event.getPoint()),
								columnAtPoint(event.getPoint())));
					fireRowsChanged();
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
				
					anchorPoint = event.getPoint();
			
					int row = rowAtPoint(anchorPoint);
					int col = columnAtPoint(anchorPoint);
			
					if (row == -1) {
						return;
					}			
					// In display modes 4 to 6, rows of the current category that are not
					// TYPE_PLAIN keep their cursor.
					if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 4 || 
									SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 5 ||
									SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 6) {
						BudgetMenuBar statusBar = BudgetAppState.getInstance().getStatusBar();
						if (statusBar.documentManager.getCurrentCategory() != null) {
							ArrayList current = statusBar.documentManager.getCurrentCategory().getRows();
							if (current != null) {
								if (((BudgetLine) current.get(row)).getType() != BudgetLine.TYPE_PLAIN) {
									return;
								}
							}
						}
					}			
		
					if (!((SpreadsheetModel)getModel()).isDirty()) {
						return;
					}
			
					// The fill handle shows the crosshair; the selection border shows the move
					// cursor, or the copy cursor while the menu shortcut is held. Both checks also
					// set dragIndex for the next drag.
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
					dragIndex = DRAG_NONE;
			
					// A cell holding a component shows the default cursor; any other cell shows
					// the select cursor.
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
				Rectangle scrollRect = new Rectangle(event.getX(), event.getY(), 1, 1);
				// Scrolling a 1-by-1 rectangle at the pointer into view scrolls the sheet while
				// dragging past its edge.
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
						ArrayList current = BudgetAppState.getInstance().getStatusBar().documentManager.getCurrentCategory().getRows();
						if (current != null) {
							if (((BudgetLine) current.get(rowIndex)).getType() != BudgetLine.TYPE_PLAIN) {
								return;
							}
						}
					}
				}					
					
				// Fill drag, skipped in display mode 11. Row selections and drags inside the
				// selection's columns extend vertically; others extend sideways. Example:
				// selection rows 2 to 4, columns 1 to 2, dragged to row 7 gives extendRange(5, 1,
				// 7, 2, 1).
				if (dragIndex == DRAG_RESIZE && 
                        		(rowIndex > -1 && columnIndex > -1) && SpreadsheetPanel.this.getDisplayMode() != 11) { 
		
					CellRange2[] sel = getSelections();
					if (sel != null && sel.length == 1) {
			
						CellRange2 selection = sel[0];
			
						int modelColumn = viewToModelColumn(columnIndex);
			
						if (selection.getType() == CellRange2.TYPE_ROWS || 
        						(selection.getType() == CellRange2.TYPE_CELL && 
        							(modelColumn >= selection.getStart().getColumn() && 
                        												modelColumn <= selection.getEnd().getColumn()))) {
							if (rowIndex >= selection.getStart().getRow()) {
								int endRow = rowIndex - selection.getEnd().getRow() > 0 ? 
                                            								selection.getEnd().getRow() + 1: selection.getEnd().getRow();
				
								int startCol = selection.getType() == CellRange2.TYPE_ROWS ? 
																			0: selection.getStart().getColumn();
								int endCol = selection.getType() == CellRange2.TYPE_ROWS ? 
																		getModel().getColumnCount() - 1: selection.getEnd().getColumn();
			
								getWorksheetOwner().extendRange(endRow, startCol, rowIndex, endCol, 1);
								
							} else if(rowIndex < selection.getStart().getRow()) {
		
								// Dragging above the selection extends from the pointer row to the
								// row just above the selection.
								getWorksheetOwner().extendRange(rowIndex, 
                                                                selection.getStart().getColumn(), 
                                                                selection.getStart().getRow() - 1, 
                                                                selection.getEnd().getColumn(), 
                                                                1);
							}
		
						} else {
							// Under SELECT_COLUMNS only a drag in the selection's start column
							// extends it sideways.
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
					
					SpreadsheetPanel.this.setCursor(getWorkBook().getCrosshairCursor());
		
				} else if (dragIndex == DRAG_MOVE) {
		
					// rowIndex is checked against getLastRow, the same limit used for the end
					// row below.
					if (rowIndex <= -1 || columnIndex <= -1 || 
                                rowIndex > ((SpreadsheetModel)getModel()).getLastRow()) {
						return;
					}
		
					// Deltas are measured from cursorCell, then clamped so the moved range keeps
					// its start at row and column 0 or more and its end within the getLastRow
					// row limit and the last model column. For a lead range over rows 1 to 3 and a
					// drag of -3 rows, the delta becomes -1.
					int rowDelta = rowIndex - cursorCell.getRow();
					int colDelta = columnIndex - cursorCell.getColumn();
		
					if (rowDelta < 0) {	
						rowDelta = Math.max(-leadCell.getStart().getRow(), rowDelta);
					} else if (rowDelta > 0) {
						rowDelta = Math.min(((SpreadsheetModel)getModel()).getLastRow() 
                                - leadCell.getEnd().getRow(), rowDelta);
					}
					if (colDelta < 0) {
						colDelta = Math.max(-leadCell.getStart().getColumn(), colDelta);
					} else if (colDelta > 0) {
						colDelta = Math.min(getModel().getColumnCount() - 1 - 
                                                    leadCell.getEnd().getColumn(), colDelta);
					}
		
					CellRange2 temp = (CellRange2)leadCell.clone();
					if (temp.getType() == CellRange2.TYPE_COLUMNS && temp.getCellCount() > 1) {
						colDelta = 0;
					}
					temp.move(rowDelta, colDelta);
					((SpreadsheetModel)getModel()).setActiveRange(temp);
		
					if ((event.getModifiers() & getWorkBook().getMenuShortcut()) == getWorkBook().getMenuShortcut()) {
						SpreadsheetPanel.this.setCursor(getWorkBook().getCopyCursor());
					} else {
						SpreadsheetPanel.this.setCursor(getWorkBook().getMoveCursor());
					}
		
					repaint();

				//Determine if drag is done in the formula edit mode
				} else if (FormulaCellEditor.getActiveEditor() != null && 
						(FormulaCellEditor.getActiveEditor().cancelPending && isAnyPopupVisible()) &&
						(rowIndex != -1 && columnIndex != -1)) {

					activeCell.resize(rowIndex, columnIndex);

					String buffer = "";
					if (FormulaCellEditor.getActiveEditor().getTable() != GridTable.this) {
						buffer += ("'" + getTitle() + "'!");
					}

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
					FormulaCellEditor.getActiveEditor().appendText(buffer);

					SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).setRangeAttribute(activeCell.getClampedStartColumn(), 
							activeCell.getClampedStartRow(), rowIndex,
							columnIndex,
							0);
					SpreadsheetPanel.getCellStyle(SpreadsheetPanel.this).repaint();
				}
		
				return;
		
			} // mouseDragged
			
		} //MotionHandler
	
		/** Returns the panel that owns this table. */
		final SpreadsheetPanel getPanel() {
		
			return SpreadsheetPanel.this;
		}
	
		/**
		 * Passes the value to {@code activateOwningFrame} of the given table,
		 * ignoring a {@link NullStateException}.
		 */
		public static void setValueQuietly(GridTable gt, Object value) {
			try {
				// Swallows NullStateException from activateOwningFrame.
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

		/**
		 * Gives the cell the focus mark without changing the selected range.
		 */
		public final void setCurrentCell(int row, int col) {
			setActiveCell(new CellReference2(row, col));
		}

		public final void setBoldFlag(boolean bold) {
			setFontStyle(Font.BOLD, bold);
		}

		public final void setItalicFlag(boolean italic) {
			setFontStyle(Font.ITALIC, italic);
		}

		/**
		 * Turns one font style bit on or off over the current selection, starting from the font of
		 * its first cell (or the renderer's default font).
		 */
		private void setFontStyle(int style, boolean on) {
			CellRange2 range = getCurrentSelection();
			if (range == null) {
				return;
			}
			SpreadsheetModel model = (SpreadsheetModel) getModel();
			Font font = model.getFont(range.getClampedStartRow(), range.getClampedStartColumn());
			if (font == null) {
				font = cellStyle.getDefaultFont();
			}
			// Only the given style bit changes. Bold plus italic (3) with italic turned off gives
			// 3 & ~2 = 1. The derived font, including the first cell's family and size, is applied
			// to the whole range.
			int newStyle = on ? (font.getStyle() | style) : (font.getStyle() & ~style);
			model.setFont(font.deriveFont(newStyle), range.getClampedStartRow(), range.getClampedStartColumn(),
					range.getClampedEndRow(), range.getClampedEndColumn());
			repaint();
		}

		public final void setShowMode(short mode) {
			showMode = mode;
			repaint();
		}

		public final int getShowMode() {
			return showMode;
		}

		/**
		 * Whether selected columns are highlighted in the column header.
		 */
		public final void setHighlightEnabled(boolean enabled) {
			highlightEnabled = enabled;
			// Stores the flag that isSelectable returns and repaints the header.
			getTableHeader().repaint();
		}

		public final boolean isSelectable() {
			return highlightEnabled;
		}

		/**
		 * Whether the arrow keys of a mode-7 form wrap from one row end to the next row, as the
		 * workbook's Scroll Wrap option says.
		 */
		public final boolean isArrowWrapEnabled() {
			// Reads the workbook's scroll-wrap setting on every call.
			return SpreadsheetPanel.this.getWorkBook().isScrollWrap();
		}

		/**
		 * Replaces the selected ranges with the given ones, as saved earlier from this sheet.
		 */
		public final void setRanges(CellRange2[] ranges) {
			// The given ranges replace the model's selections in the order given.
			ArrayList list = new ArrayList();
			for (int i = 0; i < ranges.length; i++) {
				list.add(ranges[i]);
			}
			((SpreadsheetModel) getModel()).setSelections(list);
			repaint();
		}

		public final void refreshAll() {
			((SpreadsheetModel) getModel()).refresh();
		}

		/**
		 * Sets the attribute cell by cell, as setCellAttribute does for one cell. A start of
		 * NO_INDEX stands for the whole row or column range and is passed on as it is.
		 */
		public final void setAttributes(int startRow, int startCol, int endRow, int endCol, int attr) {
			SpreadsheetModel model = (SpreadsheetModel) getModel();
			// A NO_INDEX start makes that loop run once with -1. Start row -1 with columns 3 to 4
			// calls setLockLevel(-1, 3) and setLockLevel(-1, 4), and the model treats -1 as the
			// whole column.
			int lastRow = (startRow == NO_INDEX) ? NO_INDEX : endRow;
			int lastCol = (startCol == NO_INDEX) ? NO_INDEX : endCol;
			for (int row = startRow; row <= lastRow; row++) {
				for (int col = startCol; col <= lastCol; col++) {
					model.setLockLevel(row, col, attr);
				}
			}
			repaint();
		}

		public final void refreshFocus() {
			// Repaints the focused cell, which JTable draws by focus state.
			repaintCell(getActiveCell());
		}

		/**
		 * True while the grid holds the focus (see the focus listener set up in the constructor).
		 */
		public final boolean isAutoScrollActive() {
			return autoScroll;
		}

		/**
		 * The Delete key: clears the values of every selected range.
		 */
		public final void deleteSelectedCells() {
			CellRange2[] ranges = getSelections();
			if (ranges == null) {
				return;
			}
			// Each selected range's values are cleared through the model, using its clamped
			// corners.
			for (int i = 0; i < ranges.length; i++) {
				((SpreadsheetModel) getModel()).clearRange(ranges[i].getClampedStartRow(), ranges[i].getClampedStartColumn(),
						ranges[i].getClampedEndRow(), ranges[i].getClampedEndColumn());
			}
		}
	}
} // end
