/*
 * Turns cell text into a value and resolves cell and range references for the formula code. A
 * DateValue constructor keeps the text and an uppercased copy, tries a plain number first, then
 * tests the text against four date shapes and parses a match with one of the shared strict
 * SimpleDateFormat instances, storing a day count in numValue; fromSerialNumber runs that
 * conversion backwards. evaluateText takes a text token through boolean literals, error tokens,
 * defined names, ranges and single cells, relying on parseRangeRef, parseCellAddress and
 * columnIndex. The static formats are shared by every instance, so each parse is followed at once
 * by a clone of that format's calendar.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * strValue, displayValue, numValue and the flags set here are not declared in this class; they are
 * inherited from ValueBase or its parents.
 */
public class DateValue extends ValueBase
{
   /**
    * Shared by all instances and reused for every parse; after a parse, the format's Calendar
    * holds the parsed fields, which parseDate clones before the next call can overwrite them.
    */
   public static final SimpleDateFormat monthDayFormat;
   public static final SimpleDateFormat slashDateFormat;
   public static final SimpleDateFormat dashDateFormat;
   public static final SimpleDateFormat monthNameFormat;

   static
   {
      monthDayFormat = new SimpleDateFormat("MM/dd");
      // As in the other two year patterns, a two-digit year is put within 80 years before and
      // 20 after today ("1/2/24" is 2024); a year of any other length is taken as written.
      slashDateFormat = new SimpleDateFormat("MM/dd/yy");
      // When parsing, MMM accepts a short or a full month name in the default locale, so both
      // "5-Mar-24" and "5-March-24" match; this fits the 3 to 9 letters that isDashDatePattern
      // allows.
      dashDateFormat = new SimpleDateFormat("dd-MMM-yy");
      // Matches text such as "Mar 5, 24", the shape isMonthNamePattern checks; the space and the
      // comma must appear as written.
      monthNameFormat = new SimpleDateFormat("MMM dd, yy");
      // With leniency off, an out-of-range field such as day 30 in month 2 makes parse throw
      // ParseException instead of rolling over into the next month.
      monthDayFormat.setLenient(false);
      slashDateFormat.setLenient(false);
      dashDateFormat.setLenient(false);
      monthNameFormat.setLenient(false);
   }

   /**
    * 86,400,000 milliseconds, kept as a double so the division in parseDate gives a fractional day
    * count.
    */
   public static final double millisPerDay = 24.0D * 60.0D * 60.0D * 1000.0D;
   /**
    * Added to the day count in parseDate and subtracted in fromSerialNumber, so the two
    * conversions mirror each other; the instant 0 ms maps to 25568.0.
    */
   public static final double excelEpochOffset = 25568.0D;
   /**
    * The mark describe writes around the text; the character 0 means no opening mark.
    */
   public char quote = '"';

   /**
    * Leaves strValue and displayValue null and numValue 0, the blank state that fromSerialNumber
    * starts from before it fills the fields in.
    */
   public DateValue()
   throws InvalidException
   {
      this((String)null);
   }

   /**
    * The quote is stored only after parsing, so it never affects how the text is read.
    */
   public DateValue(String dateString, char quote)
   {
      this(dateString);
      this.quote = quote;
   }

   public DateValue(String dateString)
   {
      super();
      strValue = dateString;
      if(strValue == null)
      {
         displayValue = null;
      }
      else
      {
         // equals, greaterThan and lessThan compare displayValue, so differences in letter case in
         // the typed text do not matter to them.
         displayValue = dateString.toUpperCase();
      }
      formatFlag = false;
      if(dateString == null || dateString == "")
      {
         // A null string skips both parsers and leaves the value at zero.
         numValue = 0.0D;
      }
      else
      {
         // The number test runs first, so text that BudgetUtil.isNumeric and NumberValue accept
         // stays a plain number and never reaches the date patterns; parseDate's return value is
         // not checked here, and its outcome stays in errorFlag and numericFlag.
         if(!parseNumeric(dateString))
         {
            parseDate(dateString);
         }
      }
   }

