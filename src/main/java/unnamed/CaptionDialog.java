/*
 * Shows a modal two-column table in which the user renames the captions used across budget sheets
 * and reports. Those captions live in a registry map keyed by section number 0 to 14, each key
 * holding a list of TextItem objects in the order of that section's default array. The constructor
 * seeds the registry with defaults when it is empty, then lays the sections out as one styled
 * header row followed by one row per caption, with the default text in column 0 and the current
 * text in column 1. A cell listener marks the dialog modified; OK copies column 1 back into the
 * registry, refreshes open sheet frames and writes Caption.xml, or after a confirmed Restore
 * deletes that file instead, while Cancel and the close button go through a confirmation that
 * discards edits. Static getters let other code look up a caption by section and position, with
 * built-in fallback text for two topsheet entries.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Provides interface for the user for setting different Captions.
 */
public class CaptionDialog extends JDialog
{

	/**
	 * Registry map of section number to caption list. isCaptionStoreEmpty and loadDefaultCaptions
	 * assign it, populateTable reads it and captureTableToMap writes it. Being static, it is
	 * shared by every dialog instance.
	 */
	private static HashMap captionMap;
	// *** 0 - Topsheet Section **
	public static final int TOPSHEET_SECTION_INDEX = 0;
	/**
	 * Each *_INDEX constant is a key into the caption registry, and each constant after it is a
	 * position in that section's caption array and stored list. For example, TOPSHEET_GRAND_TOTAL
	 * is 13, the slot holding "Grand Total". TOPSHEET_SECTION_START adds 0, so it names the first
	 * slot, "Acct#".
	 */
	public static final int TOPSHEET_SECTION_START = TOPSHEET_SECTION_INDEX + 0/* row no. 0 */;
	public static final int TOPSHEET_CATEGORY_DESCRIPTION = 1;
	public static final int TOPSHEET_PAGE = 2;
	public static final int TOPSHEET_FRINGE = 3;
	public static final int TOPSHEET_TOTAL = 4;
	public static final int TOPSHEET_ORIG = 5;
	public static final int TOPSHEET_VAR = 6;
	public static final int TOPSHEET_PRODUCTION_TOTAL = 7;
	public static final int TOPSHEET_CONTRACTUAL_CHARGE = 8;
	public static final int TOPSHEET_TOTAL_ABOVE_THE_LINE = 9;
	public static final int TOPSHEET_TOTAL_BELOW_THE_LINE = 10;
	public static final int TOPSHEET_TOTAL_ABOVE_AND_BELOW = 11;
	public static final int TOPSHEET_TOTAL_FRINGES = 12;
	public static final int TOPSHEET_GRAND_TOTAL = 13;
	public static final int TOPSHEET_APPLIED_CREDIT = 14;
	public static final int TOPSHEET_SUB_TOTAL = 15;
	public static final int TOPSHEET_NET_TOTAL = 16;
	// *********************** start sections caption **********************

	// > > > TOPSHEET CAPTIONS < <<
	private static final String TOPSHEET_CAPTIONS[] = { "Acct#", "Category Description", "Page", "Fringe", "Total", "Orig", "Var",
			"Untitled Production Total", "Untitled Contractual Charge", "Total Above-The-Line", "Total Below-The-Line",
			"Total Above and Below-The-Line", "Total Fringes", "Grand Total", "Untitled Applied Credit", "Sub Total", "Net Total" };

	// *** 1 - Account Section **
	public static final int ACCOUNT_SECTION_INDEX = 1;
	/**
	 * ACCOUNT_TOTAL (4) and ACCOUNT_SUMMARY_TOTAL (7) both default to "Total" but are separate
	 * slots, so each can be renamed on its own.
	 */
	public static final int ACCOUNT_ACCT_NO = 0;
	public static final int ACCOUNT_DESCRIPTION = 1;
	public static final int ACCOUNT_PAGE = 2;
	public static final int ACCOUNT_FRINGE = 3;
	public static final int ACCOUNT_TOTAL = 4;
	public static final int ACCOUNT_ORIG = 5;
	public static final int ACCOUNT_VAR = 6;
	public static final int ACCOUNT_SUMMARY_TOTAL = 7;
	public static final int ACCOUNT_TOTAL_FRINGES = 8;
	// ********* ACCOUNT CAPTIONS ********
	private static final String ACCOUNT_CAPTIONS[] = { "Acct#", "Account Description", "Page", "Fringe", "Total", "Orig", "Var",
			"Total", "Total Fringes" };

	// *** 2- Detail Section **
	public static final int DETAIL_SECTION_INDEX = 2;
	public static final int DETAIL_AGG_FRINGE_PERCENT = 0;
	public static final int DETAIL_FRINGE = 1;
	public static final int DETAIL_GROUP = 2;
	public static final int DETAIL_LOCATION = 3;
	/**
	 * DETAIL_CURRENCY is declared before DETAIL_SET, but its value 5 still matches the array,
	 * where "Set" sits at 4 and "Cur" at 5. The values, not the declaration order, must follow
	 * DETAIL_CAPTIONS.
	 */
	public static final int DETAIL_CURRENCY = 5;
	public static final int DETAIL_SET = 4;
	public static final int DETAIL_DESCRIPTION = 6;
	public static final int DETAIL_AMOUNT = 7;
	public static final int DETAIL_UNITS = 8;
	public static final int DETAIL_X = 9;
	public static final int DETAIL_UNIT2 = 10;
	public static final int DETAIL_RATE = 11;
	public static final int DETAIL_UNIT3 = 12;
	public static final int DETAIL_4X = 13;
	public static final int DETAIL_UNIT4 = 14;
	public static final int DETAIL_SUB_TOTAL = 15;
	public static final int DETAIL_TOTAL = 16;
	public static final int DETAIL_TOTAL_FRINGES = 17;
	// ******** DETAIL CAPTIONS *******
	private static final String DETAIL_CAPTIONS[] = { "AggFr%", "Fr", "Grp", "Loc", "Set", "Cur", "Description", "Amt", "Units",
			"X", "Unt2", "Rate", "Unt3", "4X", "Unt4", "Sub T", "Total", "Total Fringes" };

	// *** 3 - Chart Of Accounts Section **
	public static final int CHART_SECTION_INDEX = 3;
	/**
	 * The chart section has a single slot, and its caption array is public, unlike the other
	 * sections' arrays.
	 */
	public static final int CHART_TITLE = 0;
	// ********** CHART_OF_ACCOUNT CAPTIONS **********
	public static final String CHART_OF_ACCOUNT_CAPTIONS[] = { "Chart of Accounts" };

	// *** 4 - Fringe Summary Section **
	public static final int FRINGE_SUMMARY_SECTION_INDEX = 4;
	/**
	 * Slot 0 of this section holds a title rather than a column caption. FRINGE_SUMMARY_TOTAL_ALL
	 * is 7, the last slot of the eight-entry array.
	 */
	public static final int FRINGE_SUMMARY_TITLE = 0;
	public static final int FRINGE_SUMMARY_FRINGE = 1;
	public static final int FRINGE_SUMMARY_DESCRIPTION = 2;
	public static final int FRINGE_SUMMARY_PERCENT_OR_RATE = 3;
	public static final int FRINGE_SUMMARY_UNIT = 4;
	public static final int FRINGE_SUMMARY_CUTOFF = 5;
	public static final int FRINGE_SUMMARY_TOTAL = 6;
	public static final int FRINGE_SUMMARY_TOTAL_ALL = 7;
	// ********* FRINGE SUMMARY CAPTIONS **********
	private static final String FRINGE_SUMMARY_CAPTIONS[] = { "Fringe Breakdown Summary", "Fringe", "Description", "% or Rate",
			"Unit", "Cutoff", "Total", "TOTAL OF ALL FRINGES" };

