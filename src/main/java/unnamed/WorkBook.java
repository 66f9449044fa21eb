/*
 * Holds the sheets of one workbook and routes every sheet operation to a view object that initView
 * picks from the workbook type: a desktop view, a tabbed view, or a view with no visible
 * component. Undo works in three steps: edits posted to undoSupport reach a listener that adds
 * them to undoManager, then updateUndoState tells the registered UndoListeners. Formulas are
 * parsed and evaluated against a hidden one-cell scratch sheet that is never added to the view.
 * Defined names and currencies live in an application-wide registry reached through
 * BudgetAppState, not in this object. Saving writes an XML document into a zip entry named
 * "WorkBook", and loading parses it back with a SAX handler that calls readHeader, readSheet and
 * readDefinedName.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventListener;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;

/**
 * The constructor is private, so instances come only from createWorkBook. Many methods return
 * early, or return 0 or null, once dispose has cleared active.
 */
public final class WorkBook extends JPanel implements ClipboardOwner {
	/**
	 * The static initializer sets this to true, so debugPrint output is on unless setDebug(false)
	 * is called.
	 */
	public static boolean debugMode;
	
	public static final String VERSION = "2.0.42";
	/**
	 * Computed once at class load from the java.version system property.
	 */
	public static final boolean JAVA_13 = System.getProperty("java.version").startsWith("1.3");
	/**
	 * Used as a row-height value: insertSheetWithFormat calls setRowHeightAll on a new sheet only
	 * when alignment differs from this value.
	 */
	public static final int DEFAULT_ALIGNMENT = 17;
	/**
	 * One application-level clipboard shared by all workbooks and kept apart from the system
	 * clipboard; getClipboardItems, clipboardHasRows and clipboardHasColumns read only this one.
	 */
	public static Clipboard clipboard = new Clipboard("EPWorkBook");
	/**
	 * Static, so each constructor run on a Mac sets it to 157 for all workbooks, and it is never
	 * set back to 17.
	 */
	private static int shortcutMask = 17;
	private static boolean macOs = false;
	private static LoggerManager.LoggerWrapper log = LoggerManager.getInstance().getLogger(WorkBook.class.getName());
	
	/**
	 * Public and set to null by dispose, so formula methods called after dispose have no parser.
	 */
	public FormulaParser formulaParser = new FormulaParser();
	public boolean active = true;
	/**
	 * While above zero, beginUpdate, endUpdate, addUndoableEdit and discardUndoHistory do nothing.
	 * undo and redo raise it around the replay so that edits posted during a replay are not
	 * recorded again.
	 */
	public int updateDepth = 0;
	/**
	 * showError shows a dialog only when this is true; otherwise errors are silent.
	 */
	public boolean showErrorDialogs = false;
	/**
	 * The constructor sets it from whether the accelerator properties name contains "mmb".
	 */
	public boolean frozen = false;
	// The Scroll Wrap option: arrow keys wrap from one row end to the next row.
	private boolean scrollWrap = true;
	public boolean readOnly = false;
	// Enter moves the active cell to the right instead of down.
	private boolean enterMovesRight = false;
	// Find Next gets its key binding on the sheets of this workbook.
	private boolean findEnabled = true;
	// Set while a sheet's cell editor must not stop editing on its own.
	private boolean editingSuspended = false;
	
	public ImageIcon rewindIcon;
	public ImageIcon pinIcon;
	public ImageIcon globalsIcon;
	public ImageIcon forwardIcon;
	public ImageIcon removeIcon;
	public ImageIcon checkIcon;
	
	public int reserved;
	// The global display mode set through setDisplayMode; SpreadsheetCell.getCombinedFlags adds it
	// to the flags of a cell that uses a global, and its bit 1 shows the cell by its formula.
	public int windowState;
	/**
	 * Edits posted here reach the listener registered in the constructor, which adds them to
	 * undoManager.
	 */
	private UndoableEditSupport undoSupport = new UndoableEditSupport();
	private UndoManager undoManager = new UndoManager();
	/**
	 * Each list holds one listener type: CellChangeListener for data, CellEventListener for
	 * structure, and UndoListener for undo state. The fire methods look up only that type.
	 */
	public EventListenerList dataListeners = new EventListenerList();
	public EventListenerList structureListeners = new EventListenerList();
	public EventListenerList undoStateListeners = new EventListenerList();
	/**
	 * getSheet consults this only when a name is not found. If accepts returns true, the lookup is
	 * repeated once.
	 */
	public StringPredicate externalResolver;
	
	/**
	 * A 1x1 sheet that is not added to sheetManager. Its cell (0,0) is the parse and evaluation
	 * context for the formula helpers.
	 */
	private SpreadsheetPanel scratchSheet;
	/**
	 * Set by initView. All sheet storage, lookup and removal goes through it.
	 */
	private WorkbookView sheetManager;
	
	/**
	 * setAutoCalc refreshes every sheet when this changes from false to true.
	 */
	private boolean autoCalc = true;
	private boolean clipboardBusy = false;
	private int workBookType;
	private Font defaultFont;
	private int alignment = DEFAULT_ALIGNMENT;
	private Color backgroundColor;
	/**
	 * The cursors are static, so each constructor call reloads them for all workbooks.
	 */
	private static Cursor selectCursor;
	private static Cursor moveCursor;
	private static Cursor copyCursor;
	private static Cursor crosshairCursor;
	
	// Ring buffer of cell references.
	public CellReference2[] refBuffer = new CellReference2[1000];
	/**
	 * Index of the next slot pushReference writes. It wraps modulo refBuffer.length.
	 */
	public int refHead;
	/**
	 * Index of the next slot popReference reads. The buffer is empty when the slot at this index
	 * is null.
	 */
	public int refTail;

	/**
	 * The constructor accepts only these three values and throws InvalidArgumentException for any
	 * other.
	 */
	public static final int TYPE_TABBED = 1;
	public static final int TYPE_PLAIN = 2;
	public static final int TYPE_BASIC = 4;
	public static final String TAG_WORKBOOK = "workbook";
	public static final String END_WORKBOOK_TAG = "</" +	TAG_WORKBOOK + ">";
	public static final String TAG_FORMAT_LIST_ENTRY = "<formatlistentry";
	public static final String TAG_DEFINED_NAME = "definedname";
	public static final String TAG_SHEET = "sheet";
	public static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";
	public static final String ATTR_WRITTEN = "written";
	public static final String ATTR_VERSION = "version";
	public static final String ATTR_JDK = "jdk";
	public static final String ATTR_NBR_SHEETS = "nbrSheets";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_RECALC = "recalc";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NOTE = "note";
	public static final String TAG_PRINT_AREA = "printarea";
	/**
	 * Written on the note element from isNoPrint.
	 */
	public static final String ATTR_NPR = "npr";
	/**
	 * Written from isResizable and read back by readSheet into setResizable. It defaults to true
	 * when absent.
	 */
	public static final String ATTR_CRA = "cra";
	public static final String ATTR_NBR = "nbr";
	public static final String TAG_OPEN = "<";
	/**
	 * Every element written by writeBook and writeSheetBody ends with this CRLF pair.
	 */
	public static final String NEWLINE = "\r\n";
	public static final String END_DEFINED_NAME = "</" + TAG_DEFINED_NAME + ">";
	public static final String ATTR_FORMULA = "formula";
	public static final String TAG_VALUE = "<value>";
	public static final String END_VALUE = "</value>";
	public static final String ATTR_ROW = "row";
	public static final String ATTR_COL = "col";
	public static final String ATTR_AUTOROW = "autorow";
	public static final String ATTR_IS_GENERATE_REPORT = "is_generate_report";
	public static final String END_SHEET = "</" + TAG_SHEET + ">";
	public static final String END_NOTE = "</" + TAG_NOTE + ">";
	
	static {
		// Runs at class load, before any constructor, so the constructor's debug lines are printed
		// by default.
		setDebug(true);
	}

	/**
	 * The type is validated before any state is touched. The OS flag, cursors, view, undo wiring
	 * and icons are then set up, and the scratch sheet is created last, with this workbook as its
	 * owner.
	 */
	private WorkBook(int workBookType) {
		// Printed on every construction, whatever the debug setting.
		System.out.println("EPWorkBook version " + VERSION);

		if (isDebug()) {
			debugPrint("running Java " + System.getProperty("java.version"));
			debugPrint("Is this java 1.3? " + JAVA_13);
			debugPrint("in debug mode");
		}

		if (workBookType != TYPE_PLAIN && workBookType != TYPE_TABBED && workBookType != TYPE_BASIC) {
			throw new InvalidArgumentException("Invalid WorkBook Type");
		}
		
		String os = System.getProperty("os.name");

		// A case-insensitive search for "mac" in os.name. A null os.name leaves the defaults in
		// place.
		if (os != null && os.toLowerCase().indexOf("mac") != -1) {
			macOs = true;
			shortcutMask = 157;
		}
		
		// The toolkit returns the nearest cursor size it supports. A height of exactly 16 selects
		// the 16-pixel images, and any other size keeps the 32-pixel ones.
		Dimension cursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(16, 16);
		String cross = "common/cross32.gif";
		String move = "common/arrowmove32.png";
		String copy = "common/arrowcopy32.png";
		
		if (cursorSize.getHeight() == 16) {
			cross = "common/cross16.gif";
			move = "common/arrowmove16.png";
			copy = "common/arrowcopy16.png";
		}
		
		// The select cursor's hot spot is the centre of the cursor: a 32x32 size gives (16, 16).
		// The x coordinate is taken from the height and the y from the width, which differ only on
		// a non-square size.
		Point spot = new Point((int) cursorSize.getHeight() / 2, (int) cursorSize.getWidth() / 2);
		// The move and copy cursors use the top-left corner as their hot spot.
		Point spot2 = new Point(0, 0);
		selectCursor = loadCursor(cross, spot);
		moveCursor = loadCursor(move, spot2);
		copyCursor = loadCursor(copy, spot2);
		crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

		// The layout has to be set before initView, which adds the view at BorderLayout.CENTER.
		setLayout(new BorderLayout());
		initView(workBookType);
		setFrozen(AcceleratorManager.getInstance().getPropertiesName().indexOf("mmb") != -1);
		// Once 1000 edits are held, UndoManager drops the oldest ones as new edits arrive.
		undoManager.setLimit(1000);
        // Bridges support and manager: each posted edit, or each finished compound edit, goes into
        // undoManager, and then the undo listeners are told the new state.
        undoSupport.addUndoableEditListener(new UndoableEditListener() {
			@Override
            public void undoableEditHappened(UndoableEditEvent event) {
                getUndoManager(WorkBook.this).addEdit(event.getEdit());
				updateUndoState();
            }
        });

		// Every icon is optional. When EPUI.getImage returns null, the field stays null and its
		// getter returns null.
		Image pinImage = EPUI.getImage("common/redtack16.png");

		if (pinImage != null) {
			pinIcon = new ImageIcon(pinImage);
		}
		
		Image globalsImage = EPUI.getImage("common/globals16.png");

		if (globalsImage != null) {
			globalsIcon = new ImageIcon(globalsImage);
		}

		Image forwardImage = EPUI.getImage("common/forward16.png");

		if (forwardImage != null) {
			forwardIcon = new ImageIcon(forwardImage);
		}

		Image removeImage = EPUI.getImage("common/remove16.gif");

		if (removeImage != null) {
			removeIcon = new ImageIcon(removeImage);
		}

		Image checkImage = EPUI.getImage("common/checkmark16.png");

		if (checkImage != null) {
			checkIcon = new ImageIcon(checkImage);
		}

		Image rewindImage = EPUI.getImage("common/rewind24.png");

		if (rewindImage != null) {
			rewindIcon = new ImageIcon(rewindImage);
		}

		// Hidden sheet used to evaluate formulas outside of any real sheet.
		scratchSheet = new SpreadsheetPanel(this, 1, 1);
	}
	