   /**
    * Shape test for month/day text with no year, 3 to 5 characters: one or two digits, a slash,
    * then at least one digit, e.g. "3/15" or "12/3"; it only picks the branch in parseDate, and
    * the strict format then checks the field values.
    */
   public final boolean isMonthDayPattern(String string)
   {
      if(string == null || (string.length() < 3) || (string.length() > 5))
      {
         return false;
      }
      int i = 0;
      if(!Character.isDigit(string.charAt(i)))
      {
         return false;
      }
      i++;
      if(Character.isDigit(string.charAt(i)))
      {
         i++;
      }
      if(string.charAt(i) != '/')
      {
         return false;
      }
      i++;
      // This bounds check is needed because "12/" passes the length test but has nothing after the
      // slash.
      if(i >= string.length() || !Character.isDigit(string.charAt(i)))
      {
         return false;
      }
      i++;
      if(i == string.length())
      {
         return true;
      }
      if(!Character.isDigit(string.charAt(i)))
      {
         return true;
      }

      return true;
   }

   /**
    * Shape test for month/day/year text of 5 to 10 characters: one or two digits, a slash, one or
    * two digits, a slash, then only digits, e.g. "1/2/24" or "12/31/2024".
    */
   public final boolean isSlashDatePattern(String string)
   {
      if(string == null || (string.length() < 5) || (string.length() > 10))
      {
         return false;
      }
      int i = 0;
      if(!Character.isDigit(string.charAt(i)))
      {
         return false;
      }
      i++;
      if(Character.isDigit(string.charAt(i)))
      {
         i++;
      }
      if(string.charAt(i) != '/')
      {
         return false;
      }
      i++;
      if(!Character.isDigit(string.charAt(i)))
      {
         return false;
      }
      i++;
      if(Character.isDigit(string.charAt(i)))
      {
         i++;
      }
      if(string.charAt(i) != '/')
      {
         return false;
      }
      if(i == string.length())
      {
         return false;
      }
      i++;
      // The year part may have any number of digits within the length cap; slashDateFormat judges
      // its value.
      while(i < string.length())
      {
         if(!Character.isDigit(string.charAt(i)))
         {
            return false;
         }
         i++;
      }

      return true;
   }

   /**
    * Shape test for day-month-year text of 7 to 17 characters: one or two digits, a dash, a run of
    * 3 to 9 letters, a dash, then digits, e.g. "5-Mar-24".
    */
   public final boolean isDashDatePattern(String string)
   {
      try
      {
         if(string == null || (string.length() < 7) || (string.length() > 17))
         {
            return false;
         }
         int i = 0;
         if(!Character.isDigit(string.charAt(i)))
         {
            return false;
         }
         i++;
         if(Character.isDigit(string.charAt(i)))
         {
            i++;
         }
         if(string.charAt(i) != '-')
         {
            return false;
         }
         i++;
         int j = 0;
         while(i < string.length() && Character.isLetter(string.charAt(i)))
         {
            j++;
            i++;
         }
         // Only the letter count is tested here; dashDateFormat decides whether the word is a
         // month name.
         if(j < 3 || j > 9)
         {
            return false;
         }
         // Text that ends right after the letters, such as "5-March", fails here.
         if(i >= string.length())
         {
            return false;
         }
         if(string.charAt(i) != '-')
         {
            return false;
         }
         i++;
         while(i < string.length())
         {
            if(!Character.isDigit(string.charAt(i)))
            {
               return false;
            }
            i++;
         }

         return true;
      }
      catch (ValueFormatException e)
      {
         return false;
      }
   }

