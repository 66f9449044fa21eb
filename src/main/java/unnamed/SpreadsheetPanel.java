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

/**
 * Spreadsheet view that puts a GridTable inside a root pane with a glass pane, wraps it in a
 * scroll pane, and uses a RowNumberTable as the row header. Most public methods go through to the
 * grid or to its SpreadsheetModel.
 */
public final class SpreadsheetPanel extends JPanel implements Serializable
{
   public static final int MODE_CELL	= 0;
   public static final int MODE_ROW     = 1;
   public static final int SELECT_COLUMNS	= 2;
   public static final int SELECT_CELLS	= 3;

   private boolean repaintEnabled	= true;
   private boolean dragEnabled	= true;

   private static LogManager.Logger2 cachedFormat;
   
   private String title;

   public static final int   NO_INDEX = -1;
   public static final int   MAX_LEVEL = 4;
   public static final int   ALIGN_RIGHT2		= 2;
   public static final int   ALIGN_LEFT2  		= 0;
   public static final int   NOT_FOUND		= -1;
   public static final byte  KIND_NONE	   = -1;
   public static final byte  KIND_PLAIN	= 0;
   public static final byte   FLAG_BOLD		= 1;
   public static final byte   FLAG_ITALIC	= 2;
   public static final byte   FLAG_UNDERLINE	= 4;

   public static final short  CLEAR_VALUES		= 1;
   public static final byte	CLEAR_STYLE			= 2;
   public static final byte	CLEAR_FORMAT			= 4;
   public static final byte	CLEAR_BORDERS			= 8;
   /**
    * The parts are separate bits, so their sum equals their bitwise OR: 1 + 2 + 4 + 8 = 15.
    */
   public static final byte	CLEAR_ALL			= (CLEAR_VALUES + CLEAR_STYLE + CLEAR_FORMAT + CLEAR_BORDERS);
   
   /**
    * These flags are distinct powers of two, so they can be ORed together. The values from
    * MODE_ONE on are small plain numbers, and several of them repeat.
    */
   public static final int		FLAG_BORDER				= 2;
   public static final int		ACTION_ADD				= 4;
   public static final int		ACTION_REMOVE			= 8;
   public static final int		FLAG_LOCKED				= 16;
   public static final int  	ACTION_REPLACE			= 32;
   public static final int		TYPE_NOTE				= 64;
   public static final int		MASK_HIGH				= 128;
   public static final int		FLAG_WRAP				= 256;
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
   public static final int  	DEFAULT_STEP			= 1;
   public static final int 	FIND_MODE				= 2;
   
   private WorkBook cellStyleService;
   private GridTable grid;
   private JScrollPane scrollPane;		   // the scroll pane that makes the data scrollable
   private RowNumberTable headerModel;// the column that has row numbers
   private ScrollableRootPane hostFrame;
   private SheetGlassPane cellStyle;
   private String headerText;
   private String footerText;

   private boolean noPrint	= false;
   private boolean modified;

   private CellEditorPanel cellHandler;
   private int editMode = MODE_CELL;
   private boolean resizable = true;
   private DropTarget dropTarget;

   public EventListenerList cellChangeListeners	= new EventListenerList();
   public EventListenerList itemListeners		= new EventListenerList();
   public EventListenerList modelListeners		= new EventListenerList();
   public EventListenerList changeListeners  = new EventListenerList();
   
   public ArrayList flavorEntries = new ArrayList();
   public int actionCounter = 1;

   private int displayMode;
   private boolean updating = false;

   private static final Color defaultColor	= Color.blue;

   /**
    * Static, so it is shared by every panel rather than held per instance.
    */
   public static int resizingColumnIndex			= -1;

   static {
      // If the lookup throws NullStateException, cachedFormat stays null for the whole class.
      try {
         cachedFormat = LogManager.getManager().getLogger(SpreadsheetPanel.class.getName());
      } catch(NullStateException e) {}
   }
   
