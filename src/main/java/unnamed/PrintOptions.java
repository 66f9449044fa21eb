package unnamed;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds report print settings. The no-arg constructor loads them from the config store and
 * saveSettings writes them back. Section flags also feed the sections list, and column flags live
 * in three arrays keyed by ColumnKind.
 */
@SuppressWarnings("serial")
public class PrintOptions implements Serializable {

	/**
	 * Print all text in color if true
	 */
	private boolean printInColor = false;

	/**
	 * Print negative numbers in red if true
	 */
	private boolean printNegativeInRed = false;

	/**
	 * The sections of the report, added as their options are switched on
	 */
	public ArrayList<SheetSource> sections = new ArrayList<SheetSource>(16);

	/**
	 * Wrap text in columns if true
	 */
	private boolean textWrap = false;

	/**
	 * Indent the detail report's lines by their indent code if true
	 */
	private boolean indented = false;

	/**
	 * Show subtotals if true
	 */
	private boolean showSubtotals = false;

	/**
	 * Show Amount columns for currencies if true,<br>
	 * Show Unit columns for currencies if false
	 */
	private boolean displayCurrencyByValue = false;

	/**
	 * Excluded group option
	 */
	private boolean excludeGroup = true;

	private boolean print0And1Total = false;

	private boolean showTpsHeader = true;

	private boolean includeCredits = false;

	/**
	 * If true, the "Account" section is included.
	 */
	private boolean showAccounts = true;

	/**
	 * If true, the "Details" section is included.
	 */
	private boolean showDetails = true;

	/**
	 * If true, the "Notes" section is included.
	 */
	private boolean showNotes = true;

	/**
	 * If true, the "Lists and Sections" section is included.
	 */
	private boolean show4thLevel = false;

	/**
	 * If true, print the full chart of accounts
	 */
	private boolean showChartOfAccounts = false;

	private boolean showFringeSummary = false;
	private boolean showFringeTable = false;

	private boolean showGlobalTable = false;

	private boolean showGroupTable = false;

	private boolean showLocationTable = false;

	private boolean showSetTable = false;

	private boolean showCurrencyTable = false;

	private boolean showUnitTable = false;
	private boolean showShortcutTable = false;
	private boolean showBudgetSummary = false;

	private TriStateButton.SelectionState accountSelection = TriStateButton.SelectionState.NOT_SELECTED;

	public static final int SECTION_ONE = 1;
	public static final int SECTION_TWO = 2;
	public static final int SECTION_THREE = 3;

	/**
	 * Indexed by ColumnKind ordinal and sized ColumnKind.COUNT in the one-arg constructor.
	 */
	private boolean[] columnVisible, columnDoNotTotal;

	private int fontSize = 10;

	private String title = ""; // Title of the report

	/**
	 * Identifier of the unit to generate.
	 */
	private int whichAccountToGenerate;

	/**
	 * Page break option.<br>
	 * The default is 0 which means that<br>
	 * no option has been selected.
	 */
	private int pageBreakOption = 0;

	private NamedOption layout;

	private EPProperties settingsStore;

	public static final int LAYOUT_ONE = 0x01;
	public static final int LAYOUT_TWO = 0x02;
	public static final int LAYOUT_THREE = 0x03;
	public static final int LAYOUT_NONE = -0x04;
	public static final int BREAK_ONE = 1;
	public static final int BREAK_TWO = 2;
	public static final int BREAK_THREE = 3;
	public static final int BREAK_FOUR = 4;
	public static final int BREAK_FIVE = 5;
	public static final int BREAK_EIGHT = 8;
	public static final int BREAK_NINE = 9;
	private ArrayList<String> nameList;
	private IntRange primaryFormat;
	private IntRange secondaryFormat;
	private HashMap<String, String> nameMap;
	private boolean showLegend;
	private boolean showSignature;
	private java.awt.Font font;
	private int selectedRow;
	private boolean[] columnHidden;
	private boolean changed;
	private boolean loaded;
	private int pageCount;