	/**
	 * This is the only way to construct a workbook. An unknown type throws before any component is
	 * built.
	 */
	public static WorkBook createWorkBook(int workBookType) {
		return new WorkBook(workBookType);
	}
	
	/**
	 * Records the type and picks the view. Only the plain and tabbed types add a component to this
	 * panel, and the tabbed view puts its tabs at the bottom. Any other value gets a view with no
	 * visible component.
	 */
	public final void initView(int workBookType) {
		this.workBookType = workBookType;

		if (workBookType == WorkBook.TYPE_PLAIN) {
			sheetManager = new DesktopWorkbookView();
			add(sheetManager.getView(), BorderLayout.CENTER);
		} else if (workBookType == WorkBook.TYPE_TABBED) {
			sheetManager = new TabbedWorkbookView();
			JTabbedPane tabPane = (JTabbedPane) sheetManager.getView();
			tabPane.setTabPlacement(JTabbedPane.BOTTOM);
			add(sheetManager.getView(), BorderLayout.CENTER);
		} else {
			// No visible view is added.
			sheetManager = new NoVisualWorkbookView();
		}
	}
	
	public void dispose() {
		// A second call returns at once, because the first call clears active at its end.
		if (!active) {
			return;
		}
		
		formulaParser = null;
		pinIcon = null;
		rewindIcon = null;
		globalsIcon = null;
		forwardIcon = null;
		removeIcon = null;
		checkIcon = null;

		// Ends one update level on the support before it is dropped.
		undoSupport.endUpdate();
		undoSupport = null;
		undoManager.discardAllEdits();
		undoManager = null;

		// The registered listeners are copied into an array first and then removed one by one, so
		// removing does not disturb the loop.
		EventListener[] listeners = dataListeners.getListeners(CellChangeListener.class);
		
		for (int i = 0; i < listeners.length; i++) {
			dataListeners.remove(CellChangeListener.class, (CellChangeListener) listeners[i]);
		}
		
		listeners = structureListeners.getListeners(CellEventListener.class);
		
		for (int i = 0; i < listeners.length; i++) {
			structureListeners.remove(CellEventListener.class, (CellEventListener) listeners[i]);
		}
		
		listeners = undoStateListeners.getListeners(UndoListener.class);
		
		for (int i = 0; i < listeners.length; i++) {
			undoStateListeners.remove(UndoListener.class, (UndoListener) listeners[i]);
		}

		externalResolver = null;
		
		// The sheets are removed while active is still true, because getSheetCount returns 0 and
		// removeSheet does nothing once active is false. Removing index 0 each time empties the
		// view from the front.
		while (getSheetCount() > 0) {
			removeSheet(0);
		}
		
		scratchSheet = null;
		// The view is released only after all sheets are gone, since removeSheet works through it.
		sheetManager.release();
		sheetManager = null;
		defaultFont = null;
		backgroundColor = null;
		refBuffer = null;
		// Cleared last, so the guarded methods above still work during teardown.
		active = false;
	}
	
	public static String getVersion()
	{
		return VERSION;
	}
	
	public static boolean isJava13()
	{
		return JAVA_13;
	}
	
	/**
	 * Appends, by inserting at the current sheet count.
	 */
	public void addSheet(String name, SpreadsheetPanel table) {
		insertSheet(getSheetCount(), name, table);
	}
	