   public void setDragEnabled(boolean v) { try { dragEnabled = v; return; } catch(NullStateException e) {return;} }

   
   public boolean isRepaintEnabled() { return repaintEnabled; }
   public void setRepaintEnabled(boolean v) { try {repaintEnabled = v;return;} catch(NullStateException e) {return;} }
   
   /**
    * This constructor never sets displayMode, so the grid is built with the default of 0.
    */
   public SpreadsheetPanel(WorkBook sts, int rows, int cols)
   {
      cellStyleService = sts;

      setLayout(new BorderLayout());

      hostFrame = new ScrollableRootPane();
      cellStyle = new SheetGlassPane();
      hostFrame.setGlassPane(cellStyle);
      // The glass pane is shown from the start and tied to the grid just below, so it lies over
      // the table.
      cellStyle.setVisible(true);

      grid = new GridTable(rows, cols, this.displayMode);
      grid.setGridColor(new Color(0x99, 0x99, 0x99));

      hostFrame.setContentPane(grid);
      cellStyle.setTable(grid);

      scrollPane = new JScrollPane(hostFrame);

      // The table header goes into its own viewport and becomes the column header. This keeps it
      // fixed above the rows while the grid scrolls.
      JViewport v = new JViewport();
      v.add(grid.getTableHeader());
      scrollPane.setColumnHeader(v);

      headerModel = new RowNumberTable(this, rows);

      grid.renderer = new CellRenderer(grid);
      // The renderer and editor are registered under the class of column 0, so they cover every
      // column that reports that same class.
      grid.setDefaultRenderer(grid.getColumnClass(0), grid.renderer);
      final FormulaCellEditor fce = new FormulaCellEditor();
      grid.setDefaultEditor(grid.getColumnClass(0), fce);
      cellHandler = new CellEditorPanel(fce, this);

      scrollPane.setRowHeaderView(headerModel);
      // The first cell is selected before the panel is added, so there is always a selection when
      // the panel is first shown.
      selectCell(0,0);
      add(scrollPane, BorderLayout.CENTER);
      
      grid.setBackground(Color.white);
      grid.setShowHorizontalLines(false);
      grid.setShowVerticalLines(true);
      // This must come after the row and column headers are set, because it paints them too.
      setBackgroundColor(Color.white);
   }
   