	public PrintOptions() {
		this(LAYOUT_ONE);
		// settingsStore must be set before any read below. The one-arg constructor leaves it null,
		// so on an object built that way saveSettings and every read helper would throw.
		settingsStore = EPProperties.getInstance();

		// GET THE LAST USER SETTINGS OR
		// LOAD DEFAULTS
		setShowTpsHeader(readFlagOrDefault("TPSHT", true));
		setIncludeCredits(readFlagOrDefault("INCCRDTS", false));

		// Each setter below appends a sheet to sections when its flag is true, so the order of
		// these calls fixes the order of sections in the report. The values read here also replace
		// the field initializers. For example, showAccounts and showNotes become false and
		// excludeGroup becomes false when their keys are absent.
		setShowAccounts(readFlagOrDefault("ACCTS", false));
		setShowDetails(readFlagOrDefault("DTLS", true));
		setShow4thLevel(readFlag("4THLV"));
		setShowGlobalTable(readFlag("GLBTBL"));
		setShowCurrencyTable(readFlag("CURRTBL"));

		setAccountSelection(readSelection("APPLDCRDT", TriStateButton.SelectionState.NOT_SELECTED.toString()));
		setShowChartOfAccounts(readFlag("CHRTOFACCT"));
		setShowGroupTable(readFlag("GRPTBL"));
		setShowUnitTable(readFlag("UNITTBL"));

		setShowFringeSummary(readFlag("FRNGSUMM"));
		setShowLocationTable(readFlag("LOCTBL"));
		setShowShortcutTable(readFlag("SHRTCTTBL"));

		setShowNotes(readFlagOrDefault("NOTES", false));

		setShowFringeTable(readFlag("FRNGTBL"));
		setShowSetTable(readFlag("SETTBL"));
		setShowBudgetSummary(readFlag("BDGTSUMM"));

		// A stored value that is not an integer makes parseInt throw NumberFormatException and
		// aborts construction. The same applies to the font size and page-break keys below.
		whichAccountToGenerate = Integer
				.parseInt(settingsStore.getProperty("WHICH_ACCT_TO_GENERATE", "0"));

		displayCurrencyByValue = readFlagOrDefault("DSPL_CURR_BY_VAL", false);

		excludeGroup = readFlagOrDefault("EXCLUDED_GRP", false);

		print0And1Total = readFlagOrDefault("PRINT_0_AND_1_TOTAL", false);

		setColumnVisible(ColumnKind.ACCOUNT_NUMBER, readFlag("COL_ACCTNUM"));
		setColumnVisible(ColumnKind.LINE_NUMBER, readFlag("COL_LNNUM"));
		setColumnVisible(ColumnKind.AGGR_FRINGE, readFlag("COL_AGGRFRNG"));
		setColumnVisible(ColumnKind.FRINGES, readFlag("COL_FRNGSET"));
		setColumnVisible(ColumnKind.GROUPS, readFlag("COL_GRPSET"));
		setColumnVisible(ColumnKind.LOCATION, readFlag("COL_LOC"));
		setColumnVisible(ColumnKind.SET, readFlag("COL_SET"));
		setColumnVisible(ColumnKind.DESCRIPTION, readFlag("COL_DESC"));
		setColumnVisible(ColumnKind.AMOUNT, readFlag("COL_AMOUNT"));
		setColumnVisible(ColumnKind.UNITS, readFlag("COL_UNIT"));
		setColumnVisible(ColumnKind.X, readFlag("COL_X"));
		setColumnVisible(ColumnKind.UNIT2, readFlag("COL_UNIT2"));
		setColumnVisible(ColumnKind.CURRENCY, readFlag("COL_CURR"));
		setColumnVisible(ColumnKind.RATE, readFlag("COL_RATE"));
		setColumnVisible(ColumnKind.UNIT3, readFlag("COL_UNIT3"));
		setColumnVisible(ColumnKind.FOURTH_MULTIPLIER, readFlag("COL_FOURTH_MULT"));
		setColumnVisible(ColumnKind.UNIT4, readFlag("COL_UNIT4"));
		// The following line sets ORIGINAL and VARIANCE columns too
		setColumnVisible(ColumnKind.ORIGINAL_AND_VARIANCE, readFlag("COL_ORGIVAR"));

		// DESCRIPTION has no do-not-total key, while SUBTOTAL and TOTAL do. This list must stay in
		// step with the keys written in saveSettings.
		setColumnDoNotTotal(ColumnKind.ACCOUNT_NUMBER, readFlag("COL_DNT_ACCTNUM"));
		setColumnDoNotTotal(ColumnKind.LINE_NUMBER, readFlag("COL_DNT_LNNUM"));
		setColumnDoNotTotal(ColumnKind.AGGR_FRINGE, readFlag("COL_DNT_AGGRFRNG"));
		setColumnDoNotTotal(ColumnKind.FRINGES, readFlag("COL_DNT_FRNGSET"));
		setColumnDoNotTotal(ColumnKind.GROUPS, readFlag("COL_DNT_GRPSET"));
		setColumnDoNotTotal(ColumnKind.LOCATION, readFlag("COL_DNT_LOC"));
		setColumnDoNotTotal(ColumnKind.SET, readFlag("COL_DNT_SET"));
		setColumnDoNotTotal(ColumnKind.AMOUNT, readFlag("COL_DNT_AMOUNT"));
		setColumnDoNotTotal(ColumnKind.UNITS, readFlag("COL_DNT_UNIT"));
		setColumnDoNotTotal(ColumnKind.X, readFlag("COL_DNT_X"));
		setColumnDoNotTotal(ColumnKind.UNIT2, readFlag("COL_DNT_UNIT2"));
		setColumnDoNotTotal(ColumnKind.CURRENCY, readFlag("COL_DNT_CURR"));
		setColumnDoNotTotal(ColumnKind.RATE, readFlag("COL_DNT_RATE"));
		setColumnDoNotTotal(ColumnKind.UNIT3, readFlag("COL_DNT_UNIT3"));
		setColumnDoNotTotal(ColumnKind.FOURTH_MULTIPLIER, readFlag("COL_DNT_FOURTH_MULT"));
		setColumnDoNotTotal(ColumnKind.UNIT4, readFlag("COL_DNT_UNIT4"));
		setColumnDoNotTotal(ColumnKind.SUBTOTAL, readFlag("COL_DNT_SUBTOTAL"));
		setColumnDoNotTotal(ColumnKind.TOTAL, readFlag("COL_DNT_TOTAL"));
		setColumnDoNotTotal(ColumnKind.ORIGINAL_AND_VARIANCE, readFlag("COL_DNT_ORGIVAR"));

		textWrap = readFlagOrDefault("TEXTWRAP", false);
		indented = readFlag("INDENT");
		printInColor = readFlag("PRN_IN_COLOR");
		printNegativeInRed = readFlag("PRINT_NEG_NUMBERS_IN_RED");
		// When PRN_FNT_SIZE is absent, the field initializer of 10 is kept.
		String size = settingsStore.getProperty("PRN_FNT_SIZE");
		if (size != null) {
			fontSize = Integer.parseInt(size);
		}

		pageBreakOption = Integer.parseInt(settingsStore.getProperty("PAGE_BREAK_OPTION", "0"));

		// These fields are never read from or written to the store, so every new instance starts
		// with them reset. Every column starts hidden.
		showLegend = false;
		showSignature = false;
		font = null;
		// selectedRow starts at -1 here and is copied as is by clone.
		selectedRow = -1;
		resetHiddenColumns();
		pageCount = 0;
	}

	public PrintOptions(int layout) {
		// The int is handed to NamedOption, and that object also holds the header, footer and top
		// margin, so all four share one holder.
		this.layout = new NamedOption(layout);
		// All three arrays have one slot per ColumnKind and start all false, so only the three
		// kinds set below start visible.
		columnVisible = new boolean[ColumnKind.COUNT];
		columnHidden = new boolean[ColumnKind.COUNT];
		columnDoNotTotal = new boolean[ColumnKind.COUNT];
		// TOTAL, SUBTOTAL and PAGE_NUMBER are visible by default. saveSettings stores no
		// visibility for TOTAL and SUBTOTAL, so they stay visible after every reload.
		setColumnVisible(ColumnKind.TOTAL, true);
		setColumnVisible(ColumnKind.SUBTOTAL, true);
		setColumnVisible(ColumnKind.PAGE_NUMBER, true);
		pageCount = 0;
	}

	@Override
	public Object clone() {
		// The clone starts from the no-arg constructor, so it reads the settings store again and
		// briefly gets that constructor's sections before the list is replaced below. Fields not
		// assigned here keep the no-arg constructor's values: the title is "", the layout is a new
		// NamedOption(LAYOUT_ONE) with its own header, footer and top margin, and the name list,
		// name map and both formats are null. showSubtotals, changed and loaded are false, and
		// pageCount is 0.
		PrintOptions clone = new PrintOptions();
		clone.showDetails = showDetails;
		clone.show4thLevel = show4thLevel;
		clone.showGlobalTable = showGlobalTable;
		clone.showCurrencyTable = showCurrencyTable;
		clone.showTpsHeader = showTpsHeader;
		clone.includeCredits = includeCredits;
		clone.accountSelection = accountSelection;
		clone.showChartOfAccounts = showChartOfAccounts;
		clone.showGroupTable = showGroupTable;
		clone.showUnitTable = showUnitTable;
		clone.showAccounts = showAccounts;
		clone.showFringeSummary = showFringeSummary;
		clone.showLocationTable = showLocationTable;
		clone.showShortcutTable = showShortcutTable;
		clone.showNotes = showNotes;
		clone.showFringeTable = showFringeTable;
		clone.showSetTable = showSetTable;
		clone.showBudgetSummary = showBudgetSummary;
		clone.whichAccountToGenerate = whichAccountToGenerate;
		clone.excludeGroup = excludeGroup;
		clone.displayCurrencyByValue = displayCurrencyByValue;
		clone.print0And1Total = print0And1Total;
		clone.textWrap = textWrap;
		clone.indented = indented;
		clone.printInColor = printInColor;
		clone.printNegativeInRed = printNegativeInRed;
		clone.fontSize = fontSize;
		clone.pageBreakOption = pageBreakOption;
		// This is a shallow copy. The clone gets its own list, so adding or removing sections does
		// not affect this object, but both lists hold the same SheetSource instances.
		clone.sections = (ArrayList<SheetSource>) sections.clone();
		clone.showLegend = showLegend;
		clone.showSignature = showSignature;
		clone.font = font;
		clone.selectedRow = selectedRow;
		// The column arrays are cloned so that toggling a column on the copy leaves this object's
		// columns unchanged. The font is shared by reference.
		clone.columnVisible = columnVisible.clone();
		clone.columnHidden = columnHidden.clone();
		clone.columnDoNotTotal = columnDoNotTotal.clone();
		return clone;
	}

