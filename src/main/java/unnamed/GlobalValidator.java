/*
 * Validates the rows of a Globals spreadsheet, where each row defines a named calculation with
 * description, unit and decimal columns, and turns numeric error codes into user messages. The
 * static check methods return 0 for a valid value or one of the ERROR_ codes. validateSheet runs
 * these checks row by row and shows the first failure, while the inner CellValueFormatter classes
 * run them per cell during editing and map results through messageFor. The inner validators read
 * this instance's sheet and context, so they are obtained through the factory methods of a
 * constructed validator. Circular-reference checks write the shared static circularMessage, which
 * messageFor later reads for ERROR_CIRCULAR, so the check must run before that message is fetched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Error codes are positive and 0 means valid; -19 is used separately by the inner validators and
 * messageFor for an over-length value.
 */
public class GlobalValidator  {

	/**
	 * Codes 97 to 99 come from calculation checks; checkCalcError can also return whatever nonzero
	 * code the formula parser gives, which messageFor reports as unknown unless it matches a case
	 * here.
	 */
	public static final int ERROR_PERCENT = 97;
	public static final int ERROR_INVALID_CHARS = 98;
	public static final int ERROR_INVALID_CALC = 99;

	public static final int ERROR_BLANK_NAME = 101;
	public static final int ERROR_DUPLICATE_NAME = 102;
	public static final int ERROR_FORMULA_NAME = 103;
	public static final int ERROR_NAME_START = 104;

	public static final int ERROR_FORMULA_UNIT = 105;
	public static final int ERROR_UNIT_MISSING = 106;
	public static final int ERROR_FORMULA_UNIT_ALT = 107;

	public static final int ERROR_UNIT_POSITIVE = 108;
	public static final int ERROR_DEC_NOT_INTEGER = 109;
	public static final int ERROR_DEC_RANGE = 110;

	public static final int ERROR_ALPHANUMERIC = 111;
	public static final int ERROR_DUPLICATE_GROUP = 112;

	public static final int ERROR_BLANK_FIELD = 113;   //used for db / table field validation
	public static final int ERROR_CIRCULAR = 114;      //produces a circular reference

	public static final int ERROR_CALC_EQUALS = 198;
	public static final int ERROR_UNIT_BLANK = 199;

	public static final int ERROR_PASTE_GLOBAL = 200;
	public static final int ERROR_PASTE_SELF = 201;

	/**
	 * Suffixes appended to a column caption taken from CaptionDialog, so the message names the
	 * column as the user sees it.
	 */
	public static final String BLANK_SUFFIX = " cannot be left blank.";
	public static final String FORMULA_SUFFIX = " cannot be a formula (start with '=').";

	public static final String DUPLICATE_GLOBAL_MSG =
		" is a duplicate name.  A Global's name must be unique.";
	public static final String DUPLICATE_GROUP_MSG =
		" is a duplicate name.  A Global Group's name must be unique.";
	public static final String BLANK_GLOBAL_MSG = "A Global's name cannot be blank. Please provide a unique name for this Global.\n"
		+"To delete this blank line, press the Esc key or the Delete icon.";
	public static final String NAME_START_LETTER_MSG =
		" A Global's name must start with a letter. Please try again.";
	public static final String ALPHANUMERIC_MSG =
		"Only alphanumeric characters and the underscore character (_) are permitted in a Global's name.";
	public static final String MUST_EXIST_UNIT_MSG = " must exist on the unit table.";
	public static final String POSITIVE_INTEGER_MSG = " must be a positive integer.";

	public static final String PASTE_FROM_GLOBAL_MSG = "You paste rows from a Global table to this table.";
	public static final String PASTE_FROM_SELF_MSG = "You cannot paste rows from the current table.";
	public static final String UNKNOWN_ERROR_SUFFIX = " is an unknown error.";