   /**
    * Shape test for text of 8 to 18 characters: 3 to 9 letters, one space, one or two digits, a
    * comma, one space, then digits, e.g. "Mar 5, 24".
    */
   public final boolean isMonthNamePattern(String string)
   {
      if(string == null || (string.length() < 8) || (string.length() > 18))
      {
         return false;
      }
      int i = 0;
      int j = 0;
      while(i < string.length() && Character.isLetter(string.charAt(i)))
      {
         j++;
         i++;
      }
      if(j < 3 || j > 9)
      {
         return false;
      }
      if(i >= string.length() || string.charAt(i) != ' ')
      {
         return false;
      }
      i++;
      if(i >= string.length() || !Character.isDigit(string.charAt(i)))
      {
         return false;
      }
      i++;
      if(i < string.length() && Character.isDigit(string.charAt(i)))
      {
         i++;
      }
      if(i >= string.length() || string.charAt(i) != ',')
      {
         return false;
      }
      i++;
      if(i >= string.length() || string.charAt(i) != ' ')
      {
         return false;
      }
      i++;
      while(i < string.length())
      {
         if(!Character.isDigit(string.charAt(i)))
         {
            return false;
         }
         i++;
      }

      return true;
   }

   /**
    * Tries the four shapes in order and parses the first one that matches. errorFlag ends true
    * when a date was parsed and false when no shape matched or the parse threw, and that flag is
    * returned. On success, numValue becomes the day count and numericFlag is set.
    */
   public final boolean parseDate(String dateString)
   {
      errorFlag = true;
      // Cleared first so that a calendar from an earlier parse on this object cannot survive a
      // failed one.
      dateValue = null;
      numericFlag = false;
      if(isMonthDayPattern(dateString))
      {
         try
         {
            // The current year in the default time zone is appended so the month/day text can go
            // through the slash format, which needs a year: "3/15" becomes "3/15/" plus the
            // four-digit year, which the yy pattern takes as written.
            String str = dateString + "/" + (new GregorianCalendar()).get(Calendar.YEAR);
            slashDateFormat.parse(str);
            // Cloned because the shared format keeps one Calendar, which the next parse on it
            // overwrites.
            dateValue = (Calendar)slashDateFormat.getCalendar().clone();
         }
         catch (ParseException e)
         {
            errorFlag = false;
         }
      }
      else if(isSlashDatePattern(dateString))
      {
         try
         {
            slashDateFormat.parse(dateString);
            dateValue = (Calendar)slashDateFormat.getCalendar().clone();
         }
         catch (ParseException e)
         {
            errorFlag = false;
         }
      }
      else if(isDashDatePattern(dateString))
      {
         try
         {
            dashDateFormat.parse(dateString);
            dateValue = (Calendar)dashDateFormat.getCalendar().clone();
         }
         catch (ParseException e)
         {
            errorFlag = false;
         }
      }
      else if(isMonthNamePattern(dateString))
      {
         try
         {
            monthNameFormat.parse(dateString);
            dateValue = (Calendar)monthNameFormat.getCalendar().clone();
         }
         catch (ParseException e)
         {
            errorFlag = false;
         }
      }
      else
      {
         errorFlag = false;
      }
      if(dateValue != null)
      {
         // Epoch milliseconds divided by 86,400,000 give fractional days, e.g. 43,200,000 ms gives
         // 0.5 + 25568 = 25568.5. The parse runs in the default time zone, so that zone's offset
         // from UTC shows up in the fraction.
         numValue = (dateValue.getTime().getTime() / millisPerDay) + excelEpochOffset;
         numericFlag = true;
      }

      return errorFlag;
   }

   public final boolean parseNumeric(String string)
   {
      // numericFlag is set true first and cleared when BudgetUtil.isNumeric rejects the text or
      // NumberValue.parse throws; numValue changes only when the parse succeeds.
      numericFlag = true;
      if(!BudgetUtil.isNumeric(string, false))
      {
         numericFlag = false;
         return false;
      }
      try
      {
         numValue = NumberValue.parse(string).getNumber();
      }
      catch (InvalidException e)
      {
         numericFlag = false;
      }

      return numericFlag;
   }

   /**
    * True when the first character is an ASCII digit or when any character is outside A-Z, a-z and
    * 0-9; "Q1" needs no quoting, while "1Q" and "A B" do. Null and the empty string give false.
    */
   public static boolean needsQuoting(String dateString)
   {
      if(dateString == null)
      {
         return false;
      }
      for(int i = 0; i < dateString.length(); i++)
      {
         char whatNow = dateString.charAt(i);
         if(i == 0)
         {
            if(whatNow >= '0' && whatNow <= '9')
            {
               return true;
            }

         }
         if((whatNow < 'A' || whatNow > 'Z') && (whatNow < 'a' || whatNow > 'z') && (whatNow < '0' || whatNow > '9'))
         {
            return true;
         }

      }

      return false;
   }

