/*
 * Collects summary facts about the current budget report and shows them two ways: as a rendered
 * report preview and as an editable modal dialog. show() builds the dialog, and its constructor
 * calls buildReport on a fresh style sheet. That call runs loadBudgetData, which clones the
 * report's record once and then runs countItems, so the text fields, record clone and counts are
 * filled before any panel reads them. Edits to the title, subtitle, period and notes controls set
 * the shared dirty flag. OK copies the controls into the clone with applyDialogFields and hands it
 * back with saveBudget, while Cancel or the close box asks for confirmation only when dirty. The
 * dialog's screen bounds are read from and written to application properties, so its size and
 * position carry over between openings.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import inetsoft.report.StyleSheet;
import inetsoft.report.lens.DefaultTableLens;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Holds one budget's summary state and builds both the report layout and the dialog that edits
 * part of it; the static accessors further down take the instance explicitly and are what the
 * inner dialog classes use through BudgetInfo.this.
 */
public class BudgetInfo
{
	/*
	 *  Class Attributes
	 */
	
	private BudgetInfo.BudgetInfoDialog dialog;
	/**
	 * The sheet most recently passed to buildReport, returned by getStyleSheet; it stays null
	 * until a report has been built.
	 */
	private StyleSheet styleSheet;
	/**
	 * Resolved once, when the instance is created, from the report held by the application's
	 * status bar, so this object keeps pointing at that report even if the status bar later holds
	 * another.
	 */
	private Report budget = BudgetAppState.getInstance().getStatusBar().reportHolder.getReport();
	private ReportPageSettings reportSettings;
	/**
	 * Working copy of the report's record, cloned on the first loadBudgetData call and kept from
	 * then on; dialog edits land here and reach the report only through saveBudget.
	 */
	private BudgetRecord budgetRecord;
	/**
	 * Display strings copied from the record and file by loadBudgetData; buildTotalsTable and
	 * populateFields read them, so loadBudgetData must run first.
	 */
	private String title;
	private String subtitle;
	private String period;
	private String notes;
	private String currencyCode;
	private String currencyName;
	private String budgetFilePath;
	/**
	 * Creation date comes from the record and may be null; the modified date is taken from the
	 * file on disk, or is the current time when no file exists.
	 */
	private Date createdDate; 
	private Date modifiedDate;
	/**
	 * Formatted currency descriptions of the form name, optional symbol, total, set by
	 * buildReport.
	 */
	private String baseCurrency;
	private String altCurrency;
	/**
	 * Structure counts written by countItems; all of them stay zero until loadBudgetData has run.
	 */
	private int categoryCount;
	private int groupCount;
	private int itemCount;
	private int lineCount;
	private int accountCount;
	private int levelCount;
	private int fileCount;
	private int sheetCount;
	private int tableCount;
	private int rowCount;
	/**
	 * Loop cursors that countItems leaves behind after its walk; after a full pass categoryIndex
	 * equals the number of categories.
	 */
	private int categoryIndex;
	private int groupIndex;
	private int itemIndex;
	private int columnCount;
	/**
	 * Pattern gives weekday, abbreviated month, day, year, a literal "at", 12-hour clock time with
	 * an AM/PM marker, and the time zone; one instance is shared by the report table and the
	 * dialog labels.
	 */
	private SimpleDateFormat dateFormat;
	
	// Settings and flags
	private boolean dirty;
	
	// View fonts
	private Font labelFont;
	private Font valueFont;
	
	// Event logging
	private static LoggerManager.LoggerWrapper logger = null;
	static
	{
		try 
		{
			logger = LoggerManager.getInstance().getLogger(BudgetInfo.class.getName());
		}
		catch (BudgetException e)
		{
			
		}
	}
	
	/*
	 *  Constructors
	 */
	
	// Default constructor
	public BudgetInfo()
	{
		// Sets up formatting, the clean flag and fonts only; no budget data is read until
		// buildReport or reloadData calls loadBudgetData.
		dateFormat = new SimpleDateFormat("EEE MMM d, yyyy 'at' h:mm a z");
		dirty = false;
		labelFont = null;
		valueFont = null;
		logger.debug("BudgetInfo is intialized");
		BudgetAppState appState = BudgetAppState.getInstance();
		// The label font is the application's body font and the value font is its header font.
		labelFont = appState.getBodyFont();
		valueFont = appState.getHeaderFont();
	}
	
	/*
	 *  Methods
	 */
	
	public void show(JFrame parent, String budgetTitle)
	{
		try 
		{
			dialog = new BudgetInfoDialog(parent, budgetTitle);
		}
		catch (BudgetException e)
		{
			
		}
	}
	
	/**
	 * This wrapper and the two after it do nothing while no dialog exists, so calling them after a
	 * failed show is harmless.
	 */
	public void pack()
	{
		if (dialog != null) dialog.pack();
	}
	
	public void center()
	{
		if (dialog != null) EPUI.center(dialog);
	}
	
	public void setVisible(boolean visibility)
	{
		if (dialog != null) dialog.setVisible(visibility);
	}
	
	// Copy the dialog field values into the budget record
	public void applyDialogFields()
	{
		try 
		{
			budgetRecord.setTitle(BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getTitleField(dialog.projectInfoPanel).getText());
			budgetRecord.setNumber(BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getSubtitleField(dialog.projectInfoPanel).getText());
			budgetRecord.setRevision(BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getPeriodField(dialog.projectInfoPanel).getText());
			budgetRecord.setRemarks(BudgetInfo.BudgetInfoDialog.getNotesPanel(dialog).notesArea.getText());
		}
		catch (BudgetException e) 
		{
			
		}
	}
	
	// Save the current budget information
	public void saveBudget()
	{
		try 
		{
			budget.setRecord(budgetRecord);
		}
		catch (BudgetException e)
		{
			
		}
	}
	
	public StyleSheet getStyleSheet()
	{
		return styleSheet;
	}
	
	/**
	 * Builds, in order, the currency descriptions, fresh data and counts, an optional header and
	 * footer, the centered title, and the totals and notes tables. During the dialog's constructor
	 * the dialog field is still null, so that first build skips the header and footer; later
	 * builds made for the preview toolbar include them.
	 */
	public void buildReport(StyleSheet styleSheet, double reportWidth) 
	{
		// Set the page layout
		this.styleSheet = styleSheet;
		reportSettings = budget.getPageSettings();
		
		BudgetSettings budgetSettings = budget.getSettings();
		// Example: a base currency named Dollar with symbol $ and total 1200 gives "Dollar  $
		// 1200"; with a null symbol it gives "Dollar  1200", with double spaces between parts.
		String baseCurrencyDescription = budgetSettings.getBaseCurrency().getName() + "  " + (budgetSettings.getBaseCurrency().getSymbol() != null ? budgetSettings.getBaseCurrency().getSymbol() + "  " : "") + budgetSettings.getBaseCurrency().getTotal();
		String altCurrencyDescription = budgetSettings.getConversionCurrency().getName() + "  " + (budgetSettings.getConversionCurrency().getSymbol() != null ? budgetSettings.getConversionCurrency().getSymbol() + "  " : "") + budgetSettings.getConversionCurrency().getTotal();
		setBaseCurrency(baseCurrencyDescription);
		setAltCurrency(altCurrencyDescription);
		
		// Get the latest budget record info
		loadBudgetData();
		
		// Format style sheet to project setup settings
		if (dialog != null) 
		{
			ReportHeaderFooter.setupHeaderFooter(styleSheet, reportSettings);
		}
		
		// Add the title
		buildTitle();
		
		// Add the table of values
		buildTotalsTable();
	}
	