	public static final String INVALID_CHARS_MSG = ("The following characters are not permitted in a Global\u2019s Calculation: ~ ` ! @ # $ ^ & _   [ ] | ' \" ; : ? > < =");
	public static final String INVALID_CALC_MSG = ("This is not a valid calculation. Please correct before proceeding.");
	/**
	 * Not final: setCircularMessage and checkCircularCell overwrite it with the offending Global's
	 * name, and messageFor returns the latest value for ERROR_CIRCULAR, so it reflects the most
	 * recent circular check.
	 */
	public static String circularMessage = "The Global in this calculation would produce a circular reference.";
	public static final String PERCENT_MSG = "A percentage symbol (%) can not be used in conjunction with a global.\n"
		+"Please correct in order to proceed with this calculation.";
	/**
	 * Regex character class used only after the formula parser rejects a calculation, to report
	 * ERROR_INVALID_CHARS instead of the parser's code when one of these characters is present.
	 */
	public static final String INVALID_CHAR_PATTERN = "[~`!@#\\$\\^&\\[\\]\\|\\'\\\"\\;\\:?\\>\\<\\=]";
	/**
	 * Single-character strings that checkNameError matches against each character of a Global
	 * name; the underscore is absent, so it is allowed after the first character, while a space
	 * anywhere in the name is rejected.
	 */
	public static final ArrayList FORBIDDEN_TOKENS;
	static {
		FORBIDDEN_TOKENS = new ArrayList(0);
		FORBIDDEN_TOKENS.add("~");
		FORBIDDEN_TOKENS.add("!");
		FORBIDDEN_TOKENS.add("@");
		FORBIDDEN_TOKENS.add("#");
		FORBIDDEN_TOKENS.add("$");
		FORBIDDEN_TOKENS.add("%");
		FORBIDDEN_TOKENS.add("^");
		FORBIDDEN_TOKENS.add("&");
		FORBIDDEN_TOKENS.add("*");
		FORBIDDEN_TOKENS.add("(");
		FORBIDDEN_TOKENS.add(")");
		FORBIDDEN_TOKENS.add("-");
		FORBIDDEN_TOKENS.add("+");
		FORBIDDEN_TOKENS.add("`");
		FORBIDDEN_TOKENS.add("[");
		FORBIDDEN_TOKENS.add("]");
		FORBIDDEN_TOKENS.add("\\");
		FORBIDDEN_TOKENS.add("{");
		FORBIDDEN_TOKENS.add("}");
		FORBIDDEN_TOKENS.add("|");
		FORBIDDEN_TOKENS.add(";");
		FORBIDDEN_TOKENS.add("'");
		FORBIDDEN_TOKENS.add(":");
		FORBIDDEN_TOKENS.add("\"");
		FORBIDDEN_TOKENS.add(",");
		FORBIDDEN_TOKENS.add("/");
		FORBIDDEN_TOKENS.add("<");
		FORBIDDEN_TOKENS.add(">");
		FORBIDDEN_TOKENS.add("?");
		FORBIDDEN_TOKENS.add(" ");
		FORBIDDEN_TOKENS.add("=");
		FORBIDDEN_TOKENS.add(".");
	}

	/**
	 * Read by the inner validators for cell values, formulas and the cell editor.
	 */
	public SpreadsheetPanel sheet = null;

	/**
	 * Supplies the item groups used for duplicate-name and circular checks, and the current name
	 * of a row.
	 */
	public CommandDispatcher context = null;

	/**
	 * GlobalValidator constructor.
	 * @param context CommandDispatcher
	 * @param sheet SpreadsheetPanel
	 */
	public GlobalValidator(
		CommandDispatcher context,
		SpreadsheetPanel sheet) {
			
		this.context = context;
		this.sheet = sheet;
	}

	/**
	 * This method checks to make sure that the 2nd String (<code>target</code>)
	 * does not directly or indirectly refer to the first String (<code>name</code>).
	 *
	 * @return boolean
	 * @param name String
	 * @param target String
	 */
	public static boolean refersToItem(String name, String target) {
		// Lowercases both strings, collects the identifiers of target with
		// BudgetUtil.findIdentifiers, and returns true on a direct mention of name; otherwise each
		// identifier that is a defined name in the workbook has its own calculation searched
		// recursively. A null name or target, or an empty target, gives false.
		boolean doesRef = false;

		if (name != null && target != null && target.length() > 0)  {
			name = name.toLowerCase();
			target = target.toLowerCase();
			
			ArrayList list = BudgetUtil.findIdentifiers(target);
			if (list.contains(name))  {
				return true;
			}
			
			for (int i = 0; i < list.size(); i++)  {
				String target2 = (String)list.get(i);
				// The workbook name map is keyed by uppercase names, hence toUpperCase on the
				// lowercased identifier.
				DefinedName item = (DefinedName)BudgetAppState
					.getInstance()
					.getStatusBar()
					.getNavigationState()
					.getWorkbook()
					.getNameMap()
					.get(target2.toUpperCase());
				if (item != null)  {
					doesRef = doesRef || GlobalValidator.refersToItem(name, item.getCalc());
				}
			}
		}

		return doesRef;
	}