   /**
    * TRUE and FALSE are matched in any case and become booleans; all other text goes to the
    * DateValue constructor, which tries a number and then a date. A null value throws
    * NullPointerException at toUpperCase.
    */
   public static AbstractValue parseValue(String value)
   throws InvalidException
   {
      String testValue = value.toUpperCase();
      if(testValue.equals("TRUE"))
      {
         return new BooleanValue(true);
      }
      if(testValue.equals("FALSE"))
      {
         return new BooleanValue(false);
      }

      return new DateValue(value);
   }

   /**
    * Makes the same choice as parseValue, but the DateValue keeps the given quote for describe;
    * null is returned only when a ValueFormatException escapes construction.
    */
   public static AbstractValue parseQuotedValue(String dateString, char quote)
   throws InvalidException
   {
      try
      {
         String testValue = dateString.toUpperCase();
         if(testValue.equals("TRUE"))
         {
            return new BooleanValue(true);
         }
         if(testValue.equals("FALSE"))
         {
            return new BooleanValue(false);
         }

         return new DateValue(dateString, quote);
      }
      catch (ValueFormatException e)
      {
      }

      return null;
   }

   /**
    * Reverses parseDate's conversion: subtract the offset, scale to milliseconds, then round by
    * adding 50,000 and truncating to a multiple of 100,000. For example, 25568.5 gives 43,200,000
    * + 50,000 = 43,250,000, which truncates to 43,200,000.
    */
   public static DateValue fromSerialNumber(double value)
   throws InvalidException
   {
      try
      {
         DateValue newDateValue = new DateValue();
         long millis;
         // round to nearest 100,000
         millis = (long) (((value - DateValue.excelEpochOffset) * DateValue.millisPerDay) + 50000.0);
         millis = (millis / 100000) * 100000;
         Date date = new Date(millis);
         // The calendar uses the default time zone, so the month, day and year written below are
         // the local fields of that instant.
         newDateValue.dateValue = new GregorianCalendar();
         newDateValue.dateValue.setTime(date);
         newDateValue.formatFlag = false;
         newDateValue.numericFlag = true;
         newDateValue.errorFlag = true;
         // numValue keeps the exact input rather than the rounded instant, so arithmetic on it
         // loses nothing to the rounding.
         newDateValue.numValue = value;

         //
         // month is returned zero-based, so need to add 1.
         //
         StringBuffer dateStringBuffer = new StringBuffer();
         dateStringBuffer.append(newDateValue.dateValue.get(Calendar.MONTH) + 1);
         dateStringBuffer.append("/");
         dateStringBuffer.append(newDateValue.dateValue.get(Calendar.DATE));
         dateStringBuffer.append("/");
         dateStringBuffer.append(newDateValue.dateValue.get(Calendar.YEAR));
         // The text is month/day/year with no zero padding and a full year, the same shape that
         // isSlashDatePattern accepts.
         newDateValue.strValue = dateStringBuffer.toString();
         newDateValue.displayValue = newDateValue.strValue.toUpperCase();

         return newDateValue;
      }
      catch (ValueFormatException e)
      {
      }

      return null;
   }

