/*
 * Keeps the application's settings in one shared Properties map and writes them back to
 * epgb.properties on request. The single instance is created on first use; its constructor fills
 * the map from the config file and then fires the budget font on the event bus. Callers read and
 * write strings and T/F booleans, import grouped setting entries, and store table column widths
 * and dialog bounds as comma-separated integer lists under a name plus a suffix. Loading and
 * saving both do nothing while EPBudgeting.installPath is null.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EPProperties 
{	
	/**
	 * Created lazily by getInstance; null until the first call.
	 */
	private static EPProperties instance;
	
	/**
	 * The backing map, shared by every caller. Direct access skips the key trimming and null/blank
	 * filtering done by getProperty and setProperty.
	 */
	public Properties properties=null;
	
	/**
	 * Every string constant below is a key into the saved file, so changing a value orphans
	 * whatever was already stored under the old key.
	 */
	public static final String SINGLE_DOC = "SINGLEDOC";	
	public static final String STATUS_BAR = "STATUSBAR";
	public static final String TAB_NAVIGATOR = "TABNAVIGATOR"; 
	public static final String SCROLL_WRAP = "SCROLL_WRAP";
	public static final String LARGE_ICON = "LARGE_ICON";
	public static final String SHOW_GRID = "SHOW_GRID";
	public static final String AUTOCOMPLETE_UNIT = "AUTOCOMPLETE_UNIT";
	public static final String AUTOCOMPLETE_RATE = "AUTOCOMPLETE_RATE";	
	public static final String AUTOCOMPLETE_AMOUNT = "AUTOCOMPLETE_AMOUNT";	
	public static final String AUTOCOMPLETE_X = "AUTOCOMPLETE_X";	
	
	public static final String WELCOME_SCREEN = "WELCOME_SCREEN";	

	public static final String BUDGET_SUMMARY_TEMPLATE_FILE = "EP_BDGT_SUMM_TMPL_FIL";
	public static final String BUDGET_TEMPLATE_FILE = "EP_BDGT_TMPL_FIL";

	/**
	 * Keys for the comparison page layout; the shown methods hold them only as plain strings.
	 */
	public static final String COMP_PAGE_MARGIN_TOP = "BDGT_COMP_PAGE_MARGINT";
	public static final String COMP_PAGE_MARGIN_LEFT = "BDGT_COMP_PAGE_MARGINL";
	public static final String COMP_PAGE_MARGIN_BOTTOM = "BDGT_COMP_PAGE_MARGINB";
	public static final String COMP_PAGE_MARGIN_RIGHT = "BDGT_COMP_PAGE_MARGINR";
	public static final String COMP_PAGE_HDR_LEFT = "BDGT_COMP_PAGE_HDR_LEFT";
	public static final String COMP_PAGE_HDR_CENTER = "BDGT_COMP_PAGE_HDR_CENTER";
	public static final String COMP_PAGE_HDR_RIGHT = "BDGT_COMP_PAGE_HDR_RIGHT";
	public static final String COMP_PAGE_FTR_LEFT = "BDGT_COMP_PAGE_FTR_LEFT";
	public static final String COMP_PAGE_FTR_CENTER = "BDGT_COMP_PAGE_FTR_CENTER";
	public static final String COMP_PAGE_FTR_RIGHT = "BDGT_COMP_PAGE_FTR_RIGHT";
	public static final String COMP_PAGE_ORIENTATION = "BDGT_COMP_PAGE_ORIENTATION";		
	
	public static final String DETAILS = "DTLS";
	public static final String FOURTH_LEVEL = "4THLV";	
	public static final String GLOBAL_TABLE = "GLBTBL";
	public static final String CURRENCY_TABLE = "CURRTBL";
	public static final String TOPSHEET = "TPSHT";
	public static final String INCLUDE_CREDITS = "INCCRDTS";		
	public static final String APPLIED_CREDIT_TAG = "APPLDCRDT";
	public static final String CHART_OF_ACCOUNTS = "CHRTOFACCT";
	public static final String GROUP_TABLE = "GRPTBL";	
	public static final String UNIT_TABLE = "UNITTBL";
	public static final String ACCOUNTS = "ACCTS";	
	public static final String FRINGE_SUMMARY = "FRNGSUMM";
	public static final String LOCATION_TABLE = "LOCTBL";
	public static final String SHORTCUT_TABLE = "SHRTCTTBL";
	public static final String NOTES = "NOTES";
	public static final String FRINGE_TABLE = "FRNGTBL";
	public static final String SET_TABLE = "SETTBL";
	public static final String BUDGET_SUMMARY = "BDGTSUMM";
	public static final String WHICH_ACCT_TO_GENERATE = "WHICH_ACCT_TO_GENERATE";
	public static final String DISPLAY_CURRENCY_BY_VALUE = "DSPL_CURR_BY_VAL";
	public static final String EXCLUDED_GROUP = "EXCLUDED_GRP";
	public static final String PRINT_0_AND_1_TOTAL = "PRINT_0_AND_1_TOTAL";
	
	/**
	 * Two parallel families of column keys, with and without the DNT infix; they are distinct keys
	 * and are not read here.
	 */
	public static final String COL_ACCTNUM = "COL_ACCTNUM";	
	public static final String COL_LNNUM = "COL_LNNUM";
	public static final String COL_AGGRFRNG = "COL_AGGRFRNG";
	public static final String COL_FRNGSET = "COL_FRNGSET";
	public static final String COL_GRPSET = "COL_GRPSET";
	public static final String COL_LOC = "COL_LOC";
	public static final String COL_SET = "COL_SET";
	public static final String COL_DESC = "COL_DESC";	 
	public static final String COL_AMOUNT = "COL_AMOUNT";	 
	public static final String COL_UNIT = "COL_UNIT";
	public static final String COL_X = "COL_X";
	public static final String COL_UNIT2 = "COL_UNIT2";
	public static final String COL_CURR = "COL_CURR";
	public static final String COL_RATE = "COL_RATE";
	public static final String COL_UNIT3 = "COL_UNIT3";
	public static final String COL_FOURTH_MULT = "COL_FOURTH_MULT";
	public static final String COL_UNIT4 = "COL_UNIT4";
	public static final String COL_ORGIVAR = "COL_ORGIVAR";

	public static final String COL_DNT_ACCTNUM = "COL_DNT_ACCTNUM";	
	public static final String COL_DNT_LNNUM = "COL_DNT_LNNUM";
	public static final String COL_DNT_AGGRFRNG = "COL_DNT_AGGRFRNG";
	public static final String COL_DNT_FRNGSET = "COL_DNT_FRNGSET";
	public static final String COL_DNT_GRPSET = "COL_DNT_GRPSET";
	public static final String COL_DNT_LOC = "COL_DNT_LOC";
	public static final String COL_DNT_SET = "COL_DNT_SET";
	public static final String COL_DNT_AMOUNT = "COL_DNT_AMOUNT";	 
	public static final String COL_DNT_UNIT = "COL_DNT_UNIT";
	public static final String COL_DNT_X = "COL_DNT_X";
	public static final String COL_DNT_UNIT2 = "COL_DNT_UNIT2";
	public static final String COL_DNT_CURR = "COL_DNT_CURR";
	public static final String COL_DNT_RATE = "COL_DNT_RATE";
	public static final String COL_DNT_UNIT3 = "COL_DNT_UNIT3";
	public static final String COL_DNT_FOURTH_MULT = "COL_DNT_FOURTH_MULT";
	public static final String COL_DNT_UNIT4 = "COL_DNT_UNIT4";
	public static final String COL_DNT_SUBTOTAL = "COL_DNT_SUBTOTAL";
	public static final String COL_DNT_TOTAL = "COL_DNT_TOTAL";
	public static final String COL_DNT_ORGIVAR = "COL_DNT_ORGIVAR";
	
	public static final String TEXT_WRAP = "TEXTWRAP";	
	public static final String PRINT_IN_COLOR = "PRN_IN_COLOR";	
	public static final String PRINT_NEG_NUMBERS_IN_RED = "PRINT_NEG_NUMBERS_IN_RED";
	public static final String PRINT_FONT_SIZE = "PRN_FNT_SIZE";
	public static final String PAGE_BREAK_OPTION = "PAGE_BREAK_OPTION";
	public static final String VERSION_NO = "VERSION_NO";
	
	public static final String BUDGETINFO_X_LOC = "BUDGETINFO_XLOC";
	public static final String BUDGETINFO_Y_LOC = "BUDGETINFO_YLOC";  
	public static final String BUDGETINFO_WIDTH = "BUDGETINFO_WIDTH"; 	
	public static final String BUDGETINFO_HEIGHT = "BUDGETINFO_HEIGHT";	
	
	public static final String BUDGETFONT_NAME = "BUDGETFONT_NAME";
	public static final String BUDGETFONT_SIZE = "BUDGETFONT_SIZE";
	public static final String BUDGETFONT_STYLE = "BUDGETFONT_STYLE";
	/**
	 * Fallbacks used by initFonts when the font keys are absent. The style is kept as the decimal
	 * text of the Font constant, so Font.PLAIN is stored as "0".
	 */
	public static final String DEFAULT_FONT_NAME = "ARIAL";
	public static final String DEFAULT_FONT_SIZE = "12";					
	public static final String DEFAULT_FONT_STYLE = String.valueOf(Font.PLAIN);
	
	public static final String TOPSHEET_ACCT_COL = "TPSHTT_ACCT_COL";
	public static final String TOPSHEET_DESC_COL = "TPSHTT_DESC_COL";
	public static final String TOPSHEET_PAGE_COL = "TPSHTT_PAGE_COL";
	public static final String TOPSHEET_TOTAL_COL = "TPSHTT_TOTAL_COL";  
	public static final String TOPSHEET_ORIG_COL = "TPSHTT_ORIG_COL"; 	
	public static final String TOPSHEET_VAR_COL = "TPSHTT_VAR_COL";	

	public static final String DETAIL_ACCT_COL = "DTL_ACCT_COL";
	public static final String DETAIL_LINENUM_COL = "DTL_LINENUM_COL";
	public static final String DETAIL_AGGR_COL = "DTL_AGGR_COL";
	public static final String DETAIL_FRNG_COL = "DTL_FRNG_COL";
	public static final String DETAIL_GRP_COL = "DTL_GRP_COL";
	public static final String DETAIL_LOC_COL = "DTL_LOC_COL";
	public static final String DETAIL_SET_COL = "DTL_SET_COL";
	public static final String DETAIL_CURR_COL = "DTL_CURR_COL";
	public static final String DETAIL_DESC_COL = "DTL_DESC_COL";
	public static final String DETAIL_RATE1_COL = "DTL_RATE1_COL";
	public static final String DETAIL_UNIT1_COL = "DTL_UNIT1_COL";
	public static final String DETAIL_RATE2_COL = "DTL_RATE2_COL";
	public static final String DETAIL_UNIT2_COL = "DTL_UNIT2_COL";
	public static final String DETAIL_RATE3_COL = "DTL_RATE3_COL";
	public static final String DETAIL_UNIT3_COL = "DTL_UNIT3_COL";
	public static final String DETAIL_RATE4_COL = "DTL_RATE4_COL";
	public static final String DETAIL_UNIT4_COL = "DTL_UNIT4_COL";
	public static final String DETAIL_SUBTOTAL_COL = "DTL_SUBTOTAL_COL";
	public static final String DETAIL_ORIG_COL = "DTL_ORIG_COL";
	public static final String DETAIL_TOTAL_COL = "DTL_TOTAL_COL";
	public static final String DETAIL_VAR_COL = "DTL_VAR_COL";

	public static final String PREVIEW_HEIGHT = "PP_HEIGHT";
	public static final String PREVIEW_WIDTH = "PP_WIDTH";
	public static final String PREVIEW_LEFT = "PP_LEFT";
	public static final String PREVIEW_TOP = "PP_TOP";
	public static final String PREVIEW_CENTER = "PP_CENTER";
	
	/**
	 * Keys whose stored values are URIs or URLs; nothing here checks their format.
	 */
	public static final String WEB_REGISTER = "EPWEBREGISTER";
	public static final String WEB_STORE = "EPWEBSTORE";
	public static final String AUTO_LICENSE_URI = "EPAUTOLICENSE_URI";
	public static final String ACCT_XML_SCHEMA_URL = "EPACCT_XMLSCHEMA_URL";
	public static final String DETAILED_XML_SCHEMA_URL = "EP_DETAILED_XML_SCHEMA_URL";
	public static final String FRINGE_SHEET_TO_PRINT = "FRINGE_ST_SHEET_TO_PRINT";
	
	public static final String MAC_DELAY = "MAC_DELAY";
	public static final String MAC_PROG_MONITOR_DELAY = "MAC_PROG_MONITOR_DELAY";
	
	public static final String DISPLAY_MTV_IMPORT_UTILITY = "DISPLAY_MTV_IMPORT_UTILITY";
	public static final String DISPLAY_COMPATIBILITY_DIALOG = "DISPLAY_COMPATIBILITY_DIALOG";
	
	public static final String REDIRECT_OUTPUT = "REDIRECT_OUTPUT";
	public static final String CALENDAR_WIDTH = "CALENDAR_WIDTH";	
	public static final String CALENDAR_HEIGHT = "CALENDAR_HEIGHT";
	
	/**
	 * Joins values on save and splits them on restore; saved lists carry no spaces, for example
	 * "80,200,50".
	 */
	public static final String LIST_SEPARATOR = ",";
	/**
	 * Appended to a table name to form its width key, so "GRPTBL" is stored as "GRPTBL_cols".
	 */
	public static final String COLUMNS_SUFFIX = "_cols";
	/**
	 * Appended to a dialog name to form its bounds key, so GROUP_WINDOW is stored as
	 * "GROUP_WINDOW_x_y_width_height" with a value such as "10,20,400,250".
	 */
	public static final String BOUNDS_SUFFIX = "_x_y_width_height";
	
	public static final String CONTRACTUAL_CHARGES = "CONTRACTUAL_CHARGES"; 
	public static final String APPLIED_CREDIT = "APPLIED_CREDIT"; 
	public static final String APPLY_FRINGES = "APPLY_FRINGES";
	public static final String APPLY_GROUPS = "APPLY_GROUPS";
	
	/**
	 * Dialog and window names passed as the dialogName argument of the bounds methods, which add
	 * BOUNDS_SUFFIX to them.
	 */
	public static final String CAPTION_DIALOG = "CAPTION_DIALOG";
	public static final String FRINGE_DIALOG = "FRINGE_DIALOG";
	public static final String FRINGE_DIALOG_PER = "FRINGE_DIALOG_PER";
	public static final String FRINGE_DIALOG_UNIT = "FRINGE_DIALOG_UNIT";
	public static final String GLOBALS_DIALOG = "GLOBALS_DIALOG";
	public static final String LOCATION_DIALOG = "LOCATION_DIALOG";
	public static final String CURRENCY_DIALOG = "CURRENCY_DIALOG";
	public static final String UNIT_DIALOG = "UNIT_DIALOG";
	public static final String SET_DIALOG = "SET_DIALOG";
	public static final String CALCULATOR_DIALOG = "CALCULATOR_DIALOG";
	public static final String CALENDAR_DIALOG = "CALENDAR_DIALOG";
	public static final String FORMULAMAKER_DIALOG = "FORMULAMAKER_DIALOG";
	public static final String GROUP_WINDOW = "GROUP_WINDOW";
	public static final String FIND_CONFIRM_DIALOG = "FIND_CONFIRM_DIALOG";
	public static final String FIND_REPLACE_CONFIRM_DIALOG = "FIND_REPLACE_CONFIRM_DIALOG";
	
	public static final String APPLIED_CREDIT_SORT_ASCENDING = "APPLIED_CREDIT_SORT_ASCENDING";
	public static final String APPLIED_CREDIT_SORT_COLUMN = "APPLIED_CREDIT_SORT_COLUMN";
	


	/**
	 * Order matters: the map must exist before loadProperties fills it, and initFonts reads the
	 * loaded values, so fonts come from the file or else from the defaults.
	 */
	private EPProperties()
	{
		properties=new Properties();
		loadProperties();
		initFonts();
	}	
	
	/**
	 * Synchronized, so concurrent first calls build only one instance and run the file load and
	 * font events only once.
	 */
	public static synchronized EPProperties getInstance()
	{
		if(instance==null)
		{
			instance=new EPProperties();
		}
		return instance;
	}
		
	public String getProperty(String key)
	{
		try
		{
			// The key is trimmed before lookup, so " TPSHT " finds the entry stored as "TPSHT". An
			// absent key yields null.
			return properties.getProperty(key.trim());
		}
		catch(PropertyException e)
		{
			return null;
		}
	}

	public String getProperty(String key, String defaultProperty)
	{
		try
		{
			// Same trimmed lookup, but an absent key yields defaultProperty.
			return properties.getProperty(key.trim(), defaultProperty);
		}
		catch(PropertyException e)
		{
			return null;
		}
	}
	
	public void setProperty(String key, String value)
	{	
		// A null value, a null key or a blank key is dropped silently, so an existing entry is
		// never erased through this method.
		if(value != null && key != null && key.trim().length() != 0)
		{			
			// Only the value is trimmed; the key is stored exactly as given.
			properties.setProperty(key, value.trim());
		}
	}

	/**
	 * Booleans are stored as the single letters "T" and "F", not as "true" and "false".
	 */
	public void setBoolean(String key, boolean value)
	{
		try
		{
			if(value)
			{
				properties.setProperty(key.trim(), "T");
			}
			else
			{
				properties.setProperty(key.trim(), "F");
			}
		}
		catch(PropertyException e)
		{
		}
	}	

	/**
	 * Walks a two-level structure: each item from groups is itself an EntryProvider whose items
	 * are SettingEntry objects. Each pair goes through setProperty, so null values and blank keys
	 * are skipped, and a key repeated in a later group overwrites the earlier one.
	 */
	public void loadSettings(EntryProvider groups)
	{
		try
		{
			Iterator groupIterator = groups.iterateEntries();
			while(groupIterator.hasNext())
			{
				Iterator entryIterator = ((EntryProvider) groupIterator.next()).iterateEntries();
				while(entryIterator.hasNext())
				{
					SettingEntry settingEntry = (SettingEntry)entryIterator.next();
					setProperty(settingEntry.getKey(), settingEntry.getValue());
				}
			}
		}
		catch(PropertyException e)
		{
		}
	}

	/**
	 * Returns true when at least one column received a width. tableHint stands in when nothing is
	 * stored under the table's key.
	 */
	public boolean restoreColumnWidths(String tableName, TableColumnModel model, String tableHint)
	{
		boolean restoredColumns = false;
		
		String cols=getProperty(tableName + COLUMNS_SUFFIX);		
		// An empty stored string counts as missing. saveColumnWidths writes "" for a model with no
		// columns, so a later restore of that table falls back to the hint.
		if((cols==null) || (0==cols.length()))
		{
			if(null == tableHint || 0 == tableHint.length())
			{
				return false;
			}
			
			cols = tableHint;
		}
				
		int currentColumn = 0;
		// Token i sets the preferred width of column i; extra tokens are read but ignored.
		// Example: "80,200,50" on a two-column model sets 80 and 200, skips 50, and returns true.
		StringTokenizer tokenizer = new StringTokenizer(cols, LIST_SEPARATOR);	
		while(tokenizer.hasMoreTokens())
		{
			String strColWidth = tokenizer.nextToken();	
			// Each token must be a bare integer, because Integer.parseInt is not guarded here and
			// rejects text such as " 200".
			int colWidth = Integer.parseInt(strColWidth);
			
			if(currentColumn>=0 && currentColumn<(model.getColumnCount()))
			{		
				TableColumn col = model.getColumn(currentColumn);
				if(null != col)
				{
					col.setPreferredWidth(colWidth);
					
					restoredColumns = true;
				}
			}
			
			currentColumn++;
		}
		
		return restoredColumns;
	}
	
	/**
	 * Saves each column's current width, not its preferred width, in model order.
	 */
	public void saveColumnWidths(String tableName, TableColumnModel model)
	{
		try
		{
			StringBuffer buffer=new StringBuffer();				
			for(int currentColumn = 0; currentColumn < model.getColumnCount();++currentColumn)
			{
				int width=0;
				
				TableColumn col = model.getColumn(currentColumn);
				
				if(null != col)
				{
					// A null column is written as 0 so that later positions keep their index.
					width = col.getWidth();
				}
	
				buffer.append(Integer.toString(width));
				
				// Adds a separator only between entries, so widths 80, 200 and 50 become
				// "80,200,50" with no trailing comma.
				if(currentColumn+1 < model.getColumnCount())
				{
					buffer.append(LIST_SEPARATOR);
				}			
			}
			
			setProperty(tableName + COLUMNS_SUFFIX, buffer.toString());
		}
		catch(PropertyException e)
		{
		}
	}
	
	/**
	 * Writes "x,y,width,height" read from the dialog. A null dialog stores the fixed default text
	 * instead, which contains spaces unlike the measured form.
	 */
	public void saveDialogBounds(String dialogName, JDialog dialog)
	{
		String buffer = "100, 100, 300, 300";
		
		if (dialog != null)
		{
			buffer = new String(dialog.getX() + LIST_SEPARATOR + 
				dialog.getY() + LIST_SEPARATOR + 
				dialog.getWidth() + LIST_SEPARATOR +
				dialog.getHeight());
		}
		
		setProperty(dialogName + BOUNDS_SUFFIX, buffer);
	}
	
	public void restoreDialogBounds(String dialogName, JDialog dialog)
	{
		try
		{
			// These match the defaults of restoreDialogSize and the text saveDialogBounds writes
			// for a null dialog.
			final int defaultLocX = 100;
			final int defaultLocY = 100;
			final int defaultWidth = 300;
			final int defaultHeight = 300;
	
			restoreDialogLocationAndSize(
				dialogName, 
				dialog,
				defaultLocX,
				defaultLocY,
				defaultWidth,
				defaultHeight);
		}
		catch (PropertyException e)
		{
		}
	}
	
	/**
	 * Fills the bounds in order x, y, width, height; a short list keeps the defaults for the
	 * missing fields. Example: "40,60" places the dialog at (40,60) with size defaultWidth by
	 * defaultHeight.
	 */
	public void restoreDialogLocationAndSize(String dialogName, JDialog dialog, int defaultLocX, int defaultLocY, int defaultWidth, int defaultHeight)
	{
		try
		{
			if (dialog == null)
			{
				return;
			}
			
			int locX = defaultLocX;
			int locY = defaultLocY;
			int width = defaultWidth;
			int height = defaultHeight;
			
			String cols = getProperty(dialogName + BOUNDS_SUFFIX);
			// With no stored entry the dialog simply gets all four defaults.
			if (cols != null)
			{
				StringTokenizer tokenizer = new StringTokenizer(cols, LIST_SEPARATOR);
				
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					locX = Integer.parseInt(strLoc);
				}
				
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					locY = Integer.parseInt(strLoc);
				}

				// Location is applied before width and height are parsed, so if a later token
				// fails to parse, the dialog has already been moved.
				dialog.setLocation(locX, locY);
			
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					width = Integer.parseInt(strLoc);
				}
				
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					height = Integer.parseInt(strLoc);
				}
			}
			// Applied again so that the no-entry path and the full path end in the same state.
			dialog.setLocation(locX, locY);
			dialog.setSize(width, height);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Restores only the size: any stored x and y are consumed so that the third and fourth tokens
	 * are read as width and height.
	 */
	public void restoreDialogSize(String dialogName, JDialog dialog, int defaultWidth, int defaultHeight)
	{
		try
		{
			int defaultLocX = 100;
			int defaultLocY = 100;
			
			if (dialog == null)
			{
				return;
			}
			
			int width = defaultWidth;
			int height = defaultHeight;
			
			String cols = getProperty(dialogName + BOUNDS_SUFFIX);
			if (cols != null)
			{
				StringTokenizer tokenizer = new StringTokenizer(cols, LIST_SEPARATOR);
				
				int locX = defaultLocX;
				int locY = defaultLocY;
				
				// the stored location is parsed but not applied; the dialog gets centered instead
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					locX = Integer.parseInt(strLoc);
				}
				
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					locY = Integer.parseInt(strLoc);
				}
			
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					width = Integer.parseInt(strLoc);
				}
				
				if (tokenizer.hasMoreTokens())
				{
					String strLoc = tokenizer.nextToken();
					height = Integer.parseInt(strLoc);
				}
			}
			
			// The size is set first and the dialog is then passed to EPUI.center.
			dialog.setSize(width, height);	
			EPUI.center(dialog);
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * Writes the whole map through Properties.store under the comment header "EP Properties
	 * Files". The target comes from AppDataSetup.settingsFile, while loadProperties reads from
	 * AppDataSetup.configFile.
	 */
	public void saveProperties()
	{
		if(EPBudgeting.installPath == null)
		{
			return;
		}
		
		FileOutputStream file=null;
		try
		{	
			file=new FileOutputStream(
						AppDataSetup.settingsFile("epgb.properties")
						);
			properties.store(file, "EP Properties Files");
		}
		catch(Exception ex)
		{
				// Failures are shown to the user in a dialog over the main frame, not thrown, so
				// callers cannot tell whether the save succeeded.
				MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), ex, "EPProperties", "114", "Unable to load epgb.properties.");
		}
		finally
		{
			// Closes the stream even when store fails; a close error is reported the same way.
			try
			{
				if(file != null)
				{
					file.close();
				}
				
			}
			catch(IOException e)
			{
				MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e, "EPProperties", "115", "Error closing stream");
			}
		}
    }
		
	/**
	 * Properties.load merges into the current map: keys in the file replace in-memory values, and
	 * keys not in the file keep their current values.
	 */
	public void loadProperties()
	{
		if(EPBudgeting.installPath == null)
		{
			return;
		}
			
		FileInputStream file = null;
		
		File f = AppDataSetup.configFile("epgb.properties");	
		// A null file from AppDataSetup.configFile means nothing is loaded and the map stays as it
		// is.
		if (f == null)
			return;
		
		try
		{
			file=new FileInputStream( f );			
			properties.load(file);
			// Closing here and again in finally is harmless, because closing a FileInputStream a
			// second time has no effect.
			file.close();
		}	
		catch(Exception ex)
		{
				MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), ex, "EPProperties", "114", "Error loading epgb.properties.");
		}
		finally
		{
			try
			{
				if(file != null)
				{
					file.close();
				}
				
			}
			catch(IOException e)
			{
				MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e, "EPProperties", "115", "Error closing stream");
			}
		}
    }
	
	/**
	 * Manual check of the set, load, save and reload cycle; output is printed only when
	 * EPBudgeting.verbose is set.
	 */
	public static void main(String args[])
	{
		
		EPProperties props = EPProperties.getInstance();
		if(EPBudgeting.verbose) System.out.println("EP_BUDGET_SUMMARY_TEMPLATE_FILE = " + props.getProperty(EPProperties.BUDGET_SUMMARY_TEMPLATE_FILE));
		props.setProperty(EPProperties.BUDGET_SUMMARY_TEMPLATE_FILE, "blah"); 
		if(EPBudgeting.verbose) System.out.println("EP_BUDGET_SUMMARY_TEMPLATE_FILE = " + props.getProperty(EPProperties.BUDGET_SUMMARY_TEMPLATE_FILE));
		// Reloading after setting "blah" shows merge behaviour: a value stored in the file
		// replaces "blah", otherwise "blah" remains.
		props.loadProperties();
		if(EPBudgeting.verbose) System.out.println("EP_BUDGET_SUMMARY_TEMPLATE_FILE = " + props.getProperty(EPProperties.BUDGET_SUMMARY_TEMPLATE_FILE));
	
		props.setProperty("BALBAL", "YUP");
		if(EPBudgeting.verbose) System.out.println("BALBAL before save = " + props.getProperty("BALBAL"));
		// Writes BALBAL to the file, so the reload below should still return "YUP".
		props.saveProperties();
		if(EPBudgeting.verbose) System.out.println("BALBAL before reload = " + props.getProperty("BALBAL"));
		props.loadProperties();
		if(EPBudgeting.verbose) System.out.println("BALBAL after reload = " + props.getProperty("BALBAL"));
		
	}

   /**
    * Reads the three font keys straight from the map, so the keys are not trimmed, then broadcasts
    * the result.
    */
   private final void initFonts()
   {
	   String fontName;
	   int fontSize;
	   int fontStyle;

	   try
	   {
		   fontName = properties.getProperty(BUDGETFONT_NAME, DEFAULT_FONT_NAME);		   
		   String strSize = properties.getProperty(BUDGETFONT_SIZE, DEFAULT_FONT_SIZE);		   
		   String strStyle = properties.getProperty(BUDGETFONT_STYLE, DEFAULT_FONT_STYLE);
		   
		   // If either number fails to parse, the catch below replaces all three values, including
		   // a valid font name.
		   fontSize = Integer.parseInt(strSize);
		   fontStyle = Integer.parseInt(strStyle);
	   }
	   catch(Exception e)
	   {
		   // This fallback differs from the DEFAULT_ constants: a style of "bold" gives Arial,
		   // size 10, plain, while missing keys give ARIAL, size 12, plain.
		   fontName = "Arial";
		   fontSize = 10;
		   fontStyle = Font.PLAIN;				
	   }				
			
	   // Two events are fired with the same font values but different event names, with the
	   // numbers 1 and 0 passed to the bus.
	   EPBudgeting.getEventBus().fire(FontListener.class, 1, new FontEvent("FONT_BUDGET", fontName, fontStyle, fontSize));
	   EPBudgeting.getEventBus().fire(FontListener.class, 0, new FontEvent("...FONT_BUTTONS or FONT_LABELS...", fontName, fontStyle, fontSize ));
	}
}