	/**
	 * Registers an existing sheet panel. Only a negative index is rejected here; larger values are
	 * passed on to the view. getSheet throws InvalidArgumentException for a null or empty name.
	 * Recalculation errors are printed and not passed on.
	 */
	public void insertSheet(int idx, String name, SpreadsheetPanel table) throws InvalidSheetNameException {
		if (!active) return;

		if (idx < 0) {
			throw new InvalidArgumentException("Invalid WorkSheet Number");
		}

		if (getSheet(name) != null) {
			throw new InvalidSheetNameException("A worksheet with this name already exists");
		}

		sheetManager.insertSheet(table, name, idx);

		try {
			recalculateSheets(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends at the end with a null formatter.
	 */
	public void insertSheetWithSize(int type, String name, int rows, int columns) throws InvalidSheetNameException {
		addSheetWithFormat(type, name, rows, columns, null);
	}
	 
	public void insertSheetAt(int idx, int type, String name, int rows, int columns) throws InvalidSheetNameException {
		insertSheetWithFormat(idx, type, name, rows, columns, null);
	}
	
	public void addSheetWithFormat(int type, String name, int rows, int columns, AddressFormatter format) throws InvalidSheetNameException {
		insertSheetWithFormat(getSheetCount(), type, name, rows, columns, format);
	}
	
	/**
	 * Checks run in this order: columns from 1 to Short.MAX_VALUE - 1 (32766), rows from 1 to
	 * Integer.MAX_VALUE - 1, a non-negative index, the name's characters, and then uniqueness. The
	 * first check that fails throws, and nothing is created.
	 */
	public void insertSheetWithFormat(int index, int type, String name, int rows, int columns,
			AddressFormatter formatter) throws InvalidSheetNameException {
		if (!active) {
			return;
		}

		if (columns < 1 || columns >= Short.MAX_VALUE) {
			throw new InvalidArgumentException("Invalid Number of Columns");
		}

		if (rows < 1 || rows >= Integer.MAX_VALUE) {
			throw new InvalidArgumentException("Invalid Number of Rows");
		}

		if (index < 0) {
			throw new InvalidArgumentException("Invalid WorkSheet Number");
		}
		
		// Besides the characters in the message, a single or double quote is also rejected. For
		// example, "Q1 'draft'" is refused.
		if (name.indexOf('\\') >= 0 || name.indexOf('/') >= 0 || name.indexOf('?') >= 0 ||
				name.indexOf('*') >= 0 || name.indexOf('[') >= 0 || name.indexOf(']') >= 0
					|| name.indexOf('\'') >= 0 || name.indexOf('"') >= 0) {
			throw new InvalidSheetNameException("A valid worksheet name cannot include the following : \\ / ? * [ ]");
		}

		if (getSheet(name) != null) {
			throw new InvalidSheetNameException("A worksheet with this name already exists");
		}

		// The view object builds the panel, so the sheet's class matches the workbook type. The
		// formatter is applied after insertion.
		SpreadsheetPanel view = sheetManager.create(this, type, rows, columns);
		
		sheetManager.insertSheet(view, name, index);
		view.setStyle(formatter);
		
		// Existing sheets already received a non-default alignment from setAlignment. This gives
		// new sheets the same row height.
		if (alignment != DEFAULT_ALIGNMENT) {
			view.setRowHeightAll(alignment);
		}
		
		// All sheets are recalculated, not only the new one. The recalculation is skipped when the
		// new view's getName() is null or is one of the two global setup sheets. Errors are
		// printed, not thrown.
		try {
			//Make sure we don't do a recalc on
			// GlobalSetupTableGroups and GlobalSetupTable
			if(view.getName() != null && 
					( !view.getName().equals("GlobalSetupTableGroups") &&
							!view.getName().equals("GlobalSetupTable") )){
				recalculateSheets(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the index against the view's count and closes that sheet. This has the same effect as
	 * closeSheet.
	 */
	public void removeSheet(int idx) {
		if (!active) {
			return;
		}
		
		if (idx < 0 || idx >= sheetManager.getSheetCount()) {
			throw new InvalidArgumentException("Invalid WorkSheet Number");
		}
		
		sheetManager.closeSheet(idx);
	}

	/**
	 * An unknown name is ignored without an error.
	 */
	public void removeSheetByName(String name) {
		if (!active) {
			return;
		}
		
		if (sheetManager.getSheet(name) != null) {
			sheetManager.removeSheetByName(name);
		}
	}
	
	public int getSheetCount() {
	    if ( !active ) return 0;
		return sheetManager.getSheetCount();
	}
	
	public void clearSheets()
	{
		if (!active)
			return;
		sheetManager.clear();
	}
	
	/**
	 * The count is read again on each pass, so the loop visits every table that exists while it
	 * runs.
	 */
	public void refreshSheets()
	{
		if (!active)
			return;
		int i;
		for (i = 0; i < getSheetCount(); i++)
			getSheetAt(i).getTable().refreshAll();
	}
	
	/**
	 * Turning autoCalc on from off refreshes every table first. Other transitions only store the
	 * flag.
	 */
	public void setAutoCalc(boolean flag)
	{
		if (!active)
			return;
		if (!autoCalc && flag)
			refreshSheets();
		autoCalc = flag;
	}
	
	public boolean getAutoCalc()
	{
		return autoCalc;
	}
	
	public void setDefaultFont(Font font)
	{
		defaultFont = font;
	}
	
	public Font getDefaultFont()
	{
		return defaultFont;
	}
	
	/**
	 * The value is passed to setRowHeightAll on every existing sheet and kept for sheets created
	 * later by insertSheetWithFormat.
	 */
	public void setAlignment(int halign)
	{
		alignment = halign;
		for (int i = 0; i < getSheetCount(); i++)
		{
			SpreadsheetPanel view = getSheetAt(i);
			view.setRowHeightAll(halign);
		}
	}
	
	public void resetAlignment()
	{
		setAlignment(DEFAULT_ALIGNMENT);
	}
	
	public int getAlignment()
	{
		return alignment;
	}
	
	/**
	 * Only the index is checked. The new name is passed to the view without the character and
	 * duplicate checks that insertSheetWithFormat applies.
	 */
	public void renameSheet(int idx, String name)
	{
		if (!active)
			return;
		
		if (idx < 0 || idx >= sheetManager.getSheetCount())
			throw new InvalidArgumentException("Invalid WorkSheet Number");
		sheetManager.renameSheet(idx, name);
	}
	
	public String getSheetName(int idx)
	{
		if (!active)
			return null;
		
		if (idx < 0 || idx >= sheetManager.getSheetCount())
			throw new InvalidArgumentException("Invalid WorkSheet Number");
		return sheetManager.getSheetName(idx);
	}
	
	/**
	 * Reads the title straight from the panel, so it works even for a panel that is not in this
	 * workbook.
	 */
	public String getSheetNameOf(SpreadsheetPanel view)
	{
		return view.getTitle();
	}
	
	/**
	 * Returns 0 after dispose. The writeSheet overloads that take a name treat -1 as not found.
	 */
	public int getSheetIndex(String name)
	{
		if (!active)
			return 0;
		return sheetManager.getSheetIndex(name);
	}
	
	public void closeSheet(int idx)
	{
		if (!active)
			return;
		
		if (idx < 0 || idx >= sheetManager.getSheetCount())
			throw new InvalidArgumentException("Invalid WorkSheet Number");
		sheetManager.closeSheet(idx);
	}
	
	public void selectSheet(String name)
	{
		if (!active)
			return;
		sheetManager.selectSheet(name);
	}
	
	public int getActiveIndex()
	{
		if (!active)
			return 0;
		return sheetManager.getActiveIndex();
	}
	
	public SpreadsheetPanel getActiveSheet()
	{
		if (!active)
			return null;
		return sheetManager.getActiveSheet();
	}
	
	/**
	 * Null or empty names throw InvalidArgumentException. One pair of surrounding single quotes is
	 * stripped, so "'Sheet 1'" is looked up as "Sheet 1". A lone "'" has length 1 and is kept as
	 * it is.
	 */
	public SpreadsheetPanel getSheet(String name)
	{
		if (!active)
			return null;
		
		if (name == null || name.length() == 0) {
			throw new InvalidArgumentException("Title cannot be null or have a length of 0");
		}
		
		SpreadsheetPanel result = null;
		// Strip surrounding single quotes.
		String fixedName;
		
		if (name.length() > 1 && name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'')
			fixedName = name.substring(1, name.length() - 1);
		else
			fixedName = name;
		
		result = sheetManager.getSheet(fixedName);

		// Give the external resolver a chance to supply the sheet, then look again.
		if (result == null && externalResolver != null && externalResolver.accepts(fixedName)) {
			result = sheetManager.getSheet(fixedName);
		}
		
		return result;
	}
	
	/**
	 * Valid indexes run from 0 to getSheetCount() - 1. Any other index throws
	 * InvalidArgumentException.
	 */
	public SpreadsheetPanel getSheetAt(int idx)
	{
		if (!active)
			return null;
		
		if (idx < 0 || idx >= sheetManager.getSheetCount()) {
			throw new InvalidArgumentException("Invalid WorkSheet index");
		}
		
		return sheetManager.getSheet(idx);
	}
	
	public int getWorkBookType()
	{
		return workBookType;
	}
	
	public void setShowErrorDialogs(boolean flag)
	{
		showErrorDialogs = flag;
	}
	
	public boolean isShowErrorDialogs()
	{
		return showErrorDialogs;
	}
	
	public void setReadOnly(boolean flag)
	{
		readOnly = flag;
	}
	
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	public void setBackgroundColor(Color col)
	{
		backgroundColor = col;
	}
	
	public Color getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public void setFrozen(boolean flag) {
		frozen = flag;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public boolean isEnterMovesRight() {
		return enterMovesRight;
	}

	public boolean isFindEnabled() {
		return findEnabled;
	}

	public void setEditingSuspended(boolean suspended) {
		editingSuspended = suspended;
	}

	/**
	 * The global display mode: 1 shows the globals, 0 hides them. The sheets are repainted in the
	 * new mode.
	 */
	public void setDisplayMode(int mode) {
		windowState = mode;
		// Cells read this mode through getCombinedFlags when they paint, so the existing tables
		// must be repainted to show it.
		repaintSheets();
	}

	/**
	 * The defined names of the active budget, keyed in upper case.
	 */
	public HashMap getNameMap() {
		// The map is application-wide, not per workbook. Every defined-name method below reaches
		// it through this same chain.
		return BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames();
	}

	/**
	 * Completion of a name typed in a formula: the first defined name starting with the text.
	 */
	public String findCompletion(String text) {
		return findDefinedName(text);
	}

	/**
	 * Completion from the currency registry, for the currency column.
	 */
	public String findAlternateCompletion(String text) {
		return findGlobalName(text);
	}

	/**
	 * After an edit stops, the other sheets show the values that depend on it and the undo
	 * items follow the new edit.
	 */
	public void syncEdits() {
		// Repaints first so dependent sheets show new values, then tells the undo listeners.
		repaintSheets();
		updateUndoState();
	}

	/**
	 * A discarded formula edit drops the references it pushed.
	 */
	public void discardEdit() {
		// Pops until the slot at refTail is empty. This drains every reference in the buffer, not
		// only those from the discarded edit.
		while (popReference() != null) {
		}
	}

	/**
	 * An undone or redone edit marks its sheet changed and brings the undo items up to date.
	 */
	public void recordChange(String sheetName) {
		// getSheet throws on a null or empty name. For an unknown name, only the undo state is
		// refreshed.
		SpreadsheetPanel view = getSheet(sheetName);
		if (view != null) {
			view.setModified(true);
		}
		updateUndoState();
	}

	public void setScrollWrap(boolean wrap) {
		scrollWrap = wrap;
	}

	public boolean isScrollWrap() {
		return scrollWrap;
	}
	
	/**
	 * Calls must be paired with endUpdate. UndoableEditSupport groups the edits posted between the
	 * outermost begin and end into one compound edit. During undo or redo replay, neither call
	 * does anything.
	 */
	public void beginUpdate() {
		if (updateDepth <= 0 && undoSupport != null) {
			undoSupport.beginUpdate();
		}
	}
	
	public void endUpdate()
	{
		if (updateDepth <= 0 && undoSupport != null)
		{
			undoSupport.endUpdate();
		}
	}

	/**
	 * Edits are dropped during replay, and so are edits whose target is one of the two global
	 * setup sheets. After postEdit, updateUndoState runs here as well as in the constructor's
	 * listener, so listeners can be told the same state twice.
	 */
	public void addUndoableEdit(AbstractUndoableEdit undo)
	{
		if (updateDepth <= 0 && undoSupport != null)
		{
			if (undo instanceof TargetUndoEdit)
			{
				String sheetname = ((TargetUndoEdit) undo).getTargetName();
				
				if (sheetname != null && (sheetname.equals("GlobalSetupTableGroups") || sheetname.equals("GlobalSetupTable")))
				{
					return;
				}
			}
			
			undoSupport.postEdit(undo);
			updateUndoState();
		}
	}
	
	/**
	 * Unlike discardUndoHistory, this works during replay and notifies the undo listeners.
	 */
	public void clearUndoHistory() {
		if (undoManager != null) {
			undoManager.discardAllEdits();
		}
		
		updateUndoState();
	}
	
	/**
	 * true lowers the depth and false raises it, and the result is clamped at zero. At depth 0,
	 * adjustUpdateDepth(true) leaves 0 rather than going to -1.
	 */
	public void adjustUpdateDepth(boolean undo)
	{
		if (undo)
			updateDepth--;
		else
			updateDepth++;
		updateDepth = Math.max(0, updateDepth);
	}
	
	public int getUpdateDepth()
	{
		return updateDepth;
	}
	
	public void discardUndoHistory()
	{
		if (updateDepth <= 0 && undoManager != null)
		{
			undoManager.discardAllEdits();
		}
	}
	
	/**
	 * Raises updateDepth so that edits the undone edit posts while replaying are ignored. A
	 * CannotUndoException is printed, and the depth is then lowered again either way.
	 */
	public void undo()
	{
		log.info("undoLastAction method is acalled");
		if (undoManager == null){
			return;
		}
		
		adjustUpdateDepth(false);
		
		if (undoManager.canUndo()){
			try{
				undoManager.undo();
			}catch(CannotUndoException err){
				err.printStackTrace();
			}
		}
			
		adjustUpdateDepth(true);
		updateUndoState();
	}
	
	/**
	 * The same depth bracket as undo, but a failed redo is not caught here.
	 */
	public void redo()
	{
		log.info("redoLastAction method is acalled");
		if (undoManager == null)
			return;
		adjustUpdateDepth(false);
		 if (undoManager.canRedo()){
			 undoManager.redo();
		 }
		adjustUpdateDepth(true);
		updateUndoState();
	}
	
	/**
	 * The name is stored under its upper-case key. An existing entry gets the new description, row
	 * and column. A new entry is handled by what the name parses as: a non-address name
	 * recalculates the cells that contain it, and an unqualified cell address attaches the cells
	 * at that position on each sheet.
	 */
	public void defineName(String name, String desc, int depth, int size)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return;
		}
		if(name == null){
			return;
		}
		// Because of the upper-case key, "total" and "TOTAL" are the same entry.
		String key = name.toUpperCase();
		if (BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().containsKey(key))
		{
			DefinedName definedName = (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(key);
			// Updating an existing name only repaints. It does not reattach cells or start a
			// recalculation.
			definedName.setCalcAndRecalculate(desc);
			definedName.setRow(depth);
			definedName.setCol(size);

			repaintSheets();
		}
		else
		{
			DefinedName definedName = new DefinedName(this, name, desc, depth, size);
			
			BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().put(key, definedName);
			
			// A name that is not a cell address triggers a recalculation from that name.
			CellReference2 ref = DateValue.parseCellRefOnly(name);
			
			if(ref == null){
				recalculateFrom(key);
			}else if(ref.getSheetName() == null){
				
				// Attach the cells at that address on every sheet to the defined name.
				for(int s = 0; s < getSheetCount(); s++){
					// getCell returns null outside a sheet's grid, so only sheets large enough to
					// contain the address are touched.
					if(getCell(s,ref.getRow(), ref.getColumn()) != null){
						SpreadsheetCell[] cells = getCell(s,ref.getRow(), ref.getColumn()).detachChildCells();
						definedName.addCells(cells);
						
						if(cells != null)
							for (int i = 0; i < cells.length && cells[i] != null; i++) {
								cells[i].updateFromInput(cells[i].getRawText(), true);
							}
					}
				}
			}else{
				// A sheet-qualified address is rejected, but only after the new entry has been put
				// into the map above.
				throw new InvalidArgumentException("Defined name cannot be a worksheet qualified cell reference.");
			}
		}
	}
	
	public void recalculate()
	{
		recalculateAll();
	}
	
	/**
	 * Case-insensitive. Returns null when the registry is missing or the name is not defined.
	 */
	public String getDefinedNameValue(String name) {
		if (BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null) {
			return null;
		}
		
		DefinedName definedName = (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(name.toUpperCase());
		
		if (definedName == null) {
			return null;
		}

		return definedName.getValue();
	}

	/**
	 * Matches the upper-cased text as a prefix of the upper-case keys. With HashMap iteration
	 * order, the match returned when several keys share the prefix is not fixed: "TO" may give
	 * "TOTAL" or "TOP". An empty text matches any key.
	 */
	public String findDefinedName(String name)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return null;
		}
		name = name.toUpperCase();
		
		Iterator<String> iter = BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().keySet().iterator();
		while (iter.hasNext())
		{
			String original = iter.next();
			if (original.startsWith(name))
			{
				// Returns the stored object's getName() rather than the key.
				DefinedName value = (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(original.toUpperCase());
				return value.getName();
			}
		}
		return null;
	}
	
	/**
	 * The same prefix search as findDefinedName, run over the currency registry. It returns the
	 * matched CurrencyFormat's name.
	 */
	public String findGlobalName(String name)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getCurrencies() == null){
			return null;
		}
		name = name.toUpperCase();
		Iterator<String> iter = BudgetAppState.getInstance().getStatusBar().registry.getInstance().getCurrencies().keySet().iterator();
		while (iter.hasNext())
		{
			String original = iter.next();
			if (original.startsWith(name))
			{
				CurrencyFormat value = (CurrencyFormat) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getCurrencies().get(original.toUpperCase());
				return value.getName();
			}
		}
		return null;
	}
	
	/**
	 * The attached cells are drained and the entry removed before the cells re-parse their raw
	 * text. The re-parse therefore no longer finds the name.
	 */
	public void removeDefinedName(String name)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return;
		}
		if (isDefinedName(name))
		{
			DefinedName d = getDefinedNameObject(name);
			SpreadsheetCell[] cells = d.drainCells();
			BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().remove(name.toUpperCase());
				
			if (cells != null)
			{
				for (int i = 0; i < cells.length; i++)
				{
					if (cells[i] != null)
					{
						cells[i].setText(cells[i].getRawText(), true);
					}
				}
			}
		}
	}
	
	public boolean isDefinedName(String name)
	{
		if(name == null || BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return false;
		}
		return BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().containsKey(name.toUpperCase());
	}
	
	/**
	 * The flag must be 0, 1 or 2, and it is stored through setDepth. getDefinedNameRow returns
	 * this same value.
	 */
	public void setWhatToShow(short flag, String name)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return;
		}
		if (!isDefinedName(name))
		{
			throw new InvalidArgumentException("Defined name is not valid.");
		}
		
		if (flag != 0 && flag != 1 && flag != 2)
		{
			throw new InvalidArgumentException("What to show flag invalid.");
		}
		
		DefinedName definedName = (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(name.toUpperCase());
		definedName.setDepth(flag);
		repaintSheets();
	}
	
	/**
	 * Returns the value set by setWhatToShow, read through getDepth.
	 */
	public int getDefinedNameRow(String name)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return 0;
		}
		if (!isDefinedName(name))
		{	
			throw new InvalidArgumentException("Defined name is not valid.");
		}
		
		DefinedName definedName = (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(name.toUpperCase());
		return definedName.getDepth();
	}
	
	/**
	 * Returns the number of cells attached to the name, read through getCellCount.
	 */
	public int getDefinedNameCol(String name)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return 0;
		}
		if (!isDefinedName(name))
		{	
			throw new InvalidArgumentException("Defined name is not valid.");
		}
		