	/**
	 * The positions are fixed, and callers read the flags by index: 0 TPS header, 1 accounts, 2
	 * details, 3 notes, 4 fourth level, 5 selected units, then chart of accounts, fringe summary,
	 * fringe table, global, group, location, set, currency, unit, shortcut and budget summary (17
	 * in all). Position 5 is recomputed on every call through hasAnySelectedUnit, which needs an
	 * active session.
	 */
	public boolean[] getSectionFlags() {
		return new boolean[] { showTpsHeader, showAccounts, showDetails, showNotes, show4thLevel,
				hasAnySelectedUnit(), showChartOfAccounts, showFringeSummary, showFringeTable,
				showGlobalTable, showGroupTable, showLocationTable, showSetTable,
				showCurrencyTable, showUnitTable, showShortcutTable, showBudgetSummary };
	}

	/**
	 * @return whether to print in color
	 */
	public boolean getPrintInColor() {
		return printInColor;
	}

	/**
	 * @param printInColor
	 *            whether to print in color
	 */
	public void setPrintInColor(boolean printInColor) {
		this.printInColor = printInColor;
	}

	/**
	 * @return whether to print negative amounts in red
	 */
	public boolean getPrintNegativeInRed() {
		return printNegativeInRed;
	}

	/**
	 * @param printNegativeInRed
	 *            whether to print negative amounts in red
	 */
	public void setPrintNegativeInRed(boolean printNegativeInRed) {
		this.printNegativeInRed = printNegativeInRed;
	}

	/**
	 * The format ranges start null. These four getters throw NullPointerException until
	 * setPrimaryFormat or setSecondaryFormat has been called.
	 */
	public int getPrimaryMax() {
		return primaryFormat.getStart();
	}

	public int getSecondaryMax() {
		return secondaryFormat.getStart();
	}

	public int getPrimaryMin() {
		return primaryFormat.getEnd();
	}

	public int getSecondaryMin() {
		return secondaryFormat.getEnd();
	}

	/**
	 * @return A unique number associated with the page break options
	 */
	public int getPageBreakOption() {
		return pageBreakOption;
	}

	/**
	 * @param pageBreakOption
	 *            A unique number associated with the page break options
	 */
	public void setPageBreakOption(int pageBreakOption) {
		this.pageBreakOption = pageBreakOption;
	}

	public boolean getPrint0And1Total() {
		return print0And1Total;
	}

	public void setPrint0And1Total(boolean print0And1Total) {
		this.print0And1Total = print0And1Total;
	}
	
	/**
	 * @return whether to print the amount or units of a currency
	 */
	public boolean getDisplayCurrencyByValue() {
		return displayCurrencyByValue;
	}
	
	/**
	 * @param displayCurrencyByValue whether to print the amount or units of a currency
	 */
	public void setDisplayCurrencyByValue(boolean displayCurrencyByValue) {
		this.displayCurrencyByValue = displayCurrencyByValue;
	}

	/**
	 * @return the report's title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the report's title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the print font size
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize
	 *            the print font size
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @return The selected unit identifier
	 */
	public int getWhichAccountToGenerate() {
		return whichAccountToGenerate;
	}

	/**
	 * @param whichAccountToGenerate
	 *            The selected unit identifier
	 */
	public void setWhichAccountToGenerate(int whichAccountToGenerate) {
		this.whichAccountToGenerate = whichAccountToGenerate;
	}

	/**
	 * @return true if the excluded group option is selected
	 */
	public boolean getExcludeGroup() {
		return excludeGroup;
	}

	/**
	 * @param excludeGroup
	 *            true if the excluded group option is selected
	 */
	public void setExcludeGroup(boolean excludeGroup) {
		this.excludeGroup = excludeGroup;
	}

	public boolean getTextWrap() {
		return textWrap;
	}

	public void setTextWrap(boolean textWrap) {
		this.textWrap = textWrap;
	}

	public boolean isIndented() {
		return indented;
	}

	public void setIndented(boolean indented) {
		this.indented = indented;
	}

	/**
	 * The "Notes" section.
	 */
	public boolean getShowNotes() {
		return showNotes;
	}

	public void setShowNotes(boolean showNotes) {
		this.showNotes = showNotes;
		if (showNotes) {
			sections.add(new NotesSheet());
		}
	}