   /**
    * Resolves a text token in a fixed order: boolean literals, error tokens, defined names,
    * ranges, then a single cell address. The first match wins, so a defined name shadows a cell
    * address with the same spelling.
    */
   public static AbstractValue evaluateText(Vector expression, TokenList subList, SpreadsheetCell sheetCell,
                                            SpreadsheetModel currentSpreadsheet, String display)
   throws InvalidException
   {
      String testValue = display.toUpperCase();
      if(testValue.equals("TRUE"))
      {
         return new BooleanValue(true);
      }
      if(testValue.equals("FALSE"))
      {
         return new BooleanValue(false);
      }
      try
      {
         // When checkErrorToken throws, the exception's text is wrapped in a DateValue with quote
         // 0, so describe prints it bare.
         FormulaParser.checkErrorToken(testValue);
      }
      catch (InvalidException e)
      {
         return new DateValue(e.getText(), '\000');
      }
      // Defined names are looked up with the text as typed, not with the uppercased copy.
      if(currentSpreadsheet != null && currentSpreadsheet.getWorkBook().isDefinedName(display))
      {
         return sheetCell.getFormulaCell(expression, subList, currentSpreadsheet.getWorkBook().getDefinedNameObject(display));
      }

      int colpos = display.indexOf(':');
      if(colpos > -1)
      {
         // A malformed range is an error; it does not fall back to a single cell.
         CellRange range = parseRangeRef(sheetCell, currentSpreadsheet, display);
         if(range == null)
         {
            throw new ReferenceException();
         }
         // A range whose two ends are the same cell, such as "B2:B2", is treated as that one cell:
         // only the text before the colon goes on to the cell parser.
         if(!range.getStart().equals(range.getEnd()))
         {
            return range;
         }
         display = display.substring(0, colpos);
      }

      // charCount is the text length, which is enough room because each character adds at most one
      // entry to either buffer; empty text gets 128 instead.
      CellReference2 cref = parseCellAddress(currentSpreadsheet, display, display.length());
      if(cref == null)
      {
         throw new ReferenceException();
      }
      SpreadsheetCell siteRef = null;
      SpreadsheetPanel panel;
      // An address without a sheet name needs a current sheet; when there is neither, null is
      // returned rather than an error.
      if(cref.getSheetName() == null)
      {
         if(currentSpreadsheet == null)
         {
            return null;
         }
      }
      else if(currentSpreadsheet != null)
      {
         // With a sheet name, the lookup switches to that sheet; if it yields null, the else
         // branch below throws ReferenceException.
         currentSpreadsheet = currentSpreadsheet.getWorkBook().getSheetModel(cref.getSheetName());
      }
      if(currentSpreadsheet != null)
      {
         panel = currentSpreadsheet.getWorkBook().getSheet(currentSpreadsheet.getTitle());
         // The target sheet must have a panel for which isReferenceAllowed is true; otherwise the
         // reference is rejected.
         if(panel == null || !panel.isReferenceAllowed())
         {
            throw new ReferenceException();
         }
         try
         {
            // An InvalidArgumentException from the row and column lookup is reported as a
            // ReferenceException, so callers see one error type for bad references.
            siteRef = currentSpreadsheet.getRowFormat(cref.getRow(), cref.getColumn());
         }
         catch (InvalidArgumentException invalidE)
         {
            throw new ReferenceException();
         }
      }
      else
      {
         throw new ReferenceException();
      }

      // The result keeps the resolved cell, the parsed address and the text after any single-cell
      // range was cut down.
      return new CellReference(siteRef, cref, display);
   }

   /**
    * Splits at the first colon and parses both halves with parseCellRef. A sheet name may appear
    * on the left alone or on both sides, so "Sheet1!A1:B2" passes while "A1:Sheet1!B2" gives null.
    */
   public static CellRange parseRangeRef(SpreadsheetCell sheetCell, SpreadsheetModel currentSpreadsheet, String display)
   throws InvalidException
   {
      int colpos = display.indexOf(':');
      // range missing left or right side refs
      if(colpos <= 0 || colpos == display.length() - 1)
      {
         return null;
      }
      CellReference2 startREF = parseCellRef(currentSpreadsheet, display.substring(0, colpos));
      CellReference2 endREF = parseCellRef(currentSpreadsheet, display.substring(colpos + 1));
      // one of start or end ref not a valid cell ref
      if(startREF == null || endREF == null)
      {
         return null;
      }
      // invalid worksheet range spans two worksheets
      if(startREF.getSheetName() == null && endREF.getSheetName() != null)
      {
         return null;
      }
      // Sheet names are compared with String.equals, so their letter case must match.
      if(startREF.getSheetName() != null && endREF.getSheetName() != null && !startREF.getSheetName().equals(endREF.getSheetName()))
      {
         return null;
      }

      return new CellRange(sheetCell, currentSpreadsheet, startREF, endREF);
   }