	/**
	 * This method loops through the spreadsheet rows and validates, for every row
	 * that is not blank, the description, unit, decimal and calculation columns.
	 * The first error found is shown to the user and its cell is selected.
	 *
	 * @param sheet SpreadsheetPanel
	 * @param map java.util.HashMap
	 */
	public static synchronized boolean validateSheet(SpreadsheetPanel sheet, HashMap map) {
		// Each row that isRowUnchecked does not skip is tested in the order description (column
		// 4), unit (6), decimal (7), calculation (5), and the else chain stops at the row's first
		// failing column. Only the first failing row's code, row and column are kept for the
		// dialog, but every failing row is passed to selectRows. Returns false when an error is
		// shown or an AbortException occurs, true otherwise.
		try {
			int errorsRow = -1;
			int errorsCol = 0;
	
			int numRows = 0;
			int firstMarked = -1;
			int specifiedCol = -1;
	
			for (int row = 0; row < sheet.getNbrRows(); row++) {
				if (GlobalValidator.isRowUnchecked(sheet, row)) {
					continue;
				}
	
				// col carries the row index and is passed as the row argument to each check and to
				// selectRows.
				int col = row;
				int testCol = 4;
	
				// errorsCol holds an error code, not a column number; the column being tested is
				// kept in testCol.
				if ((errorsCol = GlobalValidator.checkEmptyValue(col, GlobalValidator.getCellText(sheet, col, testCol))) != 0) {
					if (firstMarked == -1) {
						firstMarked = errorsCol;
						errorsRow = col;
						specifiedCol = testCol;
					}
				} else {
					testCol = 6;
					if ((errorsCol = GlobalValidator.checkUnitEmpty(sheet, col, GlobalValidator.getCellText(sheet, col, testCol))) != 0) {
						if (firstMarked == -1) {
							firstMarked = errorsCol;
							errorsRow = col;
							specifiedCol = testCol;
						}
					} else {
						testCol = 7;
						if ((errorsCol =
								 GlobalValidator.checkDecimalError(
										 col, GlobalValidator.getCellText(sheet, col, testCol))) != 0) {
							if (firstMarked == -1) {
								firstMarked = errorsCol;
								errorsRow = col;
								specifiedCol = testCol;
							}
						} else {

							// Dec has nothing illegal, check the integrity of the calculation

							boolean forParser = true;
							testCol = 5;
							// forParser true makes checkCalcError go on past the '=' and dash
							// checks to the formula parser.
							errorsCol = GlobalValidator.checkCalcError(sheet, col, testCol, GlobalValidator.getCellText(sheet, col, testCol), forParser, map);
							if ((errorsCol != 0)
								&& firstMarked == -1) {
									firstMarked = errorsCol;
									errorsRow = col;
									specifiedCol = testCol;
								}
						}
					}
				}
				// errorsCol is the code from the last check run on this row, which is nonzero only
				// if that check failed.
				if (errorsCol != 0) {
					numRows++;
					// The first failing row is selected with true and each later one with false.
					if (numRows == 1) {
						sheet.selectRows(true, col, col);
					} else {
						sheet.selectRows(false, col, col);
					}
				}
			}
	
			// Codes are positive, so firstMarked > 0 means at least one row failed.
			if (firstMarked > 0) {
				// Display the error messages
				JOptionPane.showMessageDialog(
						null,
						GlobalValidator.messageFor(firstMarked),
						"Validation Error",
						JOptionPane.ERROR_MESSAGE);
				// Select the first marked row with error
				sheet.selectCell(errorsRow, specifiedCol);
				return false;
			}
			return true;
		} catch (AbortException e)  {
			return false;
		}
	}
	
	/**
	 * A row is validated when its column 2 text equals "true" in any case or any of columns 2 to 7
	 * is non-blank; only a row with all six blank is skipped. An AbortException makes the row
	 * count as checked.
	 */
	private static boolean isRowUnchecked(SpreadsheetPanel sheet, int row) {
	
		try {
					if (GlobalValidator.getCellText(sheet, row, 2).toUpperCase().equals("TRUE")) {
						return false;
					}
	
					for (int col = 2; col <= 7; col++) {
						if (!TableUtil.isCellBlank(sheet, row, col)) {
							return false;
						}
					}
	
				return true;
		}
		catch (AbortException e)  {
			return false;
		}				
			
	}
	
	
	/**
	 * Returns the cell's formula trimmed, "" when the sheet has no formula for the cell, and null
	 * on AbortException.
	 */
	private static String getCellText(SpreadsheetPanel sheet, int row, int col) {

			try
			{
				String s = sheet.getFormula(row, col);
				if (s == null) {
					return "";
				}
				return s.trim();
			}
			
			catch (AbortException e)  {
				return null;
			}				
		
	}

	private static boolean applyUnitLookup(SpreadsheetPanel sheet, int row, String inpText) {

		HashMap unitMap = new HashMap(0);
		if (inpText == null) {
			return false;
		}

		String match = inpText.trim().toUpperCase();
		UnitItem item = (UnitItem)unitMap.get(match);
		if (item == null) {
			match = findUnitKey(inpText);
			if (match != null) {
				item = (UnitItem)unitMap.get(match);
			}
		}

		if (item == null) {
			sheet.setCellValue(row, 6, inpText);
			sheet.setCellValue(row, 6, inpText);
			sheet.setCellValue(row, 6, inpText);
		} else {
			sheet.setCellValue(row, 6 , match.trim());     // Match key
			sheet.setCellValue(row, 6, item.getPlural());   // Plural
			sheet.setCellValue(row, 6, item.getSingular()); // Singular
		}

		return true;
	}