	/**
	 * Save the user settings
	 */
	public void saveSettings() {
		// Every key written here must match the key read in the no-arg constructor; a renamed key
		// silently falls back to its default on the next start. The title, header, footer, top
		// margin, legend, signature, font, formats and hidden columns are not saved.
		settingsStore.setBoolean("DTLS", showDetails);
		settingsStore.setBoolean("4THLV", show4thLevel);
		settingsStore.setBoolean("GLBTBL", showGlobalTable);

		settingsStore.setBoolean("CURRTBL", showCurrencyTable);

		settingsStore.setBoolean("TPSHT", showTpsHeader);

		settingsStore.setBoolean("INCCRDTS", includeCredits);

		// Written as the enum's text, and read back by readSelection, which recognizes only
		// SELECTED and DONT_CARE.
		settingsStore.setProperty("APPLDCRDT", accountSelection.toString());
		settingsStore.setBoolean("CHRTOFACCT", showChartOfAccounts);
		settingsStore.setBoolean("GRPTBL", showGroupTable);
		settingsStore.setBoolean("UNITTBL", showUnitTable);

		settingsStore.setBoolean("ACCTS", showAccounts);

		settingsStore.setBoolean("FRNGSUMM", showFringeSummary);
		settingsStore.setBoolean("LOCTBL", showLocationTable);
		settingsStore.setBoolean("SHRTCTTBL", showShortcutTable);

		settingsStore.setBoolean("NOTES", showNotes);

		settingsStore.setBoolean("FRNGTBL", showFringeTable);
		settingsStore.setBoolean("SETTBL", showSetTable);
		settingsStore.setBoolean("BDGTSUMM", showBudgetSummary);

		// Numbers are stored as decimal text, matching the parseInt calls in the constructor.
		settingsStore.setProperty("WHICH_ACCT_TO_GENERATE", whichAccountToGenerate + "");

		settingsStore.setBoolean("DSPL_CURR_BY_VAL", displayCurrencyByValue);

		settingsStore.setBoolean("EXCLUDED_GRP", excludeGroup);

		settingsStore.setBoolean("PRINT_0_AND_1_TOTAL", print0And1Total);

		// The visibility keys mirror the constructor list. ORIGINAL_AND_VARIANCE is saved as one
		// key covering both ORIGINAL and VARIANCE.
		settingsStore.setBoolean("COL_ACCTNUM", getColumnVisible(ColumnKind.ACCOUNT_NUMBER));
		settingsStore.setBoolean("COL_LNNUM", getColumnVisible(ColumnKind.LINE_NUMBER));
		settingsStore.setBoolean("COL_AGGRFRNG", getColumnVisible(ColumnKind.AGGR_FRINGE));
		settingsStore.setBoolean("COL_FRNGSET", getColumnVisible(ColumnKind.FRINGES));
		settingsStore.setBoolean("COL_GRPSET", getColumnVisible(ColumnKind.GROUPS));
		settingsStore.setBoolean("COL_LOC", getColumnVisible(ColumnKind.LOCATION));
		settingsStore.setBoolean("COL_SET", getColumnVisible(ColumnKind.SET));
		settingsStore.setBoolean("COL_DESC", getColumnVisible(ColumnKind.DESCRIPTION));
		settingsStore.setBoolean("COL_AMOUNT", getColumnVisible(ColumnKind.AMOUNT));
		settingsStore.setBoolean("COL_UNIT", getColumnVisible(ColumnKind.UNITS));
		settingsStore.setBoolean("COL_X", getColumnVisible(ColumnKind.X));
		settingsStore.setBoolean("COL_UNIT2", getColumnVisible(ColumnKind.UNIT2));
		settingsStore.setBoolean("COL_CURR", getColumnVisible(ColumnKind.CURRENCY));
		settingsStore.setBoolean("COL_RATE", getColumnVisible(ColumnKind.RATE));
		settingsStore.setBoolean("COL_UNIT3", getColumnVisible(ColumnKind.UNIT3));
		settingsStore.setBoolean("COL_FOURTH_MULT", getColumnVisible(ColumnKind.FOURTH_MULTIPLIER));
		settingsStore.setBoolean("COL_UNIT4", getColumnVisible(ColumnKind.UNIT4));
		settingsStore.setBoolean("COL_ORGIVAR", getColumnVisible(ColumnKind.ORIGINAL_AND_VARIANCE));

		// The do-not-total keys likewise mirror the constructor list, including SUBTOTAL and TOTAL
		// but not DESCRIPTION.
		settingsStore.setBoolean("COL_DNT_ACCTNUM", getColumnDoNotTotal(ColumnKind.ACCOUNT_NUMBER));
		settingsStore.setBoolean("COL_DNT_LNNUM", getColumnDoNotTotal(ColumnKind.LINE_NUMBER));
		settingsStore.setBoolean("COL_DNT_AGGRFRNG", getColumnDoNotTotal(ColumnKind.AGGR_FRINGE));
		settingsStore.setBoolean("COL_DNT_FRNGSET", getColumnDoNotTotal(ColumnKind.FRINGES));
		settingsStore.setBoolean("COL_DNT_GRPSET", getColumnDoNotTotal(ColumnKind.GROUPS));
		settingsStore.setBoolean("COL_DNT_LOC", getColumnDoNotTotal(ColumnKind.LOCATION));
		settingsStore.setBoolean("COL_DNT_SET", getColumnDoNotTotal(ColumnKind.SET));
		settingsStore.setBoolean("COL_DNT_AMOUNT", getColumnDoNotTotal(ColumnKind.AMOUNT));
		settingsStore.setBoolean("COL_DNT_UNIT", getColumnDoNotTotal(ColumnKind.UNITS));
		settingsStore.setBoolean("COL_DNT_X", getColumnDoNotTotal(ColumnKind.X));
		settingsStore.setBoolean("COL_DNT_UNIT2", getColumnDoNotTotal(ColumnKind.UNIT2));
		settingsStore.setBoolean("COL_DNT_CURR", getColumnDoNotTotal(ColumnKind.CURRENCY));
		settingsStore.setBoolean("COL_DNT_RATE", getColumnDoNotTotal(ColumnKind.RATE));
		settingsStore.setBoolean("COL_DNT_UNIT3", getColumnDoNotTotal(ColumnKind.UNIT3));
		settingsStore.setBoolean("COL_DNT_FOURTH_MULT",
				getColumnDoNotTotal(ColumnKind.FOURTH_MULTIPLIER));
		settingsStore.setBoolean("COL_DNT_UNIT4", getColumnDoNotTotal(ColumnKind.UNIT4));
		settingsStore.setBoolean("COL_DNT_SUBTOTAL", getColumnDoNotTotal(ColumnKind.SUBTOTAL));
		settingsStore.setBoolean("COL_DNT_TOTAL", getColumnDoNotTotal(ColumnKind.TOTAL));
		settingsStore.setBoolean("COL_DNT_ORGIVAR",
				getColumnDoNotTotal(ColumnKind.ORIGINAL_AND_VARIANCE));

		settingsStore.setBoolean("TEXTWRAP", textWrap);
		settingsStore.setBoolean("INDENT", indented);
		settingsStore.setBoolean("PRN_IN_COLOR", printInColor);
		settingsStore.setBoolean("PRINT_NEG_NUMBERS_IN_RED", printNegativeInRed);
		settingsStore.setProperty("PRN_FNT_SIZE", fontSize + "");

		settingsStore.setProperty("PAGE_BREAK_OPTION", pageBreakOption + "");
	}

	private final boolean readFlag(String name) {
		return readFlagOrDefault(name, false);
	}

	/**
	 * A missing key yields defaultValue. A present key counts as true only when it is exactly "T".
	 * Any other stored text, including "true" or "t", reads as false, so whatever saveSettings
	 * writes through setBoolean has to come back under this rule.
	 */
	private final boolean readFlagOrDefault(String name, boolean defaultValue) {
		String flagStr = settingsStore.getProperty(name);
		if (flagStr == null) {
			return defaultValue;
		}
		// The comparison runs on the stored text, so a value is never trimmed or matched without
		// regard to case.
		if (flagStr.equals("T")) {
			return true;
		}
		return false;
	}

	/**
	 * The stored text is matched exactly against "SELECTED" and "DONT_CARE". Anything else,
	 * including a misspelling, falls back to NOT_SELECTED. saveSettings writes
	 * accountSelection.toString(), so that text has to keep matching these literals.
	 */
	private final TriStateButton.SelectionState readSelection(String name, String defaultValueStr) {
		String flagStr = settingsStore.getProperty(name, defaultValueStr);
		if (flagStr.equals("SELECTED")) {
			return TriStateButton.SelectionState.SELECTED;
		}
		if (flagStr.equals("DONT_CARE")) {
			return TriStateButton.SelectionState.DONT_CARE;
		}
		return TriStateButton.SelectionState.NOT_SELECTED;
	}

	/**
	 * @return a copy of the name list or null if there wasn't any name list
	 */
	public String[] getNameList() {
		// Returns a new array each time, so callers may change it without touching the stored
		// list. An empty list gives an empty array, and an unset list gives null.
		if (nameList == null) {
			return null;
		}

		String[] names = new String[nameList.size()];
		nameList.toArray(names);
		return names;

	}

	/**
	 * Counts the line items of every category of type 1; when toged is 1,
	 * the number of categories and those line items are added once more.
	 * 
	 * @return The number of entries
	 */
	public static int countEntries(int toged, Report rpt) {
		// Worked example: three categories of types 1, 0 and 1 with 4, 5 and 2 line items give
		// extra = 6. With toged 0 the result is 6. With toged 1 it is 6 + 3 + 6 = 15, because
		// all.size() counts every category, not only those of type 1. An empty report gives 0.
		int cnt = 0;
		ArrayList all = rpt.getCategories();
		int extra = 0;
		for (int i = 0; i < all.size(); ++i) {
			// The list is raw, so an element that is not a BudgetCategory throws
			// ClassCastException here.
			BudgetCategory cat = (BudgetCategory) all.get(i);
			if (cat.getType() == BudgetLine.TYPE_PLAIN) {
				extra += cat.getLineItems().size();
			}
		}
		cnt += extra;
		// Only toged equal to 1 adds the second term; any other value, including negative ones,
		// counts the line items once.
		if (toged == 1) {
			cnt += (all.size() + extra);
		}
		return cnt;
	}

	/**
	 * Set the report's header
	 * 
	 * @param header
	 */
	public void setHeaderText(String header) {
		// The header is stored as the layout's name and the footer as its description. setLayout
		// replaces both, along with the top margin.
		layout.setName(header);
	}