	/**
	 * Lays out a 14-row, 5-column table. The two left columns pair captions with ": value" for the
	 * project, currency and file sections. The three right columns hold a count caption, a colon
	 * cell and the count itself. A one-cell notes table is appended after it.
	 */
	private final void buildTotalsTable()
	{
		DefaultTableLens table = new DefaultTableLens();
		table.setFont(valueFont);
		
		ArrayList labels = CaptionDialog.getCaptions(CaptionDialog.BUDGET_SECTION_INDEX);
		String titleCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_TITLE);
		String subtitleCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_NUMBER);
		String periodCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_REVISION_NUMBER);
		String notesCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_REMARKS);
		String baseCurrencyCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_BASE);
		String altCurrencyCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_CONVERSION);
		String budgetFileCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_CURRENT_FILENAME);
		// Caption keys pair with fields by position as written: the PREVIOUS_FILENAME caption
		// labels the currency name and OLDER_FILENAME labels the currency code.
		String currencyCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_PREVIOUS_FILENAME);
		String curCodeCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_OLDER_FILENAME);
		String createdCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_DATE_CREATED);
		String modifiedCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_DATE_UPDATED);
		String totalsCaption = "Total Number of Items";
		String categoryCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_CATEGORIES);
		String groupCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_ACCOUNTS);
		String itemCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_DETAILS);
		String lineCaption = CaptionDialog.getCaptionAt(labels,CaptionDialog.BUDGET_FRINGES);
		String accountCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_GLOBALS);
		String levelCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_GROUPS);
		String fileCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_UNITS);
		String sheetCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_LOCATIONS);
		String tableCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_SETS);
		String rowCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_CURRENCIES);
		String columnCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_FOURTH_LEVEL);
		// Rows 3 and 7 leave the left side blank as spacers, and rows 4 and 8 hold the literal
		// section headings for currency and file. The last two rows have only the dates on the
		// left, with an empty string after ": " when a date is null.
		Object[][] data = {
							{titleCaption, ": " + this.title, totalsCaption, "", ""},
							{subtitleCaption, ": " + this.subtitle, categoryCaption, ":", String.valueOf(categoryCount)},
							{periodCaption, ": " + this.period, groupCaption, ":", String.valueOf(groupCount)},
							{"", "", itemCaption, ":", String.valueOf(itemCount)},
							{"Currency", "", lineCaption, ":", String.valueOf(lineCount)},
							{baseCurrencyCaption, ": " + this.getBaseCurrency(), accountCaption, ":", String.valueOf(accountCount)},
							{altCurrencyCaption, ": " + this.getAltCurrency(), levelCaption, ":", String.valueOf(levelCount)},
							{"", "", fileCaption, ":", String.valueOf(fileCount)},
							{"Budget File", "", sheetCaption, ":", String.valueOf(sheetCount)},
							{budgetFileCaption, ": " + this.budgetFilePath, tableCaption, ":", String.valueOf(tableCount)},
							{currencyCaption, ": " + this.currencyName, rowCaption, ":", String.valueOf(rowCount)},
							{curCodeCaption, ": " + this.currencyCode, columnCaption, ":", String.valueOf(columnCount)},
							{createdCaption, ": " + (this.createdDate == null ? "" : this.dateFormat.format(this.createdDate)), "", "", ""},
							{modifiedCaption, ": " + (this.modifiedDate == null ? "" : this.dateFormat.format(this.modifiedDate)), "", "", ""},
						 };
		table.setAlignment(1);
		table.setData(data);
		// Row 0, column 2 is the "Total Number of Items" heading, so it gets the label font.
		table.setFont(0, 2, labelFont);
		
		// Finish up each row of the table
		for (int i=0; i<9; i++)
		{
			if (i==5|| i==6) continue;
			table.setFont(i, 0, labelFont);
		}
		// Column 2, the count captions, gets one alignment code and every other cell gets another;
		// the inner loop bound comes from row 0's width of 5.
		for (int i=0; i<data.length; i++)
		{
			for (int j=0; j<data[0].length; j++)
			{
				if (j==2)
					table.setAlignment(i, j, 12);
				else
					table.setAlignment(i, j, 9);
			}
		}
		
		// Now set the width of each column
		table.setColBorder(0);
		table.setRowBorder(0);
		table.setColWidth(0, 80);
		table.setColWidth(1, 320);
		table.setColWidth(2, 100);
		table.setColWidth(3, 5);
		table.setColWidth(4, 20);
		
		// Add the totals table
		styleSheet.setCurrentTableLayout(0);
		styleSheet.addTable(table);
		
		// Next add the notes section
		styleSheet.addNewline(2);
		styleSheet.setCurrentFont(labelFont);
		styleSheet.setCurrentAlignment(ReportConstants.alignLeft);
		styleSheet.addText(notesCaption + " : ");
		styleSheet.addNewline(1);
		styleSheet.setCurrentFont(valueFont);
		DefaultTableLens notesTable = new DefaultTableLens();
		Object[][] noteText = new Object[1][1];
		noteText[0][0] = notes;
		notesTable.setData(noteText);
		styleSheet.setCurrentTableLayout(1);
		styleSheet.addTable(notesTable);
	}
	
	// Add the title of the report
	private final void buildTitle()
	{
		try 
		{
			ArrayList captions = CaptionDialog.getCaptions(CaptionDialog.BUDGET_SECTION_INDEX);
			String title = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_REPORT_TITLE);
			styleSheet.setCurrentFont(labelFont);
			styleSheet.setCurrentAlignment(ReportConstants.alignCenter);
			styleSheet.addText(title);
			styleSheet.addNewline(2);
			
		}
		catch (BudgetException e)
		{
			
		}
	}
	
	// Get the Budget data to prepare for screen rendering
	private final void loadBudgetData()
	{
		if (budgetRecord == null) this.budgetRecord = (BudgetRecord)budget.getRecord().clone();
		this.title = budgetRecord.getTitle();
		this.subtitle = budgetRecord.getNumber();
		this.period = budgetRecord.getRevision();
		this.notes = budgetRecord.getRemarks();
		// The history array supplies the currency name at index 0 and the code at index 1; a
		// shorter array or null entries yield empty strings.
		String[] currencyInfo = budgetRecord.getHistory();
		this.currencyName = getElementOrEmpty(currencyInfo, 0);
		this.currencyCode = getElementOrEmpty(currencyInfo, 1);
		this.budgetFilePath = budget.getFilePath();
		// When the report has no file path, the status bar text is used instead; any path
		// containing the marker text is blanked.
		if (this.budgetFilePath == null) this.budgetFilePath = BudgetAppState.getInstance().getStatusText();
		if (this.budgetFilePath != null && this.budgetFilePath.indexOf("nowhere path") >= 0) this.budgetFilePath = "";
		this.createdDate = budgetRecord.getCreationDate();
		// A blank or non-existent path fails the exists check, so the modified date falls back to
		// the current time.
		File budgetFile = new File(this.budgetFilePath);
		if (budgetFile.exists())
		{
			this.modifiedDate = new Date(budgetFile.lastModified());
		}
		else
		{
			this.modifiedDate = new Date(); // New/empty budget file
		}
		countItems();
	}
	
	/**
	 * Plain readers of the counts from the last countItems run.
	 */
	public int getGroupCount()
	{
		return groupCount;
	}
	
	public int getItemCount()
	{
		return itemCount;
	}
	
	public int getLineCount()
	{
		return lineCount;
	}
	
	public int getAccountCount()
	{
		return accountCount;
	}
	
	public int getLevelCount()
	{
		return levelCount;
	}
	
	public int getFileCount()
	{
		return fileCount;
	}
	
	public int getSheetCount()
	{
		return sheetCount;
	}
	
	public int getTableCount()
	{
		return tableCount;
	}
	
	public int getRowCount()
	{
		return rowCount;
	}
	
	/**
	 * Returns the cursor value countItems left behind, not a count.
	 */
	public int getCategoryIndex()
	{
		return categoryIndex;
	}
	
	public int getGroupIndex()
	{
		return groupIndex;
	}
	
	public int getItemIndex()
	{
		return itemIndex;
	}
	
	public int getColumnCount()
	{
		return columnCount;
	}

	public int getCategoryCount() 
	{
		return this.categoryCount;
	}
	
	public String getBaseCurrency()
	{
		return baseCurrency;
	}
	
	public String getAltCurrency()
	{
		return altCurrency;
	}
	
	/**
	 * Stores the preformatted description used in row 5 of the totals table; the alternate setter
	 * below feeds row 6.
	 */
	public void setBaseCurrency(String currencyValue)
	{
		try
		{
			baseCurrency = currencyValue;
		}
		catch (BudgetException e) 
		{
			
		}
	}
	
	public void setAltCurrency(String currencyValue)
	{
		try
		{
			altCurrency = currencyValue;
		}
		catch (BudgetException e) 
		{
			
		}
	}
	
	
	/**
	 * The first eight counts come straight from the report's collections. The rest come from
	 * walking categories, then accounts, then detail lines. A category or account is counted only
	 * when plain, and its children are skipped otherwise. A detail is counted when plain or a
	 * subtotal adjustment. Example: one plain category with two plain accounts of four details
	 * each, three of them plain and one of another type, gives 1, 2 and 6.
	 */
	public void countItems()
	{
		// In the order of the captions: fringes, globals, groups, units, locations, sets,
		// currencies and 4th-level sheets.
		this.lineCount = budget.getFringeCount();
		this.accountCount = budget.getDefinedNames().size();
		this.levelCount = budget.getGroupCount();
		this.fileCount = budget.getUnits().size();
		this.sheetCount = budget.getLocations().size();
		this.tableCount = budget.getSets().size();
		this.rowCount = budget.getCurrencies().size();
		this.columnCount = budget.getLevelCount();
		BudgetCategory nextCategory = null;
		Account nextAccount = null;
		DetailLine nextLineItem = null;
		// Totals and cursors are reset first so repeated calls recount rather than add to earlier
		// results.
		categoryCount = 0;
		groupCount = 0;
		itemCount = 0;
		categoryIndex = 0;
		groupIndex = 0;
		itemIndex = 0;
		
		ArrayList categories = budget.getCategories();
		if (categories != null && !categories.isEmpty()) 
		{
			for (categoryIndex=0; categoryIndex<categories.size(); categoryIndex++)
			{
				nextCategory = (BudgetCategory)categories.get(categoryIndex);
				// A non-plain category is skipped along with everything under it, so its accounts
				// and details are not counted.
				if (((BudgetLine)nextCategory).type != BudgetLine.TYPE_PLAIN) continue;
				categoryCount++;
				ArrayList groups = nextCategory.getLineItems();
				if (groups != null && !groups.isEmpty())
				{
					for (groupIndex=0; groupIndex<groups.size(); groupIndex++)
					{
						nextAccount = (Account)groups.get(groupIndex);
						if (((BudgetLine)nextAccount).type != BudgetLine.TYPE_PLAIN) continue;
						groupCount++;
						ArrayList items = nextAccount.getDetails();
						if (items != null && !items.isEmpty())
						{
							for (itemIndex=0; itemIndex<items.size(); itemIndex++)
							{
								nextLineItem = (DetailLine)items.get(itemIndex);
								// Only these two detail types add to itemCount.
								if (((BudgetLine)nextLineItem).type == BudgetLine.TYPE_PLAIN || ((BudgetLine)nextLineItem).type == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)
								{
									itemCount++;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the element when the index lies within the array and the entry is non-null,
	 * otherwise an empty string. Example: a one-element array with index 1 gives "".
	 */
	private final String getElementOrEmpty(String[] objectData, int index)
	{
		try 
		{
			String result = "";
			if (index < objectData.length) 
			{
				if (objectData[index] != null) result = objectData[index];
			}
			return result;
		}
		catch (BudgetException e)
		{
			return null;
		}
	}
	
	/**
	 * Static accessors like this one read private state of the given instance; the dialog's inner
	 * classes use them with BudgetInfo.this.
	 */
	public static BudgetInfoDialog getDialog(BudgetInfo budgetInfo) 
	{
		return budgetInfo.dialog;
	}


	public static Report getBudget(BudgetInfo budgetInfo) 
	{
		return budgetInfo.budget;
	}


	public static BudgetRecord getRecord(BudgetInfo budgetInfo) 
	{
		return budgetInfo.budgetRecord;
	}


	public static String getTitle(BudgetInfo budgetInfo) 
	{
		return budgetInfo.title;
	}


	public static String getSubtitle(BudgetInfo budgetInfo) 
	{
		return budgetInfo.subtitle;
	}


	public static String getPeriod(BudgetInfo budgetInfo) 
	{
		return budgetInfo.period;
	}


	public static String getNotes(BudgetInfo budgetInfo) 
	{
		return budgetInfo.notes;
	}


	public static String getCurrencyCode(BudgetInfo budgetInfo) 
	{
		return budgetInfo.currencyCode;
	}


	public static String getCurrencyName(BudgetInfo budgetInfo) 
	{
		return budgetInfo.currencyName;
	}


	public static String getBudgetFilePath(BudgetInfo budgetInfo) 
	{
		return budgetInfo.budgetFilePath;
	}


	public static Date getCreatedDate(BudgetInfo budgetInfo) 
	{
		return budgetInfo.createdDate;
	}


	public static SimpleDateFormat getDateFormat(BudgetInfo budgetInfo) 
	{
		return budgetInfo.dateFormat;
	}


	public static Date getModifiedDate(BudgetInfo budgetInfo) 
	{
		return budgetInfo.modifiedDate;
	}
	
	public static int getCategoryCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.categoryCount;
	}
	

	public static int getGroupCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.groupCount;
	}

	public static int getItemCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.itemCount;
	}

	
	public static int getLineCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.lineCount;
	}

	
	public static int getAccountCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.accountCount;
	}
	
	public static int getLevelCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.levelCount;
	}

	
	public static int getFileCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.fileCount;
	}
	
	public static int getSheetCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.sheetCount;
	}


	public static int getTableCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.tableCount;
	}
	

	public static int getRowCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.rowCount;
	}


	public static int getColumnCount(BudgetInfo budgetInfo) 
	{
		return budgetInfo.columnCount;
	}


	
	public static boolean isDirty(BudgetInfo budgetInfo)
	{
		return budgetInfo.dirty;
	}
	
	/**
	 * Stores the flag and returns the value stored.
	 */
	public static boolean setDirty(BudgetInfo budgetInfo, boolean dirty)
	{
		boolean result = false;
		try
		{
			budgetInfo.dirty = dirty;
			result = dirty;
		} 
		catch (BudgetException e) 
		{
			
		}
		return result;
	}
	
	
	/**
	 * Re-reads record, file data and counts without rebuilding any report layout; populateFields
	 * calls it before filling the controls.
	 */
	public static void reloadData(BudgetInfo budgetInfo)
	{
		budgetInfo.loadBudgetData();
	}
	
	/*
	 *  Attached classes
	 */
	class BudgetInfoDialog extends JDialog 
	{
		/*
		 *  Dialog class attributes
		 */
		public ProjectInfoPanel projectInfoPanel;
		/**
		 * Child panels built in the constructor; populateFields and the listeners reach their
		 * controls through these fields.
		 */
		private BudgetFilePanel budgetFilePanel;
		private TotalsPanel totalsPanel;
		private ButtonPanel buttonPanel;
		private NotesPanel notesPanel;
		private CurrencyPanel currencyPanel;
		
		// Event handlers
		private DialogWindowListener windowHandler;
		private DirtyListener dirtyListener;
		
		// Window placement and size
		private final double defaultX = 200.0;
		private final double defaultY = 200.0;
		private final double defaultWidth = 800.0;
		private final double defaultHeight = 560.0;
		
		/**
		 * Returns the notes panel's text area, or null if BudgetException is raised while fetching
		 * it.
		 */
		public JTextArea getNotesArea() 
		{
			JTextArea area = null;
			try 
			{
				area = notesPanel.getNotesArea();
			}
			catch (BudgetException e) 
			{
			}
			return area;
		}
		/*
		 *  Dialog constructor
		 */
		
		public BudgetInfoDialog(JFrame owner, String budgetTitle) 
		{
			// Modal dialog owned by the frame, titled with the budget title appended to a fixed
			// prefix.
			super(owner, "Budget Information for " + budgetTitle, true);
			
			// The close box does nothing by itself, so closing always goes through windowClosing
			// and the dirty-check confirmation.
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			
			// Set dialog size/location properties
			loadWindowBounds();
			
			Container contentPane = this.getContentPane();
			// This first build also runs loadBudgetData, so the record clone and counts exist
			// before the panels below are filled.
			StyleSheet styleSheetMight = new StyleSheet();
			ReportPageSettings reportPagePalm = getBudget(BudgetInfo.this).getPageSettings();
			// When orientation value 0 is 0 or 2 the paper height is passed as the report width,
			// otherwise the paper width.
			if (reportPagePalm.getOrientationValue(0) == 0 || reportPagePalm.getOrientationValue(0) == 2)
				BudgetInfo.this.buildReport(styleSheetMight, getBudget(BudgetInfo.this).getPageSettings().getPaperHeightInches());
			else
				BudgetInfo.this.buildReport(styleSheetMight, getBudget(BudgetInfo.this).getPageSettings().getPaperWidthInches());
			
			// Create the sub-panels
			projectInfoPanel = new ProjectInfoPanel();
			budgetFilePanel = new BudgetFilePanel();
			totalsPanel = new TotalsPanel();
			buttonPanel = new ButtonPanel();
			notesPanel = new NotesPanel();
			currencyPanel = new CurrencyPanel();
			
			// Lay out the panels
			JPanel projectDataPanel = new JPanel();
			projectDataPanel.setLayout(new BoxLayout(projectDataPanel, BoxLayout.Y_AXIS));
			projectDataPanel.add(projectInfoPanel);
			projectDataPanel.add(currencyPanel);
			projectDataPanel.add(budgetFilePanel);
			JPanel infoPanel = new JPanel();
			infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
			infoPanel.add(projectDataPanel);
			infoPanel.add(totalsPanel);
			
			JSplitPane splitPane = new JSplitPane (JSplitPane.VERTICAL_SPLIT, new JScrollPane(infoPanel), notesPanel);
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerLocation(250);
			Dimension minimumSize = new Dimension(400, 200);
			splitPane.setPreferredSize(minimumSize);
			
			JPanel dialogPanel = new JPanel();
			dialogPanel.setLayout(new BorderLayout());
			dialogPanel.add(splitPane, BorderLayout.CENTER);
			dialogPanel.add(buttonPanel, BorderLayout.SOUTH);
			
			// Build the content pane
			contentPane.add(new ReportView(styleSheetMight), BorderLayout.NORTH);
			contentPane.add(dialogPanel);
			
			// Fields are filled before the document listeners are attached; otherwise these
			// setText calls would fire insert events and mark the dialog dirty as soon as it
			// opens.
			populateFields();
			
			// Register event listeners
			windowHandler = new DialogWindowListener();
			addWindowListener(windowHandler);
			
			// Add a document listener to mark modified text fields
			dirtyListener = new DirtyListener();
			BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getTitleField(projectInfoPanel).getDocument().addDocumentListener(dirtyListener);
			BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getSubtitleField(projectInfoPanel).getDocument().addDocumentListener(dirtyListener);
			BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getPeriodField(projectInfoPanel).getDocument().addDocumentListener(dirtyListener);
			BudgetInfo.BudgetInfoDialog.getNotesPanel(this).notesArea.getDocument().addDocumentListener(dirtyListener);
		}
		
		/**
		 * Each of the four properties is parsed as a double and cast to int, matching the decimal
		 * strings saveWindowBounds writes; a missing key falls back to the default, while
		 * malformed text makes parseDouble throw.
		 */
		private final void loadWindowBounds()
		{
			EPProperties properties = EPProperties.getInstance();
			String xLoc = properties.getProperty("BUDGETINFO_XLOC");
			double dx = defaultX;
			if (xLoc != null) dx = Double.parseDouble(xLoc);
			String yLoc = properties.getProperty("BUDGETINFO_YLOC");
			double dy = defaultY;
			if (yLoc != null) dy = Double.parseDouble(yLoc);
			String xWidth = properties.getProperty("BUDGETINFO_WIDTH");
			double dw = defaultWidth;
			if (xWidth != null) dw = Double.parseDouble(xWidth);
			String yHeight = properties.getProperty("BUDGETINFO_HEIGHT");
			double dh = defaultHeight;
			if (yHeight != null) dh = Double.parseDouble(yHeight);
			setBounds((int)dx, (int)dy, (int)dw, (int)dh);
		}
		
		/**
		 * Stores the current x, y, width and height as decimal strings and writes the properties
		 * out; a BudgetException here is swallowed, leaving earlier saved bounds in place.
		 */
		private final void saveWindowBounds()
		{
			try 
			{
				EPProperties properties = EPProperties.getInstance();
				Rectangle dialogBounds = this.getBounds();
				properties.setProperty("BUDGETINFO_XLOC", String.valueOf(dialogBounds.getX()));
				properties.setProperty("BUDGETINFO_YLOC", String.valueOf(dialogBounds.getY()));
				properties.setProperty("BUDGETINFO_WIDTH", String.valueOf(dialogBounds.getWidth()));
				properties.setProperty("BUDGETINFO_HEIGHT", String.valueOf(dialogBounds.getHeight()));
				properties.saveProperties();
			}
			catch (BudgetException e)
			{
				
			}
		}
		
		/**
		 * Saves bounds before disposing and detaches the window handler first, so no further
		 * closing events reach confirmClose; on Mac it also calls the default pause helper.
		 */
		public void close() 
		{
			saveWindowBounds();
			removeWindowListener(windowHandler);
			if (EPBudgeting.isMac()) 
			{
				BudgetUtil.pauseDefault();
			}
			dispose();
		}

		// Ask for confirmation before discarding changes and closing the dialog
		private final void confirmClose()
		{
			if (BudgetInfo.isDirty(BudgetInfo.this)) 
			{
				int saveChanges = JOptionPane.showConfirmDialog(getDialog(BudgetInfo.this),
				                                                MessageUtil.cancelChangesMessage("Budget Information data"),
				                                                "Confirmation",
				                                                JOptionPane.YES_NO_OPTION,
				                                                JOptionPane.QUESTION_MESSAGE);
				if (saveChanges == JOptionPane.YES_OPTION) 
				{
					this.close();
				}
			} 
			else 
			{
				this.close();
			}
		}
		
		// Initialize the dialog controls with current attribute values
		private final void populateFields()
		{
			reloadData(BudgetInfo.this);
			if (getRecord(BudgetInfo.this) != null) 
			{
				// Basic fields
				BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getTitleField(projectInfoPanel).setText(BudgetInfo.getTitle(BudgetInfo.this));
				BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getSubtitleField(projectInfoPanel).setText(getSubtitle(BudgetInfo.this));
				BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getPeriodField(projectInfoPanel).setText(getPeriod(BudgetInfo.this));
				
				// Multi-line fields
				BudgetInfo.BudgetInfoDialog.getNotesPanel(this).notesArea.setText(getNotes(BudgetInfo.this));
				
				// System fields
				budgetFilePanel.currencyCodeValue.setText(getCurrencyCode(BudgetInfo.this));
				budgetFilePanel.currencyNameValue.setText(getCurrencyName(BudgetInfo.this));
				budgetFilePanel.filePathValue.setText(getBudgetFilePath(BudgetInfo.this));
				if (getCreatedDate(BudgetInfo.this) != null) budgetFilePanel.createdValue.setText(getDateFormat(BudgetInfo.this).format(getCreatedDate(BudgetInfo.this)));
				budgetFilePanel.modifiedValue.setText(getDateFormat(BudgetInfo.this).format(getModifiedDate(BudgetInfo.this)));
				
				// Totals
				totalsPanel.categoryValue.setText(String.valueOf(getCategoryCount(BudgetInfo.this)));
				totalsPanel.groupValue.setText(String.valueOf(getGroupCount(BudgetInfo.this)));
				totalsPanel.itemValue.setText(String.valueOf(getItemCount(BudgetInfo.this)));
				totalsPanel.lineValue.setText(String.valueOf(getLineCount(BudgetInfo.this)));
				totalsPanel.accountValue.setText(String.valueOf(getAccountCount(BudgetInfo.this)));
				totalsPanel.levelValue.setText(String.valueOf(getLevelCount(BudgetInfo.this)));
				totalsPanel.fileValue.setText(String.valueOf(getFileCount(BudgetInfo.this)));
				totalsPanel.sheetValue.setText(String.valueOf(getSheetCount(BudgetInfo.this)));
				totalsPanel.tableValue.setText(String.valueOf(getTableCount(BudgetInfo.this)));
				totalsPanel.rowValue.setText(String.valueOf(getRowCount(BudgetInfo.this)));
				totalsPanel.columnValue.setText(String.valueOf(getColumnCount(BudgetInfo.this)));
			}
		}
		
		/*
		 *  Makeup of the Budget Information Dialog
		 */
		private class ReportView extends ReportToolBar implements StyleSheetProvider
		{
			public ReportView(StyleSheet styleSheet)
			{
				super(styleSheet, ReportToolBar.MODE_PREVIEW);
				this.setStyleSheetSource(this);
			}

			@Override
			public void populateSheet(SpreadsheetPanel arg0, SheetTableLens arg1) 
			{
				
			}
			
			@Override
			public String getReportTitle() 
			{
				String title2 = null;
				try 
				{
					BudgetAppState appState = BudgetAppState.getInstance();
					title2 = "Budget Information of " + appState.getStatusText();
				} 
				catch (RenderException e) 
				{
				}
				return title2;
			}
			
			@Override
			public StyleSheet getStyleSheet()
			{
				StyleSheet sheet = null;
				try 
				{
					sheet = new StyleSheet();
					applyDialogFields();
					BudgetInfo.this.buildReport(sheet, getBudget(BudgetInfo.this).getPageSettings().getPaperWidthInches());
					applyPageSetup(sheet);
				} 
				catch (RenderException e)
				{
					sheet = null;
				}
				return sheet;
			}
		}
		
		/**
		 * Puts the cursor in the title field when the window opens, enabling focus requests on it
		 * first if they were off.
		 */
		private class DialogWindowListener extends WindowAdapter
		{
			/*
			 *  Override the bits that we are interested in ...
			 */
			@Override
			public void windowOpened(WindowEvent e) 
			{
				if (!BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getTitleField(projectInfoPanel).isRequestFocusEnabled()) 
					BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getTitleField(projectInfoPanel).setRequestFocusEnabled(true);
				BudgetInfo.BudgetInfoDialog.ProjectInfoPanel.getTitleField(projectInfoPanel).requestFocus();
			}
			
			@Override
			public void windowClosing(WindowEvent e) 
			{
				try 
				{
					BudgetInfoDialog.confirmAndClose(BudgetInfoDialog.this);
				}
				catch (RenderException error) 
				{
					
				}
			}
		}
		
		/**
		 * Wires the inherited Cancel and OK buttons to the close and save actions.
		 */
		private class ButtonPanel extends ButtonBarPanel
		{
			public ButtonPanel()
			{
				cancelButton.addActionListener(new CloseAction());
				okButton.addActionListener(new SaveAction());
			}
		}
		
		/**
		 * Eleven caption and value pairs in an 11-by-2 grid, using the same caption keys as the
		 * right side of the report table; populateFields fills the value labels.
		 */
		private class TotalsPanel extends JPanel
		{
			// Summary panel attributes
			private TextLabel categoryLabel;
			private TextLabel groupLabel;
			private TextLabel itemLabel;
			private TextLabel lineLabel;
			private TextLabel accountLabel;
			private TextLabel levelLabel;
			private TextLabel fileLabel;
			private TextLabel sheetLabel;
			private TextLabel tableLabel;
			private TextLabel rowLabel;
			private TextLabel columnLabel;
			public TextLabel categoryValue;
			public TextLabel groupValue;
			public TextLabel itemValue;
			public TextLabel lineValue;
			public TextLabel accountValue;
			public TextLabel levelValue;
			public TextLabel fileValue;
			public TextLabel sheetValue;
			public TextLabel tableValue;
			public TextLabel rowValue;
			public TextLabel columnValue;
		
			public TotalsPanel()
			{
				ArrayList labels = CaptionDialog.getCaptions(CaptionDialog.BUDGET_SECTION_INDEX);
				String categoryCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_CATEGORIES);
				String groupCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_ACCOUNTS);
				String itemCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_DETAILS);
				String lineCaption = CaptionDialog.getCaptionAt(labels,CaptionDialog.BUDGET_FRINGES);
				String accountCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_GLOBALS);
				String levelCaption = CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_GROUPS);
				String fileCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_UNITS);
				String sheetCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_LOCATIONS);
				String tableCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_SETS);
				String rowCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_CURRENCIES);
				String columnCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_FOURTH_LEVEL);
				categoryLabel = new TextLabel(categoryCaption + " : ");
				groupLabel = new TextLabel(groupCaption + " : ");
				itemLabel = new TextLabel(itemCaption + " : ");
				lineLabel = new TextLabel(lineCaption + " : ");
				accountLabel = new TextLabel(accountCaption + " : ");
				levelLabel = new TextLabel(levelCaption + " : ");
				fileLabel = new TextLabel(fileCaption + " : ");
				sheetLabel = new TextLabel(sheetCaption + " : ");
				tableLabel = new TextLabel(tableCaption + " : ");
				rowLabel = new TextLabel(rowCaption + " : ");
				columnLabel = new TextLabel(columnCaption + " : ");
				categoryValue = new TextLabel();
				groupValue = new TextLabel();
				itemValue = new TextLabel();
				lineValue = new TextLabel();
				accountValue = new TextLabel();
				levelValue = new TextLabel();
				fileValue = new TextLabel();
				sheetValue = new TextLabel();
				tableValue = new TextLabel();
				rowValue = new TextLabel();
				columnValue = new TextLabel();
			
				this.setBorder(EPUI.createTitledBorder("Total Number of Items"));
				JPanel gridPanel = new JPanel();
				gridPanel.setLayout(new GridLayout(11,2));
				gridPanel.add(categoryLabel);
				gridPanel.add(categoryValue);
				gridPanel.add(groupLabel);
				gridPanel.add(groupValue);
				gridPanel.add(itemLabel);
				gridPanel.add(itemValue);
				gridPanel.add(lineLabel);
				gridPanel.add(lineValue);
				gridPanel.add(accountLabel);
				gridPanel.add(accountValue);
				gridPanel.add(levelLabel);
				gridPanel.add(levelValue);
				gridPanel.add(fileLabel);
				gridPanel.add(fileValue);
				gridPanel.add(sheetLabel);
				gridPanel.add(sheetValue);
				gridPanel.add(tableLabel);
				gridPanel.add(tableValue);
				gridPanel.add(rowLabel);
				gridPanel.add(rowValue);
				gridPanel.add(columnLabel);
				gridPanel.add(columnValue);
			
				this.add(gridPanel);
			}
			
			/**
			 * This and the following readers return a value label's text, or null if reading it
			 * raises a RenderException.
			 */
			public String getCategoryText() 
			{
				String catText = "";
				try 
				{
					catText = categoryValue.getText();
				} 
				catch (RenderException e) 
				{
					catText = null;
				}
				return catText;
			}
			
			public String getGroupText() 
			{
				String grpText = "";
				try 
				{
					grpText = groupValue.getText();
				} 
				catch (RenderException e) 
				{
					grpText = null;
				}
				return grpText;
			}
			
			public String getItemText() 
			{
				String itmText = "";
				try 
				{
					itmText = itemValue.getText();
				}
				catch (RenderException e) 
				{
					itmText = null;
				}
				return itmText;
			}
			
			public String getLineText() 
			{
				String linText = "";
				try 
				{
					linText = lineValue.getText();
				}
				catch (RenderException e) 
				{
					linText = null;
				}
				return linText;	
			}
			
			public String getAccountText() 
			{
				String accText = "";
				try 
				{
					accText = accountValue.getText();
				}
				catch (RenderException e) 
				{
					accText = null;
				}
				return accText;	
			}
			
			public String getLevelText() 
			{
				String lvlText = "";
				try 
				{
					lvlText = levelValue.getText();
				}
				catch (RenderException e) 
				{
					lvlText = null;
				}
				return lvlText;	
			}
			
			public String getFileText() 
			{
				String fileText = "";
				try 
				{
					fileText = fileValue.getText();
				}
				catch (RenderException e) 
				{
					fileText = null;
				}
				return fileText;	
			}
			
			public String getSheetText() 
			{
				String shtText = "";
				try 
				{
					shtText = sheetValue.getText();
				}
				catch (RenderException e) 
				{
					shtText = null;
				}
				return shtText;	
			}
			
			public String getTableText() 
			{
				String tblText = "";
				try 
				{
					tblText = tableValue.getText();
				}
				catch (RenderException e) 
				{
					tblText = null;
				}
				return tblText;	
			}
			
			public String getRowText() 
			{
				String rowText = "";
				try 
				{
					rowText = rowValue.getText();
				}
				catch (RenderException e) 
				{
					rowText = null;
				}
				return rowText;	
			}
		}
		
		/**
		 * Two columns, captions anchored right and values anchored left. The two null slots after
		 * the file path keep each caption level with its value.
		 */
		private class BudgetFilePanel extends JPanel 
		{
			/*
			 *  Summary panel attributes
			 */
			public TextLabel currencyNameValue;
			public TextLabel currencyCodeValue;
			public TextLabel filePathValue;
			public TextLabel createdValue;
			public TextLabel modifiedValue;
			
			public BudgetFilePanel()
			{		
				currencyNameValue = new TextLabel();
				currencyCodeValue = new TextLabel();
				filePathValue = new TextLabel();
				createdValue = new TextLabel();
				modifiedValue = new TextLabel();
				
				ArrayList captions = CaptionDialog.getCaptions(CaptionDialog.BUDGET_SECTION_INDEX);
				
				String budgetFileCaption = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_CURRENT_FILENAME);
				String currencyCaption = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_PREVIOUS_FILENAME);
				String currencyCodeCaption = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_OLDER_FILENAME);
				String createdCaption = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_DATE_CREATED);
				String modifiedCaption = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_DATE_UPDATED);
		
				TextLabel fileLabel = new TextLabel(budgetFileCaption + " : ", JLabel.RIGHT);
				TextLabel currencyNameLabel = new TextLabel(currencyCaption + " : ", JLabel.RIGHT);
				TextLabel currencyCodeLabel = new TextLabel(currencyCodeCaption + " : ", JLabel.RIGHT);
				TextLabel createdLabel = new TextLabel(createdCaption + " : ");
				TextLabel modifiedLabel = new TextLabel(modifiedCaption + " : ");
				this.setBorder(EPUI.createTitledBorder("Budget File"));
				Row budgetData =
					new Row(
								new Column(fileLabel,
										   null,
										   null,
										   currencyNameLabel,
										   currencyCodeLabel,
										   createdLabel,
										   modifiedLabel).setAnchor(Part.RIGHT),
										   new Column(filePathValue,
													  null,
													  null,
													  currencyNameValue,
													  currencyCodeValue,
													  createdValue,
													  modifiedValue).setAnchor(Part.LEFT));
				
				budgetData.makePanel(this);
			}
		}
		
		/**
		 * Uses the same name, optional symbol and total format as buildReport, built here from the
		 * settings when the panel is created.
		 */
		private class CurrencyPanel extends JPanel 
		{
			private String baseCurrencyDescription;
			private String altCurrencyDescription;
			
			public CurrencyPanel()
			{	
				ArrayList captions = CaptionDialog.getCaptions(CaptionDialog.BUDGET_SECTION_INDEX);
				String baseCurrencyCaption = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_BASE);
				String altCurrencyCaption = CaptionDialog.getCaptionAt(captions, CaptionDialog.BUDGET_CONVERSION);
				BudgetSettings budgetSettings = getBudget(BudgetInfo.this).getSettings();
				baseCurrencyDescription = budgetSettings.getBaseCurrency().getName() + "  " + (budgetSettings.getBaseCurrency().getSymbol() != null ? budgetSettings.getBaseCurrency().getSymbol() + "  " : "") + budgetSettings.getBaseCurrency().getTotal();
				altCurrencyDescription = budgetSettings.getConversionCurrency().getName() + "  " + (budgetSettings.getConversionCurrency().getSymbol() != null ? budgetSettings.getConversionCurrency().getSymbol() + "  " : "") + budgetSettings.getConversionCurrency().getTotal();
				this.setBorder(EPUI.createTitledBorder("Currency"));
				Row budgetData =
					new Row(
								new Column(new TextLabel(" " + baseCurrencyCaption + " :  " + baseCurrencyDescription, JLabel.RIGHT),
										   new TextLabel(" " + altCurrencyCaption + " :  " + altCurrencyDescription, JLabel.RIGHT)).setAnchor(Part.LEFT));
				
				budgetData.makePanel(this);
			}			
		}
		
		/**
		 * A word-wrapping text area inside a scroll pane, captioned with the remarks caption; its
		 * text is read by applyDialogFields and watched by the dirty listener.
		 */
		private class NotesPanel extends JPanel 
		{
			// Notes panel attributes
			public JTextArea notesArea;
			
			
			public NotesPanel()
			{
				// Notes
				notesArea = new JTextArea();
				ArrayList labels = CaptionDialog.getCaptions(CaptionDialog.BUDGET_SECTION_INDEX);
				String notesCaption =  CaptionDialog.getCaptionAt(labels, CaptionDialog.BUDGET_REMARKS);
				
				Border notesBorder = EPUI.createTitledBorder(notesCaption);
				this.setBorder(notesBorder);
				this.setLayout(new BorderLayout());
				notesArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				notesArea.setLineWrap(true);
				notesArea.setWrapStyleWord(true);
				notesArea.setFont(new java.awt.Font("Century Gothic", 0, 14));
				// Lets plain Tab and Shift+Tab move focus out of the notes area instead of
				// inserting a tab character.
				this.bindTabTraversal(notesArea);
				this.add(new JScrollPane(notesArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
			}
			
			/**
			 * Returns the notes text, or null if reading it raises a RenderException.
			 */
			public String getNotesText() 
			{
				String noteText = "";
				try 
				{
					noteText = notesArea.getText();
				}
				catch (RenderException e) 
				{
					noteText = null;
				}
				return noteText;
			}
			
			public JTextArea getNotesArea() 
			{
				return notesArea;
			}
			
			/**
			 * Changes the keys only when the area has exactly one forward and one backward
			 * traversal key, both Tab, with modifiers drawn only from Ctrl for forward and Ctrl or
			 * Shift for backward. The standard text-area keys, Ctrl+Tab and Ctrl+Shift+Tab, pass
			 * this check and are replaced by Tab and Shift+Tab; any other key setup is left alone.
			 */
			public void bindTabTraversal(JTextArea textArea)
		    {
		        Set downTraversalKeys = textArea.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		        Set upTraversalKeys = textArea.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		        if ( (downTraversalKeys.size() == 1) && (upTraversalKeys.size() == 1) )
		        {
		            AWTKeyStroke downAwtKey = (AWTKeyStroke) downTraversalKeys.iterator().next();
		            AWTKeyStroke upAwtKey = (AWTKeyStroke) upTraversalKeys.iterator().next();
		            int downModifiers = downAwtKey.getModifiers();
		            int upModifiers = upAwtKey.getModifiers();
		            final int desiredDownModifiers = InputEvent.CTRL_MASK | InputEvent.CTRL_DOWN_MASK;
		            final int desiredUpModifiers    = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK;
		            // The mask test accepts a nonzero modifier set only when it has no bits
		            // outside the desired mask.
		            if ( (downAwtKey.getKeyCode() == KeyEvent.VK_TAB) && (downModifiers != 0) && (downModifiers == (downModifiers & desiredDownModifiers)) )
		            {
		                if ( (upAwtKey.getKeyCode() == KeyEvent.VK_TAB) && (upModifiers != 0) && (upModifiers == (upModifiers & desiredUpModifiers)) )
		                {
		                    Set focusTraversalKeys = new HashSet(1);
		                    focusTraversalKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		                    textArea.setFocusTraversalKeys
		                            (KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
		                             Collections.unmodifiableSet(focusTraversalKeys));
		                    Set focusTracersalKeysUp = new HashSet(1);
		                    focusTracersalKeysUp.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK | InputEvent.SHIFT_DOWN_MASK));
		                    textArea.setFocusTraversalKeys
		                            (KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
		                             Collections.unmodifiableSet(focusTracersalKeysUp));
		                }
		            }
		        }
		    }
		}
		
		/**
		 * Caption-labelled title, subtitle and period fields laid out in two columns. The panel
		 * also registers for font change events, removing any earlier registration of this object
		 * before adding it.
		 */
		private class ProjectInfoPanel extends JPanel implements FontListener
		{
			// Project Info attributes
			private TextLabel titleLabel;
			private TextLabel subtitleLabel;
			private TextLabel periodLabel;
			private JTextField titleField;
			private JTextField subtitleField;
			private JTextField periodField;
			public ArrayList labelNames;
			public String titleText;
			public String subtitleText;
			public String periodText;
			
			// Constructor
			public ProjectInfoPanel()
			{
				labelNames = CaptionDialog.getCaptions(CaptionDialog.BUDGET_SECTION_INDEX);
				titleText =  CaptionDialog.getCaptionAt(labelNames, CaptionDialog.BUDGET_TITLE);
				subtitleText =  CaptionDialog.getCaptionAt(labelNames, CaptionDialog.BUDGET_NUMBER);
				periodText =  CaptionDialog.getCaptionAt(labelNames, CaptionDialog.BUDGET_REVISION_NUMBER);
				EPBudgeting.getEventBus().removeListener(FontListener.class, this);
				EPBudgeting.getEventBus().addListener(FontListener.class, this);			
				
				titleLabel = new TextLabel(titleText + " : ");
				subtitleLabel = new TextLabel(subtitleText + " : ");
				periodLabel = new TextLabel(periodText + " : ");
				// The title field is 40 columns wide with its own font and color; subtitle and
				// period are 5 columns each.
				titleField = new JTextField(40);
				titleField.setFont(new java.awt.Font("Arial", 3, 14));
				titleField.setForeground(new Color(0, 130, 0));
				subtitleField = new JTextField(5);
				periodField = new JTextField(5);
				this.setBorder(EPUI.createTitledBorder(""));
				Row projectInfoData =
					new Row(
								new Column(titleLabel,
										   subtitleLabel,
										   periodLabel).setAnchor(Part.RIGHT),
								new Column(titleField,
										   subtitleField,
										   periodField).setAnchor(Part.LEFT));
				
				projectInfoData.makePanel(this);
			}

			/**
			 * This reader and the two below return the field's text, or null if reading it raises
			 * a RenderException.
			 */
			public String getTitle() 
			{
				String title = "";
				try 
				{
					title = titleField.getText();
				}
				catch (RenderException e) 
				{
					title = null;
				}
				return title;
			}
			
			public String getSubtitle() 
			{
				String subtitle = "";
				try 
				{
					subtitle = subtitleField.getText();
				}
				catch (RenderException e)
				{
					subtitle = null;
				}
				return subtitle;
			}
			
			public String getPeriod() 
			{
				String period = "";
				try 
				{
					period = periodField.getText();
				}
				catch (RenderException e) 
				{
					period = null;
				}
				return period;
			}
			
			public void refresh() {
				
			}

			@Override
			public void onFontChanged(Object arg) 
			{
				if (arg instanceof FontEvent)
				{
					FontEvent event = (FontEvent) arg;
					if (event.getSource() instanceof FontSettings.FontEntry)
					{
						FontSettings.FontEntry entry = (FontSettings.FontEntry)event.getSource();
						if (entry.matchesName("FONT_BUDGETINFO"))
						{
						}
					}
				}
			}
			
			/**
			 * Static accessors the outer class uses to reach the private fields of a given panel.
			 */
			public static JTextField getTitleField(ProjectInfoPanel panel) 
			{
				return panel.titleField;
			}

			public static JTextField getSubtitleField(ProjectInfoPanel panel) 
			{
				return panel.subtitleField;
			}

			public static JTextField getPeriodField(ProjectInfoPanel panel) 
			{
				return panel.periodField;
			}
		}
		
		/**
		 * Static entry point into confirmClose, used by the window listener and the Cancel action.
		 */
		public static void confirmAndClose(BudgetInfoDialog budgetInfoDialog) 
		{
			budgetInfoDialog.confirmClose();
		}

		public static NotesPanel getNotesPanel(BudgetInfoDialog budgetInfoDialog) 
		{
			return budgetInfoDialog.notesPanel;
		}
		
		/**
		 * Any insert, remove or attribute change in the four watched documents marks the state
		 * dirty; the check skips the call when the flag is already set.
		 */
		private class DirtyListener implements DocumentListener
		{
			@Override
			public void changedUpdate(DocumentEvent e) 
			{
				if (!BudgetInfo.this.isDirty(BudgetInfo.this)) 
				{
					setDirty(BudgetInfo.this, true);
				}
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) 
			{
				if (!BudgetInfo.this.isDirty(BudgetInfo.this)) 
				{
					setDirty(BudgetInfo.this, true);
				}
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) 
			{
				if (!BudgetInfo.this.isDirty(BudgetInfo.this)) 
				{
					setDirty(BudgetInfo.this, true);
				}
			}
		}
		
		/**
		 * Cancel button handler; it asks for confirmation only when there are unsaved edits.
		 */
		private class CloseAction implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				try 
				{
					confirmAndClose(BudgetInfoDialog.this);
				}
				catch (RenderException error) 
				{
					
				}
			}		
		}
			
		/**
		 * When dirty, copies the controls into the working record and stores it in the report;
		 * when not dirty, nothing is written. In both cases the dialog closes without asking.
		 */
		private class SaveAction implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try 
				{
					if (BudgetInfo.this.isDirty(BudgetInfo.this))
					{
						applyDialogFields();
						saveBudget();
						String budgetTitle = getBudget(BudgetInfo.this).getRecord().getTitle();
						String windowTitle = "MM Budgeting";
						if (budgetTitle != null) windowTitle += " -- " + budgetTitle;
					}
					close();
				}
				catch (RenderException error) 
				{
					
				}
			}
		}
	}
}