		DefinedName definedName = (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(name.toUpperCase());
		return definedName.getCellCount();
	}
	
	/**
	 * Sets the same field as setDisplayMode, but without repainting the sheets.
	 */
	public void setWindowState(int state)
	{
		windowState = state;
	}
	
	public int getWindowState()
	{
		return windowState;
	}
	
	public void setExternalResolver(StringPredicate resolv)
	{
		externalResolver = resolv;
	}
	
	public void addDataListener(CellChangeListener l)
	{
		dataListeners.add(CellChangeListener.class, l);
	}
	
	public void removeDataListener(CellChangeListener l)
	{
		dataListeners.remove(CellChangeListener.class, l);
	}

	public void addUndoStateListener(UndoListener l)
	{
		undoStateListeners.add(UndoListener.class, l);
	}

	public void removeUndoStateListener(UndoListener l)
	{
		undoStateListeners.remove(UndoListener.class, l);
	}
	
	public void addStructureListener(CellEventListener l)
	{
		structureListeners.add(CellEventListener.class, l);
	}
	
	public void removeStructureListener(CellEventListener l)
	{
		structureListeners.remove(CellEventListener.class, l);
	}
	
	/**
	 * Returns null for blank text, for text that does not start with "=", and for a bare number
	 * such as "=42" or "=3.5". Anything else is written into the scratch cell, and that cell's
	 * values are returned.
	 */
	public String[] evaluateArrayFormula(final String formula) throws InvalidException
	{
		String newFormula;
		String[] result = null;
		
		if (formula == null || formula.trim().length() == 0)
		{
			return result;
		}
		
		if (formula.trim().charAt(0) != '=')
		{
			return result;
		}
		
		newFormula = formula;
		boolean in = false;
		
		try
		{
			// "=42" parses here, so in becomes true and the method returns null.
			new Integer(formula.substring(1));
			in = true;
		}
		catch (NumberFormatException e)
		{
			in = false;
		}
		
		if (!in)
		{
			try
			{
				// Reached for text that is not an integer. "=3.5" parses here.
				new Double(formula.substring(1));
				in = true;
			}
			catch (NumberFormatException e)
			{
				in = false;
			}
		}
		
		if (!in)
		{
			try
			{
				new Float(formula.substring(1));
				in = true;
			}
			catch (NumberFormatException e)
			{
				in = false;
			}
		}
		
		// A plain number is not an array formula.
		if (in)
		{
			return result;
		}
		
		// The scratch cell is reset to "" after its values are read, so it does not keep the
		// formula for the next call.
		scratchSheet.setCellValue(0, 0, newFormula);
		result = scratchSheet.getCellValues(0, 0);
		scratchSheet.setCellValue(0, 0, "");
		return result;
	}
	
	/**
	 * Text that is not a formula comes back unchanged, and blank text gives "". The formula is
	 * parsed in the context of the cell at row, col of the given sheet, checked for circular
	 * references, and evaluated. The result is "" when parsing or evaluation yields null.
	 */
	public String evaluateFormula(String cellText, SpreadsheetPanel view, final int row, final int col) throws InvalidException
	{
		String newFormula;
		String result = "";
		TokenList elementList;
		Vector refs;
		SpreadsheetModel dataTable;
		SpreadsheetCell cellToEval;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return result;
		}
		
		if (cellText.trim().charAt(0) != '=')
		{
			return cellText;
		}
		
		newFormula = cellText.trim().substring(1);
		refs = new Vector();
		dataTable = (SpreadsheetModel) view.getTable().getModel();
		// The cell at row, col, fetched through getRowFormat, becomes the owner that relative
		// references and circular checks are measured from.
		cellToEval = dataTable.getRowFormat(row, col);
		
		elementList = formulaParser.parseTokens(refs, cellToEval, dataTable, newFormula, new TokenList());
		