	// *** 5 - Fringe Table Section **
	public static final int FRINGE_TABLE_SECTION_INDEX = 5;
	public static final int FRINGE_TABLE_TITLE = 0;
	public static final int FRINGE_TABLE_FLAT_FRINGE = 1;
	public static final int FRINGE_TABLE_FLAT_FRINGES = 2;
	public static final int FRINGE_TABLE_PERCENTAGE_FRINGE = 3;
	public static final int FRINGE_TABLE_PERCENTAGE_FRINGES = 4;
	public static final int FRINGE_TABLE_NAME = 5;
	public static final int FRINGE_TABLE_DESCRIPTION = 6;
	public static final int FRINGE_TABLE_ID = 7;
	public static final int FRINGE_TABLE_PERCENT = 8;
	public static final int FRINGE_TABLE_UNITS = 9;
	public static final int FRINGE_TABLE_RATE = 10;
	public static final int FRINGE_TABLE_CUTOFF = 11;
	public static final int FRINGE_TABLE_TOTAL = 12;
	// ********* FRINGE TABLE CAPTIONS *******
	private static final String FRINGE_TABLE_CAPTIONS[] = { "Fringe Table", "Flat Fringe", "Flat Fringes", "Percentage Fringe",
			"Percentage Fringes", "Name", "Description", "ID", "%", "Units", "Rate", "Cutoff", "Total" };

	// *** 6 - Global Section **
	public static final int GLOBAL_SECTION_INDEX = 6;
	/**
	 * Unlike the sections around it, the global section keeps its report title in the last slot,
	 * GLOBAL_REPORT_TITLE = 9, not in slot 0.
	 */
	public static final int GLOBAL_GROUP_NAME = 0;
	public static final int GLOBAL_IN_USE = 1;
	public static final int GLOBAL_D = 2;
	public static final int GLOBAL_NAME = 3;
	public static final int GLOBAL_DESCRIPTION = 4;
	public static final int GLOBAL_CALCULATION = 5;
	public static final int GLOBAL_UNITS = 6;
	public static final int GLOBAL_DEC = 7;
	public static final int GLOBAL_VALUE = 8;
	public static final int GLOBAL_REPORT_TITLE = 9;
	// ********** GLOBAL CAPTIONS *******
	private static final String GLOBAL_CAPTIONS[] = { "Global Group Name", "In-Use", "D", "Name", "Description", "Calculation",
			"Units", "Dec", "Value", "Globals Report" };

	// *** 7 - Group Section **
	public static final int GROUP_SECTION_INDEX = 7;
	public static final int GROUP_REPORT_TITLE = 0;
	public static final int GROUP_NAME = 1;
	public static final int GROUP_DESCRIPTION = 2;
	public static final int GROUP_ID = 3;
	public static final int GROUP_INCLUDE_IN_TOTALS = 4;
	public static final int GROUP_COLOR = 5;
	public static final int GROUP_LINES = 6;
	public static final int GROUP_TOTAL = 7;
	public static final int GROUP_INCLUDE = 8;
	public static final int GROUP_INCLUDED = 9;
	public static final int GROUP_EXCLUDE = 10;
	public static final int GROUP_EXCLUDED = 11;
	public static final int GROUP_DEFAULT_STATUS = 12;
	public static final int GROUP_CONFLICT_STATUS = 13;
	public static final int GROUP_FRINGE_AMOUNTS = 14;
	// ************ GROUP CAPTIONS ***********
	private static final String GROUP_CAPTIONS[] = { "Groups Report", "Name", "Description", "ID", "Include in Budget Totals",
			"Color", "Lines", "Total", "Include", "Included", "Exclude", "Excluded",
			"Default status for non-grouped detail lines", "Status if there is a Group status conflict",
			"Fringe amounts in Group Totals" };

	// *** 8 - Location Section **
	public static final int LOCATION_SECTION_INDEX = 8;
	public static final int LOCATION_REPORT_TITLE = 0;
	public static final int LOCATION_NAME = 1;
	public static final int LOCATION_DESCRIPTION = 2;
	public static final int LOCATION_TOTAL = 3;
	// ************ LOCATION CAPTIONS ********
	private static final String LOCATION_CAPTIONS[] = { "Location Report", "Name", "Description", "Total" };

	// *** 9 - Set Section **
	public static final int SET_SECTION_INDEX = 9;
	public static final int SET_REPORT_TITLE = 0;
	public static final int SET_NAME = 1;
	public static final int SET_DESCRIPTION = 2;
	public static final int SET_TOTAL = 3;
	// ************* SET CAPTIONS **********
	private static final String SET_CAPTIONS[] = { "Set Report", "Name", "Description", "Total" };

	// *** 10 - Currency Section **
	public static final int CURRENCY_SECTION_INDEX = 10;
	/**
	 * The default text for CURRENCY_DESCRIPTION carries trailing spaces. They are copied into both
	 * table columns and the registry like any other character.
	 */
	public static final int CURRENCY_REPORT_TITLE = 0;
	public static final int CURRENCY_BASE = 1;
	public static final int CURRENCY_NAME = 2;
	public static final int CURRENCY_DESCRIPTION = 3;
	public static final int CURRENCY_SYMBOL = 4;
	public static final int CURRENCY_RT = 5;
	public static final int CURRENCY_SEPARATOR = 6;
	public static final int CURRENCY_RATE = 7;
	// ******* CURRENCY CAPTIONS *******
	private static final String CURRENCY_CAPTIONS[] = { "Currency Report", "Base", "Name", "Description    ", "Smbl", "Rt",
			"Sep", "Rate" };

	// *** 11 - Unit Section **
	public static final int UNIT_SECTION_INDEX = 11;
	public static final int UNIT_REPORT_TITLE = 0;
	public static final int UNIT_KEY = 1;
	public static final int UNIT_SINGULAR = 2;
	public static final int UNIT_PLURAL = 3;
	public static final int UNIT_EQUIVALENT_HOURS = 4;
	// ******** UNIT CAPTIONS ***************
	private static final String UNIT_CAPTIONS[] = { "Units Report", "Key", "Singular", "Plural", "Unit Equiv. (hrs)" };

	// *** 12 - Shortcut Section **
	public static final int SHORTCUT_SECTION_INDEX = 12;
	public static final int SHORTCUT_REPORT_TITLE = 0;
	public static final int SHORTCUT_NAME = 1;
	public static final int SHORTCUT_DESCRIPTION = 2;
	public static final int SHORTCUT_ADD_REPLACE = 3;
	public static final int SHORTCUT_FRINGE_SETTINGS = 4;
	public static final int SHORTCUT_GROUP_SETTINGS = 5;
	public static final int SHORTCUT_LOCATION = 6;
	public static final int SHORTCUT_SET = 7;
	public static final int SHORTCUT_CURRENCY = 8;
	public static final int SHORTCUT_ADD = 9;
	public static final int SHORTCUT_REPLACE = 10;
	// ********* SHORTCUT CAPTIONS *********
	private static final String SHORTCUT_CAPTIONS[] = { "Shortcut Report", "Name", "Description", "Add/Replace", "Fringe Settings",
			"Group Settings", "Location", "Set", "Currency", "Add", "Replace" };

