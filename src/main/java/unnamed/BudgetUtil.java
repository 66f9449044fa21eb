package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.Margin;
import inetsoft.report.ReportSheet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * utility class providing static methods for validation, number formatting, etc
 */
public final class BudgetUtil {
    /**
     * constants to define the escape char
     */
    public static final String ESCAPE_CHARS = "\\/:*?\"'<>|.";

    /**
     * convenience method to determine if a string contains any of the characters
     * specified in check
     *
     * @param value string to check
     * @param check the characters to check for
     * @return true if and only if value contains a character in check
     */
    public static boolean containsAnyChar(String value, String check) {
        // An empty check string also gives false. value must be non-null whenever check has any
        // characters.
        if (check == null) {
            return false;
        }
        char[] chars = check.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            if (value.indexOf(chars[i]) > -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * utility method to determine if a specified string is numeric
     *
     * @param value input string to be parsed
     * @param display boolean to display message if not num
     * @return boolean; true if we can convert s to a double (ie, it is numeric)
     */
    public static boolean isNumeric(String value, boolean display) {

        try {

            // parseDouble trims surrounding whitespace and accepts "NaN", "Infinity" and a
            // trailing 'd' or 'f', so those count as numeric. A null value throws
            // NullPointerException, which this catch does not handle.
            Double.parseDouble(value);

            return true;

        } catch (NumberFormatException e) {

            if (display) {

                MessageUtil.showWarningDialog(BudgetAppState.getInstance()
                        .getMainFrame(), "BudgetUtil", "102",
                        "Format Error");
            }

            return false;
        }
    }

    /**
     * Creates a format to get tabularly consisted numbers by setting minimum and
     * maximum fractional digits.
     *
     * @param minDigit The minimum allowed number of fraction digits to be used
     * @param maxDigit The maximum allowed number of fraction digits to be used
     * @return A number format set for a budgetary format
     */
    public static NumberFormat createNumberFormat(int minDigit, int maxDigit) {
        NumberFormat numberFormat = null;
        try {
            // Uses the default locale, so grouping and decimal separators follow it.
            numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumFractionDigits(minDigit);
            // The maximum is set after the minimum, so maxDigit wins when minDigit is larger and
            // both end up equal to maxDigit. Example: (2, 4) formats 1234.5 as "1,234.50" and
            // 1.23456 as "1.2346" in an English locale.
            numberFormat.setMaximumFractionDigits(maxDigit);

        } catch (ProcessingException e) {
            numberFormat = null;
        }

        return numberFormat;
    }

    /**
     *
     * @param str String to convert
     * @return Double; if conversion to double yields NaNs, 0 is returned
     */
    public static double parseAmount(String str) {
        // Null, blank or unparsable text all give 0. Unparsable text also shows an error dialog,
        // because display is passed as true.
        double d = 0;
        try {
            d = parseFormattedDouble(str, true);
        } catch (ProcessingException e) {
        }
        return d;
    }

    /**
     * converts normal string representation a number to a parsed double The string
     * may have commas and parentheses for negatives
     *
     * @param value string representation of the monetary number
     * @param display boolean to display message if not num
     * @return numerically converted string or 0 if message sent due to parsing
     * error
     */
    public static double parseFormattedDouble(String value, boolean display) {
        double returnDouble = 0.0;
        try {
            if (value != null) {
                // Separators in both patterns follow the default locale. Example: "(1,234.50)"
                // parses to -1234.5 and "1,234.50" to 1234.5.
                DecimalFormat nfNegRed = new DecimalFormat("#,##0.00;(#,##0.00)");
                DecimalFormat nf_2dp = new DecimalFormat("#,##0.00");
                String stringToParse = value.trim();

                Number number;
                // Blank or null input skips parsing and returns 0 with no message.
                if (!stringToParse.equals("")) {
                    // Only the first character after trimming selects the parenthesis pattern. All
                    // other text, including "-5", goes through the plain pattern, which still
                    // accepts a leading minus.
                    if (stringToParse.substring(0, 1).equals("(")) {
                        number = nfNegRed.parse(stringToParse);
                    } else {
                        // parse reads the longest valid prefix and ignores the rest, so "12abc"
                        // gives 12. Text with no leading number throws ParseException, and the
                        // result stays 0.
                        number = nf_2dp.parse(stringToParse);
                    }
                    returnDouble = number.doubleValue();
                }
            }
        } catch (ParseException e) {
            if (display) {
                MessageUtil.showErrorDialog(BudgetAppState.getInstance()
                        .getMainFrame(), e, "BdgtUtil.parseNFDouble", "103",
                        "Parser Error");
            }
        }
        return returnDouble;
    }

    /**
     * Removes all instances of {@code remove} from the input {@code s}
     * @param s given string
     * @param remove char to remove
     * @return the input sans 'remove' char
     */
    public static String removeChar(String s, char remove) {
        
        // Example: removeChar("1,234", ',') gives "1234". s must be non-null.
        StringReader r = new StringReader(s);
        StringBuffer buf = new StringBuffer();
        try {
            char c;
            while ((c = (char)r.read()) != (char)(-1)) {
                if (c != remove) {
                    buf.append(c);
                }
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
            
        } finally {
            if (r != null) {
                r.close();
            }
        }
        
        return buf.toString();
    }
    
    
    /**
     * convenience method to determine if a string has the specified minimum
     * length
     *
     * @param value string to be checked
     * @param minLen the minimum length to be checked
     * @return true if s's length is &gt; minLen, false otherwise
     */
    public static boolean hasMinLength(String value, int minLen) {
        boolean hasMinLen = false;
        try {
            // Leading and trailing spaces do not count, and the length must be strictly greater.
            // Example: "abc" passes with minLen 2 but not with minLen 3. Null gives false.
            if (value != null && value.trim().length() > minLen) {
                hasMinLen = true;
            }
        } catch (ProcessingException e) {
        }
        return hasMinLen;
    }

    /**
     * clears all 'on' bits for the specified bitset
     *
     * @param bitset BitSet type; the bitset that will have its on bits cleared
     */
    public static void clearBits(BitSet bitset) {
        try {
            // length() is read again on every pass and only drops when the highest set bit is
            // cleared. That bit is the last one reached, so the loop stops with every bit cleared.
            for (int i = 0; i < bitset.length(); i++) {
                bitset.clear(i);
            }
        } catch (ProcessingException e) {
        }
    }

    /**
     * Applies header and footer info to a sheet object before printing
     *
     * @param sheet
     * @param headerDefaultText
     * @param footerDefaultText
     *
     */
    public static void applyHeaderFooter(ReportSheet sheet, String headerDefaultText,
            String footerDefaultText) {
        // The alignment is saved here and restored at the end, so the caller's alignment is
        // unchanged once all header and footer text is added.
        int savedAlignment = sheet.getCurrentAlignment();
        // These defaults apply only when no page settings are found.
        float topMargin = 1.5f;
        float leftMargin = 1.0f;
        float bottomMargin = 1.0f;
        float rightMargin = 1.0f;

        ReportPageSettings rps = BudgetAppState
                .getInstance()
                .getStatusBar()
                .reportView
                .getReport()
                .getPageSettings();

        if (rps != null) {
            topMargin = rps.getTopMargin();
            leftMargin = rps.getLeftMargin();
            bottomMargin = rps.getBottomMargin();
            rightMargin = rps.getRightMargin();
        }

        sheet.setMargin(new Margin(topMargin, leftMargin, bottomMargin, rightMargin));

        String defaultHeader = "";
        defaultHeader = rps != null ? rps.getReportHeaderLeft() : null;
        // A null left header setting falls back to headerDefaultText. No left header is added when
        // that is also null.
        if (defaultHeader == null) {
            defaultHeader = headerDefaultText;
        }
        if (defaultHeader != null) {
            if (defaultHeader.equals("")) {
                defaultHeader = headerDefaultText;
            }
            // Each text takes the alignment current when it is added, so the alignment is set
            // right before each add: 1 for the left text, 2 for centre, 4 for right.
            sheet.setCurrentAlignment(1);
            sheet.addHeaderText(defaultHeader);
        }
        
        String header = "";
        header = rps != null ? rps.getReportHeaderCenter() : null;
        // The centre header is added only when set; an empty string is added as it is.
        if (header != null) {
            sheet.setCurrentAlignment(2);
            sheet.addHeaderText(header);
        }

        header = rps != null ? rps.getReportHeaderRight() : null;
        if (header != null) {
            sheet.setCurrentAlignment(4);
            sheet.addHeaderText(header);
        }

        sheet.addHeaderSeparator(4097);
        sheet.addFooterSeparator(4097);

        String defaultFooter = "";
        defaultFooter = rps != null ? rps.getReportFooterLeft() : null;

        // A null or empty left footer falls back to footerDefaultText, or to the run-date text
        // when that is null too, so a left footer is always added.
        if (defaultFooter == null) {
            if (footerDefaultText == null) {
                defaultFooter = "Run Date and Time : {D} {T}";
            } else {
                defaultFooter = footerDefaultText;
            }
        }
            
        if (defaultFooter != null) {

            if (defaultFooter.equals("")) {
                if (footerDefaultText == null) {
                    defaultFooter = "Run Date and Time : {D} {T}";
                } else {
                    defaultFooter = footerDefaultText;
                }
            }

            sheet.setCurrentAlignment(1);
            sheet.addFooterText(defaultFooter);
        }
        String footer = "";
        footer = rps != null ? rps.getReportFooterCenter() : null;
        if (footer != null) {
            sheet.setCurrentAlignment(2);
            sheet.addFooterText(footer);
        }

        
        footer = rps != null ? rps.getReportFooterRight() : null;
        // A null or empty right footer becomes "Page {P}", so a right footer is always added.
        if (footer == null) {
            footer = "Page {P}";
        }
        if (footer != null) {

            if (footer.equals("")) {
                footer = "Page {P}";
            }
            sheet.setCurrentAlignment(4);
            sheet.addFooterText(footer);
        }

        sheet.setCurrentAlignment(savedAlignment);
    }

    /**
     * convenience method to see if the budgeting application is currently in mode 4
     * or not
     *
     * @return boolean that is true if and only if the budgeting app is currently in
     * mode 4
     */
    public static boolean isTopsheetActive() {

        // A missing active config counts as not being in this mode.
        if (BudgetAppState.getInstance().getActiveConfig() != null) {
            
            return BudgetAppState
                .getInstance()
                .getActiveConfig()
                .getFrameType() == 4;
        }
        
        return false;
    }

    /**
     * convenience method to see if the budgeting application is currently in mode 5
     * or not
     *
     * @return boolean that is true if and only if the budgeting app is currently in
     * mode 5
     */
    public static boolean isAccountSheetActive() {
        boolean inMode5 = false;

        try {
            
            if (BudgetAppState.getInstance().getActiveConfig() != null) {
                
                inMode5 = BudgetAppState
                    .getInstance()
                    .getActiveConfig()
                    .getFrameType() == 5;
            }
            
        } catch (ProcessingException e) {
            inMode5 = false;
        }

        return inMode5;
    }

    /**
     * convenience method to see if the budgeting application is currently in mode 6
     * or not
     *
     * @return boolean that is true if and only if the budgeting app is currently in
     * mode 6
     */
    public static boolean isDetailSheetActive() {
        
        if (BudgetAppState.getInstance().getActiveConfig() != null) {
            
            return BudgetAppState
                .getInstance()
                .getActiveConfig()
                .getFrameType() == 6;
        }
        
        return false;
    }

    /**
     * convenience method to see if the budgeting application is currently in mode 4,
     * 5, or 6 or not
     *
     * @return boolean that is true if and only if the budgeting app is currently in
     * mode 4, 5, or 6
     */
    public static boolean isModeActive() {

        if (BudgetAppState.getInstance().getActiveConfig() == null) {
            return false;
        }

        int n = BudgetAppState
                .getInstance()
                .getActiveConfig()
                .getFrameType();
        
        return n == 4 || n == 5 || n == 6;
    }

    /**
     * suffix marker appended to marked strings
     */
    private static final String SUFFIX_MARKER = "psalm5:4-5";

    /**
     * Return suffix marker
     */
    public static String getSuffixMarker() {
        return SUFFIX_MARKER;
    }

    /**
     * convenience method to determine the upper-case character code of the first
     * char of the given value
     *
     * @param letterVal String; the letter to determine a code for
     * @return integer; the upper-case character code if the first char is a letter
     * or digit, or 'A' (65) otherwise
     *
     */
    public static int columnIndexOf(String letterVal) {

        // letterVal must hold at least one character; an empty or null value throws here.
        char c = letterVal.toUpperCase().toCharArray()[0];
        int result = 'A';

        int offset = 0;

        // Character.getNumericValue gives 10 to 35 for the letters A to Z, including their
        // full-width forms, and 0 to 9 for decimal digits. Other characters get -1 or -2.
        int intC = Character.getNumericValue(c);

        // the numeric value is turned back into a character code by adding the
        // distance between a reference char and its numeric value
        int scanType = 2;

        if (intC >= Character.getNumericValue('A')
                && intC <= Character.getNumericValue('Z')) {
            // Adds back the distance from 10 to 'A'. Example: "b" becomes 'B' with numeric value
            // 11, and 11 + ('A' - 10) = 66, the code of 'B'.
            offset = 'A' - Character.getNumericValue('A');
            scanType = 0;
        } else if (intC >= Character.getNumericValue('0')
                && intC <= Character.getNumericValue('9')) {
            // Example: "7" has numeric value 7, and 7 + ('0' - 0) = 55, the code of '7'.
            offset = '0' - Character.getNumericValue('0');
            scanType = 1;
        }

        // Any other first character, such as a space or '$', leaves the result at 'A', which is
        // 65.
        switch (scanType) {
            case 0:
                result = intC + offset;
                break;

            case 1:
                result = intC + offset;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * convenience method to allow consumers to determine if the given letter is
     * alphanumeric
     *
     * @param c char to test
     * @return boolean that is true if and only if the given letter is alphanumeric
     *
     */
    public static boolean isAlphanumeric(char c) {

        char ch = Character.toUpperCase(c);
        // Non-numeric characters get -1 or -2, outside both ranges, so they are rejected. The two
        // ranges together accept any value from 0 to 35, so digits from other scripts count as
        // well.
        int intVal = Character.getNumericValue(ch);
        boolean isAlpha = false;

        if (intVal >= Character.getNumericValue('A')
                && intVal <= Character.getNumericValue('Z')) {
            isAlpha = true;
        } else if (intVal >= Character.getNumericValue('0')
                && intVal <= Character.getNumericValue('9')) {
            isAlpha = true;
        }

        return isAlpha;
    }

    /**
     * convenience method to tell if a given string represents a simple formula
     *
     * @param formula String type; the formula to test
     * @return boolean that is true if formula is a simple formula
     */
    public static boolean isSimpleFormula(String formula) {
        boolean isSimple = true;

        String str = formula;
        // formula must be non-empty, because charAt(0) throws on an empty string. The leading '='
        // is dropped only for the numeric test. The scan below runs over the full formula, where
        // '=' is neither a letter nor an operator.
        if (formula.charAt(0) == '=') {
            str = formula.substring(1);
        }

        try {
            Double.parseDouble(str);
            // A plain number, with or without '=', does not count as a simple formula. Example:
            // "=12" returns false.
            isSimple = false;

        } catch (NumberFormatException e) {
            // a single slash is allowed
            boolean isFirstSlash = false;
            
            // Only digits, spaces, '.', '=' and at most one '/' pass. Examples: "=10/4" is simple,
            // while "=10/4/2", "=A1/2" and "=1+2" are not.
            for (int i = 0; i < formula.length(); i++) {

                char ci = formula.charAt(i);

                // The slash test comes before isOperatorChar, which also lists '/', so a single
                // slash is let through instead of failing as an operator.
                if (ci == '/') {
                    if (isFirstSlash) {
                        isSimple = false;
                        break;
                        
                    } else {
                        isFirstSlash = true;
                    }

                // disallow letters and '!' (cross-sheet references)
                } else if (Character.isLetter(ci) || ci == '!') {
                    isSimple = false;
                    break;

                } else if (isOperatorChar(ci)) {
                    isSimple = false;
                    break;
                }
            }

            // check for div by zero here as well!!!
            if (formula.trim().endsWith("/0")) {
                isSimple = false;
            }
        }

        return isSimple;
    }

    /**
     * convenience method to indicate if the given char is an operator
     *
     * @param c char to check for its operator status
     * @return boolean that is true if and only if the given char is an operator
     *
     */
    private static boolean isOperatorChar(char c) {
        boolean isOperator = true;

        try {
            switch (c) {
                case '+':
                case '-':
                case '*':
                case '/':
                case '%':
                case '(':
                case ')':
                    isOperator = true;
                    break;

                default:
                    isOperator = false;
                    break;
            }
        } catch (ProcessingException e) {
            isOperator = false;
        }

        return isOperator;
    }

    /**
     * convenience method for adding a GUI component to a layout
     *
     * @param layout layout to which the component will be added
     * @param pane the container that will receive the component
     * @param comp the component
     * @param row int; the index of the row upon which the component will be located
     * @param column int; the index of the column upon which the component will be
     * located
     * @param width int; number of columns comp will span
     * @param height int; number of rows comp will span
     * @param x double; user-defined weightx
     * @param y double; the user-defined weighty
     * @param anchor int; clock position (12 = north, 3 = east, ...) at which the
     * component is anchored if it does not fill its cell; other values center it
     * @param fill char; 'H', 'V' or 'B' to fill horizontally, vertically or both
     * @param topInset int; the number of pixels of inset to place at top of comp 's
     * rectangle
     * @param rightInset int; the second inset value passed to the Insets
     * @param bottomInset int; the number of pixels of inset to place at bottom of
     * the rectangle
     * @param leftInset int; the fourth inset value passed to the Insets
     * @param xSnap int; the number of pixels to pad component horizontally
     * @param ySnap int; the number of pixels to pad component vertically
     */
    public static void addComponent(GridBagLayout layout, Container pane,
            Component comp, int row, int column, int width, int height, double x,
            double y, int anchor, char fill, int topInset, int rightInset,
            int bottomInset, int leftInset, int xSnap, int ySnap) {

        try {
            // set up constraints object for specified paramters
            GridBagConstraints constraints = new GridBagConstraints();

            // prepare anchor from the clock position...
            int finalAnchor;
            // Clock positions between the quarters share a corner: 1 and 2 give NORTHEAST, 4 and 5
            // SOUTHEAST, 7 and 8 SOUTHWEST, 10 and 11 NORTHWEST. Any value outside 1 to 12 centers
            // the component.
            switch (anchor) {
                case 1:
                case 2:
                    finalAnchor = GridBagConstraints.NORTHEAST;
                    break;

                case 3:
                    finalAnchor = GridBagConstraints.EAST;
                    break;

                case 4:
                case 5:
                    finalAnchor = GridBagConstraints.SOUTHEAST;
                    break;

                case 6:
                    finalAnchor = GridBagConstraints.SOUTH;
                    break;

                case 7:
                case 8:
                    finalAnchor = GridBagConstraints.SOUTHWEST;
                    break;

                case 9:
                    finalAnchor = GridBagConstraints.WEST;
                    break;

                case 10:
                case 11:
                    finalAnchor = GridBagConstraints.NORTHWEST;
                    break;

                case 12:
                    finalAnchor = GridBagConstraints.NORTH;
                    break;

                default:
                    finalAnchor = GridBagConstraints.CENTER;
                    break;
            }

            // prepare fill...
            int finalFill;
            // The fill letters are case-sensitive, so lower-case 'h' or any other char means no
            // fill.
            switch (fill) {
                case 'H':
                    finalFill = GridBagConstraints.HORIZONTAL;
                    break;

                case 'V':
                    finalFill = GridBagConstraints.VERTICAL;
                    break;

                case 'B':
                    finalFill = GridBagConstraints.BOTH;
                    break;

                default:
                    finalFill = GridBagConstraints.NONE;
                    break;
            }

            // set up constraints...
            constraints.gridx = column;
            constraints.gridy = row;
            constraints.gridwidth = width;
            constraints.gridheight = height;
            constraints.weightx = x;
            constraints.weighty = y;

            constraints.anchor = finalAnchor;
            constraints.fill = finalFill;

            constraints.insets = new Insets(topInset, rightInset, bottomInset, leftInset);

            // ipadx and ipady add to the component's minimum width and height, while insets add
            // space outside it.
            constraints.ipadx = xSnap;
            constraints.ipady = ySnap;

            // The constraints go through layout, so pane must be laid out by that same layout for
            // them to take effect.
            layout.setConstraints(comp, constraints);
            pane.add(comp);
            
        } catch (ProcessingException e) {
        }
    }

    /**
     * convenience method to quote a given string if necessary
     *
     * @param toQuote String to check to see if it needs quotes; if needed, function
     * returns quoted string
     * @param delimChar delimiter char...
     * @return the original string if it did not require quotes, or the quoted string
     *
     */
    public static String quoteIfNeeded(String toQuote, char delimChar) {
        String returnString = null;
        try {
            toQuote = BudgetUtil.emptyIfNull(toQuote);
            // A null value becomes "". Example: with ',' as the delimiter, a,b comes back wrapped
            // in double quotes and ab comes back unchanged.
            if (toQuote.lastIndexOf(delimChar) == -1) {
                returnString = toQuote;
            } else {
                returnString = "\"" + toQuote + "\"";
            }
        } catch (ProcessingException e) {
        }

        return returnString;
    }

    /**
     * return "" if passed-in string is null
     *
     * @return a non-null String
     * @param data a possibly null String
     *
     */
    public static String nullToEmpty(String data) {
        String s = null;
        try {
            s = data == null ? "" : data;
        } catch (ProcessingException e) {
        }
        return s;
    }

    /**
     * return a pattern that substitutes hashmarks for any trailing zeros, where the
     * signified number of decimals is to be zeros if an even integer value is
     * encountered
     *
     * @param showComma boolean to indicate whether or not to show comma
     * @param decimals
     *
     * @return DecimalFormat instance
     */
    public static DecimalFormat buildPlainFormat(boolean showComma, int decimals) {
        DecimalFormat df = null;
        try {
            String base = null;
            if (showComma) {
                base = "#,##0";
            } else {
                base = "###0";
            }

            // decimals indexes ReportConstants.decimalHashes, so it must lie within that array.
            String format = base + ReportConstants.decimalHashes[decimals];
            // The explicit negative subpattern repeats the same digits after "-", so negatives
            // keep the same grouping and decimals.
            format = format + ";-" + format;

            df = new DecimalFormat(format);

        } catch (ProcessingException e) {
        }

        return df;
    }

    public static DecimalFormat buildParenFormat(boolean showComm, int decimals) {
        DecimalFormat df = null;
        try {
            String base = null;
            if (showComm) {
                base = "#,##0;(#,##0)";
            } else {
                base = "###0;(###0)";
            }

            // decimals indexes ReportConstants.decimalHashes, so it must lie within that array.
            String numDec = ReportConstants.decimalHashes[decimals];

            // add the decimals to the positive and the negative pattern
            String[] format = base.split(";");
            format[0] = format[0] + numDec;

            // The decimal suffix goes inside the parentheses, so the closing ')' stays last. For a
            // suffix S, the negative pattern "(#,##0)" becomes "(#,##0S)".
            format[1] = format[1].substring(0, format[1].length() - 1)
                    + numDec + format[1].substring(format[1].length() - 1);

            String formatTxt = format[0] + ";" + format[1];

            df = new DecimalFormat(formatTxt);

        } catch (ProcessingException e) {
        }

        return df;
    }

    /**
     * return a pattern that substitutes hashmarks for any trailing zeros, where the
     * signified number of decimals is hashes if an even integer value is encountered
     *
     * @param showComm
     * @param decimals
     * @param useZeros
     *
     * @return DecimalFormat instance, built around given parms
     */
    public static DecimalFormat buildFormat(boolean showComm, int decimals, boolean useZeros) {
        DecimalFormat df = null;
        try {
            String base = null;
            if (showComm) {
                base = "#,##0";
            } else {
                base = "###0";
            }

            // useZeros picks the decimalZeros entry instead of decimalHashes for the fraction
            // part; decimals must be a valid index into either array.
            if (useZeros) {
                base = base + ReportConstants.decimalZeros[decimals];
            } else {
                base = base + ReportConstants.decimalHashes[decimals];
            }

            String format = base + ";-" + base;

            df = new DecimalFormat(format);

        } catch (ProcessingException e) {
        }

        return df;
    }

    /**
     * convenience method for loading the globally-defined budgeting app font
     *
     * @return Font instance
     */
    public static Font loadBudgetFont() {
        EPProperties props = EPProperties.getInstance();

        String fontStr = props.getProperty("BUDGETFONT_NAME", "ARIAL");
        // An empty font name property also falls back to ARIAL.
        if (fontStr.equals("")) {
            fontStr = "ARIAL";
        }
        int fontSize = Integer.parseInt("12");
        int fontStyle = Integer.parseInt(EPProperties.DEFAULT_FONT_STYLE);

        try {
            // The size is parsed before the style, so a non-numeric size skips the style lookup
            // and both stay at their defaults. An empty value keeps the default.
            String strVal1 = props.getProperty("BUDGETFONT_SIZE", "12");
            if (!strVal1.equals("")) {
                fontSize = Integer.parseInt(strVal1);
            }

            String strVal2 = props.getProperty("BUDGETFONT_STYLE",
                    EPProperties.DEFAULT_FONT_STYLE);
            if (!strVal2.equals("")) {
                fontStyle = Integer.parseInt(strVal2);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return new Font(fontStr, fontStyle, fontSize);
    }

    /**
     * wrapper for creating a String description of a given font
     *
     * @param font the desired font
     * @return a String describing the input font.
     */
    public static String describeFont(Font font) {

        String returnString = null;
        try {
            StringBuffer fontBuf = new StringBuffer();
            if (font.getName() != null) {
                fontBuf.append(font.getFontName());
            }

            String style = "";

            // Only the four standard style values are named. Any other value leaves the style part
            // empty, giving "Name, ".
            if (font.getStyle() == Font.PLAIN) {
                style = "Plain";

            } else if (font.getStyle() == Font.BOLD) {
                style = "Bold";

            } else if (font.getStyle() == Font.ITALIC) {
                style = "Italic";

            } else if (font.getStyle() == (Font.ITALIC | Font.BOLD)) {
                style = "Bold and Italic";
            }

            fontBuf.append(", " + style);

            returnString = fontBuf.toString();

        } catch (ProcessingException e) {
        }

        return returnString;
    }

    /**
     *
     * @return a font
     */
    public static Font defaultFont() {
        Font font = null;
        try {
            String fontStr = "ARIAL";
            int fontSize = Integer.parseInt("12");
            int fontStyle = Integer.parseInt(EPProperties.DEFAULT_FONT_STYLE);

            font = new Font(fontStr, fontStyle, fontSize);

        } catch (ProcessingException e) {
            font = null;
        }

        return font;
    }

    /**
     * returns a currency pattern
     *
     * @param negativesInParens boolean to choose between a leading and a trailing
     * dollar sign
     * @return pattern
     *
     */
    public static String currencyPattern(boolean negativesInParens) {
        String pattern = null;
        try {
            // true puts '$' before the digits and false after them; negatives are in parentheses
            // either way.
            if (negativesInParens) {
                pattern = "$##,###,###,##0_);($##,###,###,##0)";
            } else {
                pattern = "##,###,###,##0_)$;(##,###,###,##0)$";
            }
        } catch (ProcessingException e) {
        }

        return pattern;
    }

    /**
     * returns a budgetary number format
     *
     * @param parens
     * @return format pattern
     *
     */
    public static String numberPattern(boolean parens) {
        String pattern = null;
        try {
            if (parens) {
                pattern = "##,###,###,##0_);(##,###,###,##0)";
            } else {
                pattern = "##,###,###,##0_);(##,###,###,##0)";
            }
        } catch (ProcessingException e) {
        }

        return pattern;
    }

    /**
     * removes all components from the specified container components (note that the
     * size of the container will NOT change)
     *
     * @param container the container to be reset of all components
     */
    public static void removeAllComponents(Container container) {

        // Always removes index 0 and re-reads the count, so the loop ends when the container is
        // empty. Nested containers are emptied first; every Swing component is a Container, so
        // this reaches all descendants.
        while (container.getComponentCount() > 0) {
            Component component = container.getComponent(0);

            if (component instanceof Container) {
                removeAllComponents((Container) component);
            }

            container.remove(0);
        }
    }

    /**
     * removes the given keylistener from the component and its children
     *
     * @param toRemoveFrom component from which to remove keylistener
     * @param kL KeyListener to remove
     *
     */
    public static void removeKeyListenerRecursive(Component toRemoveFrom,
            KeyListener kL) {
        // A null component is ignored. Removing a listener that was never added has no effect, so
        // the whole tree can be walked without checks.
        if (toRemoveFrom != null) {

            toRemoveFrom.removeKeyListener(kL);

            if (toRemoveFrom instanceof Container) {
                Component[] comps = ((Container) toRemoveFrom).getComponents();
                for (int i = 0; i < comps.length; i++) {
                    BudgetUtil.removeKeyListenerRecursive(comps[i], kL);
                }
            }
        }
    }

    /**
     * changes the number of rows in a spreadsheet
     *
     * @param ssPanel the spreadsheet panel whose rows will be resized
     * @param rows the new number of rows to give ssPanel
     */
    public static void resizeRows(SpreadsheetPanel ssPanel, int rows) {
        try {
            // Only the difference between the current and requested row counts is passed; equal
            // counts leave the panel untouched.
            if (rows > ssPanel.getNbrRows()) {

                ssPanel.insertRows(0, rows - ssPanel.getNbrRows());

            } else if (rows < ssPanel.getNbrRows()) {

                ssPanel.deleteRows(0, ssPanel.getNbrRows() - rows);
            }
        } catch (ProcessingException e) {
        }
    }

    /**
     * resets all cells in a given row of a spreadsheet panel to the empty string
     *
     * @param ssPanel spreadsheet panel
     * @param selectedRow the selected row
     *
     */
    public static void clearRow(SpreadsheetPanel ssPanel, int selectedRow) {
        try {
            for (int i = 0; i < ssPanel.getModelColumnCount(); i++) {
                // Every column in the model gets an empty string, not null.
                ssPanel.setCellValue(selectedRow, i, "");
            }
        } catch (ProcessingException e) {
        }
    }

    /**
     * convenience function for creating the rate book, loaded by reflection
     */
    private static Object activateRateBook() {
        if (EPBudgeting.verbose) System.out.println("activate rate book");
        try {
            // The class is looked up by name at run time. If it is missing, the user sees a dialog
            // and null is returned.
            Class abClz = Class.forName("a6k");
            Method mtd = abClz.getMethod("create");
            return mtd.invoke(null);
            
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(BudgetAppState.getInstance()
                .getMainFrame(), "The rate book is not accessible.  " +
                "Have you installed the jar?", "Active Rate Book", JOptionPane.ERROR_MESSAGE);
        }
        
        return null;
    }
    
    /**
     * convenience method for releasing all rate book instances, loaded by
     * reflection
     */
    public static void releaseRateBook() {
        if (EPBudgeting.verbose) System.out.println("release rate book");
        try {
            Class abClz = Class.forName("a6k");
            // Failures here are only printed; no dialog is shown.
            Method mtd = abClz.getMethod("releaseAll");
            mtd.invoke(null);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * pastes string data into the panel, ignoring any error
     * 
     * @param panel
     * @param checker
     * @param i 
     */
    public static void pasteFlavor(SpreadsheetPanel panel, IndexChecker checker, int i) {
        try {
            // Any exception from the paste, checked or unchecked, is dropped with no message.
            panel.addDropFlavor(DataFlavor.stringFlavor, checker, i);
        } catch (Exception exc) {
         
        }
    }
    
    /**
     * looks up a rate in the rate book
     *
     * @param ratebookKey
     * @return rate, unit and position, or null on error
     */
    public static String[] getRateInfo(String ratebookKey) {
        try {
            Class[] paramTypes = { String.class };
            // If activation fails, ratebook is null and the next line throws; the catch below
            // prints that and returns null.
            Object ratebook = activateRateBook();
            Method mtd = ratebook.getClass().getMethod("getRate", paramTypes);
            Object[] params = { ratebookKey };
            Object rate = mtd.invoke(ratebook, params);

            // Each getter's result is cast to String, so a non-String value ends in the catch and
            // a null return.
            mtd = rate.getClass().getMethod("getRate");
            String theRate = (String) mtd.invoke(rate);

            mtd = rate.getClass().getMethod("getPosition");
            String position = (String) mtd.invoke(rate);

            mtd = rate.getClass().getMethod("getUnit");
            String unit = (String) mtd.invoke(rate);

            // The array order is rate, unit, position, which differs from the order of the lookups
            // above.
            String[] rateData = { theRate, unit, position };
            if (EPBudgeting.verbose) System.out.println("we have: " + rateData[0] + ":" + rateData[1] + ":" + rateData[2]);
            return rateData;
        } catch (Exception e) {
            if (EPBudgeting.verbose) System.out.println("error, type: " + e.getClass());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * convenience method for setting the web register value
     *
     * if we're given a nonempty string in the config file, use it for the val;
     * otherwise store the current val in the config file
     */
        public static void initWebRegister() {
            try {
                EPProperties props = EPProperties.getInstance();

                String epurl =
                    props.getProperty("EPWEBREGISTER");
                // A missing or blank property is filled with the built-in value and written back.
                // Otherwise the trimmed property replaces the built-in value, so reads made before
                // this call see the built-in one.
                if (epurl == null || epurl.trim().equals("")) {
                    props.setProperty("EPWEBREGISTER", LicenseStrings.webRegister);
                    props.saveProperties();
                } else {
                    LicenseStrings.webRegister = epurl.trim();
                }
            } catch (ProcessingException e) {
        }
    }

    /**
     *
     * convenience method for setting fixed auto license uri
     * 
     * we have to init the AUTOLICENSE_URI val here... if we're given 
     * a nonempty string in the config file, use it for the val
     */
    public static void initAutoLicenseUri() {
        EPProperties props = EPProperties.getInstance();

        String val = props.getProperty("EPAUTOLICENSE_URI");
        // Same rule as the web register: a blank property is filled and saved, otherwise the
        // trimmed value replaces the field.
        if (val == null || val.trim().equals("")) {
            props.setProperty("EPAUTOLICENSE_URI",
                    LicenseStrings.autoLicenseUri);
            props.saveProperties();
        } else {
            LicenseStrings.autoLicenseUri = val.trim();
        }
    }

    /**
     *
     * convenience method for setting the web store url
     *
     * we have to init the WEB_STORE val here... if we're given a nonempty string in
     * the config file, use it for the val
     */
    public static void initWebStore() {
        try {
            EPProperties props = EPProperties.getInstance();

            String epurl = props.getProperty("EPWEBSTORE");
            // Same rule: a blank property is filled and saved, otherwise the trimmed value
            // replaces the field.
            if (epurl == null || epurl.trim().equals("")) {
                props.setProperty("EPWEBSTORE", LicenseStrings.webStore);
                props.saveProperties();
            } else {
                LicenseStrings.webStore = epurl.trim();
            }
        } catch (ProcessingException e) {
        }
    }

  
    /**
     * returns the s string as "" if it is null
     *
     * @param s string to check for nullness
     * @return If s is null, "" is returned; otherwise, s is returned
     */
    public static String emptyIfNull(String s) {
        if (s == null) {
            s = "";
        }
        return s;
    }

    /**
     * convenience method for setting the input to a marked string, where the marker
     * is used to track uniqueness in terms of substrings within the data
     *
     * @param id value to transform into a marked string
     *
     * @return the marked string
     */
    public static String toMarkedString(int id) {
        String ret = null;
        try {
            // Example: 42 becomes "42" followed by the marker.
            ret = appendMarker(id+"");
            
        } catch (ProcessingException e) {
            ret = null;
        }
        
        return ret;
    }

    /**
     * wrapper for appending the string marker to the input
     *
     * @param input string to mark
     *
     * @return the marked string
     */
    public static String appendMarker(String input) {
        String ret = null;
        try {
            ret = input + SUFFIX_MARKER;
            
        } catch (ProcessingException e) {
            ret = null;
        }
        
        return ret;
    }

    /**
     * convenience method for determining if the given input is marked or not
     *
     * @param input to check
     *
     * @return true if the input ends with the marker, false otherwise
     */
    public static boolean hasMarker(String input) {
        boolean ret = false;
        try {
            // Any string that ends with the marker text counts as marked, however it was built.
            ret = input.endsWith(SUFFIX_MARKER);
            
        } catch (ProcessingException e) {
            ret = false;
        }
        
        return ret;
    }

    /**
     * convenience method to sleep the thread on a quiet path
     *
     * @param mSec number of milliseconds to sleep
     *
     */
    public static void sleepQuietly(long mSec) {
        try {
            // A negative mSec throws IllegalArgumentException, which is caught and printed. An
            // interruption ends the sleep early; Thread.sleep clears the interrupt status when it
            // throws, and it is not set again here.
            Thread.sleep(mSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pauses on default sleep interval
     */
    public static void pauseDefault() {
        try {
            sleepQuietly(EPBudgeting.SHORT_DELAY);
        } catch (ProcessingException e) {
        }
    }

    /**
     * Returns the non-null values of the hashmap, ordered by their sorted keys.
     */
    public static ArrayList sortedValues(HashMap hm) {
        ArrayList array = null;
        try {
            array = new ArrayList();
            // TreeSet uses natural ordering, so keys must be mutually Comparable. A null key or
            // mixed key types throw NullPointerException or ClassCastException, which this catch
            // does not handle.
            SortedSet sorted = new TreeSet();
            sorted.addAll(hm.keySet());
            
            for (Object k : sorted) {
                Object cur = hm.get(k);
                // Null values are skipped, so the list can be shorter than the map. Equal values
                // under different keys are all kept.
                if (cur != null) {
                    array.add(cur);
                }
            }
        } catch (ProcessingException e) {
            array = null;
        }
        return array;
    }
    

    /**
     * convenience method for finding identifiers in the given string
     *
     * @param text string to find identifiers in
     *
     * @return list of the identifiers found
     */
    public static ArrayList findIdentifiers(String text) {
        ArrayList identifiers = new ArrayList();

        // Example: "=Sales*1.1+Tax_2" gives [Sales, Tax_2], and "=a + b" gives [a] because b
        // follows a space.
        for (int i = 0; i < text.length();) {
            // if the current char is not a letter, move on
            if (!Character.isLetter(text.charAt(i))) {
                i++;
            } else {
                int count = 0;
                // A token starts at a letter and runs over letters, digits and '_'.
                while (((i + count) < text.length())
                        && (Character.isLetterOrDigit(text.charAt(i + count)) || text
                        .charAt(i + count) == '_')) {
                    count++;
                }

                String token = text.substring(i, i + count);

                // we have found an alphanumeric sequence
                // now we need to check whether it is not part of
                // a evaluated token.
                boolean validIdentifier = false;

                // special case
                if (i == 0) {
                    validIdentifier = true;

                } else {
                    // A token is kept only at the start or right after + - ( / * =. After a space,
                    // '!', a digit or any other char it is dropped, so x in "2x" is not an
                    // identifier.
                    char prev = text.charAt(i - 1);

                    // if it is true the token is a found identifier
                    switch (prev) {
                        case '+':
                        case '-':
                        case '(':
                        case '/':
                        case '*':
                        case '=':
                            validIdentifier = true;
                    }
                }

                if (validIdentifier) {
                    if ((text.length() < (count + i))
                            && ((text.charAt(i + count + 1) != '\''))) {

                        validIdentifier = false;
                    }
                }

                // Duplicates are dropped by exact, case-sensitive match, so "Tax" and "TAX" both
                // appear. The order of first appearance is kept.
                if (validIdentifier && !identifiers.contains(token)) {
                    identifiers.add(token);
                }

                // Skips the whole token so its digits and underscores are not scanned again.
                i += count;
            }
        }

        return identifiers;
    }

    /**
     * convenience method for ascertaining the identifiers that map to name
     * definitions
     *
     * @param text string to look for definitions within
     *
     * @return list of the identifiers in text that have a name definition
     */
    public static ArrayList findKnownIdentifiers(String text) {

        ArrayList ret = null;
        
        try {
                
            ArrayList tokens = findIdentifiers(text);
            ret = new ArrayList();
            
            for (int i = 0; i < tokens.size(); i++) {
                // Names are looked up in upper case, but the tokens keep their original case in
                // the result. The report is fetched again for each token.
                if (BudgetAppState.getInstance().getStatusBar().getReportView().getReport()
                        .getDefinedNames().get(((String) tokens.get(i)).toUpperCase())
                        != null) {
                    
                    ret.add(tokens.get(i));
                }
            }
        } catch (ProcessingException e) {
            ret = null;
        }
        
        
        return ret;
    }

    /**
     * convenience method to complete DefinedName list from callTokens and known list
     *
     * @param calledTokens
     * @param known
     *
     * @return the DefinedName and LineItem2 instances found in only one of the lists
     */
    public static ArrayList mergeResolved(ArrayList calledTokens, ArrayList known) {

        ArrayList ret = null;
        try {
            
            ret = new ArrayList();
            // Keeps entries found in only one of the two lists, compared with equals: those only
            // in calledTokens first, then those only in known. An entry repeated within one list
            // and absent from the other is kept each time.
            for (int i = 0; i < calledTokens.size(); i++) {
                
                if (!known.contains(calledTokens.get(i))) {
                    ret.add(calledTokens.get(i));
                }
            }
            
            for (int i = 0; i < known.size(); i++) {
                
                if (!calledTokens.contains(known.get(i))) {
                    ret.add(known.get(i));
                }
            }

            Report report =
                    BudgetAppState
                    .getInstance()
                    .getStatusBar()
                    .getReportView()
                    .getReport();
            
            ArrayList resolved = new ArrayList();
            Object current;
            
            for (int i = 0; i < ret.size(); i++) {
                
                current = ret.get(i);
                
                // Strings are replaced by their DefinedName and dropped if the report has none.
                // LineItem2 entries pass through, and any other type is dropped.
                if (current instanceof String) {
                    
                    DefinedName dn =
                            report
                            .findDefinedName((String) current);
                    
                    if (dn != null) {
                        resolved.add(dn);
                    }
                    
                } else if (current instanceof LineItem2) {
                    
                    resolved.add(current);
                }
            }

            ret = resolved;
        } catch (ProcessingException e) {
            ret = null;
        }
        
        return ret;
    }
     
    /**
     * convenience method for creating a non-reference clone
     *
     * @return deep copy of the array
     */
     public static Object[] deepCopyArray(Object[] o) {

        // Each element is serialized on its own, so two slots that share one object come back as
        // two separate copies, and links between elements are not kept. A null element stays null.
        // An element that cannot be serialized is reported and becomes null. The result is always
        // a plain Object[], whatever the array type of the input.
        Object[] ret = new Object[o.length];

        for (int i = 0; i < o.length; i++) {
            ret[i] = cloneBySerialization(o[i]);
        }

        return ret;
    }

    /**
     * serialize/deserialize the object in memory to prevent references
     *
     * @param obj
     * @return cloned object
     */
    private static Object cloneBySerialization(Object obj) {

        // Fields marked transient come back with their default values, because only the serialized
        // state is read back.
        Object returnObj = null;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(buffer);

            out.writeObject(obj);
            out.flush();

            // Closing the output stream first pushes every buffered byte into buffer, so
            // toByteArray below holds the whole object.
            out.close();

            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(buffer.toByteArray()));

            returnObj = in.readObject();

        } catch (IOException io) {
            io.printStackTrace();

        } catch (ClassNotFoundException cnf) {
            cnf.printStackTrace();
        }

        return returnObj;
    }
}