		if (elementList != null)
		{
			// The circular check runs before evaluate, so a cycle throws
			// CircularReferenceException2 instead of being evaluated.
			updateReferences(cellToEval, elementList);
			ValueBase val = formulaParser.evaluate(dataTable, cellToEval, elementList);
			
			if (val != null)
			{
				result = val.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Like evaluateFormula, but the scratch cell (0,0) is the context, so the formula can refer
	 * only to real sheets.
	 */
	public String evaluateLocalFormula(final String cellText) throws InvalidException
	{
		String newFormula;
		String result = "";
		TokenList elementList;
		Vector refs;
		SpreadsheetModel dataTable;
		SpreadsheetCell cellToEval;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return result;
		}
		
		if (cellText.trim().charAt(0) != '=')
		{
			return cellText;
		}
		
		newFormula = cellText.trim().substring(1);
		refs = new Vector();
		dataTable = (SpreadsheetModel) scratchSheet.getTable().getModel();
		cellToEval = dataTable.getRowFormat(0, 0);
		elementList = formulaParser.parseTokens(refs, cellToEval, dataTable, newFormula, new TokenList());
		
		if (elementList != null)
		{
			updateReferences(cellToEval, elementList);
			
			for (int i = 0; i < elementList.size(); i++)
			{
				if (elementList.get(i) instanceof CellReference)
				{
					// A reference to the scratch sheet would point at the evaluation context
					// itself, so it throws InvalidArgumentException.
					if (((CellReference) elementList.get(i)).getReference().getSheetName().equals(scratchSheet.getTitle()))
					{
						throw new InvalidArgumentException("You cannot use references on the local sheet with this method");
					}
				}
			}
			
			ValueBase val = formulaParser.evaluate(dataTable, cellToEval, elementList);
			
			if (val != null)
			{
				result = val.toString();
			}
		}
		
		// Reached only on a normal return, after evaluation.
		scratchSheet.setCellValue(0, 0, "");
		return result;
	}
	
	/**
	 * Parses the formula in the scratch context and returns true when any token is a
	 * FormulaFunction. Blank text and text that is not a formula give false.
	 */
	public boolean hasExternalReference(String cellText) throws InvalidException
	{
		final Vector refs = new Vector();
		TokenList elementList;
		final TokenList prev;
		SpreadsheetModel dataTable;
		SpreadsheetCell cellToEval;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return false;
		}
		
		if (cellText.trim().charAt(0) != '=')
		{
			return false;
		}
		
		dataTable = (SpreadsheetModel) scratchSheet.getTable().getModel();
		cellToEval = dataTable.getRowFormat(0, 0);
		prev = new TokenList();
		elementList = formulaParser.parseTokens(refs, cellToEval, dataTable, cellText.trim().substring(1), prev);
		
		if (elementList != null)
		{
			for (int i = 0; i < elementList.size(); i++)
			{
				if (elementList.get(i) instanceof FormulaFunction)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Parses but does not evaluate. The result is the text of the token list passed to
	 * parseTokens, which starts with the "=" marker.
	 */
	public String evaluateFormulaText(final String cellText, final boolean ignoreLocalReference) throws InvalidException
	{
		final Vector refs = new Vector();
		TokenList elementList;
		final TokenList prev;
		SpreadsheetModel dataTable;
		SpreadsheetCell cellToEval;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return "";
		}
		
		if (cellText.trim().charAt(0) != '=')
		{
			return cellText;
		}
		
		dataTable = (SpreadsheetModel) scratchSheet.getTable().getModel();
		cellToEval = dataTable.getRowFormat(0, 0);
		prev = new TokenList();
		elementList = formulaParser.parseTokens(refs, cellToEval, dataTable, cellText.trim().substring(1), prev);
		
		if (elementList != null)
		{
			for (int i = 0; i < elementList.size(); i++)
			{
				if (elementList.get(i) instanceof CellReference)
				{
					CellReference ref = (CellReference) elementList.get(i);
					
					if (ref.getReference().getSheetName().equals(scratchSheet.getTitle()))
					{
						throw new InvalidArgumentException("You cannot use references on the local sheet with this method");
					}
					
					if (ignoreLocalReference)
					{
						// Sets each reference numeric before the text is built, so the returned
						// text reflects the change.
						ref.setNumeric(true);
					}
				}
			}
		}
		
		// The text comes from the list that was passed in and filled by parseTokens. The list that
		// parseTokens returns is only scanned.
		return prev.toString();
	}

	/**
	 * Does one thing for each token type: a CellReference has its owner check for a cycle through
	 * cellToEval, a FormulaCell marks it as circular, and a CellRange applies its style to it. Any
	 * other token is skipped. An empty or null list does nothing.
	 */
	public final void updateReferences(SpreadsheetCell cellToEval, TokenList elementList)
			throws CircularReferenceException2 {
		if (elementList != null && elementList.size() > 0) {
			for (int i = 0; i < elementList.size(); i++) {
				if (elementList.get(i) instanceof CellReference) {
					((CellReference) elementList.get(i)).getOwner().checkCircular(true, cellToEval);
				} else if (elementList.get(i) instanceof FormulaCell) {
					((FormulaCell) elementList.get(i)).markCircular(cellToEval);
				} else if (elementList.get(i) instanceof CellRange) {
					((CellRange) elementList.get(i)).applyStyle(cellToEval);
				}
			}
		}
	}
	
	/**
	 * Returns the list that parseTokens fills, not parseTokens' own return value. Blank text, text
	 * without "=", or a sheet with no table gives null.
	 */
	public final TokenList parseFormula(final String cellText, final SpreadsheetPanel view, final int row, final int col) throws InvalidException
	{
		final String newFormula;
		final Vector refs = new Vector();
		SpreadsheetModel dataTable;
		TokenList elementList;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return null;
		}
		
		newFormula = cellText.trim();
		
		if (newFormula.charAt(0) != '=')
		{
			return null;
		}
		
		if (view.getTable() == null)
		{
			return null;
		}
		
		dataTable = (SpreadsheetModel) view.getTable().getModel();
		elementList = new TokenList();
		formulaParser.parseTokens(refs, dataTable.getRowFormat(row, col), dataTable, newFormula.substring(1), elementList);
		return elementList;
	}
	
	/**
	 * Parses in the scratch context, then registers the visitor as a dependent of each referenced
	 * cell. For a range, every cell inside the bounds, which include both ends, is registered:
	 * A1:B2 covers four cells. Tokens that name a missing sheet are skipped.
	 */
	public boolean applyToReferences(final String cellText, final CellVisitor v) throws InvalidException
	{
		final SpreadsheetPanel view = scratchSheet;
		final String newFormula;
		boolean result = false;
		SpreadsheetModel dataTable;
		SpreadsheetCell cellToEval;
		TokenList elementList;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return result;
		}
		
		newFormula = cellText.trim();
		
		if (view.getTable() == null)
		{
			return result;
		}
		
		dataTable = (SpreadsheetModel) view.getTable().getModel();
		cellToEval = dataTable.getRowFormat(0, 0);
		elementList = parseFormula(newFormula, view, 0, 0);
		
		if (elementList == null || elementList.size() <= 0)
		{
			return result;
		}
		
		for (int i = 0; i < elementList.size(); i++)
		{
			if (elementList.get(i) instanceof CellReference)
			{
				SpreadsheetPanel sv;
				CellReference newref = (CellReference) elementList.get(i);
				
				sv = getSheet(newref.getReference().getSheetName());
				
				if (sv != null)
				{
					SpreadsheetCell target = ((SpreadsheetModel) sv.getTable().getModel()).getRowFormat(newref.getReference().getRow(), newref.getReference().getColumn());
					target.addDependent(v);
				}
				
				// Set for any single-cell reference, even one whose sheet is missing. Ranges alone
				// leave the result false.
				result = true;
			}
			
			if (elementList.get(i) instanceof CellRange)
			{
				final SpreadsheetPanel sv;
				final CellRange range = (CellRange) elementList.get(i);
				
				sv = getSheet(range.getStart().getSheetName());
				
				if (sv != null)
				{
					for (int r = range.getStart().getRow(); r <= range.getEnd().getRow(); r++)
					{
						for (int c = range.getStart().getColumn(); c <= range.getEnd().getColumn(); c++)
						{
							((SpreadsheetModel) sv.getTable().getModel()).getRowFormat(r, c).addDependent(v);
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Parses in the scratch context and removes the visitor from each cell named by a single-cell
	 * reference token.
	 */
	public void removeFromReferences(final String cellText, final CellVisitor v) throws InvalidException
	{
		final SpreadsheetPanel view = scratchSheet;
		final String newFormula;
		TokenList elementList;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return;
		}
		
		newFormula = cellText.trim();
		elementList = parseFormula(newFormula, view, 0, 0);
		
		if (elementList == null || elementList.size() <= 0)
		{
			return;
		}
		
		for (int i = 0; i < elementList.size(); i++)
		{
			if (elementList.get(i) instanceof CellReference)
			{
				SpreadsheetPanel sv;
				CellReference newref = (CellReference) elementList.get(i);
				
				sv = getSheet(newref.getReference().getSheetName());
				
				if (sv != null)
				{
					SpreadsheetCell target = ((SpreadsheetModel) sv.getTable().getModel()).getRowFormat(newref.getReference().getRow(), newref.getReference().getColumn());
					target.removeDependent(v);
				}
			}
		}
	}
	
	/**
	 * Rewrites each reference equal to origReference in sheet, row and column. Returns the formula
	 * text rebuilt from the changed token list, or the trimmed text when nothing parsed. For
	 * example, with orig Sheet1!A1 and new Sheet1!C3, the A1 token in "=A1+B2" is replaced by one
	 * for C3, and B2 is left as it is.
	 */
	public String replaceReferences(final String cellText, final CellReference2 origReference, final CellReference2 newReference, final RangeDrag rd) throws InvalidException
	{
		final SpreadsheetPanel view = scratchSheet;
		final String newFormula;
		final TokenList elementList;
		
		if (cellText == null || cellText.trim().length() == 0)
		{
			return cellText;
		}
		
		newFormula = cellText.trim();
		elementList = parseFormula(newFormula, view, 0, 0);
		
		if (elementList == null || elementList.size() <= 0)
		{
			return newFormula;
		}
		
		for (int i = 0; i < elementList.size(); i++)
		{
			if (elementList.get(i) instanceof CellReference)
			{
				SpreadsheetPanel sv;
				final CellReference newref = (CellReference) elementList.get(i);
				
				if (!newref.getReference().getSheetName().equals(origReference.getSheetName()) || newref.getReference().getRow() != origReference.getRow() || newref.getReference().getColumn() != origReference.getColumn())
				{
					continue;
				}
				
				if (newReference == null)
				{
					// A null newReference means the target is gone, so the token becomes a "#REF!"
					// value.
					elementList.set(i, new DateValue("#REF!", '\0'));
				}
				else
				{
					SpreadsheetCell target;
					// The new position keeps the absolute row and column flags of the original
					// reference.
					final CellReference2 newrev = new CellReference2(newReference.getSheetName(), newReference.getRow(), newReference.getColumn(), origReference.isRowAbsolute(), origReference.isColAbsolute());
					sv = getSheet(newrev.getSheetName());
					
					// The target sheet must exist and report isReferenceAllowed, otherwise
					// ReferenceException is thrown and nothing is returned.
					if (sv != null && sv.isReferenceAllowed())
					{
						target = ((SpreadsheetModel) sv.getTable().getModel()).getRowFormat(newrev.getRow(), newrev.getColumn());
					}
					else
					{
						throw new ReferenceException();
					}
					
					elementList.set(i, new CellReference(target, newrev, newrev.toString()));
				}
			}
			else if (elementList.get(i) instanceof CellRange)
			{
				final CellRange origRange = (CellRange) elementList.get(i);
				
				// Ranges change only when newReference is given, the sheets match, and the range
				// starts or ends at the original cell. A range on another sheet or through a
				// middle cell is left alone.
				if (newReference == null || !origReference.getSheetName().equals(origRange.getStart().getSheetName())
						|| !((origRange.getStart().getRow() == origReference.getRow() && origRange.getStart().getColumn() == origReference.getColumn())
							|| (origRange.getEnd().getRow() == origReference.getRow() && origRange.getEnd().getColumn() == origReference.getColumn())))
				{
					continue;
				}
				
				final CellReference2 startRef = new CellReference2(newReference.getSheetName(), newReference.getRow(), newReference.getColumn(), origReference.isRowAbsolute(), origReference.isColAbsolute());
				SpreadsheetPanel sv = getSheet(startRef.getSheetName());
				SpreadsheetCell start;
				
				if (sv != null && sv.isReferenceAllowed())
				{
					start = ((SpreadsheetModel) sv.getTable().getModel()).getRowFormat(startRef.getRow(), startRef.getColumn());
				}
				else
				{
					throw new ReferenceException();
				}
				
				// The original cell is the fixed end passed to resizeFromCell, and the new cell is
				// the moved end.
				final CellReference2 endRef = new CellReference2(origReference.getSheetName(), origReference.getRow(), origReference.getColumn(), origReference.isRowAbsolute(), origReference.isColAbsolute());
				
				sv = getSheet(endRef.getSheetName());
				
				if (sv != null && sv.isReferenceAllowed())
				{
					final SpreadsheetCell end = ((SpreadsheetModel) sv.getTable().getModel()).getRowFormat(endRef.getRow(), endRef.getColumn());
					
					((CellRange) elementList.get(i)).resizeFromCell(end, start, rd);
				}
				else
				{
					throw new ReferenceException();
				}
			}
		}
		
		return elementList.toString();
	}
	
	/**
	 * Returns "" for null or empty input. Markup characters become entities, the kept whitespace
	 * passes through, and other control characters below 32 are removed.
	 */
	public static String escapeXml(String doc)
	{
		
		String newDoc = "";
		StringBuffer v2 = new StringBuffer();
		char tmpChars[];
		
		if (doc == null || doc.length() == 0)
		{
			return "";
		}

		tmpChars = doc.toCharArray();
	
		for (int i = 0; i < tmpChars.length; i++)
		{
			switch (tmpChars[i])
			{
				case '<':
					v2.append("&lt;");
					break;
				case '>':
					v2.append("&gt;");
					break;
				case '\"':
					v2.append("&quot;");
					break;
				case '\'':
					v2.append("&apos;");
					break;
				case '&':
					v2.append("&amp;");
					break;
				case '\n':
				case '\t':
				case '\r':
					v2.append(tmpChars[i]);
					break;
				default:
					// Non-ASCII as numeric references; other control characters are dropped.
					if (tmpChars[i] > 127) {
						// Written as a decimal reference, e.g. 'é' (233) becomes "&#233;", a
						// surrogate pair as one. Escaped text is therefore pure ASCII.
						int cp = tmpChars[i];
						// A valid pair becomes one reference: U+1F600 is written as "&#128512;". A
						// lone surrogate is written with its own char value.
						if (Character.isHighSurrogate(tmpChars[i]) && i + 1 < tmpChars.length && Character.isLowSurrogate(tmpChars[i + 1])) cp = Character.toCodePoint(tmpChars[i], tmpChars[++i]);
						v2.append("&#");
						v2.append(cp);
						v2.append(';');
					} else if (tmpChars[i] > 31) {
						v2.append(tmpChars[i]);
					}
					break;
			}
		}

		newDoc = v2.toString();
		return newDoc;
	}
	
	/**
	 * Returns null when the shared clipboard is empty or its contents cannot supply the range
	 * flavor. Every failure is printed and turned into null.
	 */
	public static CellRange2[] getClipboardItems()
	{
		Transferable t;
		
		t = getClipboard().getContents(null);
		
		try
		{
			if (t == null)
			{
				return null;
			}
			
			// The flavor is built from the class name at each call and must match the flavor the
			// stored Transferable offers.
			return (CellRange2[])
				t.getTransferData(
						new DataFlavor(Class.forName("unnamed.CellRangeTransferable"), "EPWorkBook"));
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * True only when the stored contents object is a ReferenceArgs.
	 */
	public static boolean clipboardHasRows()
	{
		Transferable t;
		
		t = getClipboard().getContents(null);
		
		if (t instanceof ReferenceArgs)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the stored contents object is a ValueArrayNode.
	 */
	public static boolean clipboardHasColumns()
	{
		Transferable t;
		
		t = getClipboard().getContents(null);
		
		if (t instanceof ValueArrayNode)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes the cell from every defined name in the shared registry, so that no name keeps a
	 * detached cell.
	 */
	public final void updateDefinedNames(SpreadsheetCell cell)
	{
		if(BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames() == null){
			return;
		}
		Iterator iter = BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().entrySet().iterator();
		
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			
			((DefinedName) entry.getValue()).removeCell(cell);
		}
	}
	
	/**
	 * The listener list stores pairs of class and listener. Walking from the end in steps of two
	 * notifies the most recently added listener first. This one calls undoStateChanged.
	 */
	public final void fireUndoStateChanged(FlaggedValue e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = undoStateListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == UndoListener.class)
			{
				((UndoListener) listeners[i + 1]).undoStateChanged(e);
			}
		}
		
		e = null;
	}
	
	/**
	 * Calls redoStateChanged. updateUndoState uses it for the redo state.
	 */
	public final void fireUndoStateAdded(FlaggedValue e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = undoStateListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == UndoListener.class)
			{
				((UndoListener) listeners[i + 1]).redoStateChanged(e);
			}
		}
		
		e = null;
	}
	
	/**
	 * Calls repeatStateChanged on each UndoListener.
	 */
	public final void fireUndoStateRemoved(FlaggedValue e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = undoStateListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == UndoListener.class)
			{
				((UndoListener) listeners[i + 1]).repeatStateChanged(e);
			}
		}
		
		e = null;
	}
	
	/**
	 * Calls onCellChanging on each CellChangeListener.
	 */
	public final void fireDataChanged(CellChangeEvent2 e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = dataListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == CellChangeListener.class)
			{
				((CellChangeListener) listeners[i + 1]).onCellChanging(e);
			}
		}
		
		e = null;
	}
	