	// *** 13 - Budget Section **
	public static final int BUDGET_SECTION_INDEX = 13;
	/**
	 * This is the largest section, 24 slots, with its report title at 0 and BUDGET_FOURTH_LEVEL
	 * last at 23.
	 */
	public static final int BUDGET_REPORT_TITLE = 0;
	public static final int BUDGET_TITLE = 1;
	public static final int BUDGET_NUMBER = 2;
	public static final int BUDGET_REVISION_NUMBER = 3;
	public static final int BUDGET_REMARKS = 4;
	public static final int BUDGET_BASE = 5;
	public static final int BUDGET_CONVERSION = 6;
	public static final int BUDGET_CURRENT_FILENAME = 7;
	public static final int BUDGET_PREVIOUS_FILENAME = 8;
	public static final int BUDGET_OLDER_FILENAME = 9;
	public static final int BUDGET_DATE_CREATED = 10;
	public static final int BUDGET_DATE_UPDATED = 11;
	public static final int BUDGET_DATA = 12;
	public static final int BUDGET_CATEGORIES = 13;
	public static final int BUDGET_ACCOUNTS = 14;
	public static final int BUDGET_DETAILS = 15;
	public static final int BUDGET_FRINGES = 16;
	public static final int BUDGET_GLOBALS = 17;
	public static final int BUDGET_GROUPS = 18;
	public static final int BUDGET_UNITS = 19;
	public static final int BUDGET_LOCATIONS = 20;
	public static final int BUDGET_SETS = 21;
	public static final int BUDGET_CURRENCIES = 22;
	public static final int BUDGET_FOURTH_LEVEL = 23;
	// ************** BUDGET INFO CAPTIONS ****
	private static final String BUDGET_INFO_CAPTIONS[] = { "Budget Information Report", "Budget Title", "Budget Number",
			"Revision Number", "Remarks", "Base", "Conversion", "Current filename", "Previous filename", "Filename before that",
			"Date Created", "Date Last Updated", "Budget Data", "Categories", "Accounts", "Details", "Fringes", "Globals",
			"Groups", "Units", "Locations", "Sets", "Currencies", "4th level" };

	// *** 14 - Print Section **
	public static final int PRINT_SECTION_INDEX = 14;
	/**
	 * This section has only two slots and no title slot, and getCaptionText supplies no fallback
	 * text for either.
	 */
	public static final int PRINT_CONTINUATION = 0;
	public static final int PRINT_TOTAL_FOR = 1;
	// ********* PRINT CAPTIONS ***********
	private static final String PRINT_CAPTIONS[] = { "Continuation of Account", "Total For" };
	// ************** end of sections captions values *****************
	private static final int SECTION_COUNT = 15;

	/**
	 * Holds the table row of each section's header, indexed by section number; populateTable fills
	 * it and isSectionHeader reads it. With every section present the starts are 0, 18, 28, 47,
	 * 49, 58, 72, 83, 99, 104, 109, 118, 124, 136 and 161. An entry whose section was skipped
	 * stays 0, which is the topsheet header row.
	 */
	private int sectionStartRows[] = new int[SECTION_COUNT];
	/**
	 * This is the name of the workbook sheet behind the table and is also part of the
	 * cancel-prompt text. closeDialog removes a sheet by the literal "Caption", which must stay
	 * equal to this value.
	 */
	private final String CAPTION_LABEL = "Caption";
	/**
	 * Column 0 holds the default caption and column 1 the current, editable one; restoreDefaults
	 * and captureTableToMap both rely on that split.
	 */
	private final int COLUMN_ZERO = 0;
	private final int COLUMN_ONE = 1;
	private final int COLUMN_TWO = 2;

	/**
	 * Total number of table rows: 164 with the arrays as they stand, that is 149 captions plus 15
	 * header rows. It is computed before the table is built because it sizes the backing sheet.
	 */
	private int captionCount;
	private static final String DEFAULT_NAME_HEADER = "Default Name";
	private static final String CURRENT_NAME_HEADER = "Current Name";

	/**
	 * Assigned from inside CaptionTablePanel's constructor through setCaptionTable, so it is null
	 * until that panel exists.
	 */
	private SpreadsheetPanel captionTable;
	private CaptionToolBar toolBar;
	private CaptionTablePanel captionPanel;
	private CaptionOkCancelPanel okCancelPanel;
	private CaptionTableListener tableListener;
	private CaptionKeyListener keyListener;

	/**
	 * Set when the user confirms Restore and never cleared afterwards. OkAction then asks again
	 * and deletes Caption.xml instead of writing it.
	 */
	private boolean restoreRequested = false;
	/**
	 * Set by the cell listener and by Restore Defaults. While false, OK closes without copying the
	 * table back.
	 */
	private boolean captionsModified = false;

	/**
	 * Fetched once at class load in the static block below; if that lookup throws
	 * HandledException, the field stays null.
	 */
	private static LoggerManager.LoggerWrapper logger;

	static 
	{
		try
		{
			logger = LoggerManager.getInstance().getLogger(CaptionDialog.class.getName());
		}
		catch (HandledException e)
		{
		}
	}

