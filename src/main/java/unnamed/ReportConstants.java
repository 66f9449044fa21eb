/*
 * Holds shared report settings as static fields: layout sizes, row type and row marker codes,
 * alignment and display mode codes, page placeholder tokens, number format suffixes, size ratios,
 * font choices and border styling. Most are final, but lineSpacingFactor, the two Font fields and
 * the ratio fields are plain statics that any code can reassign.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public class ReportConstants {
	
	
	/** 
	 * Main
	 */
	public static final String appName = "MM Budgeting";
	public static final int smallGap = 25;
	public static final int mediumWidth = 75;
	public static final int largeWidth = 500;
	
	/**
	 * Holds the same number as unsetValue.
	 */
	public static final int skipMarker = -1000;
	 
	public static final int titleFontSize = 11;
	public static final int headerHeight = 19;
	public static final int bodyFontSize = 13;
	
	/**
	 * Report row types
	 */
	public static final int rowTypeDetail = 1;
	/**
	 * Row types are positive and markers negative, so rowTypeSubtotal (2) and markerSpacer (-2)
	 * stay distinct when TableFormatter tests both sets against getRowType.
	 */
	public static final int rowTypeSubtotal = 2;
	/**
	 * The value 3 is also modeThird: DetailTable compares getTableType with modeThird and
	 * TableFormatter compares it with rowTypeTotal, so both checks test the same number.
	 */
	public static final int rowTypeTotal = 3;
	public static final int rowTypeGrand = 4;
	public static final int rowTypeSection = 5;
	
	/**
	 * Alignment values
	 */
	public static final int alignNone = 0;
	public static final int alignLeft = 1;
	/**
	 * Used for the header row and for the current alignment set before a report's tables are
	 * added.
	 */
	public static final int alignCenter = 2;
	
	public static final int fontSizeSmall = 8;
	/**
	 * TableFormatter shrinks fonts of this size to 7.6 points.
	 */
	public static final int defaultFontSize = fontSizeSmall;
	
	/**
	 * Report row markers
	 */
	public static final int markerCategory = -1;
	public static final int markerSpacer = -2;
	public static final int markerTotal = -3;
	public static final int markerSection = -4;
	public static final int markerHeader = -5;
	public static final int markerDetail = -6;
	/**
	 * DetailTable.collectRows puts rows with this marker in its notRows list and markerCategory
	 * rows in its rows list.
	 */
	public static final int markerAccount = -7;
	public static final int markerBlank = -8;
	public static final int markerChartAccounts = -9;
	public static final int markerChartCategory = -10;
	
	public static final int unsetValue = -1000;
	
	
	/* Report table constants */
	public static final String lineNumberLabel = "Ln#";
	public static final double pointsPerInch = 72.0;
	public static double lineSpacingFactor = 0.92;
	public static final String topSheetTitle = "Top Sheet Report";
	public static final String accountReportTitle = "Account Report";
	public static final String detailReportTitle = "Detail Report";	
	public static final String chartOfAccountsTitle = "Chart Of Accounts";
	public static Font titleFont = new Font("ARIAL", Font.BOLD, 10);
	public static Font headerFont = new Font("ARIAL", Font.BOLD, 13);
	public static final String revisionPlaceholder = "{REV#}";
	public static final String datePlaceholder = "{D}";
	public static final String timePlaceholder = "{T}";
	public static final String pagePlaceholder = "{P}";
	public static final String pageCountPlaceholder = "{N}";
	/**
	 * The pattern #0000 follows DecimalFormat rules, under which page 7 would print as 0007.
	 */
	public static final String pagePlaceholderFormatted = "{P,number,#0000}";
	public static final double titleFontPoints = 11.0;
	public static final double bodyFontPoints = 8.5;
	
	// display modes
	public static final int modeDefault = 0;
	public static final int modeFirst = 1;
	public static final int modeThird = 3;
	public static final int modeFourth = 4;
	public static final int modeSecond = 2;
	
	public final static int zoomDefault = 0;
	public final static int zoomOne = 1;
	
	// util
	public static final String[] decimalZeros = { "", ".0", ".00", ".000", ".0000", ".00000", ".000000", ".0000000", ".00000000" };
	/**
	 * Index n gives a fraction suffix with n places, from 0 to 8. In DecimalFormat terms zeros
	 * always print and hashes only when needed, so "#,##0" + decimalZeros[2] shows 3.5 as 3.50,
	 * while decimalHashes[2] shows it as 3.5.
	 */
	public static final String[] decimalHashes = { "", ".#", ".##", ".###", ".####", ".#####", ".######", ".#######", ".########" };
	public static final String macPlatformName = "Mac";
	
	public static double widthRatioA = 0.6;
	public static double widthRatioB = 0.7;
	public static double heightRatioA = 0.5;
	public static double heightRatioB = 0.5;
	/**
	 * Each default copies its source field once, at class initialization, so reassigning
	 * widthRatioA later does not change defaultWidthRatio.
	 */
	public static double defaultWidthRatio = widthRatioA;
	public static double defaultHeightRatio = widthRatioB;
	public static double defaultHeightRatioAlt = heightRatioA;
	public static double minRatio = 0.3;
	
	
	public static final String orientationKey = "Orientation";
	public static final String landscapeValue = "Landscape";
	public static final String portraitValue = "PORTRAIT";
	public static final String pageSizeKey = "PageSize";
	public static final String wildcard = "*";
	
	
	public static final int noSelection = -1;
	public static final int selectionNone = -2;
	public static final int selectionAny = -3;
	public static final int selectionOther = -4;
	public static final int choiceZero = 0;
	public static final int choiceOne = 1;
	public static final int choiceTwo = 2;
	

	/**
	 * Common Font configuration 
	 */
	public static final String[] fontNames = { "Arial", 
			"Arial Narrow", 
			"Bookman Old Style", 
			"Courier New", 
			"Garamond", 
			"Georgia", 
			"Lucida Bright", 
			"Lucida Console", 
			"Lucida Sans", 
			"Times New Roman", 
			"Trebuchet MS" 
			};
	
	public static final String[] fontSizes = { "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "18", "20", "22", "24" };
	public static final String[] smallFontSizes = { "6", "8", "10" };
	public static final String[] fontStyles = { "PLAIN", "BOLD", "ITALIC", "BOLD & ITALIC" };
	
	/**
	 * All three equal mediumWidth.
	 */
	public static final int columnWidthA = 75;
	public static final int columnWidthB = 75;
	public static final int columnWidthC = 75;
	
	/**
	 * final fixes only the reference; the Dimension's width and height fields can still be
	 * assigned.
	 */
	public static final Dimension defaultSpan = new Dimension(8,0);
	
	/*
	 * Table border options
	 */
	public static final int borderAll = 0x1001;	
	
	/**
	 * TableFormatter applies this color to both row and column borders.
	 */
	public static final Color borderColor = new Color(143, 141, 162);
	
	
	
}