	/**
	 * Calls onCellChanged on each CellChangeListener.
	 */
	public final void fireDataRemoved(CellChangeEvent2 e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = dataListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == CellChangeListener.class)
			{
				((CellChangeListener) listeners[i + 1]).onCellChanged(e);
			}
		}
		
		e = null;
	}
	
	/**
	 * Calls onBeforeChange on each CellEventListener.
	 */
	public final void fireStructureChanged(CellChangeEvent e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = structureListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == CellEventListener.class)
			{
				((CellEventListener) listeners[i + 1]).onBeforeChange(e);
			}
		}
		
		e = null;
	}
	
	/**
	 * Calls onAfterChange on each CellEventListener.
	 */
	public final void fireStructureRemoved(CellChangeEvent e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = structureListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == CellEventListener.class)
			{
				((CellEventListener) listeners[i + 1]).onAfterChange(e);
			}
		}
		
		e = null;
	}
	
	public void onSheetAdded(SpreadsheetPanel sender) {}

	/**
	 * Wraps an AWT mouse event with a sheet row and column. processMouseEvent passes on only
	 * events of this type.
	 */
	public SheetMouseEvent createMouseEvent(MouseEvent e, int row, int col)
	{
		return new SheetMouseEvent(e, row, col);
	}
	
	// Only sheet mouse events are passed on to the registered mouse listeners.
	@Override
	public void processMouseEvent(MouseEvent e)
	{
		// Plain AWT mouse events are dropped here, and super.processMouseEvent is not called.
		if (e instanceof MouseEvent && !(e instanceof SheetMouseEvent))
		{
			return;
		}
		
		EventListener[] listeners = getListeners(java.awt.event.MouseListener.class);
		
		if (listeners != null && listeners.length > 0)
		{
			for (int i = 0; i < listeners.length; i++)
			{
				// Only the five click, enter, exit, press and release IDs are delivered. Other IDs
				// fall through the default case.
				switch (e.getID())
				{
					case MouseEvent.MOUSE_CLICKED:
						((java.awt.event.MouseListener) listeners[i]).mouseClicked(e);
						break;
					case MouseEvent.MOUSE_ENTERED:
						((java.awt.event.MouseListener) listeners[i]).mouseEntered(e);
						break;
					case MouseEvent.MOUSE_EXITED:
						((java.awt.event.MouseListener) listeners[i]).mouseExited(e);
						break;
					case MouseEvent.MOUSE_PRESSED:
						((java.awt.event.MouseListener) listeners[i]).mousePressed(e);
						break;
					case MouseEvent.MOUSE_RELEASED:
						((java.awt.event.MouseListener) listeners[i]).mouseReleased(e);
						break;
					default:
						break;
				}
			}
		}
		
		listeners = null;
	}
	
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
		if (getClipboardBusy())
		{
			return;
		}
	}
	
	/**
	 * The count is read on each pass, and only the table of each sheet is repainted.
	 */
	public void repaintSheets()
	{
		for (int i = 0; i < getSheetCount(); i++)
		{
		    getSheetAt(i).getTable().repaint();
		}
	}
	
	public final void setClipboardBusy(boolean busy)
	{
		clipboardBusy = busy;
	}
	
	public final boolean getClipboardBusy()
	{
		return clipboardBusy;
	}
	
	/**
	 * Reads the entry named "WorkBook", the name that saveFile writes. The zip is closed in
	 * finally only after loadStream has consumed the entry's stream.
	 */
	public void loadFile(String fileName) throws FileNotFoundException, IOException, SAXException, ParserConfigurationException {
		ZipFile zipFile = new ZipFile(new File(fileName));
		try {
			InputStream input = zipFile.getInputStream(new ZipEntry("WorkBook"));
			loadStream(new BufferedInputStream(input));
		} finally {
			zipFile.close();
		}
	}
	
	public void loadStream(InputStream in) throws SAXException, ParserConfigurationException, IOException {
		loadSource(new InputSource(in));
	}

	/**
	 * Loading requires an empty workbook: no sheets here and no defined names in the shared
	 * registry. Otherwise InvalidArgumentException is thrown. parseSource skips this check and
	 * adds to what is already loaded.
	 */
	public void loadSource(InputSource source) throws SAXException, ParserConfigurationException, IOException {
		if (BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().size() > 0 || getSheetCount() > 0) {
			throw new InvalidArgumentException("You must use readBook on an empty workbook.");
		}
		
		parseXml(source);
	}

	public void parseStream(InputStream in) throws SAXException, ParserConfigurationException, IOException {
		parseSource(new InputSource(in));
	}

	public void parseSource(InputSource source) throws SAXException, ParserConfigurationException, IOException {
		parseXml(source);
	}

	/**
	 * Runs a WorkbookXmlHandler over the source. The handler calls back into readHeader, readSheet
	 * and readDefinedName as elements arrive.
	 */
	public final void parseXml(InputSource source) throws SAXException, ParserConfigurationException, IOException {
		WorkbookXmlHandler handler = new WorkbookXmlHandler(this);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External general and parameter entities are turned off, so the parser does not read
		// entity content from outside the document.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		// The SAX1 parser is wrapped in a ParserAdapter so that the handler receives SAX2 content
		// events.
		ParserAdapter parseAdapt = new ParserAdapter(saxParser.getParser());
		
		parseAdapt.setContentHandler(handler);
		parseAdapt.parse(source);
		parseAdapt = null;
		saxParser = null;
		handler = null;
		source = null;
	}
	
	/**
	 * Writes one zip entry named "WorkBook". The stream is closed in finally even when writing
	 * fails.
	 */
	public void saveFile(String target) throws FileNotFoundException, IOException {
		ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
		
		try {
			zout.putNextEntry(new ZipEntry("WorkBook"));
			writeBook(zout);
			zout.closeEntry();
		} finally {
			zout.close();
		}
		zout = null;
	}

	/**
	 * The output order is header, defined names, sheets, footer. Each sheet is written without its
	 * own header and footer, so the file holds a single workbook element.
	 */
	public void writeBook(OutputStream out) throws IOException {
		writeHeader(out);

		if (!BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().isEmpty()) {
			// Names come out in HashMap key order, and each is written under its upper-case key.
			for (Object name : BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().keySet()) {
				DefinedName value = (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(name);
				
				writeRaw(out, TAG_OPEN + TAG_DEFINED_NAME);
				writeAttribute(out, ATTR_NAME, name.toString(), true, true);
				writeAttribute(out, ATTR_ROW, value.getRow(), true, true);
				writeAttribute(out, ATTR_COL, value.getCol(), true, true);
				// The formula attribute holds getDepth(), the value set by setWhatToShow.
				writeAttribute(out, ATTR_FORMULA, value.getDepth(), true, true);
				writeRaw(out, ">" + NEWLINE);
				writeRaw(out, TAG_VALUE);
				// The value text is escaped, so markup characters and non-ASCII characters become
				// entities.
				writeRaw(out, value.getValue(), true);
				writeRaw(out, END_VALUE + NEWLINE);
				writeRaw(out, END_DEFINED_NAME + NEWLINE);
			}
		}

		if (getSheetCount() > 0) {
			for (int i = 0; i < getSheetCount(); i++) {
				writeSheetBody(out, i, true, false);
			}
		}

		writeFooter(out);
	}
	
	public void writeSheet(java.io.OutputStream stream, int sheetNumber) throws IOException {
		writeSheet(stream, sheetNumber, true);
	}
	
	public void writeSheet(java.io.OutputStream stream, int sheetNumber, boolean printValues) throws java.io.IOException {
		writeSheetBody(stream, sheetNumber, printValues, true);
	}
	
	public void writeSheet(OutputStream stream, String sheetName) throws java.io.IOException {
		int sheetNumber;
		
		sheetNumber = getSheetIndex(sheetName);
		
		if (sheetNumber != -1)
		{
			writeSheet(stream, sheetNumber);
		}
		
	}
	
	public void writeSheet(java.io.OutputStream stream, String sheetName, boolean printValues) throws java.io.IOException {
		int sheetNumber;
		
		sheetNumber = getSheetIndex(sheetName);
		
		if (sheetNumber != -1)
		{
			writeSheet(stream, sheetNumber, printValues);
		}
		
	}

	/**
	 * Writes the sheet element in this order: attributes, optional note, optional print area, then
	 * the model's text, binary, values and optional footer. With writeWrapper, the sheet is
	 * enclosed in its own workbook header and footer, so it can stand alone.
	 */
	public final void writeSheetBody(java.io.OutputStream stream, int sheetNumber, boolean printValues, boolean writeWrapper) throws java.io.IOException {
		SpreadsheetPanel view;
		
		if (sheetNumber < 0 || sheetNumber >= getSheetCount())
		{
			// Valid numbers run from 0 to getSheetCount() - 1. The message shows the count as its
			// upper bound.
			throw new InvalidArgumentException("WorkSheet number cannot be " + sheetNumber + ". It must be between 0 and " + getSheetCount());
		}
		
		if (writeWrapper)
		{
			writeHeader(stream);
		}
		
		writeRaw(stream, TAG_OPEN + TAG_SHEET);
		view = getSheetAt(sheetNumber);
		writeAttribute(stream, ATTR_NAME, getSheetName(sheetNumber), true, true);
		writeAttribute(stream, ATTR_NBR, sheetNumber, true, true);
		writeAttribute(stream, ATTR_ROW, view.getNbrRows(), true, true);
		writeAttribute(stream, ATTR_COL, view.getModelColumnCount(), true, true);
	
		// These attributes are read back by readSheet. autorow comes from isModified and is
		// restored with setModified, and cra comes from isResizable and is restored with setResizable.
		writeAttribute(stream, ATTR_AUTOROW, view.isModified(), true, true);
		writeAttribute(stream, ATTR_CRA, view.isResizable(), true, true);
		writeAttribute(stream, ATTR_IS_GENERATE_REPORT, view.isGenerateReport(), true, true);
		
		writeRaw(stream, ">\r\n");
		
		// A note is written only when the tag holds something other than whitespace.
		if (view.getTag() != null && view.getTag().trim().length() > 0)
		{
			writeRaw(stream, TAG_OPEN + TAG_NOTE);
			writeAttribute(stream, ATTR_NPR, view.isNoPrint(), true, true);
			writeRaw(stream, ">");
			writeRaw(stream, escapeXml(view.getTag()));
			writeRaw(stream, END_NOTE + NEWLINE);
		}
		
		int[] printArea = view.getPrintArea();
		
		if (printArea != null)
		{
			// The four print-area ints are written comma-separated, for example
			// "<printarea>0,0,10,5</printarea>".
			writeRaw(stream, TAG_OPEN + TAG_PRINT_AREA + '>' + printArea[0] + "," + printArea[1] + "," + printArea[2] + "," + printArea[3] + TAG_OPEN + '/' + TAG_PRINT_AREA + '>');
		}		
		
		((SpreadsheetModel) view.getTable().getModel()).writeText(stream);

		((SpreadsheetModel) view.getTable().getModel()).writeBinary(stream);
		
		((SpreadsheetModel) view.getTable().getModel()).writeWithHeader(stream, printValues);
		
		// printValues is also passed to writeWithHeader above, and only when it is true is the
		// model's footer added.
		if (printValues)
		{
			((SpreadsheetModel) view.getTable().getModel()).writeFooter(stream);
		}
		
		writeRaw(stream, END_SHEET + NEWLINE);
		
		if (writeWrapper)
		{
			writeFooter(stream);
		}
	}
	
	public final void writeHeader(OutputStream stream) throws IOException {
		writeRaw(stream, XML_DECLARATION + NEWLINE);
		writeRaw(stream, TAG_OPEN + TAG_WORKBOOK);
		
		GregorianCalendar calendar = new GregorianCalendar();
		
		// Calendar.MONTH counts from zero, so January is written as 0. The parts are joined with
		// dots.
		writeAttribute(stream, ATTR_WRITTEN, calendar.get(Calendar.MONTH) + "." + calendar.get(Calendar.DAY_OF_MONTH) + "." + calendar.get(Calendar.YEAR) + "." + calendar.get(Calendar.HOUR_OF_DAY) + "." + calendar.get(Calendar.MINUTE), true, true);
		writeAttribute(stream, ATTR_VERSION, VERSION, true, true);
		writeAttribute(stream, ATTR_JDK, System.getProperty("java.version"), true, true);
		writeAttribute(stream, ATTR_NBR_SHEETS, getSheetCount(), true, true);
		writeAttribute(stream, ATTR_TYPE, getWorkBookType(), true, true);
		// recalc records the autoCalc flag. readHeader reads it but does not apply it.
		writeAttribute(stream, ATTR_RECALC, getAutoCalc(), true, true);
		writeRaw(stream, ">" + NEWLINE);
	}
	
	public final void writeFooter(OutputStream stream) throws IOException {
		writeRaw(stream, END_WORKBOOK_TAG);
	}

	public final void clearDefinedNames() {
		BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().clear();
	}
	
	/**
	 * name, row, col and nbr are required: a missing number makes Integer.parseInt throw. nbr is
	 * parsed but does not set the position. When absent, autorow defaults to false and
	 * is_generate_report and cra to true.
	 */
	public final SpreadsheetPanel readSheet(Attributes attr) {
		String name = attr.getValue(ATTR_NAME);
		int rows = Integer.parseInt(attr.getValue(ATTR_ROW));
		int cols = Integer.parseInt(attr.getValue(ATTR_COL));
		int sheetNb = Integer.parseInt(attr.getValue(ATTR_NBR));
		boolean autoRow = false;
		boolean isGenerateReport = true;
		boolean cra = true;

		if(attr.getIndex(ATTR_AUTOROW) > -1)
			autoRow = Boolean.parseBoolean(attr.getValue(ATTR_AUTOROW));
		
		if(attr.getIndex(ATTR_IS_GENERATE_REPORT) > -1)
			isGenerateReport = Boolean.parseBoolean(attr.getValue(ATTR_IS_GENERATE_REPORT));
		
		if(attr.getIndex(ATTR_CRA) > -1)
			cra = Boolean.parseBoolean(attr.getValue(ATTR_CRA));

		// Each sheet read is added after the sheets already there, so readers find the new sheets
		// at the end. The sheet is then looked up by name, so the name must be non-null, non-empty
		// and not already in use.
		insertSheetAt(getSheetCount(), 7, name, rows, cols);

		// The sheet is fetched again by name because insertSheetAt does not return the panel.
		SpreadsheetPanel view = getSheet(name);
		view.setModified(autoRow);
		view.setGenerateReport(isGenerateReport);
		view.setResizable(cra);
		
		return view;
	}
	
	/**
	 * Defines the name with an empty description from its row and column attributes. The formula
	 * attribute and value element are not read here. The stored object is returned through its
	 * upper-case key.
	 */
	public final DefinedName readDefinedName(Attributes attr) {
		String name = attr.getValue(ATTR_NAME);
		int row = Integer.parseInt(attr.getValue(ATTR_ROW));
		int col = Integer.parseInt(attr.getValue(ATTR_COL));
		defineName(name, "", row, col);
		
		return getDefinedNameObject(name);
	}
	
	// Header attributes are read but not used.
	public final void readHeader(Attributes mainattattr) {
		String val = null;
		
		if(mainattattr.getIndex(ATTR_WRITTEN) > -1)
			val = mainattattr.getValue(ATTR_WRITTEN);
		if(mainattattr.getIndex(ATTR_VERSION) > -1)
			val = mainattattr.getValue(ATTR_VERSION);
		if(mainattattr.getIndex(ATTR_JDK) > -1)
			val = mainattattr.getValue(ATTR_JDK);
		if(mainattattr.getIndex(ATTR_TYPE) > -1)
			val = mainattattr.getValue(ATTR_TYPE);
		if(mainattattr.getIndex(ATTR_RECALC) > -1)
			val = mainattattr.getValue(ATTR_RECALC);
		if(mainattattr.getIndex(ATTR_NBR_SHEETS) > -1)
			val = mainattattr.getValue(ATTR_NBR_SHEETS);

		val = null;
	}
	
	/**
	 * Clears each sheet's own undo handler. The workbook's undoManager is not touched.
	 */
	public final void updateSheetViews()
	{
		for ( int i = 0; i < getSheetCount(); i++ )
		{
			SpreadsheetPanel view = getSheetAt(i);
			view.getUndoHandler().clear();
		}
	}
	
	public final boolean isAutoCalcOn()
	{
		return autoCalc;
	}
	
	public final DefinedName getDefinedNameObject(String name)
	{
		return (DefinedName) BudgetAppState.getInstance().getStatusBar().registry.getInstance().getDefinedNames().get(name.toUpperCase());
	}
	
	/**
	 * state true disables the whole row and the whole column through the cell; false enables them.
	 * Passing NO_INDEX for the other coordinate selects the full row or column.
	 */
	public final void setRowColumnState(int sheetNumber, int row, int column, boolean state)
	{
		SpreadsheetPanel view = getSheetAt(sheetNumber);
		view.setCellsEnabled(!state, row, SpreadsheetPanel.NO_INDEX);
		view.setCellsEnabled(!state, SpreadsheetPanel.NO_INDEX, column);
		view = null;
	}

	/**
	 * getSheetAt throws for a bad sheet index. A row or column outside the grid gives null.
	 */
	public final SpreadsheetCell getCell(int sheetNumber, int row, int column) {
		SpreadsheetPanel view = getSheetAt(sheetNumber);
		SpreadsheetCell cell;
		
		// Rows are bounded by the table's row count and columns by the model's column count.
		if (row < 0 || row >= view.getTable().getRowCount())
		{
			return null;
		}
		
		if (column < 0 || column >= view.getTable().getModel().getColumnCount())
		{
			return null;
		}
		
		cell = (SpreadsheetCell) view.getTable().getModel().getValueAt(row, column);
		return cell;
	}
	
	public final void recalculateAll() {
		recalculateSheetsFrom(null, false);
	}
	
	public void recalculateSheets(boolean includeRef)
	{
		recalculateSheetsFrom(null, includeRef);
	}
	
	public final void recalculateFrom(String start)
	{
		recalculateSheetsFrom(start, false);
	}
	
	/**
	 * start is passed on to each sheet unchanged, and recalculateAll passes null. The two global
	 * setup sheets are skipped, compared without regard to case. A sheet whose getName() is null
	 * is still recalculated.
	 */
	public final void recalculateSheetsFrom(final String start, final boolean includeRef)
	{
		for (int i = 0; i < getSheetCount(); i++)
		{
			// The GlobalSetupTable sheets are skipped.
			if (getSheetAt(i).getName() != null) {
				if (!getSheetAt(i).getName().equalsIgnoreCase("GlobalSetupTable")
						&& !getSheetAt(i).getName().equalsIgnoreCase("GlobalSetupTableGroups")) {
					getSheetAt(i).recalculateCellsContaining(start, includeRef);
				}
			} else {
				getSheetAt(i).recalculateCellsContaining(start, includeRef);
			}
		}
	}
	
	public void recalculateTables(boolean includeRef)
	{
		recalculateTables((ArrayList) null, includeRef);
	}
	
	public void recalculateTables(ArrayList reportsInSheets)
	{
		recalculateTables(reportsInSheets, false);
	}
	
	/**
	 * Collects the sheets whose display mode is 7 before recalculating any of them. With a list,
	 * each collected sheet is recalculated once per entry: two sheets and three entries make six
	 * calls.
	 */
	public final void recalculateTables(ArrayList reportsInSheets, boolean includeRef)
	{
		ArrayList tables = new ArrayList();
		
		for (int i = 0; i < getSheetCount(); i++)
		{
			if (getSheetAt(i).getDisplayMode() == 7)
			{
				tables.add(getSheetAt(i));
			}
		}
		
		for (int i = 0; i < tables.size(); i++)
		{
			if (reportsInSheets == null)
			{
				((SpreadsheetPanel) tables.get(i)).recalculateCellsContaining((String) null, includeRef);
			}
			else 
			{
				for(int j = 0; j < reportsInSheets.size(); j++)
				{
					((SpreadsheetPanel) tables.get(i)).recalculateCellsContaining((String) reportsInSheets.get(j), includeRef);
				}
			}
		}
	}
	
	public FormulaParser getFormulaParser() {
		return formulaParser;
	}

	public Cursor getSelectCursor() {
		return selectCursor;
	}

	public Cursor getMoveCursor() {
		return moveCursor;
	}

	public Cursor getCopyCursor() {
		return copyCursor;
	}

	public Cursor getCrosshairCursor() {
		return crosshairCursor;
	}

	/**
	 * Reads the slot at refTail. A non-null entry is cleared and refTail advances modulo 1000, so
	 * 999 wraps to 0. null means the buffer is empty.
	 */
	public final CellReference2 popReference() {
		CellReference2 ref = refBuffer[refTail];
		
		if (ref != null) {
			refBuffer[refTail++] = null;
			refTail = refTail % refBuffer.length;
		}
		
		return ref;
	}

	public boolean isMacOs() {
		return macOs;
	}

	/**
	 * 17 by default, 157 after construction on a Mac.
	 */
	public final int getShortcutMask() {
		return shortcutMask;
	}

	/**
	 * Asks the toolkit on each call, separately from shortcutMask.
	 */
	public int getMenuShortcut() {
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	}

	/**
	 * Ignores null references and references without a sheet name. Otherwise it writes at refHead
	 * and advances modulo 1000, so 999 wraps to 0. Nothing stops refHead from passing refTail.
	 */
	public final void pushReference(CellReference2 ref) {
		if (ref != null && ref.getSheetName() != null) {
			refBuffer[refHead++] = ref;
			refHead = refHead % refBuffer.length;
		}
	}
	
	public final void showError(String msg)
	{
		if (isShowErrorDialogs())
		{
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns null when a security manager denies the accessClipboard permission. With no security
	 * manager, the toolkit's clipboard is returned.
	 */
	public final Clipboard getSystemClipboard()
	{
		SecurityManager security = System.getSecurityManager();
		
		if (security != null)
		{
			try {
				security.checkPermission(new java.awt.AWTPermission("accessClipboard"));
			} catch (SecurityException e) {
				return null;
			}
		}
		
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	public static Clipboard getClipboard()
	{
		return clipboard;
	}
	
	/**
	 * Removes mouse, mouse-motion, key and focus listeners from the component and, through the
	 * recursion, from every nested child. Listeners of other kinds stay.
	 */
	public static void removeAllListeners(Component c)
	{
		EventListener[] l = c.getListeners(MouseListener.class);
		
		for (int i = 0; i < l.length; i++)
		{
			c.removeMouseListener((MouseListener) l[i]);
		}
		
		l = c.getListeners(MouseMotionListener.class);
		
		for (int i = 0; i < l.length; i++)
		{
			c.removeMouseMotionListener((MouseMotionListener) l[i]);
		}
		
		l = c.getListeners(KeyListener.class);
		
		for (int i = 0; i < l.length; i++)
		{
			c.removeKeyListener((KeyListener) l[i]);
		}
		
		l = c.getListeners(FocusListener.class);
		
		for (int i = 0; i < l.length; i++)
		{
			c.removeFocusListener((FocusListener) l[i]);
		}
		
		if (c instanceof Container)
		{
			Component[] components = ((Container) c).getComponents();
			
			for (int i = 0; i < components.length; i++)
			{
				removeAllListeners(components[i]);
			}
		}
	}
	
	/**
	 * null when no sheet has that name. getSheet throws for a null or empty name.
	 */
	public final SpreadsheetModel getSheetModel(String sheetName) {
		SpreadsheetPanel view = getSheet(sheetName);
		
		if (view != null) {
			return (SpreadsheetModel) view.getTable().getModel();
		}
		
		return null;
	}
	
	/**
	 * Falls back to the default cursor when the image is missing. The name given to
	 * createCustomCursor is the same for every cursor.
	 */
	public final Cursor loadCursor(String name, Point hot) {
		Image im = EPUI.getImage(name);
		
		if (im != null)
		{
			return Toolkit.getDefaultToolkit().createCustomCursor(im, hot, "EPWorkBookCursor");
		}
		else
		{
			return Cursor.getDefaultCursor();
		}
	}
	
	public final ImageIcon getRewindIcon() {
		return rewindIcon;
	}

	public final ImageIcon getPinIcon() {
		return pinIcon;
	}

	public final ImageIcon getGlobalsIcon() {
		return globalsIcon;
	}

	public final ImageIcon getForwardIcon()
	{
		return forwardIcon;
	}
	
	public final ImageIcon getCheckIcon()
	{
		return checkIcon;
	}
	
	public final ImageIcon getRemoveIcon()
	{
		return removeIcon;
	}
	
	/**
	 * Always sends two notifications: the undo state through fireUndoStateChanged, and the redo
	 * state through fireUndoStateAdded. Each carries the current canUndo or canRedo flag. After
	 * dispose, nothing is sent.
	 */
	public final void updateUndoState() {
		if (undoManager == null) {
			return;
		}
		if (undoManager.canUndo()) {
			fireUndoStateChanged(new FlaggedValue(this, true));
		} else {
			fireUndoStateChanged(new FlaggedValue(this, false));
		}
		if (undoManager.canRedo()) {
			fireUndoStateAdded(new FlaggedValue(this, true));
		} else {
			fireUndoStateAdded(new FlaggedValue(this, false));
		}
	}

	public static void writeRaw(OutputStream stream, String data) throws IOException {
		writeRaw(stream, data, false);
	}

	/**
	 * With escape, the bytes are ASCII, because escapeXml turns each char above 127 into a numeric
	 * reference. Without it, String.getBytes uses the platform default charset.
	 */
	public static void writeRaw(OutputStream stream, String data, boolean escape) throws IOException {
		if (escape) {
			stream.write(escapeXml(data).getBytes());
		} else {
			stream.write(data.getBytes());
		}
	}

	/**
	 * The value is always escaped. For example, writeAttribute(out, "nbr", "3", true, true) writes
	 * ` nbr="3"`, and without the flags it writes `nbr=3`.
	 */
	public static void writeAttribute(OutputStream stream, String name, String data, boolean leadingSpace, boolean optionalQuotes)
			throws IOException {
		StringBuffer buffer = new StringBuffer(100);
		
		if (leadingSpace) {
			buffer.append(' ');
		}
		
		buffer.append(name);
		buffer.append('=');
		
		if (optionalQuotes) {
			buffer.append('\"');
		}
		
		buffer.append(escapeXml(data));
		
		if (optionalQuotes) {
			buffer.append('\"');
		}
		
		writeRaw(stream, buffer.toString());
		
		buffer = null;
	}

	public static void writeAttribute(OutputStream stream, String name, int data, boolean leadingSpace, boolean optionalQuotes) throws IOException {
		writeAttribute(stream, name, String.valueOf(data), leadingSpace, optionalQuotes);
	}

	public static void writeAttribute(OutputStream stream, String name, char data, boolean leadingSpace, boolean optionalQuotes) throws IOException {
		writeAttribute(stream, name, String.valueOf(data), leadingSpace, optionalQuotes);
	}

	public static void writeAttribute(OutputStream stream, String name, boolean data, boolean leadingSpace, boolean optionalQuotes)
			throws IOException {
		writeAttribute(stream, name, String.valueOf(data), leadingSpace, optionalQuotes);
	}
	
	public static void debugPrint(String msg)
	{
		if (isDebug()) {
			System.out.println(msg);
		}
	}
	
	public static boolean isDebug()
	{
		return debugMode;
	}
	
	public static void setDebug(boolean b)
	{
		debugMode = b;
	}

	/**
	 * Used by the constructor's edit listener. Returns null after dispose.
	 */
	public static UndoManager getUndoManager(WorkBook c) {
		return c.undoManager;
	}
}