	/**
	 * Initializes the dialog and its components, sets properties, adds listeners to the main components
	 */
	public CaptionDialog(JFrame frame, String title)
	{
		// The third argument makes the dialog modal, so a caller that shows it blocks until it is
		// disposed.
		super(frame, "Setup Captions for " + title, true);
		logger.debug("CaptionDialog is initialized.");
		// The window's close button does nothing by itself; the window listener below routes it
		// through runOkAction, the same confirmation path that Cancel uses.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Must run before CaptionTablePanel is built, because buildTablePanelLayout sizes a new
		// sheet with this count.
		captionCount = captionCount();
		// Set dialog captions and settings to defaults per users
		// preference
		if (isCaptionStoreEmpty())
		{
			// Besides testing for emptiness, isCaptionStoreEmpty is what assigns captionMap here,
			// so populateTable has a map even when defaults are not reloaded.
			loadDefaultCaptions();
		}
		// Build table for caption settings
		captionPanel = new CaptionTablePanel();
		// Build table toolbar with the restore button
		Container contentPane = getContentPane();
		int[] columns = new int[] { 1, 2 };
		// Built after captionPanel because its super call fetches captionTable, which the panel's
		// constructor assigns.
		toolBar = new CaptionToolBar(columns);
		contentPane.add(toolBar, BorderLayout.NORTH);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(captionPanel);
		// Build dialog OK / Cancel buttons
		okCancelPanel = new CaptionOkCancelPanel();
		mainPanel.add(okCancelPanel);
		contentPane.add(mainPanel);
		// The table is filled before the cell listener is attached further down, so writing the
		// initial values does not mark the dialog modified.
		populateTable();
		setupTableActions();
		// capture close button press
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				try
				{
					getLogger().info("Setup Captions Window is closed.");
					// Closing the window takes the Cancel path, and confirmAndSave may keep the
					// dialog open if the user declines to discard changes.
					runOkAction(CaptionDialog.this);
				}
				catch (HandledException e)
				{
				}
			}

		});
		// the dialog needs to capture event when the caption table cell changed
		// so that the "is modified" flag should be set accordinly
		tableListener = new CaptionTableListener();
		// From here on, every cell change sets captionsModified. That flag decides whether OK
		// copies the table back and whether closing asks for confirmation.
		captionTable.addCellChangeListener(tableListener);
		keyListener = new CaptionKeyListener();
		addKeyListener(keyListener);
		// restore the bounds and column widths

		EPProperties props = EPProperties.getInstance();

		// Bounds and column widths are restored under the key CAPTION_DIALOG, the same key that
		// confirmAndSave and OkAction save them under.
		props.restoreDialogLocationAndSize("CAPTION_DIALOG", this, 319, 275, 688, 541);
		if (captionTable != null) {
			props.restoreColumnWidths("CAPTION_DIALOG", captionTable.getTable().getColumnModel(),
										"303,316");
		}

	}

	/**
	 * Gets the JDialog
	 * @return JDialog dialog
	 */
	public JDialog getDialog()
	{
		// Returns the dialog itself; it is passed in when the dialog's bounds are saved.
		return this;
	}

	/**
	 * Counts all caption rows plus one header row per section.
	 */
	private final int captionCount()
	{
		try
		{
			// Every section array must appear in this sum, because the result sizes the sheet that
			// populateTable writes one row per caption and header into.
			return SECTION_COUNT + TOPSHEET_CAPTIONS.length + ACCOUNT_CAPTIONS.length + DETAIL_CAPTIONS.length
					+ CHART_OF_ACCOUNT_CAPTIONS.length + FRINGE_SUMMARY_CAPTIONS.length + FRINGE_TABLE_CAPTIONS.length
					+ GLOBAL_CAPTIONS.length + GROUP_CAPTIONS.length + LOCATION_CAPTIONS.length + SET_CAPTIONS.length
					+ CURRENCY_CAPTIONS.length + UNIT_CAPTIONS.length + SHORTCUT_CAPTIONS.length + BUDGET_INFO_CAPTIONS.length
					+ PRINT_CAPTIONS.length;
		}
		catch (HandledException e)
		{
		}
		// Reached only when the sum throws HandledException, and a new sheet would then be sized
		// with zero rows.
		return 0;
	}

	/**
	 * The captions table's behavior are specified right here
	 */
	private final void setupTableActions()
	{
		try
		{
			// Column 0's enabling follows CodeConstants.strictMode and column 1's follows
			// CodeConstants.logEnabled, for all rows (NO_INDEX). This runs after populateTable,
			// which has already applied per-row settings to each header row.
			captionTable.setCellsEnabled(CodeConstants.strictMode, SpreadsheetPanel.NO_INDEX, COLUMN_ZERO);
			captionTable.setCellsEnabled(CodeConstants.logEnabled, SpreadsheetPanel.NO_INDEX, COLUMN_ONE);
			captionTable.setEditMode(2);
			captionTable.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_ONE, 60);
			// Replaces the popup menu that buildTablePanelLayout already set with a fresh
			// CellPopupMenu.
			captionTable.setTablePopupMenu(new CellPopupMenu());
		}
		catch (HandledException e)
		{
		}
	}

	/**
	 * Checks whether the caption store is empty or not
	 * @return true if no captions are stored
	 */
	public static boolean isCaptionStoreEmpty()
	{
		// Side effect: every call replaces the static captionMap with the caption registry.
		captionMap = BudgetAppState.getInstance().getRegistry();
		return captionMap.isEmpty() ? true : false;
	}

	/**
	 * Loads all caption information into memory
	 */
	public static void loadDefaultCaptions()
	{
		try
		{
			// Writes straight into the registry map, overwriting any lists already stored under
			// keys 0 to 14; the constructor calls this only when the registry is empty.
			captionMap = BudgetAppState.getInstance().getRegistry();
			ArrayList list = null;
			for (int i = 0; i < SECTION_COUNT; i++)
			{
				list = new ArrayList();
				switch (i)
				{
					// ** 0 == Topsheet System **
					case TOPSHEET_SECTION_INDEX:
						// Each list holds one TextItem per array entry in array order, so a list
						// position equals the section's constant; for example, TOPSHEET_TOTAL 4
						// maps to "Total".
						list = createItems(TOPSHEET_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 1 == Account Sheet System **
					case ACCOUNT_SECTION_INDEX:
						list = createItems(ACCOUNT_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 2 == Detail Sheet System **
					case DETAIL_SECTION_INDEX:
						list = createItems(DETAIL_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 3 == Chart Of Account System **
					case CHART_SECTION_INDEX:
						list = createItems(CHART_OF_ACCOUNT_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 4 == Fringe Summary Sheet System **
					case FRINGE_SUMMARY_SECTION_INDEX:
						list = createItems(FRINGE_SUMMARY_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 5 == Fringe Table Sheet System **
					case FRINGE_TABLE_SECTION_INDEX:
						list = createItems(FRINGE_TABLE_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 6 == Global Sheet System **
					case GLOBAL_SECTION_INDEX:
						list = createItems(GLOBAL_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 7 == Group Sheet System **
					case GROUP_SECTION_INDEX:
						list = createItems(GROUP_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 8 == Location Sheet System **
					case LOCATION_SECTION_INDEX:
						list = createItems(LOCATION_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 9 == Set Sheet System **
					case SET_SECTION_INDEX:
						list = createItems(SET_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 10 == Currency Sheet System **
					case CURRENCY_SECTION_INDEX:
						list = createItems(CURRENCY_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 11 == Units Sheet System **
					case UNIT_SECTION_INDEX:
						list = createItems(UNIT_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 12 == Shortcut Table System **
					case SHORTCUT_SECTION_INDEX:
						list = createItems(SHORTCUT_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 13 == Budget Info System **
					case BUDGET_SECTION_INDEX:
						list = createItems(BUDGET_INFO_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
					// ** 14 == Print System **
					case PRINT_SECTION_INDEX:
						list = createItems(PRINT_CAPTIONS);
						captionMap.put(new Integer(i), list);
						break;
				}
			} // end of for
		}
		catch (HandledException e)
		{
		}
	}

	/**
	 * Wraps each caption string in a TextItem.
	 */
	private static ArrayList createItems(String strArr[])
	{
		try
		{
			// Order is kept, and that is what lets the section constants index the stored lists.
			// An empty array gives an empty list, and populateTable skips a section whose list is
			// empty.
			ArrayList list = new ArrayList();
			TextItem item = null;
			for (int i = 0; i < strArr.length; i++)
			{
				item = new TextItem();
				item.setText(strArr[i]);
				list.add(item);
			}
			return list;
		}
		catch (HandledException e)
		{
		}
		return null;
	}

	/**
	 * Action handler for restoring default captions
	 */
	private final void confirmRestoreDefaults()
	{
		// The question is asked with no parent window; an answer of 0 is YES_OPTION. Declining
		// leaves the table and both flags as they were.
		String message = new String("Do you wish to restore to default settings?");
		String title = new String("Confirmation");
		int n = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (n == 0)
		{
			// Recorded before the table is changed, so that OkAction can later ask once more and
			// delete Caption.xml.
			restoreRequested = true;
			restoreDefaults();
			// The defaults are set without the cell listener, so OK copies them back only by this.
			captionsModified = true;
		}
	}

	/**
	 * Move the default caption names into current caption cells
	 */
	private final void restoreDefaults()
	{
		String value = null;
		// Walks every table row and copies column 0 into column 1, skipping header rows, whose
		// column 0 holds the section title rather than a caption. A null default leaves the
		// current text in place. The registry is not touched until OK runs captureTableToMap.
		for (int row = 0; row < captionTable.getNbrRows(); row++)
		{
			if (!isSectionHeader(row))
			{
				value = TableUtil.getCellData(captionTable, row, COLUMN_ZERO);
				if (value != null)
				{
					captionTable.setCellValue(row, COLUMN_ONE, value);
				}
			}
		}
	}

	/**
	 * Called to see if the specified row is a table header row (as opposed to a line item)
	 */
	private final boolean isSectionHeader(int rowIndex)
	{
		try
		{
			// Searches the 15 recorded header rows one by one; for example, row 18 is the account
			// header and row 19 is its first caption.
			boolean isSection = false;
			for (int i = 0; i < sectionStartRows.length; i++)
			{
				if (rowIndex == sectionStartRows[i])
				{
					isSection = true;
					break;
				}
			}
			return isSection;
		}
		catch (HandledException e)
		{
		}
		return false;
	}

	/**
	 * Action handler for Cancel and window close;
	 * prompts user for approval when changes have been made, then closes the dialog
	 */
	private final void confirmAndSave()
	{
        EPProperties props = EPProperties.getInstance();

        // Bounds and widths are saved whether or not the dialog ends up closing.
        props.saveDialogBounds("CAPTION_DIALOG", getDialog());
        props.saveColumnWidths("CAPTION_DIALOG",
        						captionTable.getTable().getColumnModel());
		// Finishes any edit still open in a cell before the modified flag is read.
		captionTable.commitPendingEdit();
		if (captionsModified)
		{
			// Any change since opening, a Restore included, leads here. Answering YES closes
			// without copying the table into the registry, so the edits are dropped.
			String message = MessageUtil.cancelChangesMessage(CAPTION_LABEL);
			String title = new String("Confirmation");
			if (JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0)
			{
				closeDialog();
			}
			else
			{
				// Any other answer keeps the dialog open and puts focus back on the table.
				captionTable.requestFocus();
			}
		}
		else
		{
			closeDialog();
		}
	}

	/**
	 * Writes the Caption.xml file to the system
	 * @throws FileNotFoundException
	 */
	public void writeCaptionXml() throws FileNotFoundException
	{
		// Overwrites Caption.xml in the settings location from the registry map rather than from
		// the table, so it still works after the dialog has been disposed.
		File dFile = AppDataSetup.settingsFile("Caption.xml");
		FileOutputStream fout = new FileOutputStream(dFile);
		PrintStream out = new PrintStream(fout);
		HashMap regMap = BudgetAppState.getInstance().getRegistry();
		ArrayList al = null;
		// Keys are written in HashMap iteration order, which is not sorted by section. Each key
		// becomes the tp attribute of a gli element holding that list's TextItem elements.
		Object[] objArray = regMap.keySet().toArray();
		TextItem ti = null;
		// Everything is printed on one line with no separators. PrintStream records write failures
		// internally instead of throwing them, so only the open failure above reaches the caller.
		out.print("<?xml version=\"1.0\"?>");
		out.print("<Caption>");
		for (int i = 0; i < Array.getLength(objArray); i++)
		{
			al = (ArrayList) regMap.get(objArray[i]);
			// A key with a null list is left out of the file.
			if (al != null)
			{
				out.print("<gli tp='" + objArray[i] + "'>");
				for (int j = 0; j < al.size(); j++)
				{
					ti = (TextItem) al.get(j);
					out.print(ti.toXmlElement());
				}
				out.print("</gli>");
			}
		} // END FOR
		out.print("</Caption>");
		out.close();
	}

	/**
	 * Action handler for Apply & Close actions
	 */
	private final void applyAndClose()
	{
		// When nothing changed, the registry and open frames are left alone and the dialog just
		// closes.
		if (captionsModified)
		{
			// The registry is updated first, so the budget book refresh and the frame refreshes
			// that follow run after it holds the new text.
			captureTableToMap();
			// associate the caption names with individual budget detail, budget sheet, account sheet etc.,
			BudgetDataManager.refreshBudgetBook();
			refreshOpenFrames();
		}
		closeDialog();
	}

	/**
	 * Updates open frames when changes have been made to the current caption
	 */
	private final void refreshOpenFrames()
	{
		// Only frames on the second desktop pane are visited. Each known sheet frame type gets its
		// own refresh call, and other frames are ignored.
		JInternalFrame[] allFrames = BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames();
		if (allFrames != null)
		{
			for (int i = 0; i < allFrames.length; i++)
			{
				if (allFrames[i] instanceof TopsheetFrame)
				{
					((TopsheetFrame) allFrames[i]).refreshColumns();
				}
				else if (allFrames[i] instanceof AccountSheetFrame)
				{
					((AccountSheetFrame) allFrames[i]).refreshCaptions();
				}
				else if (allFrames[i] instanceof DetailSheetFrame)
				{
					((DetailSheetFrame) allFrames[i]).refreshHeaders();
				}
			}
		}
		// The shortcut view is refreshed once, whether or not any frames are open.
		ShortcutManager sm = BudgetAppState.getInstance().getStatusBar().getSearchMenu().shortcutsDialog;
		// A null shortcutsDialog, or one whose shortcut view is hidden, is skipped.
		if (sm != null)
		{
			if (sm.getShortcut().isVisible())
			{
				sm.getShortcut().resetColumns();
			}
		}
	}

	/**
	 * transfer the contents of table to map
	 */
	private final void captureTableToMap()
	{
		try
		{
			// prevCaptionRowCount is the running table row. It starts on the topsheet header (row
			// 0) and is advanced before each read, so the first read is row 1, and after a section
			// it is advanced once more past the next header. For example, the topsheet reads rows
			// 1 to 17, the extra step lands on 18, the account header, and the account section
			// reads rows 19 to 27.
			int captionRowCount = 0;
			int prevCaptionRowCount = 0;
			ArrayList list = null;
			TextItem ti = null;
			String value = null;

			// Walks the sections in the same order and with the same array lengths that
			// populateTable used to lay them out, so the row positions line up with that layout.
			for (int no = 0; no < SECTION_COUNT; no++)
			{
				switch (no)
				{
					// ** 0 == Topsheet System **
					case TOPSHEET_SECTION_INDEX:
						captionRowCount = TOPSHEET_CAPTIONS.length;
						break;
					// ** 1 == Account Sheet System **
					case ACCOUNT_SECTION_INDEX:
						captionRowCount = ACCOUNT_CAPTIONS.length;
						break;
					// ** 2 == Detail Sheet System **
					case DETAIL_SECTION_INDEX:
						captionRowCount = DETAIL_CAPTIONS.length;
						break;
					// ** 3 == Chart Of Account System **
					case CHART_SECTION_INDEX:
						captionRowCount = CHART_OF_ACCOUNT_CAPTIONS.length;
						break;
					// ** 4 == Fringe Summary Sheet System **
					case FRINGE_SUMMARY_SECTION_INDEX:
						captionRowCount = FRINGE_SUMMARY_CAPTIONS.length;
						break;
					// ** 5 == Fringe Table Sheet System **
					case FRINGE_TABLE_SECTION_INDEX:
						captionRowCount = FRINGE_TABLE_CAPTIONS.length;
						break;
					// ** 6 == Global Sheet System **
					case GLOBAL_SECTION_INDEX:
						captionRowCount = GLOBAL_CAPTIONS.length;
						break;
					// ** 7 == Group Sheet System **
					case GROUP_SECTION_INDEX:
						captionRowCount = GROUP_CAPTIONS.length;
						break;
					// ** 8 == Location Sheet System **
					case LOCATION_SECTION_INDEX:
						captionRowCount = LOCATION_CAPTIONS.length;
						break;
					// ** 9 == Set Sheet System **
					case SET_SECTION_INDEX:
						captionRowCount = SET_CAPTIONS.length;
						break;
					// ** 10 == Currency Sheet System **
					case CURRENCY_SECTION_INDEX:
						captionRowCount = CURRENCY_CAPTIONS.length;
						break;
					// ** 11 == Units Sheet System **
					case UNIT_SECTION_INDEX:
						captionRowCount = UNIT_CAPTIONS.length;
						break;
					// ** 12 == Shortcut Table System **
					case SHORTCUT_SECTION_INDEX:
						captionRowCount = SHORTCUT_CAPTIONS.length;
						break;
					// ** 13 == Budget Info Table System **
					case BUDGET_SECTION_INDEX:
						captionRowCount = BUDGET_INFO_CAPTIONS.length;
						break;
					// ** 14 == Print System **
					case PRINT_SECTION_INDEX:
						captionRowCount = PRINT_CAPTIONS.length;
						break;
				}
				// ********* Fill List with Content of table *****************
				list = (ArrayList) captionMap.get(new Integer(no));
				// A missing list is created; an existing one is updated in place, slot by slot,
				// and extended if it is shorter than the section's array.
				if (list == null)
				{
					list = new ArrayList();
				}
				for (int i = 0; i < captionRowCount; i++)
				{
					// Stops advancing once the row reaches captionCount, so the row index never
					// goes past that value.
					if (prevCaptionRowCount < captionCount)
					{
						prevCaptionRowCount++;
					}
					// Every stored caption, changed or not, is replaced by a new TextItem built
					// from column 1.
					value = TableUtil.getCellData(captionTable, prevCaptionRowCount, COLUMN_ONE);
					ti = new TextItem();
					ti.setText(value);
					if (i < list.size())
					{
						list.set(i, ti);
					}
					else
					{
						list.add(ti);
					}
				}
				captionMap.put(new Integer(no), list); // now update the
				// registry map
				prevCaptionRowCount++; // skip one row (section row)
			}
		}
		catch (HandledException e)
		{
		}

	}

	/**
	 * Closes the dialog box
	 */
	private final void closeDialog()
	{
		// clean up
		captionTable.removeCellChangeListener(tableListener);
		// Listeners are removed before dispose, so no cell change or key press reaches this dialog
		// afterwards.
		removeKeyListener(keyListener);
		// On Mac only, BudgetUtil.pauseDefault runs before the dialog is torn down.
		if (EPBudgeting.isMac())
		{
			BudgetUtil.pauseDefault();
		}
		// Removes the backing sheet from the workbook, so the next dialog's buildTablePanelLayout
		// inserts a fresh one; this name must equal CAPTION_LABEL.
		BudgetAppState.getInstance().getFirstPanel().removeSheetByName("Caption");
		dispose();

	}

	/**
	 * Fills table cells with caption information
	 */
	private final void populateTable()
	{
		try
		{
			// dataRow is the next free table row. Each section writes its title into column 0 of
			// that row, then its captions into the rows below, and moves dataRow past them.
			ArrayList list = null;
			String[] arr = null;
			int dataRow = 0;
			for (int i = 0; i < SECTION_COUNT; i++)
			{
				list = (ArrayList) captionMap.get(new Integer(i));
				// A section whose stored list is empty gets no header and no rows, so later
				// sections move up and its sectionStartRows entry stays 0.
				if (!(list.isEmpty()))
				{
					// Header styling goes on the row that the case below fills with the section
					// title.
					styleSectionRow(dataRow);
					switch (i)
					{
						// ** 0 == Topsheet System **
						case TOPSHEET_SECTION_INDEX:
							// Records the header row for isSectionHeader; with all sections
							// present this is 0 here, then 18 for the account section, and so on.
							sectionStartRows[TOPSHEET_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "TOPSHEET CAPTIONS");
							dataRow++;
							arr = TOPSHEET_CAPTIONS;
							// Column 0 always shows the built-in default from the array, while
							// column 1 shows the stored text.
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 1 == Account Sheet System **
						case ACCOUNT_SECTION_INDEX:
							sectionStartRows[ACCOUNT_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "ACCOUNT CAPTIONS");
							dataRow++;
							arr = ACCOUNT_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 2 == Detail Sheet System **
						case DETAIL_SECTION_INDEX:
							sectionStartRows[DETAIL_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "DETAIL CAPTIONS");
							dataRow++;
							arr = DETAIL_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 3 == Chart Of Account System **
						case CHART_SECTION_INDEX:
							sectionStartRows[CHART_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "CHART OF ACCOUNT CAPTIONS");
							dataRow++;
							arr = CHART_OF_ACCOUNT_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 4 == Fringe Summary Sheet System **
						case FRINGE_SUMMARY_SECTION_INDEX:
							sectionStartRows[FRINGE_SUMMARY_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "FRINGE SUMMARY CAPTIONS");
							dataRow++;
							arr = FRINGE_SUMMARY_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 5 == Fringe Table Sheet System **
						case FRINGE_TABLE_SECTION_INDEX:
							sectionStartRows[FRINGE_TABLE_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "FRINGE TABLE CAPTIONS");
							dataRow++;
							arr = FRINGE_TABLE_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 6 == Global Sheet System **
						case GLOBAL_SECTION_INDEX:
							sectionStartRows[GLOBAL_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "GLOBAL CAPTIONS");
							dataRow++;
							arr = GLOBAL_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 7 == Group Sheet System **
						case GROUP_SECTION_INDEX:
							sectionStartRows[GROUP_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "GROUP CAPTIONS");
							dataRow++;
							arr = GROUP_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 8 == Location Sheet System **
						case LOCATION_SECTION_INDEX:
							sectionStartRows[LOCATION_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "LOCATION CAPTIONS");
							dataRow++;
							arr = LOCATION_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 9 == Set Sheet System **
						case SET_SECTION_INDEX:
							sectionStartRows[SET_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "SET CAPTIONS");
							dataRow++;
							arr = SET_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 10 == Currency Sheet System **
						case CURRENCY_SECTION_INDEX:
							sectionStartRows[CURRENCY_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "CURRENCY CAPTIONS");
							dataRow++;
							arr = CURRENCY_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 11 == Units Sheet System **
						case UNIT_SECTION_INDEX:
							sectionStartRows[UNIT_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "UNIT CAPTIONS");
							dataRow++;
							arr = UNIT_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 12 == Shortcut Table System **
						case SHORTCUT_SECTION_INDEX:
							sectionStartRows[SHORTCUT_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "SHORTCUT CAPTIONS");
							dataRow++;
							arr = SHORTCUT_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 13 == Budget Info Table System **
						case BUDGET_SECTION_INDEX:
							sectionStartRows[BUDGET_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "BUDGET INFORMATION CAPTIONS");
							dataRow++;
							arr = BUDGET_INFO_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
						// ** 14 == Print System **
						case PRINT_SECTION_INDEX:
							sectionStartRows[PRINT_SECTION_INDEX] = dataRow;
							captionTable.setCellValue(dataRow, COLUMN_ZERO, "PRINT CAPTIONS");
							dataRow++;
							arr = PRINT_CAPTIONS;
							fillSection(arr, list, dataRow);
							dataRow += arr.length;
							break;
					} // end of switch
				}
			} // end of for loop
		}
		catch (HandledException e)
		{
		}
	}

	/**
	 * Fills the individual cells with the User-Specific Captions (Defaults if unspecified)
	 */
	private final void fillSection(String captionsArr[], ArrayList list, int dataRow)
	{
		// Rows are driven by the default array, not by the stored list. Extra entries in a longer
		// stored list are ignored, and for a shorter list column 1 gets the defaults in the
		// missing slots.
		TextItem ti = null;
		for (int i = 0; i < captionsArr.length; i++)
		{
			captionTable.setCellValue(dataRow, COLUMN_ZERO, captionsArr[i]);
			if (i < list.size())
			{
				ti = (TextItem) list.get(i);
				// A null entry writes nothing to column 1, leaving whatever the sheet already held
				// there.
				if (ti != null)
				{
					captionTable.setCellValue(dataRow, COLUMN_ONE, ti.getText());
				}
			}
			else
			{
				captionTable.setCellValue(dataRow, COLUMN_ONE, captionsArr[i]);
			}
			// dataRow is a local copy, so the caller advances its own counter by the array length.
			dataRow++;
		}
	}

	/**
	 * Add style info to section rows
	 */
	private final void styleSectionRow(int rowNum)
	{
		try
		{
			// Bold is applied to column 0 only, the title cell. The accent background spans both
			// columns, and column 1's enabling on this row follows CodeConstants.strictMode.
			Font bf = captionTable.getFont().deriveFont(Font.BOLD);
			captionTable.setFontRange(bf, rowNum, COLUMN_ZERO, rowNum, COLUMN_ZERO);
			captionTable.setRangeBackground(rowNum, COLUMN_ZERO, rowNum, COLUMN_ONE, Colors.accentColor);
			captionTable.setCellsEnabled(CodeConstants.strictMode, rowNum, COLUMN_ONE);
		}
		catch (HandledException e)
		{
		}
	}

	/**
	 * Gets the user-specified caption texts for the designated caption sections
	 * @param captionFlag
	 * @return ArrayList of captions
	 */
	public static ArrayList getCaptions(int captionFlag)
	{
		try
		{
			// Reads the registry directly, so it sees what OK last stored even when no dialog is
			// open; an unknown section number gives null. HashMap.get returns the stored list
			// itself, so changes to it change the registry.
			Integer captionIndex = new Integer(captionFlag);
			BudgetAppState budgetAppState = BudgetAppState.getInstance();
			HashMap hashMap = budgetAppState.getRegistry();
			return (ArrayList) hashMap.get(captionIndex);
		}
		catch (HandledException e)
		{
		}
		return null;
	}

	/**
	 * Returns the text of the TextItem from the given ArrayList at the desired index
	 * @param captionArrayList
	 * @param indexNo2
	 * @return String text
	 */
	public static String getCaptionAt(ArrayList captionArrayList, int indexNo2)
	{
		try
		{
			String text = null;
			TextItem ti = null;
			// Returns null when the list is null, the index is at or past its size, or the slot
			// holds null; only the upper bound is checked.
			if ((captionArrayList != null) && (indexNo2 < captionArrayList.size()))
			{
				ti = (TextItem) captionArrayList.get(indexNo2);
				if (ti != null)
				{
					text = ti.getText();
				}
			}
			return text;
		}
		catch (HandledException e)
		{
		}
		return null;
	}

	/**
	 * Returns a specified caption based on section and position
	 * @param sectionIndexNo1
	 * @param indexNo2
	 * @return Caption text
	 */
	public static String getCaptionText(int sectionIndexNo1, int indexNo2)
	{
		try
		{
			// Falls back to built-in text only for TOPSHEET_SUB_TOTAL and TOPSHEET_NET_TOTAL, the
			// last two topsheet slots (15 and 16). For example, a stored topsheet list of 15 items
			// yields "Sub Total" from the array for index 15. Every other missing caption returns
			// null.
			String str = getCaptionAt(getCaptions(sectionIndexNo1), indexNo2);
			if (str == null)
			{
				switch (sectionIndexNo1)
				{
				// ** 0 == Topsheet System **
				case TOPSHEET_SECTION_INDEX:
					switch (indexNo2)
					{
					case TOPSHEET_SUB_TOTAL:
						str = TOPSHEET_CAPTIONS[TOPSHEET_SUB_TOTAL];
						break;
					case TOPSHEET_NET_TOTAL:
						str = TOPSHEET_CAPTIONS[TOPSHEET_NET_TOTAL];
						break;
					}
					break;
				// ** 1 == Account Sheet System **
				case ACCOUNT_SECTION_INDEX:
					// None of the remaining cases supplies fallback text.
					break;
				// ** 2 == Detail Sheet System **
				case DETAIL_SECTION_INDEX:
					break;
				// ** 3 == Chart Of Account System **
				case CHART_SECTION_INDEX:
				break;
				// ** 4 == Fringe Summary Sheet System **
				case FRINGE_SUMMARY_SECTION_INDEX:
					break;
				// ** 5 == Fringe Table Sheet System **
				case FRINGE_TABLE_SECTION_INDEX:
					break;
				// ** 6 == Global Sheet System **
				case GLOBAL_SECTION_INDEX:
					break;
				// ** 7 == Group Sheet System **
				case GROUP_SECTION_INDEX:
					break;
				// ** 8 == Location Sheet System **
				case LOCATION_SECTION_INDEX:
					break;
				// ** 9 == Set Sheet System **
				case SET_SECTION_INDEX:
					break;
				// ** 10 == Currency Sheet System **
				case CURRENCY_SECTION_INDEX:
					break;
				// ** 11 == Units Sheet System **
				case UNIT_SECTION_INDEX:
					break;
				// ** 12 == Shortcut Table System **
				case SHORTCUT_SECTION_INDEX:
				break;
				// ** 13 == Budget Info Table System **
				case BUDGET_SECTION_INDEX:
				break;
				// ** 14 == Print System **
				case PRINT_SECTION_INDEX:
					break;
				} // end of switch
			}
			return str;
		}
		catch (HandledException e)
		{
		}
		return null;
	}

	/** Inner Class CaptionToolBar
	 */
	class CaptionToolBar extends ReportToolBar
	{
		/**
		 * The toolbar holds a Restore button above the table; the grid columns passed in are {1,
		 * 2}, set in the dialog's constructor.
		 */
		public JButton restoreButton;
		public Action restoreAction;

		public CaptionToolBar(int[] cols)
		{
			// getCaptionTable must already return the table here, which is why the dialog builds
			// CaptionTablePanel first.
			super(getCaptionTable(CaptionDialog.this), cols, ReportToolBar.MODE_GRID);
			getLogger().debug("CaptionTB(int[] iArrCol) is initialized.");

			restoreAction = new AbstractAction("Restore", new ImageIcon(EPUI.getImage("common/revert16.png")))
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					try
					{
						// Asks for confirmation and may rewrite column 1 with defaults; focus then
						// returns to the table either way.
						runRestoreDefaults(CaptionDialog.this);
						getCaptionTable(CaptionDialog.this).requestFocus();
					}
					catch (ActionException e)
					{
					}
				}
			};

			restoreButton = add(restoreAction);
			restoreButton.setToolTipText("Restore Defaults");
			restoreButton.setMnemonic('R');
			// Keeps the toolbar docked at the top of the dialog.
			this.setFloatable(false);
		}

		/**
		 * Overriden from ReportToolbar
		 */
		@Override
		public void populateSheet(SpreadsheetPanel table, SheetTableLens sheetTable)
		{}

		/**
		 * Overriden from ReportToolbar
		 */
		@Override
		public String getReportTitle()
		{
			return "Setup Captions";
		}

	}

	/** CaptionTablePanel Class Implementation: panel holding the caption table.
	 */
	class CaptionTablePanel extends JPanel
	{
		public CaptionTablePanel()
		{
			// buildTablePanelLayout must run first, because it assigns captionTable, which
			// setTableHeaders and the add call below read.
			getLogger().debug("CaptionTablePanel  is initialized.");
			buildTablePanelLayout();
			setTableHeaders();
			setLayout(new BorderLayout());
			setBorder(EPUI.createTitledBorder(""));
			add(getCaptionTable(CaptionDialog.this), BorderLayout.CENTER);
		}

		private final void buildTablePanelLayout()
		{
			final Dimension TABLE_DIMENSION = new Dimension(668, 300);
			WorkBook book = BudgetAppState.getInstance().getFirstPanel();
			// An existing Caption sheet is reused; otherwise one is inserted with captionCount
			// rows and two columns. closeDialog removes it again on every close.
			if (book.getSheet(CAPTION_LABEL) == null)
			{
				book.insertSheetWithSize(9, CAPTION_LABEL, getCaptionCount(CaptionDialog.this), 2);
			}
			// This is where captionTable is assigned for the whole dialog.
			setCaptionTable(CaptionDialog.this, book.getSheet(CAPTION_LABEL));
			getCaptionTable(CaptionDialog.this).setCellAttribute(-1, COLUMN_ONE, 1);
			getCaptionTable(CaptionDialog.this).setResizable(false);
			getCaptionTable(CaptionDialog.this).setPreferredSize(TABLE_DIMENSION);
			getCaptionTable(CaptionDialog.this).setTablePopupMenu(new CellPopupMenu());
		}

		private final void setTableHeaders()
		{
			try
			{
				// Sets the header text of the two columns: defaults in column 0 and editable
				// current names in column 1.
				getCaptionTable(CaptionDialog.this).setColumnName(DEFAULT_NAME_HEADER, COLUMN_ZERO);
				getCaptionTable(CaptionDialog.this).setColumnName(CURRENT_NAME_HEADER, COLUMN_ONE);
			}
			catch (HandledException e)
			{
			}
		}
	}

	/** CaptionOkCancelPanel Class Implementation: OK / Cancel button bar.
	 */
	class CaptionOkCancelPanel extends ButtonBarPanel
	{
		public CaptionOkCancelPanel()
		{
			getLogger().debug("CaptionOkCancel is initialized.");
			// Cancel is wired to CancelAction, which runs the same discard confirmation as the
			// window's close button.
			cancelButton.addActionListener(new CancelAction());
			okButton.addActionListener(new OkAction());
		}
	}

	/**
	 * Implement listener for ok button.
	 */
	class OkAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			getLogger().debug("OK Action is performed.");
			// Saves bounds and widths first, then finishes any open cell edit so its text is in
			// the table before anything is read.
			EPProperties props = EPProperties.getInstance();

			props.saveDialogBounds("CAPTION_DIALOG", getDialog());
			props.saveColumnWidths("CAPTION_DIALOG",
				getCaptionTable(CaptionDialog.this).getTable().getColumnModel());

			getCaptionTable(CaptionDialog.this).commitPendingEdit();
			// After a confirmed Restore, OK asks again. Answering YES deletes Caption.xml and
			// applies the defaults without writing a new file; any other answer leaves the dialog
			// open with nothing saved.
			if (isRestoreRequested(CaptionDialog.this))
			{
				String str = "You have chosen 'Restore Default'. Do you really want to save?";
				if (JOptionPane.showConfirmDialog(null, str, "Confirmation", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == 0)
				{
					if (getCaptionTable(CaptionDialog.this) != null)
					{
						getCaptionTable(CaptionDialog.this).commitPendingEdit();
					}
					// delete the saved caption file
					File dFile = AppDataSetup.settingsFile("Caption.xml");
					if (dFile != null)
					{
						// A missing file is not an error here: File.delete returns false and the
						// flow continues.
						dFile.delete();
					}
					closeAndSave(CaptionDialog.this);
				}
			}
			else
			{
				try
				{
					// Closes first and writes the file second. writeCaptionXml reads the registry,
					// which captureTableToMap has already updated if anything changed, and the
					// file is written even when nothing changed.
					closeAndSave(CaptionDialog.this);
					writeCaptionXml();
				}
				catch (FileNotFoundException e)
				{
					// Only a failure to open the settings file lands here, and by then the dialog
					// is already closed.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Implement listener for cancel button
	 */
	class CancelAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				getLogger().debug("Cancel Action is performed.");
				// runOkAction forwards to confirmAndSave, which closes without applying the table.
				runOkAction(CaptionDialog.this);
			}
			catch (HandledException e)
			{
			}
		}
	}

	/** CellPopupMenu Class Implementation: implement add popup menu for the table cell.
	 */
	class CellPopupMenu extends JPopupMenu
	{
		public JMenuItem copyItem;
		public JMenuItem cutItem;
		public JMenuItem pasteItem;

		public CellPopupMenu()
		{
			getLogger().debug("CellPopupMenu is initialized.");
			// Uses a heavyweight popup window rather than a lightweight one.
			setLightWeightPopupEnabled(false);
			// copy
			copyItem = new JMenuItem("Copy");
			copyItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
			// Copy calls the table's applySelection, while cut goes through CellClipboard and
			// paste through the table's pasteSelection.
			copyItem.addActionListener(new CopyAction());
			// cut
			cutItem = new JMenuItem("Cut");
			cutItem.setIcon(new ImageIcon(EPUI.getImage("common/cut16.png")));
			cutItem.addActionListener(new CutAction());
			// paste
			pasteItem = new JMenuItem("Paste");
			pasteItem.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
			pasteItem.addActionListener(new PasteAction());
			add(copyItem);
			add(cutItem);
			add(pasteItem);
		}
	}

	/**
	 * Implement cut action
	 */
	class CutAction extends AbstractAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				// Cuts the current selection of the caption table.
				CellClipboard.cutSelection(getCaptionTable(CaptionDialog.this));
			}
			catch (HandledException e)
			{
			}
		}
	}

	/**
	 * Implement copy action
	 */
	class CopyAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				// Copy works through applySelection on the table, not through CellClipboard as cut
				// does.
				getCaptionTable(CaptionDialog.this).applySelection();
			}
			catch (HandledException e)
			{
			}
		}
	}

	/**
	 * Implement paste action
	 */
	class PasteAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				getCaptionTable(CaptionDialog.this).pasteSelection();
			}
			catch (HandledException e)
			{
			}
		}
	}

	/** CaptionTableListener Class Implementation: implement caption table listener.
	 */
	class CaptionTableListener implements CellChangeListener
	{
		public CaptionTableListener()
		{}

		@Override
		public void onCellChanging(CellChangeEvent2 event)
		{
		}

		@Override
		public void onCellChanged(CellChangeEvent2 event)
		{
			try
			{
				// Any completed cell edit marks the dialog modified, and the flag is never reset
				// while the dialog is open.
				setCaptionsModified(CaptionDialog.this, true);
			}
			catch (HandledException e)
			{
			}
		}
	}

	/**
	 * Enter clicks OK, Escape clicks Cancel.
	 */
	class CaptionKeyListener implements KeyListener
	{
		public CaptionKeyListener()
		{}

		@Override
		public void keyPressed(KeyEvent event)
		{}

		@Override
		public void keyReleased(KeyEvent event)
		{
			// Acts on key release, not press, and clicks the buttons programmatically, so the same
			// OK and Cancel listeners run as for a mouse click.
			if (event.getKeyCode() == KeyEvent.VK_ENTER)
			{
				((ButtonBarPanel) getOkCancelPanel(CaptionDialog.this)).okButton.doClick();
			}
			else if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				getOkCancelPanel(CaptionDialog.this).cancelButton.doClick();
			}
		}

		@Override
		public void keyTyped(KeyEvent event)
		{}
	}

	/**
	 * May return null if the logger lookup failed at class load.
	 */
	public static LoggerManager.LoggerWrapper getLogger()
	{
		return logger;
	}

	/**
	 * Each static helper from here on takes the dialog and reads, writes or forwards to one
	 * private member; this one forwards to confirmAndSave, the discard path.
	 */
	public static void runOkAction(CaptionDialog obj)
	{
		obj.confirmAndSave();
	}

	public static SpreadsheetPanel getCaptionTable(CaptionDialog obj)
	{
		return obj.captionTable;
	}

	/**
	 * Returns the table it was given.
	 */
	public static SpreadsheetPanel setCaptionTable(CaptionDialog obj, SpreadsheetPanel table)
	{
		try
		{
			obj.captionTable = table;
			return table;
		}
		catch (HandledException e)
		{
		}
		return null;
	}

	/**
	 * Used by the toolbar's Restore action.
	 */
	public static void runRestoreDefaults(CaptionDialog obj)
	{
		obj.confirmRestoreDefaults();
	}

	/**
	 * Read by buildTablePanelLayout to size a new sheet.
	 */
	public static int getCaptionCount(CaptionDialog obj)
	{
		return obj.captionCount;
	}

	/**
	 * Read by OkAction to choose between deleting and writing Caption.xml.
	 */
	public static boolean isRestoreRequested(CaptionDialog obj)
	{
		return obj.restoreRequested;
	}

	/**
	 * Forwards to applyAndClose, which copies the table only when captionsModified is set.
	 */
	public static void closeAndSave(CaptionDialog obj)
	{
		obj.applyAndClose();
	}

	/**
	 * Returns the value it stored.
	 */
	public static boolean setCaptionsModified(CaptionDialog obj, boolean cm)
	{
		try
		{
			obj.captionsModified = cm;
			return cm;
		}
		catch (HandledException e)
		{
		}
		return false;
	}

	/**
	 * Used by the key listener to click OK or Cancel.
	 */
	public static CaptionOkCancelPanel getOkCancelPanel(CaptionDialog obj)
	{
		return obj.okCancelPanel;
	}

} // end of CaptionDialog class