   /**
    * Parses without a spreadsheet, so the result is not checked against any sheet's size.
    */
   public static CellReference2 parseCellRefOnly(String display)
   {
      try
      {
         return parseCellRef(null, display);
      }
      catch (ValueFormatException e)
      {
      }

      return null;
   }

   public static CellReference2 parseCellRef(SpreadsheetModel currentSpreadsheet, String display)
   {
      try
      {
         // Uses a fixed size of 100 for the character buffers in parseCellAddress; a
         // ValueFormatException becomes null.
         return parseCellAddress(currentSpreadsheet, display, 100);
      }
      catch (ValueFormatException e)
      {
      }

      return null;
   }

   // Parses an A1-style cell reference, optionally prefixed by a sheet name; returns null if invalid.
   public static CellReference2 parseCellAddress(SpreadsheetModel currentSpreadsheet, String display, int charCount)
   {
      // Zero would give empty buffers, so 128 is used instead; the buffers hold one entry per
      // character consumed.
      if(charCount == 0)
      {
         charCount = 128;
      }
      // Letters are written to both buffers until a '!' or a '$' decides whether they were a sheet
      // name or column letters.
      char[] sheetName = new char[charCount];
      char[] colLetter = new char[charCount];
      String cellSheetName = null;
      int nameCount = 0;
      int sheetCount = 0;
      int row = 0;
      int state = 0;
      boolean absRow = false;
      boolean absCol = false;
      for(int j = 0; j < display.length(); j++)
      {
         char whatNow = display.charAt(j);
         switch(state)
         {
            case 0: // start
               if(whatNow == '\'')
               {
                  // The opening quote is kept, and the closing one is too, so a quoted name comes
                  // back with both quote characters, e.g. "'My Sheet'".
                  sheetName[sheetCount++] = whatNow;
                  state = 9;

                  break;
               }
               else if(whatNow == '$')
               {
                  absCol = true;
                  state = 1;
               }
               else if(FormulaParser.isLetter(whatNow))
               {
                  colLetter[nameCount++] = whatNow;
                  sheetName[sheetCount++] = whatNow;
                  state = 5;
               }
               else
               {
                  return null;
               }

               break;

            case 1: // saw dollar start of column reference
               if(FormulaParser.isLetter(whatNow))
               {
                  colLetter[nameCount++] = whatNow;
                  state = 2;
               }
               else
               {
                  return null;
               }

               break;

            case 2: // collecting column reference
               if(FormulaParser.isLetter(whatNow))
               {
                  colLetter[nameCount++] = whatNow;
                  state = 2;
               }
               else if(FormulaParser.isDigit(whatNow))
               {
                  row = whatNow - '0';
                  state = 4;
               }
               else if(whatNow == '$')
               {
                  absRow = true;
                  state = 3;
               }
               else
               {
                  return null;
               }

               break;

            case 3: // saw dollar start of row reference
               if(FormulaParser.isDigit(whatNow))
               {
                  row = (row * 10) + (whatNow - '0');
                  state = 4;
               }
               else
               {
                  return null;
               }

               break;

            case 4: // collecting row reference
               if(FormulaParser.isDigit(whatNow))
               {
                  row = (row * 10) + (whatNow - '0');
                  state = 4;
               }
               else
               {
                  return null;
               }

               break;

            case 5: // collecting sheet name reference
               if(FormulaParser.isLetter(whatNow))
               {
                  colLetter[nameCount++] = whatNow;
                  sheetName[sheetCount++] = whatNow;
                  state = 5;
               }
               else if(whatNow == '$')
               {
                  // A '$' after letters means they were a column, as in "A$1", so the sheet name
                  // collected so far is dropped.
                  absRow = true;
                  sheetCount = 0;
                  state = 3;
               }
               else if(whatNow == '.' || whatNow == '_')
               {
                  // A '.' or '_' can only belong to a sheet name, so the column letters and row
                  // are discarded.
                  nameCount = 0;
                  row = 0;
                  sheetName[sheetCount++] = whatNow;
                  state = 7;
               }
               else if(FormulaParser.isDigit(whatNow))
               {
                  // Digits after letters count both as a row ("B12") and as part of a possible
                  // sheet name ("Q1!A1") until the next character decides which.
                  row = whatNow - '0';
                  sheetName[sheetCount++] = whatNow;
                  state = 6;
               }
               else if(whatNow == '!')
               {
                  // '!' ends the sheet name; the letters and row gathered for it are reset so the
                  // cell part starts fresh.
                  nameCount = 0;
                  row = 0;
                  state = 8;
               }
               else
               {
                  return null;
               }

               break;

            case 6: // collecting sheet name reference
               if(FormulaParser.isDigit(whatNow))
               {
                  sheetName[sheetCount++] = whatNow;
                  row = (row * 10) + (whatNow - '0');
                  state = 6;
               }
               else if(FormulaParser.isLetter(whatNow))
               {
                  // A letter after the digits, as in "Q1Data", means this was a sheet name, so the
                  // row and column are reset.
                  row = 0;
                  nameCount = 0;
                  sheetName[sheetCount++] = whatNow;
                  state = 7;
               }
               else if(whatNow == '!')
               {
                  nameCount = 0;
                  row = 0;
                  state = 8;
               }
               else
               {
                  return null;
               }

               break;

            case 7: // collecting sheet name reference
               if(FormulaParser.isDigit(whatNow) || FormulaParser.isLetter(whatNow))
               {
                  sheetName[sheetCount++] = whatNow;
                  state = 7;
               }
               else if(whatNow == '!')
               {
                  nameCount = 0;
                  row = 0;
                  state = 8;
               }
               else
               {
                  return null;
               }

               break;

            case 8: // saw exclaim after sheet name
               if(FormulaParser.isLetter(whatNow))
               {
                  colLetter[nameCount++] = whatNow;
                  state = 2;
               }
               else if(whatNow == '$')
               {
                  absCol = true;
                  state = 1;
               }
               else
               {
                  return null;
               }

               break;

            case 9: // collecting sheet name reference
               if(whatNow == '\'')
               {
                  sheetName[sheetCount++] = whatNow;
                  state = 10;
               }
               else if(whatNow == '\\' || whatNow == '/' || whatNow == '?' ||
                  whatNow == '*' || whatNow == '[' || whatNow == ']')
               {
                  // These characters are refused inside a quoted sheet name.
                  return null;
               }
               else
               {
                  sheetName[sheetCount++] = whatNow;
                  state = 9;
               }

               break;

            case 10: // saw quote after sheet name
               if(whatNow == '!')
               {
                  nameCount = 0;
                  row = 0;
                  state = 8;
               }
               else
               {
                  return null;
               }

               break;

            default:
               break;
         }
      }
      // Only two end states hold a complete address: state 4, after row digits that follow column
      // letters, and state 6, after letters then digits with no '!', as in "B12". Inputs like "A",
      // "Sheet1!" or "$A" give null.
      if(state != 4 && state != 6)
      {
         return null;
      }
      if(sheetCount == 0)
      {
         cellSheetName = null;
      }
      else
      {
         cellSheetName = new String(sheetName, 0, sheetCount);
         // For a plain address like "B12", the whole text was copied into the sheet buffer, so a
         // match with the input means there was no sheet name.
         if(cellSheetName.equals(display))
         {
            cellSheetName = null;
         }
      }
      int col = columnIndex(colLetter, nameCount);
      // The bounds check runs only when a spreadsheet is given and the address names a sheet that
      // is found; plain addresses are not checked here.
      if(currentSpreadsheet != null && cellSheetName != null)
      {
         WorkSheetTableModel panel = (WorkSheetTableModel)currentSpreadsheet.getWorkBook().getSheetModel(cellSheetName);
         if(panel != null)
         {
            int maxcol = panel.getColumnCount();
            int rowIndex = row - 1;
            int maxrow = panel.getRowCount();
            // Indexes are zero-based, so a column equal to getColumnCount or a row index equal to
            // getRowCount is already outside the sheet.
            if(col >= maxcol || rowIndex >= maxrow)
            {
               return null;
            }
         }
      }

      // The row becomes zero-based and both flags are passed negated, so true means that part had
      // no '$'; e.g. "$B$3" gives row 2, column 1, false, false.
      return new CellReference2(cellSheetName, row - 1, col, !absRow, !absCol);
   }