   public SpreadsheetPanel(WorkBook sts, int displayMode, int rows, int cols)
   {
      cellStyleService = sts;
      // The mode has to be stored before the GridTable is built, because it is passed into the
      // grid's constructor.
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

      grid.renderer = new CellRenderer(grid);
      grid.setDefaultRenderer(grid.getColumnClass(0), grid.renderer);
      final FormulaCellEditor fce = new FormulaCellEditor();
      grid.setDefaultEditor(grid.getColumnClass(0), fce);
      cellHandler = new CellEditorPanel(fce, this);

      scrollPane.setRowHeaderView(headerModel);
      selectCell(0,0);
      // Only display mode 6 gets a ColumnTogglePanel above the scroll pane. Every other mode adds
      // the scroll pane directly.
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
    * Walks up the parent chain. A selected internal frame does not end the walk, but an unselected
    * one returns false. The first Window found decides the result by its focus. With no Window
    * above, or when c is null, the result is false.
    */
   public static boolean isWindowActive(final Component c) {
      try {
         Component w = c;
         while (w != null) {
            if (w instanceof JInternalFrame) {
               final JInternalFrame iframe = (JInternalFrame) w;
               final boolean b = iframe.isSelected();
               if (! b) return false;
            } else if (w instanceof Window) {
               final Window window = (Window) w;
               final boolean b = window.isFocused();
               return b;
            }
            w = w.getParent();
         }
         return false;
      } catch(NullStateException e) {return false;}
   }

   public void resetModel(final int rows, final int cols) {
      // Any open editor is cancelled first, so its pending value is not written into the resized
      // model.
      final TableCellEditor editor = getTable().getCellEditor();
      if (editor != null) {
         editor.cancelCellEditing();
      }
      // The row header is resized before the model, so both report the same row count.
      getRowModel().setRowCount(rows);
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
      // These listener lists are public fields and can be set to null, so each add and remove
      // checks them first.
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


   public void addChangeListener(ChangeListener3 l)
   {
      if (changeListeners != null)
      {
         changeListeners.add(ChangeListener3.class, l);
      }
   }

   public void removeChangeListener(ChangeListener3 l)
   {
      if (changeListeners != null) {changeListeners.remove(ChangeListener3.class, l);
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
    * Every call adds an entry. The single DropTarget is created on the first call and reads the
    * shared flavorEntries list, so entries added later are used too.
    */
   public void addDropFlavor(final DataFlavor flavor, final IndexChecker checker, final int index) {
      flavorEntries.add(new FlavorEntry(flavor, checker, index));

      if (dropTarget == null) {
         dropTarget = new DropTarget(getTable(), new DropTargetListener() {
            // The drag is accepted if any registered flavor is offered, and rejected only when
            // none is.
            public void dragEnter(final DropTargetDragEvent dtde) {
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
            public void dragOver(final DropTargetDragEvent evt) {
               final Iterator i = flavorEntries.iterator();
               final Point pt = evt.getLocation();
               // rowAtPoint returns -1 outside the rows. That -1 is passed to accepts() unchanged.
               final int row = getTable().rowAtPoint(pt);
               while (i.hasNext()) {
                  final FlavorEntry entry = (FlavorEntry) i.next();
                  // The first entry that accepts the row wins: that row is selected and focused.
                  if (entry.accepts(row)) {
                     selectRows(true, row, row);
                     requestFocus();
                     return;
                  }
               }
            }
            public void drop(final DropTargetDropEvent dtde) {
               try {
                  final Point pt = dtde.getLocation();
                  final int row = getTable().rowAtPoint(pt);
                  final Iterator i = flavorEntries.iterator();
                  while (i.hasNext()) {
                     final FlavorEntry entry = (FlavorEntry) i.next();
                     final DataFlavor flavor = entry.getFlavor();
                     // An entry needs both a row it accepts and a flavor the drop supports. The
                     // value is then read as stringFlavor and written into that entry's column
                     // index.
                     if (entry.accepts(row) &&
                              dtde.isDataFlavorSupported(flavor)) {
                        final String text = (String) dtde.getTransferable().
                               getTransferData(DataFlavor.stringFlavor);
                        setCellValue(row, entry.getIndex(), text);
                        dtde.dropComplete(true);
                        selectRows(true, row, row);
                        requestFocus();
                        return;
                     }
                  }
                  // If no entry matches, or any exception is thrown while reading or storing, the
                  // drop is reported as failed.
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

   public void moveRange(int r1, int c1, int r2, int c2)
   {
      try {
         final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
         dtm.moveRange(r1, c1, r2, c2);
         return;
      } catch(NullStateException e) {return;}
   }

   public void reload()
   {
      try {
         final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
         dtm.reload();
         return;
      } catch(NullStateException e) {return;}
   }

   public int[] getSizes()
   {
      try {
         final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
         // On NullStateException this returns null, not an empty array.
         return dtm.getSizes();
      } catch(NullStateException e) {return null;}
   }

   public int getRowHeight(int r)
   {
      try {
         return grid.getRowHeight(r);
      } catch(NullStateException e) {return 0;}
   }

   public void setRowHeight(int r, int h)
   {
      try {
         // The row header is updated first, then the grid, so the two stay aligned, and then the
         // repaint runs.
         getRowModel().setRowHeight(r, h);
         getTable().setRowHeight(r, h);
         getUndoHandler().repaint();
         return;
      } catch(NullStateException e) {return;}
   }

   public void bindAction(final KeyStroke ks, final AbstractAction action) {
      if (grid != null) {
         // The counter keeps each action key unique, for example "CAction1", then "CAction2". It
         // only advances when a grid exists.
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

   public boolean hasCellEditor() {
      try {
         final TableCellEditor editor = getTable().getCellEditor();
         return (editor != null);
      } catch(NullStateException e) {return false;}
   }

   // BACKGROUND COLOR METHOD
   public void setBackgroundColor( Color bgColor )
   {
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
      // Only MODE_ROW, MODE_CELL and SELECT_COLUMNS are accepted. SELECT_CELLS, or any other
      // value, throws.
      if (v != MODE_ROW &&
            v != MODE_CELL &&
            v != SELECT_COLUMNS) {
         throw new SheetException("Invalid selection type.");
      }
      final int last = editMode;
      editMode = v;
      // The current cell is selected again only when the mode actually changes, so the selection
      // takes on the new mode.
      if (last != editMode) {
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
      // visible cells, and the scan stops at the first gap after that run. The range is only kept
      // here when the cell just above is itself visible.
      if (row > 0) {
         startRow = row;
         endRow = row - 1;
         boolean foundOne = false;
         // Example: row 5 with rows 4 down to 2 visible and row 1 not. The range is rows 2 to 4.
         for (int start = endRow; start > -1; start--) {
            if (dtm.isVisible(start, column)) {
               startRow = start;
               foundOne = true;
            } else if (foundOne) {
               break;
            }
         }
         if (startRow != row) {
            if (dtm.isVisible(endRow, column)) {
               w = new CellRange2(this, startRow, column, endRow, column, 8);
            }
         }
      }
      // The leftward scan is only tried when no range was found above. It uses the same rules on
      // the row.
      if (w == null && column > 0) {
         startColumn = column;
         endColumn = column - 1;
         boolean foundOne = false;
         for (int start = endColumn; start > -1; start--) {
            if (dtm.isVisible(row, start)) {
               startColumn = start;
               foundOne = true;
            } else if (foundOne) {
               break;
            }
         }
         if (startColumn != column) {
            if (dtm.isVisible(row, endColumn)) {
               w = new CellRange2(this, row, startColumn, row, endColumn, 8);
            }
         }
      }
      // If no run touches the cell, a run found further away is still used. It is stretched to the
      // adjacent row or column, with the upward range taking priority.
      if (w == null) {
         if (row > 0 && startRow != row) {
            w = new CellRange2(this, startRow, column, endRow, column, 8);
         } else if (column > 0 &&
                    startColumn != column) {
            w = new CellRange2(this, row, startColumn, row, endColumn, 8);
         }
      }
      // The range is written into the formula only while isEditing2() is true. Otherwise the cell
      // gets the empty "=sum()".
      if (w != null && isEditing2()) {
         text = "=sum(" + DateValue.formatCellRef(w.getStart().getRow(),
                                         w.getStart().getColumn(), true, true) + ":" +
                        DateValue.formatCellRef(w.getEnd().getRow(),
                                       w.getEnd().getColumn(), true, true) + ")";
         grid.setSelectionAnchor(w);
         getUndoHandler().applyRange(w.getStart().getRow(),
                                  w.getStart().getColumn(),
                                  w.getEnd().getRow(), w.getEnd().getColumn(),
                                  0);
      }
      setCellValue(row, column, text);
      grid.requestFocus();
      grid.editCellAt(row, column);
      if (w != null) {
         grid.repaintSelection(w);
      }
   }


   public void addBorderPanel(JPanel panel, String place)
   {
      try {
         // CENTER already holds the scroll pane, and BorderLayout keeps one component per place,
         // so only the four edges are accepted.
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

   public void sortRows()
   {
      if (this.grid != null) {
         ((SpreadsheetModel) grid.getModel()).sortRows();
      }
   }


   public void applySelection()
   {
      if (this.grid != null) {
         grid.applyToSelection();
      }
   }

   public void applySingleRange()
   {
      if (this.grid != null) {
         grid.applyToSingleRange();
      }
   }

   public void cutEditorSelection() {
      try {
         if (FormulaCellEditor.getActiveEditor() != null) {
            final FormulaCellEditor formulaCellEditor =
                  FormulaCellEditor.getActiveEditor();
            formulaCellEditor.cutSelection();
            final SpreadsheetModel dtm = (SpreadsheetModel) grid.getModel();
            dtm.addAll(formulaCellEditor.getClipboard());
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
            dtm.removeCells(formulaCellEditor.getClipboard());
         }
         return;
      } catch(NullStateException e) {return;}
   }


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

   public void pasteSelection()
   {
     cachedFormat.debug("pasteCellSelection() method is called");

     if(grid!=null){

      grid.applyMergeCells();}

   }

   public void clearModelSelection()
   {
      if (this.grid != null) {
         ((SpreadsheetModel) grid.getModel()).clearSelection();
      }
   }

   public void setWorksheetFlag(boolean value)
   {
      if (this.grid != null) {
         grid.setWorksheetFlag(value);
      }
   }

   public boolean isEditableCell(final int row, final int col) {
      try {
         return grid.isEditableCell(row, col);
      } catch(NullStateException e) {return false;}
   }

   public CellReference2 findCellFrom(final int startRow, final int startCol,
	   final String value,
	   final int searchMode) {
	      try {
	         // The search runs from the given cell to the last grid row and the last model column.
	         return findCellInRange(startRow, startCol, grid.getRowCount() - 1,
	                                ((SpreadsheetModel) grid.getModel()).getColumnCount() - 1,
	                                value, searchMode);
	      } catch(NullStateException e) {return null;}
	   }
   public CellReference2 findCellInRange(final int startRow, final int startCol,
           final int endRow, final int endCol,
                                         final String value,
                                         final int searchMode) {
      if (grid == null) {
         return null;
      }
      // Mode bits 8 and 16 exclude each other, and so do 128 and 256.
      if ((searchMode & 8) == 8 &&
          (searchMode & 0x10) == 16) {
         throw new SheetException("You cannot use both " + "MATCHERROR and " +
                           "MATCHVALUES.");
      }
      if ((searchMode & 0x80) == 128 &&
          (searchMode & 0x100) == 256) {
         throw new SheetException("You cannot use both " + "MATCHNUMBERSONLY and " + "MATCHSTRINGSONLY.");
      }
      // Every bound is validated before the order checks.
      grid.validateRow(startRow, false);
      grid.validateRow(endRow, false);
      grid.validateColumn(startCol, false);
      grid.validateColumn(endCol, false);
      // With bit 0x40 set, the bounds are ordered by column first, then by row. Without it, they
      // are ordered by row first. Example: start (5,2) and end (3,4) pass with 0x40 set but throw
      // without it.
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
      return grid.findCell(true,
                           startRow, startCol,
                           endRow, endCol, value, searchMode);
   }

   /**
    * Checks the same mode-bit exclusions as the range search, but takes no bounds.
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
         // Covers everything from the given cell to the last row and column.
         return replaceMatches(row, col, grid.getRowCount() - 1,
                               ((SpreadsheetModel) grid.getModel()).
                               getColumnCount() - 1, target, with, searchMode);
      } catch(NullStateException e) {return 0;}
   }

   public int replaceMatches(final int startRow, final int startCol,
                             final int endRow, final int endCol,
                             final String target, final String replacement,
                             final int searchMode) {
      try {
         if (grid == null) {
            return 0;
         }
         // For replace, bits 8 and 16 are refused even when used alone, unlike the find methods.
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
         // Returns the count that countMatchingCells reports. The result is 0 when there is no
         // grid or a NullStateException is thrown.
         return grid.countMatchingCells(startRow, startCol, endRow, endCol,
                                        target,
                                        replacement,
                                        searchMode);
      } catch(NullStateException e) {return 0;}
   }

   public boolean commitPendingEdit() {
      if (grid != null) {
         grid.stopEditing();
      }
      // The pending state is read after the stop attempt, so true means an edit is still pending.
      return grid.isPendingEdit();
   }

   public void cancelEdit() {
      try { grid.cancelEditing(); return;
      } catch(NullStateException e) {return;}
   }

   /**
    * Sets bold and italic to the same value.
    */
   public void setBoldItalic(final boolean value) {
      try {
         setBold(value);
         setItalic(value);
         return;
      } catch(NullStateException e) {return;}
   }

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

} // end