	/**
	 * Set the report's footer
	 * 
	 * @param footer
	 */
	public void setFooterText(String footer) {
		layout.setDescription(footer);
	}

	/**
	 * The top margin is stored as the layout's id, so it follows whatever the current layout
	 * holds.
	 */
	public int getTopMargin() {
		return layout.getId();
	}

	/**
	 * @return the report's header
	 */
	public String getHeaderText() {
		return layout.getName();
	}

	/**
	 * @return the report's footer
	 */
	public String getFooterText() {
		return layout.getDescription();
	}

	/**
	 * @return a boolean indicating whether to show the TPS header or not
	 */
	public boolean getShowTpsHeader() {
		return showTpsHeader;
	}

	/**
	 * @param showTpsHeader
	 *            a boolean indicating whether to show the TPS header or not
	 */
	public void setShowTpsHeader(boolean showTpsHeader) {
		this.showTpsHeader = showTpsHeader;
		// Only true appends a sheet, and each such call appends another one. Passing false removes
		// nothing from sections, and the same holds for every other section setter.
		if (showTpsHeader) {
			sections.add(new PageSetupSheetBuilder());
		}
	}

	/**
	 * @return a boolean indicating whether to include credits
	 */
	public boolean getIncludeCredits() {
		return includeCredits;
	}

	/**
	 * @param includeCredits
	 *            a boolean indicating whether to include credits
	 */
	public void setIncludeCredits(boolean includeCredits) {
		this.includeCredits = includeCredits;
	}

	/**
	 * @return a boolean indicating whether to show the "Account" section.
	 */
	public boolean getShowAccounts() {
		return showAccounts;
	}

	/**
	 * @param showAccounts
	 *            a boolean indicating whether to show the "Account" section.
	 */
	public void setShowAccounts(boolean showAccounts) {
		this.showAccounts = showAccounts;
		if (showAccounts) {
			sections.add(new StyleSheetBuilder());
		}
	}

	/**
	 * @return a boolean indicating whether to show the "Details" section.
	 */
	public boolean getShowDetails() {
		return showDetails;
	}