   /**
    * Reads the letters as a base-26 number with digits 1 to 26, in upper or lower case, then
    * shifts to zero-based: "A" is 0, "Z" is 25, "AA" is 26 + 1 - 1 = 26 and "ab" is 27. A length
    * of 0 gives -1.
    */
   public static int columnIndex(char stringValue[], int length)
   {
      int col = 0;
      for(int i = 0; i < length; i++)
      {
         if(stringValue[i] >= 'a' && stringValue[i] <= 'z')
         {
            col = col * 26 + (stringValue[i] - 'a' + 1);
         }
         else
         {
            col = col * 26 + (stringValue[i] - 'A' + 1);
         }
      }
      col--;

      return col;
   }

   /**
    * The inverse of columnIndex: each step takes col % 26 as the last letter and moves to col / 26
    * - 1, so 27 gives 'B', then 0 gives 'A', making "AB". A negative col gives "". A '$' is
    * prefixed when absCol is false, matching the negated flags that parseCellAddress passes on.
    */
   public static String columnLabel(int col, boolean absCol)
   {
      String retval = "";
      while(col >= 0)
      {
         char originColChar = (char)(col % 26);
         char col2 = (char)(originColChar + 'A');
         retval = col2 + retval;
         col = col / 26 - 1;
      }
      if(!absCol)
      {
         retval = "$" + retval;
      }

      return retval;
   }