	private static String findUnitKey(String unitText) {

		HashMap unitMap = new HashMap(0);

		Set s = unitMap.keySet();
		for (Iterator i = s.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			UnitItem item = (UnitItem)unitMap.get(key);
			String p = item.getPlural();
			String q = item.getSingular();
			if (unitText.toUpperCase().equals(p.toUpperCase()) || unitText.toUpperCase().equals(q.toUpperCase())) {
					return key;
			}
		}
		return null;
	}
	/**
	 * This method checks a string to see if it is a legal Global Name.
	 *
	 * @return int
	 * @param globalName String
	 */
	public static synchronized int checkNameError(int row, String globalName, boolean checkDup, ItemGroupStore itemGroups) {
		try
		{
	
			int index = 0;
	
			if (globalName != null && globalName.trim().length() != 0) {
				char firstChar = globalName.trim().charAt(0);
	
				
				if(firstChar == '=') {
					return ERROR_FORMULA_NAME;
				}
				if (Character.isDigit(firstChar) || firstChar == '_') {
					index = ERROR_NAME_START;
					return index;
				}
	
				// The loop scans the untrimmed name, so a leading or trailing space is caught as a
				// forbidden token.
				for (int i = 0; i < globalName.length(); i++) {
	
					String s = globalName.charAt(i) + "";
	
					if (FORBIDDEN_TOKENS.contains(s)) {
						return ERROR_ALPHANUMERIC;
	
					}
	
				}
	
				if (itemGroups.getItem(globalName.trim().toUpperCase()) != null) {
					index = ERROR_DUPLICATE_NAME;
					return index;
				}
	
			} else   {
				if(checkDup){
					index = ERROR_BLANK_NAME;
					return index;
				}
			}
	
			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}

	/**
	 * This method checks a string to see if it is a legal Global Name.
	 *
	 * @return int
	 * @param globalName String
	 */
	public static synchronized int checkGlobalNameError(String globalName) {
		try
		{
	
			int index = 0;
			globalName = nullToEmpty(globalName);
			if (globalName.equals("")) {
				index = ERROR_BLANK_NAME;
			} else if (globalName.startsWith("=")) {
				index = ERROR_FORMULA_NAME;
			} else if (Character.isDigit(globalName.charAt(0))) {
				index = ERROR_NAME_START;
			}
	
			// Use uppercase strings to normalize search results.
			globalName = globalName.trim();
			// The name map holds uppercase keys, so "rate" and "RATE" find the same entry.
			String key = globalName.toUpperCase();
	
			if (BudgetAppState.getInstance().getStatusBar().registry.getWorkbook().getNameMap().get(key) != null) {
				index = ERROR_DUPLICATE_NAME;
			}
	
			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}

	/**
	 * This method checks that a string is not blank.
	 *
	 * @return int
	 * @param blankName String
	 */
	public static synchronized int checkBlankError(String blankName) {
				
			int index = 0;
			blankName = nullToEmpty(blankName);
			if (blankName.equals("")) {
				index = ERROR_BLANK_FIELD;
			}
			return index;
				
	}

	/**
	 * This method checks an optional column value; a blank value is not an error.
	 *
	 * @return int
	 * @param unspecifiedVal String
	 */
	public static synchronized int checkEmptyValue(int row, String unspecifiedVal) {
		try
		{
			
			int index = 0;
	
			if (unspecifiedVal == null || unspecifiedVal.trim().length() == 0) {
				index = 0;
			}
	
			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}		
	}

	public static synchronized int checkOptionalValue(String value) {
		try
		{
			int index = 0;
			nullToEmpty(value);
			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}
	}

	public static synchronized int checkUnitEmpty(SpreadsheetPanel sheet, int row, String unspecifiedVal) {
		try
		{
			int index = 0;
	
			if (unspecifiedVal == null || unspecifiedVal.trim().length() == 0) {
				index = 0;
			}
	
			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}		
	}

	/**
	 * This method checks a string to see if it is a legal calculation.
	 *
	 * @return int
	 * @param calculation String
	 */
	public static synchronized int checkCalcError(SpreadsheetPanel sheet, int row, int col, String calculation, boolean forParser, HashMap unitMap) {
		try
		{
	
			int index = 0;
	
			// The user can never have a calculation consisting of "=".
	
			calculation = calculation.trim();
			if (calculation.equalsIgnoreCase("=")) {
				index = ERROR_INVALID_CHARS;
				return index;
			}
	
			// The user can never have a calculation with 3 or more consecutive dashes.
	
			Pattern p = Pattern.compile("[-]{3,}");
			Matcher matchalc = p.matcher(calculation);
			if (matchalc.find()) {
				index = ERROR_INVALID_CALC;
				return index;
			}
	
			if (!forParser) {
				return index;
			}
	
			if (calculation == null || calculation.length() == 0) {
	
				return index;
			}
	
			// Only one '=' is stripped, so "==1" reaches the parser as "=1".
			if (calculation.charAt(0) == '=') {
				calculation = calculation.substring(1);
			}
	
			// The user can never have a calculation consisting of ".".
	
			if (calculation.equals(".")) {
				index = ERROR_INVALID_CALC;
				return index;
			}
	
			// A nonzero parser code is returned as is, unless the text also matches
			// INVALID_CHAR_PATTERN, in which case ERROR_INVALID_CHARS replaces it; for example a
			// rejected "a;b" returns 98.
			int code = sheet.getWorkBook().getFormulaParser().validateFormula(calculation);
			if ((code != 0) || (code == ERROR_INVALID_CALC)) {
	
				Pattern p1 = Pattern.compile(INVALID_CHAR_PATTERN);
				Matcher matchalc1 = p1.matcher(calculation);
				if (matchalc1.find()) {
					code = ERROR_INVALID_CHARS;
				}
				return code;
			}

			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}

	/**
	 * This method checks a string to be legal decimal (0-7 inclusive).
	 *
	 * @return int
	 * @param decimal String
	 */
	public static synchronized int checkDecimalError(int row, String decimal) {
		int index = 0;


		if ((decimal != null) && (decimal.trim().length() > 0)) {

			char firstChar = decimal.trim().charAt(0);
			if (firstChar == '=') {
				return ERROR_UNIT_POSITIVE;
			}

			try {
				// parseInt receives the untrimmed string, so " 3" is not an integer here;
				// validateSheet passes text already trimmed by getCellText.
				int dec = Integer.parseInt(decimal);
				if (dec < 0) {
					index = ERROR_DEC_NOT_INTEGER;
				}

				// For a negative value this overrides the ERROR_DEC_NOT_INTEGER set just above, so
				// -1 ends as ERROR_DEC_RANGE.
				if (dec < 0 || dec > 7) {
					index = ERROR_DEC_RANGE;
				}
			} catch (NumberFormatException e) {
				index = ERROR_DEC_NOT_INTEGER;
			}
		}

		return index;
	}

	/**
	 * This method is used for assembling messages from the error column indices and
	 * presenting them to the user.
	 *
	 * @return java.lang.String
	 */
	public String getErrorMessage(int row, int col, int result) {

		String errorMsg = "Error!";
		if (result > 0) {
			errorMsg = GlobalValidator.messageFor(result);
		} else if (result == -19) { 

			StringBuffer buf = new StringBuffer();
			buf.append("Exceeded the maximum length.\n");
			buf.append("The maximum length for ");
			if (col == 3)  {
				buf.append("Dec is 2");
			}

			buf.append(".");
			errorMsg = buf.toString();
		}

		return errorMsg;
	}

	/**
	 * Captions for the Global section are read before the switch so messages can begin with the
	 * column name shown to the user. Codes without a case, including nonzero parser codes, yield
	 * text such as "150 is an unknown error."; an AbortException yields null.
	 */
	public static synchronized String messageFor(int index) {

		try
		{
		ArrayList c = CaptionDialog.getCaptions(CaptionDialog.GLOBAL_SECTION_INDEX);
		String newMsg = index + UNKNOWN_ERROR_SUFFIX;

		switch (index) {
			case -19:
				// The 25 here matches the length passed to BudgetUtil.hasMinLength in
				// NameValidator.
				newMsg = "Exceeded the maximum length.\nThe maximum length for Name is 25";
				break;
			case ERROR_PERCENT:
				newMsg = PERCENT_MSG;
				break;
			case ERROR_INVALID_CHARS:
				newMsg = INVALID_CHARS_MSG;
				break;
			case ERROR_INVALID_CALC:
				newMsg = INVALID_CALC_MSG;
				break;
			case ERROR_BLANK_NAME:
				newMsg = BLANK_GLOBAL_MSG;
				break;
			case ERROR_DUPLICATE_NAME:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_NAME) + DUPLICATE_GLOBAL_MSG; 
				break;
			case ERROR_FORMULA_NAME:
				newMsg = ALPHANUMERIC_MSG;
				break;
			case ERROR_NAME_START:
				newMsg = NAME_START_LETTER_MSG;
				break;
			case ERROR_FORMULA_UNIT:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_DESCRIPTION) + FORMULA_SUFFIX; 
				break;
			case ERROR_UNIT_MISSING:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_UNITS) + MUST_EXIST_UNIT_MSG; 
				break;
			case ERROR_FORMULA_UNIT_ALT:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_UNITS) + FORMULA_SUFFIX; 
				break;
			case ERROR_UNIT_POSITIVE:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_DEC) + POSITIVE_INTEGER_MSG; 
				break;
			case ERROR_DEC_NOT_INTEGER:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_DEC) + POSITIVE_INTEGER_MSG; 
				break;
			case ERROR_DEC_RANGE:
				newMsg = "Number of Decimal Precision has to be an Integer value between 0 to 7.";
				break;
			case ERROR_ALPHANUMERIC:
				newMsg = ALPHANUMERIC_MSG;
				break;
			case ERROR_DUPLICATE_GROUP:
				newMsg = DUPLICATE_GROUP_MSG;
				break;
			case ERROR_BLANK_FIELD:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_NAME) + BLANK_SUFFIX;
				break;
			case ERROR_CIRCULAR:
				// Returns whatever the most recent circular check stored, or the generic default
				// text if none has run.
				newMsg = GlobalValidator.circularMessage;
				break;
			case ERROR_CALC_EQUALS:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_CALCULATION) + " cannot be an '=' please enter a value.";
				break;
			case ERROR_UNIT_BLANK:
				newMsg = CaptionDialog.getCaptionAt(c, CaptionDialog.GLOBAL_CALCULATION) + BLANK_SUFFIX;
				break;
			case ERROR_PASTE_GLOBAL:
				newMsg = PASTE_FROM_GLOBAL_MSG;
				break;
	
			case ERROR_PASTE_SELF:
				newMsg = PASTE_FROM_SELF_MSG;
				break;
			default:
				break;
		}
		return newMsg;
		}
		
		catch (AbortException e)  {
			return null;
		}				
	}

	/**
	 * This method displays an error message.
	 *
	 * @param errorCode int
	 */
	public static synchronized void showError(int errorCode) {
		
		try
		{
		JOptionPane.showMessageDialog(null, messageFor(errorCode), "Validation Error", JOptionPane.ERROR_MESSAGE);
		}
		
		catch (AbortException e)  {
			return;
		}				
	}

	/**
	 * null becomes ""; any other string is returned trimmed.
	 */
	public static synchronized String nullToEmpty(String name) {
		try
		{
		
			if (name == null)
				name = "";
			else
				name = name.trim();
			return name;
		}
		
		catch (AbortException e)  {
			return null;
		}				
	}

	/**
	 * Each call builds a new inner validator bound to this instance, whose sheet and context
	 * fields it reads.
	 */
	public NameValidator nameValidator() {
		try
		{
		
			return new NameValidator();
		}
		
		catch (AbortException e)  {
			return null;
		}				
	}

	public DescriptionValidator descriptionValidator() {
		try
		{
		
			return new DescriptionValidator();
		}
		
		catch (AbortException e)  {
			return null;
		}				
	}

	public CalcValidator calcValidator() {
		try
		{
		
			return new CalcValidator();
		}
		
		catch (AbortException e)  {
			return null;
		}			
	}

	public UnitValidator unitValidator() {
		try
		{
		
			return new UnitValidator();
		}
		
		catch (AbortException e)  {
			return null;
		}				
	}

	public DecValidator decValidator() {
		try
		{
			return new DecValidator();
		}
		
		catch (AbortException e)  {
			return null;
		}				
	}

	/**
	 * This class implements the CellValueFormatter interface for the decimal column.
	 */
	public class DecValidator implements CellValueFormatter {
		@Override
		public int findIndex(int row, int col, String value) {

			int index = 0;

			if (!BudgetAppState.getInstance().getStatusBar().registry.getWorkbook().isReadOnly())  {
				index = GlobalValidator.checkDecimalError(row, value);
			}

			// -19 is set only when no other error was found, so a format error wins over length.
			if (index == 0 && BudgetUtil.hasMinLength(value, 1))
										 index = -19;

			return index;
		}

		/**
		 * A positive result is looked up with messageFor; -19 builds the over-length text, naming
		 * the limit only for COLUMN_DECIMALS.
		 */
		@Override
		public String formatValue(int row, int col, int result) {

			String errorMsg = "Error!";
			if (result > 0) {
				errorMsg = GlobalValidator.messageFor(result);
			} else if (result == -19) {

				StringBuffer buf = new StringBuffer();
				buf.append("Exceeded the maximum length.\n");
				buf.append("The maximum length for ");
				if (col == CommandDispatcher.COLUMN_DECIMALS) {
					buf.append("Dec is " + 1);
				}

				buf.append(".");
				errorMsg = buf.toString();
			}

			return errorMsg;
		}

		/**
		 * Folds any positive error code to 2 and everything else, including 0 and -19, to 0.
		 */
		@Override
		public int compareValues(int row, int col, int result) {

			try
			{
			int equal = 0;

			if (result > equal) {
				equal = 2;
			}

			return equal;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}
	}

	/**
	 * Validates the unit column, with a 128-character limit behind the -19 result.
	 */
	class UnitValidator implements CellValueFormatter {
		public UnitValidator() {
			super();
		}

		@Override
		public int findIndex(int row, int col, String val) {
			try
			{
			int index = 0;
			index = GlobalValidator.checkUnitEmpty(sheet, row, val);
	
			if (index == 0 && BudgetUtil.hasMinLength(val, 128))
										 index = -19;
	
			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}

		@Override
		public String formatValue(int row, int col, int result) {

			String errorMsg = "Error!";
			if (result > 0) {
				errorMsg = GlobalValidator.messageFor(result);
			} else if (result == -19) {

				StringBuffer buf = new StringBuffer();
				buf.append("Exceeded the maximum length.\n");
				buf.append("The maximum length for ");
				if (col == CommandDispatcher.COLUMN_UNITS) {
					buf.append("Unit is " + 128);
				}

				buf.append(".");
				errorMsg = buf.toString();
			}

			return errorMsg;
		}

		/**
		 * Same mapping as DecValidator: positive codes become 2, others 0.
		 */
		@Override
		public int compareValues(int row, int col, int result) {

			try
			{
			int equal = 0;

			if (result > equal) {
				equal = 2;
			}

			return equal;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}
	}


	/**
	 * Validates the calculation column: a value is tested for circular reference, then for
	 * calculation errors, then for length, stopping at the first failure.
	 */
	class CalcValidator implements CellValueFormatter {
		public CalcValidator() {
			super();
		}

		 @Override
		 public int findIndex(int row, int col, String value) {

			 int index = 0;

			 // An empty entry is replaced by "=0" in the cell and accepted without further checks.
			 if (value.length() == 0) {  
				 sheet.setCellValue(row, col, "=0");
				 return index;
			 }

			 if (index == 0)   {
				 // oldCalc is the cell's current formula; checkCircular does nothing when it is
				 // empty, so a calculation entered into a cell without a formula skips the
				 // circular check. Column 3 of the row supplies the Global's name being tested.
				 String oldCalc = sheet.getFormula(row, col);
				 index = 
					 checkCircular(
					 ((SpreadsheetCell)sheet.getTable()
					 .getModel()
					 .getValueAt(row, 3))
					 .toString(), 
					 oldCalc, 
					 value, 
					 true);
			 }

			 // The parse check is skipped for a read-only workbook, but the circular check above
			 // runs regardless.
			 if (!BudgetAppState.getInstance().getStatusBar().registry.getWorkbook().isReadOnly() && index == 0)  {
				 index =
				 GlobalValidator.checkCalcError(
				 sheet,
				 row, 
				 col, 
				 value, 
				 true, 
				 context.getItemGroups().copyItems());
			 }

			 // Length is tested last, so -19 appears only when every other check passed. A leading
			 // '=' does not count, as in the cell editor's limit.
			 if (index == 0 && BudgetUtil.hasMinLength(value.startsWith("=") ? value.substring(1) : value, 128))
										 index = -19;

			 return index;

		 }

		 @Override
		 public String formatValue(int row, int col, int result) {

			 String errorMsg = "Error!";
			 if (result > 0) {
				 errorMsg = GlobalValidator.messageFor(result);
			 } else if (result == -19) {

				 StringBuffer buf = new StringBuffer();
				 buf.append("Exceeded the maximum length.\n");
				 buf.append("The maximum length for ");
				 if (col == CommandDispatcher.COLUMN_CALC) {
					 buf.append("Calc is " + 128);
				 }

				 buf.append(".");
				 errorMsg = buf.toString();
			 }

			 return errorMsg;

		 }

		 @Override
		 public int compareValues(int row, int col, int result) {

			 try
			 {
			 int equal = 0;

			 if (result > equal) {
				 equal = 2;
			 }

			 return equal;
		 }
		 
		 catch (AbortException e)  {
			 return 0;
		 }				
	 }

	 /**
	  * Checks whether the new calculation refers, directly or through other Globals,
	  * to the given Global name.
	  *
	  * @return int
	  * @param requestObject java.lang.String
	  * @param oldValue java.lang.String
	  * @param newValue java.lang.String
	  * @param scalar boolean
	  */
	 public int checkCircular(String requestObject, 
		 String oldValue, 
		 String newValue, 
		 boolean scalar) 
	 {
		 // Returns ERROR_CIRCULAR when newValue names requestObject directly or through the
		 // calculations of Globals found in context's item groups, else 0; all strings are
		 // lowercased first. Any null or empty argument returns 0, and oldValue serves only that
		 // guard. Example: checking Global a with new value "=b*2" where b's calculation is "=a+1"
		 // recurses into b and finds a; on unwinding with scalar true, the message ends up naming
		 // b.
		 try
		 {
		 int index = 0;
		 if (requestObject != null && (oldValue != null && oldValue.length() > 0) && newValue != null && newValue.length() > 0)  {
			 requestObject = requestObject.toLowerCase();
			 oldValue = oldValue.toLowerCase();
			 newValue = newValue.toLowerCase();
			 ArrayList dependents = BudgetUtil.findIdentifiers(newValue);

			 // On a direct hit the message names requestObject itself, which is what a non-scalar
			 // name check reports.
			 if (dependents.contains(requestObject))  {
				 setCircularMessage(requestObject, scalar);
				 return ERROR_CIRCULAR;
			 }

			 for (int i = 0; i < dependents.size(); i++)  {
				 String dependent = (String)dependents.get(i);
				 DefinedName dep = 
				 context.getItemGroups().getItem(dependent);
				 if (dep != null)  {
					String dependentNewValue = dep.getCalc();
					index = checkCircular(requestObject, oldValue, dependentNewValue, scalar);
					if (index == ERROR_CIRCULAR)  {
						// Only scalar checks overwrite the message while unwinding, so each level
						// replaces it with its own dependent and the top-level one remains.
						if (scalar)  {
							setCircularMessage(dependent, scalar);
						}
						return index;
					}
				 }
			 }
		 }

		 return index;
	 }
	 
	 catch (AbortException ae) {
		 return 0;
		  
	 }
		 
	 }

	 /**
	  * Writes the shared circularMessage: scalar calls describe using a Global in a calculation,
	  * non-scalar calls describe renaming a Global.
	  */
	 private final void setCircularMessage(String item, boolean scalar)  {
				 
			 try
			 {
			 if (scalar)  {
				 GlobalValidator.circularMessage = 
				 "Using the Global \"" 
				 + item 
				 + "\" in this calculation would produce a circular reference.";
			 }
			 else  {
				 GlobalValidator.circularMessage = 
				 "Changing this Global's name to \"" 
				 + item 
				 + "\" would produce a circular reference.";
			 }
			 }
			 
			 catch (AbortException e)  {
				 return;
			 }			
		 }
	/**
	 * Asks the cell itself whether it is circular by passing it as both receiver and argument to
	 * SpreadsheetCell.checkCircular; an InvalidException means a cycle, reported as ERROR_CIRCULAR
	 * with a message naming item.
	 */
	public int checkCircularCell(int row, int col, String newCalc, String item, boolean scalar)  {

		int index = 0;
		SpreadsheetCell cell = 
			(SpreadsheetCell)sheet.getTable().getModel().getValueAt(row, col);

		SpreadsheetCell cell2 = cell;

		try  {
			cell.checkCircular(true, cell2);
		} catch (InvalidException e)  {
			GlobalValidator.circularMessage = 
			"Using the Global \"" 
			+ item 
			+ "\" in this calculation would produce a circular reference.";
			index = GlobalValidator.ERROR_CIRCULAR;
		}

		return index;

	}
	/**
	 * Puts the cell into edit mode with text preloaded and fully selected, so the user's next
	 * keystroke replaces it.
	 */
	public void editCell(int row, int col, String text) {
		
		try
		{
		sheet.getTable().clearSelection();
		sheet.selectCell(row, col);
		// Editing starts first; the text is then written into the table's default editor for the
		// class of column 0, the same editor instance NameValidator reads for its duplicate
		// messages.
		sheet.getTable().editCellAt(row, col);
		((FormulaCellEditor)sheet
		 .getTable()
		 .getDefaultEditor(
		 sheet.getTable().getColumnClass(0))).getTextField().setText(text);
		((FormulaCellEditor)sheet
		 .getTable()
		 .getDefaultEditor(
		 sheet.getTable().getColumnClass(0))).getTextField().select(0, text.length());
	}
	
	catch (AbortException e)  {
		return;
	}			 
		 
	}
	}

	/**
	 * Validates the description column, with a 256-character limit behind the -19 result.
	 */
	class DescriptionValidator implements CellValueFormatter {
		public DescriptionValidator() {
			super();
		}

		@Override
		public int findIndex(int row, int col, String val) {

			try
			{
			int index = 0;
			index = GlobalValidator.checkEmptyValue(row, val);

			if (index == 0 && BudgetUtil.hasMinLength(val, 256))
										 index = -19;

			return index;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}

		@Override
		public String formatValue(int row, int col, int result) {

			try
			{
			String errorMsg = "Error!";
			if (result > 0) {
				errorMsg = GlobalValidator.messageFor(result);
			} else if (result == -19) {

				StringBuffer buf = new StringBuffer();
				buf.append("Exceeded the maximum length.\n");
				buf.append("The maximum length for ");
				if (col == CommandDispatcher.COLUMN_DESCRIPTION) {
					buf.append("Description is " + 256);
				}

				buf.append(".");
				errorMsg = buf.toString();
			}

			return errorMsg;
		}
		
		catch (AbortException e)  {
			return null;
		}					
	}

		@Override
		public int compareValues(int row, int col, int result) {

			try
			{
			int equal = 0;

			if (result > equal) {
				equal = 2;
			}

			return equal;
		}
		
		catch (AbortException e)  {
			return 0;
		}				
	}
	}

	/**
	 * Validates the name column: format and duplicate checks, then length, then whether the new
	 * name would make the row's own calculation circular.
	 */
	class NameValidator implements CellValueFormatter {
		public NameValidator() {
			super();
		}

		@Override
		public int findIndex(int row, int col, String name) {

			int index = 0;


			// checkDup is true, so a blank name is ERROR_BLANK_NAME; in a read-only workbook the
			// format checks are skipped.
			if (!BudgetAppState.getInstance().getStatusBar().registry.getWorkbook().isReadOnly())  {
				index = GlobalValidator.checkNameError(row, name, true, context.getItemGroups());
			}

			// A duplicate hit is re-examined: if the new name matches the row's current name
			// ignoring case, the row found itself and the name is accepted; otherwise the copied
			// item map decides.
			if (index == ERROR_DUPLICATE_NAME) {
				String oldVal =
					(context.getCurrentName(sheet, row, col) == null)
					? ""
							: context.getCurrentName(sheet, row, col);
							HashMap map = context.getItemGroups().copyItems();
							if (!name.equalsIgnoreCase(oldVal) && map.containsKey(name.toUpperCase()))  {
								index = ERROR_DUPLICATE_NAME;
							}
							else  {
								index = 0;
							}
			}

			// 25 is the name length limit that messageFor reports for -19.
			if (index == 0 && BudgetUtil.hasMinLength(name, 25))	{

				index = -19;

			}

			if (index == 0) {

				// oldCalc holds the row's current name, not a formula; checkCircular needs it
				// non-empty, so a row without a current name skips this check.
				String oldCalc = context.getCurrentName(sheet, row, col);
				// Column 5 holds the calculation; scalar false gives the renaming wording in
				// circularMessage.
				String calc = ((SpreadsheetCell)sheet.getTable().getModel().getValueAt(row, 5)).toString();
				
				name = name.toLowerCase();
				oldCalc = (oldCalc == null) ? "" : oldCalc.toLowerCase();
				index = calcValidator().checkCircular(name, oldCalc, calc, false);
			}


			return index;

		}

		@Override
		public String formatValue(int row, int col, int result) {

			String errorMsg = "Error!";
			// Duplicate messages take the name from the shared cell editor's text field, the value
			// being typed, rather than from a caption.
			if (result == ERROR_DUPLICATE_NAME) {
				FormulaCellEditor ce =
					(FormulaCellEditor)sheet.getTable().getDefaultEditor(sheet.getTable().getColumnClass(0));
				String val = ce.getTextField().getText();
				errorMsg = val + DUPLICATE_GLOBAL_MSG;
			} else if (result == ERROR_DUPLICATE_GROUP) {
				FormulaCellEditor ce =
					(FormulaCellEditor)sheet.getTable().getDefaultEditor(sheet.getTable().getColumnClass(0));
				errorMsg = ce.getTextField().getText() + DUPLICATE_GROUP_MSG;
			} else {
				errorMsg = GlobalValidator.messageFor(result);
			}

			return errorMsg;

		}

		@Override
		public int compareValues(int row, int col, int result) {
			
		try		
		{
			int equal = 0;

			if (result > equal) {
				equal = 2;
			}

			return equal;
		}
		
		catch (AbortException e)  {
			return 0;
		}		
	}
	}
}