	/**
	 * @param showDetails
	 *            a boolean indicating whether to show the "Details" section.
	 */
	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
		if (showDetails) {
			sections.add(new PagedSheet());
		}
	}

	/**
	 * Returns whether the "Lists and Sections" section is shown.
	 */
	public boolean getShow4thLevel() {
		return show4thLevel;
	}

	/**
	 * Show/hide the 4thLevel for printing
	 * 
	 * @param show4thLevel
	 *            true to show, otherwise false
	 */
	public void setShow4thLevel(boolean show4thLevel) {
		this.show4thLevel = show4thLevel;
		if (show4thLevel) {
			sections.add(new ListSectionsSheet());
		}
	}

	/**
	 * @return whether at least one unit is selected for the report
	 */
	public boolean hasAnySelectedUnit() {
		// Walks the units up to capacity(), not only the filled ones, and skips null slots. Every
		// non-null entry is cast to Budget. With no units, or none marked for generation, the
		// result is false.
		SparseObjectArray units = BudgetAppState.getInstance().getStatusBar().registry.getReport()
				.filterItems(true);
		// capacity() may exceed the number of stored units, which is why null slots are checked
		// before the cast.
		for (int i = 0; i < units.capacity(); ++i) {
			if (units.get(i) != null && ((BudgetItem2) units.get(i)).getGenerateReport()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "Applied Credits" selection.
	 */
	public void setAccountSelection(TriStateButton.SelectionState accountSelection) {
		this.accountSelection = accountSelection;
		// Both SELECTED and DONT_CARE add the applied-credit sheet. NOT_SELECTED adds none.
		if (accountSelection == TriStateButton.SelectionState.SELECTED
				|| accountSelection == TriStateButton.SelectionState.DONT_CARE) {
			sections.add(new AppliedCreditSheet());
		}
	}

	/**
	 * @return whether the user wants to showChartOfAccounts
	 */
	public boolean getShowChartOfAccounts() {
		return showChartOfAccounts;
	}

	/**
	 * @param showChartOfAccounts
	 * @see #showChartOfAccounts
	 */
	public void setShowChartOfAccounts(boolean showChartOfAccounts) {
		this.showChartOfAccounts = showChartOfAccounts;
		if (showChartOfAccounts) {
			sections.add(new WidthFitSheet());
		}
	}

	/**
	 * @return whether the fringe summary is showing
	 */
	public boolean getShowFringeSummary() {
		return showFringeSummary;
	}

	/**
	 * Set to show fringe summary table.
	 * 
	 * @param showFringeSummary
	 */
	public void setShowFringeSummary(boolean showFringeSummary) {
		this.showFringeSummary = showFringeSummary;
		if (showFringeSummary) {
			sections.add(new SummarySheet());
		}
	}

	/**
	 * @return whether the fringe table is showing
	 */
	public boolean getShowFringeTable() {
		return showFringeTable;
	}

	/**
	 * Set to show fringe table.
	 * 
	 * @param showFringeTable
	 */
	public void setShowFringeTable(boolean showFringeTable) {
		this.showFringeTable = showFringeTable;
		if (showFringeTable) {
			sections.add(new AttributeTablesSheet());
		}
	}

	/**
	 * @return a boolean indicating whether the Global Table has been selected.
	 */
	public boolean getShowGlobalTable() {
		return showGlobalTable;
	}

	/**
	 * @param showGlobalTable
	 * @see #showGlobalTable
	 */
	public void setShowGlobalTable(boolean showGlobalTable) {
		this.showGlobalTable = showGlobalTable;
		if (showGlobalTable) {
			sections.add(new GlobalsSheet());
		}
	}

	/**
	 * @return whether the group table is showing
	 */
	public boolean getShowGroupTable() {
		return showGroupTable;
	}

	/**
	 * Set to show group table.
	 * 
	 * @param showGroupTable
	 */
	public void setShowGroupTable(boolean showGroupTable) {
		this.showGroupTable = showGroupTable;
		if (showGroupTable) {
			sections.add(new GroupsSheet());
		}
	}

	/**
	 * @return whether the location table is showing
	 */
	public boolean getShowLocationTable() {
		return showLocationTable;
	}

	/**
	 * Set to show location table.
	 * 
	 * @param showLocationTable
	 */
	public void setShowLocationTable(boolean showLocationTable) {
		this.showLocationTable = showLocationTable;
		if (showLocationTable) {
			sections.add(new HeaderSheetBuilder());
		}
	}

	/**
	 * @return whether the set table is showing
	 */
	public boolean getShowSetTable() {
		return showSetTable;
	}

	/**
	 * Set to show set table.
	 * 
	 * @param showSetTable
	 */
	public void setShowSetTable(boolean showSetTable) {
		this.showSetTable = showSetTable;
		if (showSetTable) {
			sections.add(new SetTableSheetBuilder());
		}
	}

	/**
	 * Returns a boolean indicating whether the Currency Table has been selected.
	 */
	public boolean getShowCurrencyTable() {
		return showCurrencyTable;
	}

	/**
	 * Set to show the currency table.
	 */
	public void setShowCurrencyTable(boolean showCurrencyTable) {
		this.showCurrencyTable = showCurrencyTable;
		if (showCurrencyTable) {
			sections.add(new NoteSheet());
		}
	}

	/**
	 * @return whether the unit table is showing
	 */
	public boolean getShowUnitTable() {
		return showUnitTable;
	}

	/**
	 * Set to show unit table.
	 * 
	 * @param showUnitTable
	 */
	public void setShowUnitTable(boolean showUnitTable) {
		this.showUnitTable = showUnitTable;
		if (showUnitTable) {
			sections.add(new ReportStyleSheetBuilder());
		}
	}

	/**
	 * @return whether the shortcut table is showing
	 */
	public boolean getShowShortcutTable() {
		return showShortcutTable;
	}

	/**
	 * Set to show shortcut table.
	 * 
	 * @param showShortcutTable
	 */
	public void setShowShortcutTable(boolean showShortcutTable) {
		this.showShortcutTable = showShortcutTable;
		if (showShortcutTable) {
			sections.add(new SummarySheetBuilder());
		}
	}

	/**
	 * "Budget Summary" selection.
	 */
	public boolean getShowBudgetSummary() {
		return showBudgetSummary;
	}

	public void setShowBudgetSummary(boolean showBudgetSummary) {
		this.showBudgetSummary = showBudgetSummary;
		if (showBudgetSummary) {
			sections.add(new PageSetupSheet());
		}
	}

	/**
	 * @return whether the accountNumber column is visible
	 */
	public boolean getAccountNumberVisible() {
		return getColumnVisible(ColumnKind.ACCOUNT_NUMBER);
	}

	/**
	 * @param accountNumber
	 *            whether the accountNumber column is visible
	 */
	public void setAccountNumberVisible(boolean accountNumber) {
		setColumnVisible(ColumnKind.ACCOUNT_NUMBER, accountNumber);
	}

	/**
	 * @return whether the lineNumber column is visible
	 */
	public boolean getLineNumberVisible() {
		return getColumnVisible(ColumnKind.LINE_NUMBER);
	}

	/**
	 * @param lineNumber
	 *            whether the lineNumber column is visible
	 */
	public void setLineNumberVisible(boolean lineNumber) {
		setColumnVisible(ColumnKind.LINE_NUMBER, lineNumber);
	}

	/**
	 * @return whether the aggrFringe column is visible
	 */
	public boolean getAggrFringeVisible() {
		return getColumnVisible(ColumnKind.AGGR_FRINGE);
	}

	/**
	 * @param aggrFringe
	 *            whether the aggrFringe column is visible
	 */
	public void setAggrFringeVisible(boolean aggrFringe) {
		setColumnVisible(ColumnKind.AGGR_FRINGE, aggrFringe);
	}

	/**
	 * @return whether the fringes column is visible
	 */
	public boolean getFringesVisible() {
		return getColumnVisible(ColumnKind.FRINGES);
	}

	/**
	 * @param fringes
	 *            whether the fringes column is visible
	 */
	public void setFringesVisible(boolean fringes) {
		setColumnVisible(ColumnKind.FRINGES, fringes);
	}

	/**
	 * @return whether the groups column is visible
	 */
	public boolean getGroupsVisible() {
		return getColumnVisible(ColumnKind.GROUPS);
	}

	/**
	 * @param groups
	 *            whether the groups column is visible
	 */
	public void setGroupsVisible(boolean groups) {
		setColumnVisible(ColumnKind.GROUPS, groups);
	}

	/**
	 * @return whether the location column is visible
	 */
	public boolean getLocationVisible() {
		return getColumnVisible(ColumnKind.LOCATION);
	}

	/**
	 * @param location
	 *            whether the location column is visible
	 */
	public void setLocationVisible(boolean location) {
		setColumnVisible(ColumnKind.LOCATION, location);
	}

	/**
	 * @return whether the set column is visible
	 */
	public boolean getSetVisible() {
		return getColumnVisible(ColumnKind.SET);
	}

	/**
	 * @param set
	 *            whether the set column is visible
	 */
	public void setSetVisible(boolean set) {
		setColumnVisible(ColumnKind.SET, set);
	}

	/**
	 * @return whether the description column is visible
	 */
	public boolean getDescriptionVisible() {
		return getColumnVisible(ColumnKind.DESCRIPTION);
	}

	/**
	 * @param description
	 *            whether the description column is visible
	 */
	public void setDescriptionVisible(boolean description) {
		setColumnVisible(ColumnKind.DESCRIPTION, description);
	}

	/**
	 * @return whether the amount column is visible
	 */
	public boolean getAmountVisible() {
		return getColumnVisible(ColumnKind.AMOUNT);
	}

	/**
	 * @param amount
	 *            whether the amount column is visible
	 */
	public void setAmountVisible(boolean amount) {
		setColumnVisible(ColumnKind.AMOUNT, amount);
	}

	/**
	 * @return whether the units column is visible
	 */
	public boolean getUnitsVisible() {
		return getColumnVisible(ColumnKind.UNITS);
	}

	/**
	 * @param units
	 *            whether the units column is visible
	 */
	public void setUnitsVisible(boolean units) {
		setColumnVisible(ColumnKind.UNITS, units);
	}

	/**
	 * @return whether the x column is visible
	 */
	public boolean getXVisible() {
		return getColumnVisible(ColumnKind.X);
	}

	/**
	 * @param c
	 *            whether the x column is visible
	 */
	public void setXVisible(boolean c) {
		setColumnVisible(ColumnKind.X, c);
	}

	/**
	 * @return whether the unit2 column is visible
	 */
	public boolean getUnit2Visible() {
		return getColumnVisible(ColumnKind.UNIT2);
	}

	/**
	 * @param c
	 *            whether the unit2 column is visible
	 */
	public void setUnit2Visible(boolean c) {
		setColumnVisible(ColumnKind.UNIT2, c);
	}

	/**
	 * @return whether the curr column is visible
	 */
	public boolean getCurrencyVisible() {
		return getColumnVisible(ColumnKind.CURRENCY);
	}

	/**
	 * @param c
	 *            whether the curr column is visible
	 */
	public void setCurrencyVisible(boolean c) {
		setColumnVisible(ColumnKind.CURRENCY, c);
	}

	/**
	 * @return whether the rate column is visible
	 */
	public boolean getRateVisible() {
		return getColumnVisible(ColumnKind.RATE);
	}

	/**
	 * @param c
	 *            whether the rate column is visible
	 */
	public void setRateVisible(boolean c) {
		setColumnVisible(ColumnKind.RATE, c);
	}

	/**
	 * @return whether the unit3 column is visible
	 */
	public boolean getUnit3Visible() {
		return getColumnVisible(ColumnKind.UNIT3);
	}

	/**
	 * @param c
	 *            whether the unit3 column is visible
	 */
	public void setUnit3Visible(boolean c) {
		setColumnVisible(ColumnKind.UNIT3, c);
	}

	/**
	 * @return whether the fourthMultiplier column is visible
	 */
	public boolean getFourthMultiplierVisible() {
		return getColumnVisible(ColumnKind.FOURTH_MULTIPLIER);
	}

	/**
	 * @param c
	 *            whether the fourthMultiplier column is visible
	 */
	public void setFourthMultiplierVisible(boolean c) {
		setColumnVisible(ColumnKind.FOURTH_MULTIPLIER, c);
	}

	/**
	 * @return whether the unit4 column is visible
	 */
	public boolean getUnit4Visible() {
		return getColumnVisible(ColumnKind.UNIT4);
	}

	/**
	 * @param c
	 *            whether the unit4 column is visible
	 */
	public void setUnit4Visible(boolean c) {
		setColumnVisible(ColumnKind.UNIT4, c);
	}

	/**
	 * @return whether the originalAndVariance column is visible
	 */
	public boolean getOriginalAndVarianceVisible() {
		return getColumnVisible(ColumnKind.ORIGINAL_AND_VARIANCE);
	}

	/**
	 * @param c
	 *            whether the originalAndVariance column is visible
	 */
	public void setOriginalAndVarianceVisible(boolean c) {
		setColumnVisible(ColumnKind.ORIGINAL_AND_VARIANCE, c);
	}

	/**
	 * @return whether the accountNumber does not total
	 */
	public boolean getAccountNumberDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.ACCOUNT_NUMBER);
	}

	/**
	 * @param accountNumber
	 *            whether the accountNumber does not total
	 */
	public void setAccountNumberDoNotTotal(boolean accountNumber) {
		setColumnDoNotTotal(ColumnKind.ACCOUNT_NUMBER, accountNumber);
	}

	/**
	 * @return whether the lineNumber does not total
	 */
	public boolean getLineNumberDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.LINE_NUMBER);
	}

	/**
	 * @param lineNumber
	 *            whether the lineNumber does not total
	 */
	public void setLineNumberDoNotTotal(boolean lineNumber) {
		setColumnDoNotTotal(ColumnKind.LINE_NUMBER, lineNumber);
	}

	/**
	 * @return whether the aggrFringe does not total
	 */
	public boolean getAggrFringeDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.AGGR_FRINGE);
	}

	/**
	 * @param aggrFringe
	 *            whether the aggrFringe does not total
	 */
	public void setAggrFringeDoNotTotal(boolean aggrFringe) {
		setColumnDoNotTotal(ColumnKind.AGGR_FRINGE, aggrFringe);
	}

	/**
	 * @return whether the fringes does not total
	 */
	public boolean getFringesDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.FRINGES);
	}

	/**
	 * @param fringes
	 *            whether the fringes does not total
	 */
	public void setFringesDoNotTotal(boolean fringes) {
		setColumnDoNotTotal(ColumnKind.FRINGES, fringes);
	}

	/**
	 * @return whether the groups does not total
	 */
	public boolean getGroupsDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.GROUPS);
	}

	/**
	 * @param groups
	 *            whether the groups does not total
	 */
	public void setGroupsDoNotTotal(boolean groups) {
		setColumnDoNotTotal(ColumnKind.GROUPS, groups);
	}

	/**
	 * @return whether the location does not total
	 */
	public boolean getLocationDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.LOCATION);
	}

	/**
	 * @param location
	 *            whether the location does not total
	 */
	public void setLocationDoNotTotal(boolean location) {
		setColumnDoNotTotal(ColumnKind.LOCATION, location);
	}

	/**
	 * @return whether the set does not total
	 */
	public boolean getSetDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.SET);
	}

	/**
	 * @param set
	 *            whether the set does not total
	 */
	public void setSetDoNotTotal(boolean set) {
		setColumnDoNotTotal(ColumnKind.SET, set);
	}

	/**
	 * @return whether the amount does not total
	 */
	public boolean getAmountDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.AMOUNT);
	}

	/**
	 * @param amount
	 *            whether the amount does not total
	 */
	public void setAmountDoNotTotal(boolean amount) {
		setColumnDoNotTotal(ColumnKind.AMOUNT, amount);
	}

	/**
	 * @return whether the units does not total
	 */
	public boolean getUnitsDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.UNITS);
	}

	/**
	 * @param units
	 *            whether the units does not total
	 */
	public void setUnitsDoNotTotal(boolean units) {
		setColumnDoNotTotal(ColumnKind.UNITS, units);
	}

	/**
	 * @return whether the x does not total
	 */
	public boolean getXDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.X);
	}

	/**
	 * @param c
	 *            whether the x does not total
	 */
	public void setXDoNotTotal(boolean c) {
		setColumnDoNotTotal(ColumnKind.X, c);
	}

	/**
	 * @return whether the unit2 does not total
	 */
	public boolean getUnit2DoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.UNIT2);
	}

	/**
	 * @param c
	 *            whether the unit2 does not total
	 */
	public void setUnit2DoNotTotal(boolean c) {
		setColumnDoNotTotal(ColumnKind.UNIT2, c);
	}

	/**
	 * @return whether the curr does not total
	 */
	public boolean getCurrencyDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.CURRENCY);
	}

	/**
	 * @param c
	 *            whether the curr does not total
	 */
	public void setCurrencyDoNotTotal(boolean c) {
		setColumnDoNotTotal(ColumnKind.CURRENCY, c);
	}

	/**
	 * @return whether the rate does not total
	 */
	public boolean getRateDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.RATE);
	}

	/**
	 * @param c
	 *            whether the rate does not total
	 */
	public void setRateDoNotTotal(boolean c) {
		setColumnDoNotTotal(ColumnKind.RATE, c);
	}

	/**
	 * @return whether the unit3 does not total
	 */
	public boolean getUnit3DoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.UNIT3);
	}

	/**
	 * @param c
	 *            whether the unit3 does not total
	 */
	public void setUnit3DoNotTotal(boolean c) {
		setColumnDoNotTotal(ColumnKind.UNIT3, c);
	}

	/**
	 * @return whether the fourthMultiplier does not total
	 */
	public boolean getFourthMultiplierDoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.FOURTH_MULTIPLIER);
	}

	/**
	 * @param c
	 *            whether the fourthMultiplier does not total
	 */
	public void setFourthMultiplierDoNotTotal(boolean c) {
		setColumnDoNotTotal(ColumnKind.FOURTH_MULTIPLIER, c);
	}

	/**
	 * @return whether the unit4 does not total
	 */
	public boolean getUnit4DoNotTotal() {
		return getColumnDoNotTotal(ColumnKind.UNIT4);
	}

	/**
	 * @param c
	 *            whether the unit4 does not total
	 */
	public void setUnit4DoNotTotal(boolean c) {
		setColumnDoNotTotal(ColumnKind.UNIT4, c);
	}

	/**
	 * @return the accountSelection
	 */
	public TriStateButton.SelectionState getAccountSelection() {
		return accountSelection;
	}

	public void setPrimaryFormat(IntRange primaryFormat) {
		this.primaryFormat = primaryFormat;
	}

	public void setTopMargin(int topMargin) {
		layout.setId(topMargin);
	}

	public HashMap<String, String> getNameMap() {
		return nameMap;
	}

	public IntRange getPrimaryFormat() {
		return primaryFormat;
	}

	public IntRange getSecondaryFormat() {
		return secondaryFormat;
	}

	public void setSecondaryFormat(IntRange secondaryFormat) {
		this.secondaryFormat = secondaryFormat;
	}

	public void setNameMap(HashMap<String, String> nameMap) {
		this.nameMap = nameMap;
	}

	public void setNameList(ArrayList<String> nameList) {
		this.nameList = nameList;
	}

	/**
	 * Returns the live list, not a copy. Changes made by callers show up in this object, and the
	 * section setters keep appending to whatever list is current.
	 */
	public ArrayList<SheetSource> getSections() {
		return sections;
	}

	/**
	 * Replaces the list that later section setters append to. clone relies on this field being
	 * reassigned.
	 */
	public void setSections(ArrayList<SheetSource> sections) {
		this.sections = sections;
	}

	public boolean getShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean getShowSignature() {
		return showSignature;
	}

	public void setShowSignature(boolean showSignature) {
		this.showSignature = showSignature;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getSelectedRow() {
		return selectedRow;
	}

	public void setSelectedRow(int selectedRow) {
		this.selectedRow = selectedRow;
	}

	public boolean getShowSubtotals() {
		return showSubtotals;
	}

	public void setShowSubtotals(boolean showSubtotals) {
		this.showSubtotals = showSubtotals;
	}

	public boolean getAccountNumberHidden() {
		return getColumnHidden(ColumnKind.ACCOUNT_NUMBER);
	}

	public void setAccountNumberHidden(boolean hidden) {
		setColumnHidden(ColumnKind.ACCOUNT_NUMBER, hidden);
	}

	public boolean getLineNumberHidden() {
		return getColumnHidden(ColumnKind.LINE_NUMBER);
	}

	public void setLineNumberHidden(boolean hidden) {
		setColumnHidden(ColumnKind.LINE_NUMBER, hidden);
	}

	public boolean getAggrFringeHidden() {
		return getColumnHidden(ColumnKind.AGGR_FRINGE);
	}

	public void setAggrFringeHidden(boolean hidden) {
		setColumnHidden(ColumnKind.AGGR_FRINGE, hidden);
	}

	public boolean getFringesHidden() {
		return getColumnHidden(ColumnKind.FRINGES);
	}

	public void setFringesHidden(boolean hidden) {
		setColumnHidden(ColumnKind.FRINGES, hidden);
	}

	public boolean getGroupsHidden() {
		return getColumnHidden(ColumnKind.GROUPS);
	}

	public void setGroupsHidden(boolean hidden) {
		setColumnHidden(ColumnKind.GROUPS, hidden);
	}

	public boolean getLocationHidden() {
		return getColumnHidden(ColumnKind.LOCATION);
	}

	public void setLocationHidden(boolean hidden) {
		setColumnHidden(ColumnKind.LOCATION, hidden);
	}

	public boolean getSetHidden() {
		return getColumnHidden(ColumnKind.SET);
	}

	public void setSetHidden(boolean hidden) {
		setColumnHidden(ColumnKind.SET, hidden);
	}

	public boolean getDescriptionHidden() {
		return getColumnHidden(ColumnKind.DESCRIPTION);
	}

	public void setDescriptionHidden(boolean hidden) {
		setColumnHidden(ColumnKind.DESCRIPTION, hidden);
	}

	public boolean getAmountHidden() {
		return getColumnHidden(ColumnKind.AMOUNT);
	}

	public void setAmountHidden(boolean hidden) {
		setColumnHidden(ColumnKind.AMOUNT, hidden);
	}

	public boolean getUnitsHidden() {
		return getColumnHidden(ColumnKind.UNITS);
	}

	public void setUnitsHidden(boolean hidden) {
		setColumnHidden(ColumnKind.UNITS, hidden);
	}

	public boolean getXHidden() {
		return getColumnHidden(ColumnKind.X);
	}

	public void setXHidden(boolean hidden) {
		setColumnHidden(ColumnKind.X, hidden);
	}

	public boolean getUnit2Hidden() {
		return getColumnHidden(ColumnKind.UNIT2);
	}

	public void setUnit2Hidden(boolean hidden) {
		setColumnHidden(ColumnKind.UNIT2, hidden);
	}

	public boolean getCurrencyHidden() {
		return getColumnHidden(ColumnKind.CURRENCY);
	}

	public void setCurrencyHidden(boolean hidden) {
		setColumnHidden(ColumnKind.CURRENCY, hidden);
	}

	public boolean getRateHidden() {
		return getColumnHidden(ColumnKind.RATE);
	}

	public void setRateHidden(boolean hidden) {
		setColumnHidden(ColumnKind.RATE, hidden);
	}

	public boolean getUnit3Hidden() {
		return getColumnHidden(ColumnKind.UNIT3);
	}

	public void setUnit3Hidden(boolean hidden) {
		setColumnHidden(ColumnKind.UNIT3, hidden);
	}

	public boolean getFourthMultiplierHidden() {
		return getColumnHidden(ColumnKind.FOURTH_MULTIPLIER);
	}

	public void setFourthMultiplierHidden(boolean hidden) {
		setColumnHidden(ColumnKind.FOURTH_MULTIPLIER, hidden);
	}

	public boolean getUnit4Hidden() {
		return getColumnHidden(ColumnKind.UNIT4);
	}

	public void setUnit4Hidden(boolean hidden) {
		setColumnHidden(ColumnKind.UNIT4, hidden);
	}

	public boolean getSubtotalHidden() {
		return getColumnHidden(ColumnKind.SUBTOTAL);
	}

	public void setSubtotalHidden(boolean hidden) {
		setColumnHidden(ColumnKind.SUBTOTAL, hidden);
	}

	public boolean getOriginalHidden() {
		return getColumnHidden(ColumnKind.ORIGINAL);
	}

	public void setOriginalHidden(boolean hidden) {
		setColumnHidden(ColumnKind.ORIGINAL, hidden);
	}

	public boolean getTotalHidden() {
		return getColumnHidden(ColumnKind.TOTAL);
	}

	public void setTotalHidden(boolean hidden) {
		setColumnHidden(ColumnKind.TOTAL, hidden);
	}

	public boolean getVarianceHidden() {
		return getColumnHidden(ColumnKind.VARIANCE);
	}

	public void setVarianceHidden(boolean hidden) {
		setColumnHidden(ColumnKind.VARIANCE, hidden);
	}

	public void setLayout(NamedOption layout) {
		this.layout = layout;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean getChanged() {
		return changed;
	}

	/**
	 * Marks every column hidden; the no-arg constructor calls this after the arrays exist.
	 */
	public void resetHiddenColumns() {
		for (int i = 0; i < columnHidden.length; i++)
			columnHidden[i] = true;
	}

	public boolean getLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public boolean getColumnVisible(ColumnKind type) {
		return columnVisible[type.ordinal()];
	}

	/**
	 * Arrays are indexed by ordinal, so every ColumnKind passed here must have an ordinal below
	 * ColumnKind.COUNT. Otherwise this throws ArrayIndexOutOfBoundsException.
	 */
	public void setColumnVisible(ColumnKind type, boolean toged) {
		columnVisible[type.ordinal()] = toged;
		// ORIGINAL_AND_VARIANCE acts as a combined switch: setting it also sets ORIGINAL and
		// VARIANCE to the same value. Setting ORIGINAL or VARIANCE alone leaves the combined entry
		// untouched.
		if (type == ColumnKind.ORIGINAL_AND_VARIANCE) {
			columnVisible[ColumnKind.ORIGINAL.ordinal()] =
					columnVisible[ColumnKind.VARIANCE.ordinal()] = toged;
		}
	}

	public boolean getColumnDoNotTotal(ColumnKind type) {
		return columnDoNotTotal[type.ordinal()];
	}

	/**
	 * Unlike setColumnVisible, this does not spread ORIGINAL_AND_VARIANCE to ORIGINAL and
	 * VARIANCE. Only the one entry changes.
	 */
	public void setColumnDoNotTotal(ColumnKind type, boolean toged) {
		columnDoNotTotal[type.ordinal()] = toged;
	}

	public boolean getColumnHidden(ColumnKind type) {
		return columnHidden[type.ordinal()];
	}

	/**
	 * Hidden state is kept apart from visibility, and ORIGINAL and VARIANCE are set one by one
	 * here. The combined kind is not spread.
	 */
	public void setColumnHidden(ColumnKind type, boolean toged) {
		columnHidden[type.ordinal()] = toged;
	}
}