   /**
    * The row is written one-based and, like the column, gets a '$' when its flag is false:
    * formatCellRef(2, 1, false, false) gives "$B$3", which parses back to the same values, and
    * formatCellRef(2, 1, true, true) gives "B3".
    */
   public static String formatCellRef(int row, int col, boolean absRow, boolean absCol)
   {
      try
      {
         String retval;
         if(!absRow)
         {
            retval = columnLabel(col, absCol) + "$" + (row + 1);
         }
         else
         {
            retval = columnLabel(col, absCol) + (row + 1);
         }

         return retval;
      }
      catch (ValueFormatException e)
      {
      }

      return null;
   }

   /**
    * Compares the uppercased text rather than numValue, so "3/5" and "03/05" are not equal.
    */
   @Override
   public boolean equals(Object value)
   {
      return value != null &&
         value instanceof DateValue &&
         displayValue.equals(((DateValue)value).displayValue);
   }

   /**
    * Orders by String.compareTo on the uppercased text, character by character, so "10/1" sorts
    * before "9/1"; anything that is not a DateValue gives false.
    */
   @Override
   public boolean greaterThan(Object value)
   {
      return value != null &&
         value instanceof DateValue &&
         displayValue.compareTo(((DateValue)value).displayValue) > 0;
   }

   /**
    * The mirror of greaterThan, with the comparison reversed.
    */
   @Override
   public boolean lessThan(Object value)
   {
      return value != null &&
         value instanceof DateValue &&
         displayValue.compareTo(((DateValue)value).displayValue) < 0;
   }

   /**
    * The quote character, when it is not 0, opens the string; a closing double quote is appended
    * only when quote is '"', and with quote 0 the bare text is returned.
    */
   @Override
   public String describe()
   {
      String value = "";
      if(quote != 0)
      {
         value = value + String.valueOf(quote);
      }
      if(strValue != null)
      {
         value = value + strValue;
      }
      if(quote == '"')
      {
         value = value + "\"";
      }

      return value;
   }

   @Override
   public String toString()
   {
      return super.toString();
   }

}
