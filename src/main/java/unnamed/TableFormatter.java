/*
 * Turns a report table into a styled DefaultTableLens for printing. The constructor picks body and
 * bold fonts from the display mode and the shared BudgetAppState, and builds the lens from the
 * source's table lens. It then runs initColumns and formatRows, and highlightNegatives in the
 * default mode only; getLens returns the result. formatRows styles the header, then sets each body
 * row's font, height, borders, spans, wrapping and color from the row type the source reports,
 * often looking at the neighbouring row as well.
 */
package unnamed;

import inetsoft.report.lens.DefaultTableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.ParseException;

public class TableFormatter {

	/**
	 * The table being formatted
	 */
	private ReportBase source;
	
	/**
	 * A final processed table
	 */
	private DefaultTableLens lens = null;
	
	/**
	 * When true, the last row gets no extra bottom border, body row heights in the detail and
	 * fallback branches are left unset, and applyLineWrap uses its compact rules.
	 */
	private boolean compact;
	
	
	private Font bodyFont;
	
	
	private Font boldFont;
	
	
	private BudgetAppState settings;
	
	/**
	 * Display mode
	 */
	private int mode;
	/**
	 * Extra height for body rows: 3 when separators are shown, otherwise 2.
	 */
	private int rowPadding;
	private int totalPadding = 6;
	private boolean showSeparators = false;
	
	/**
	 * Arrange the table
	 */
	public TableFormatter(ReportBase source, boolean compact, int mode) {
		
		this.source = source;
		this.compact = compact;
		settings = BudgetAppState.getInstance();
		
		if (mode == ReportConstants.modeFirst) {
			// modeFirst and modeSecond build the same font: the header font's name and style at
			// size 8, which the check below always turns into 7.6 points.
			bodyFont = new Font(settings.getHeaderFont().getName(), settings.getHeaderFont().getStyle(), ReportConstants.defaultFontSize);
			
			if (bodyFont.getSize() == ReportConstants.defaultFontSize) {
				bodyFont = bodyFont.deriveFont((float) (ReportConstants.defaultFontSize - .4));
			}
		}
		
		else if (mode == ReportConstants.modeSecond) {
			bodyFont = new Font(settings.getHeaderFont().getName(), settings.getHeaderFont().getStyle(), ReportConstants.defaultFontSize);
			
			if (bodyFont.getSize() == ReportConstants.defaultFontSize) {
				bodyFont = bodyFont.deriveFont((float) (ReportConstants.defaultFontSize - .4));
			}
		}
		
		else {
			bodyFont = settings.getHeaderFont();
			
		}
		
		showSeparators = settings.getClosing();
		rowPadding = showSeparators ? 3 : 2;
		
		// Must be set before formatRows runs, because applyLineWrap reads this field.
		this.mode = mode;
		
		// use a bold variant of the body font unless it is already bold
		if (bodyFont.getStyle() == Font.BOLD || bodyFont.getStyle() == (Font.BOLD + Font.ITALIC)) {
			boldFont = bodyFont;
		}
		
		else {
			// A plain or italic body font gets a bold copy at the same size, shrunk to 7.6 points
			// when that size is 8.
			boldFont = new Font(bodyFont.getName(), Font.BOLD, bodyFont.getSize());
			
			if (boldFont.getSize() == ReportConstants.defaultFontSize) {
				boldFont = boldFont.deriveFont((float) (ReportConstants.defaultFontSize - .4));
			}
		}
		
		// All later formatting is set on this lens; a header row count of 1 makes row 0 the header
		// that formatHeaderRow styles.
		lens = new DefaultTableLens(source.getTableLens());	
		lens.setHeaderRowCount(1);
		
		lens.setColBorderColor(ReportConstants.borderColor);
		lens.setRowBorderColor(ReportConstants.borderColor);
		
		if (!this.compact) {
			// Non-compact tables get the 8195 style on their last row, while compact ones skip it.
			lens.setRowBorder(this.getRowCount() -1, 8195);
		}
		lens.setRowBorder(-1, 8195);
		
		// Order matters: initColumns lets the source apply its own lens settings after the column
		// defaults, formatRows then sets styles per row, and highlightNegatives colors cells last.
		initColumns();
		formatRows();	
		
		if (mode == ReportConstants.modeDefault) {
			this.highlightNegatives();
		}
		
	}
	
	public DefaultTableLens getLens() {
		return this.lens;
	}
	
	private final void formatHeaderRow() {
		
		lens.setRowFont(0, boldFont);
		lens.setRowAlignment(0, ReportConstants.alignCenter);
		
		// Every header cell but the last loses its column border, so only the right edge keeps
		// one, and wrap is turned off for each cell.
		for (int i = 0; i < source.getColumnCount(); i++) {
						
			if (i != lens.getColCount() - 1) {
				lens.setColBorder(0, i, 0);	
			}
			this.applyLineWrap(0, i, false);	
		}
		
		lens.setRowHeight(0, bodyFont.getSize() + 4);		
	}
	
	/**
	 * Line Wrap switching on/off for report cells
	 * - The cell's wrap is set unless the table is compact in the default mode
	 * - Compact tables of type 3 in the default mode wrap only the wrap column
	 */
	private final void applyLineWrap(int row, int col, boolean v) {
		
		// Non-compact tables, and compact ones outside the default mode, get the requested wrap
		// for each cell.
		if (!compact || mode != ReportConstants.modeDefault) {
			lens.setLineWrap(row, col, v);
		}
		
		// This pass runs on every call, so it repeats for each cell of a row with the same
		// outcome; the cast requires the source to be a RowRangeLens, otherwise a
		// ClassCastException is thrown.
		if (compact && source.getTableType() == ReportConstants.rowTypeTotal && mode == ReportConstants.modeDefault) {
			
			for (int i = 0; i < lens.getColCount(); i++) {
				
				if (i == ((RowRangeLens) this.source).getWrapColumn()) {
					lens.setColLineWrap(i, true);
				}
				
				else {
					lens.setColLineWrap(i, false);
				}
			}
		}
	}
		
	private final void formatRows() {
		
		formatHeaderRow();
		
		// base border for all table rows
		lens.setRowBorder(ReportConstants.borderAll);
		lens.setColBorder(ReportConstants.borderAll);
		
		// Row 0 was styled by formatHeaderRow, so the loop starts at 1. A row takes the first
		// branch whose test it passes, so an account row that is last, or that is followed by a
		// detail row, falls through to the later branches.
		int rc = source.getRowCount();
		
		/*
		 * Format each body row according to its row type
		 */
		for (int i = 1; i < rc; i++) {
			
			if (source.getRowType(i) == ReportConstants.markerDetail) {
				
				if (!compact) {
					
					if (mode == ReportConstants.modeFirst) {
						lens.setRowHeight(i, bodyFont.getSize() + rowPadding);
					}
					
					else if (mode == ReportConstants.modeSecond) {
						lens.setRowHeight(i, bodyFont.getSize() + rowPadding);
					}
					
					else {
						lens.setRowHeight(i,  bodyFont.getSize() + rowPadding);
					}	
				}
				
				lens.setRowFont(i, bodyFont);
				lens.setAlignment(i, 0, 4);
			
				// The last row keeps its bottom border on column 0.
				if (i != source.getRowCount() -1) {
					lens.setRowBorder(i, 0, 0);
				}	
					
				applyLineWrapRow(i, lens, false);
								
				// The source color is read as an RGB int, e.g. 0xFF0000 turns the row red; a value
				// of 0 leaves the row's foreground unchanged.
				if (source.getRowColor(i) != 0) {
					Color c = new Color(this.source.getRowColor(i));
					lens.setRowForeground(i, c);	
				}
				
				// With separators hidden, a detail row followed by another of the same type loses
				// its row borders, so a run of such rows prints without lines between them and
				// only the last row keeps its border.
				if (showSeparators == false && i + 1 < source.getRowCount() && source.getRowType(i) == source.getRowType(i +1)) {
					clearRowBorders(i);
				}
			}
			
			else if (source.getRowType(i) == ReportConstants.markerBlank) {
				
				// The null test comes first so equals never runs on null. Blank rows whose
				// description is null, "Total" or "Total Fringes" get borders on the previous
				// row's first and last cells and the taller total padding.
				if (source.getCell(i, this.source.getDescriptionColumn()) == null || source.getCell(i, this.source.getDescriptionColumn()).equals("Total") || source.getCell(i, this.source.getDescriptionColumn()).equals("Total Fringes")) {
					clearColumnBorders(i);
					lens.setRowBorder(i - 1, 0, ReportConstants.borderAll);
					lens.setRowBorder(i - 1, source.getColumnCount() - 1, ReportConstants.borderAll);
					lens.setRowHeight(i, bodyFont.getSize() + this.totalPadding);
				}
				
				else if (this.isKnownAccount(source.getCell(i, this.source.getDescriptionColumn()))) {
					// Blank rows naming a known account clear the border of the row above and use
					// the normal body padding; other blank rows get no formatting here.
					lens.setRowBorder(i - 1, 0);
					lens.setRowHeight(i, bodyFont.getSize() + this.rowPadding);
				}
			}
			
			else if (i + 1 < rc && source.getRowType(i) == ReportConstants.markerAccount && source.getRowType(i+1) != ReportConstants.markerDetail) {
				applyLineWrapRow(i, lens, false);
				
				int color = this.source.getRowColor(i);
				
				if (color != 0) {
					Color c = new Color(color);
					int cc = lens.getColCount();
					
					for (int j = 1; j < cc -1; j++) { // note: skip first and last columns of the rows
						lens.setForeground(i, j, c);
					}
				}
			}
			
			else if (this.source.getRowType(i) == ReportConstants.rowTypeSection) {
				// Section rows keep column borders only on column 0 and a few right-hand columns:
				// with 10 columns, expanded sections border columns 6, 7 and 8, while collapsed
				// ones border column 8.
				clearColumnBorders(i);
				applyLineWrapRow(i, lens, false);
				lens.setColBorder(i, 0, ReportConstants.borderAll);
				
				if (i != source.getRowCount() - 1) {
					lens.setRowBorder(i, 0, 0);
				}
				
				if (this.source.isExpanded()) {
					lens.setColBorder(i, this.source.getColumnCount() -4, ReportConstants.borderAll);

					for (int j = this.source.getColumnCount() -3; j < (this.source.getColumnCount() - 1); j++) {
					
						if (i != source.getRowCount() - 1) {
							lens.setRowBorder(i, j, 0);
						}
						lens.setColBorder(i, j, ReportConstants.borderAll);
					}
				}	
								
				else {
					lens.setColBorder(i, this.source.getColumnCount() - 2, ReportConstants.borderAll);
				}
				
				if (i != source.getRowCount() - 1) {
					// The last column's bottom border is cleared unless this is the table's last
					// row.
					lens.setRowBorder(i, source.getColumnCount() -1, 0);
				}
			}
		
			else if (this.source.getRowType(i) == ReportConstants.markerCategory || this.source.getRowType(i) == ReportConstants.markerTotal) {
				
				lens.setRowFont(i, boldFont);
				lens.setRowHeight(i, this.bodyFont.getSize() + this.totalPadding);
				clearColumnBorders(i);
				
				// Only tables of type 3 merge the label into column 0 and span it; in other tables
				// these rows keep their cells as they are.
				if (this.source.getTableType() == ReportConstants.rowTypeTotal) {
					
					// merge the row's label into the first column
					String text;
					
					// markerCategory rows join column 0, two spaces and column 1 if column 1 is a
					// String or Integer: "Labor" and 12 give "Labor  12". A null column 0 becomes
					// "null".
					if (this.source.getRowType(i) == ReportConstants.markerCategory) {
						String suffix = "";
						
						if (lens.getObject(i, 1) != null) {
							
							if (lens.getObject(i, 1) instanceof String) {
								suffix = (String) lens.getObject(i, 1);
							}
							
							else if (lens.getObject(i, 1) instanceof Integer) {
								suffix = String.valueOf(((Integer) lens.getObject(i, 1)).intValue());
							}
						}
						
						else if (lens.getObject(i, 2) != null) {
							lens.getObject(i, 2);
						}
						
						text = lens.getObject(i, 0) + "  " + suffix;
					}
					
					else {
						// Total rows take column 1 as the whole label, so that cell must be a
						// String or null.
						text = (String) lens.getObject(i, 1);
					}
					
					lens.setObject(i, 0, text);
					
					// The span width comes from the source's span column when it is not -1,
					// otherwise it is 6 columns; a DetailTable takes this value from its own
					// source.
					if (this.source instanceof DetailTable && ((DetailTable) this.source).getSpanColumn() != -1) {
						lens.setSpan(i, 0, new Dimension(((DetailTable) this.source).getSpanColumn(), 1));
					}
					
					else if (this.source instanceof RowRangeLens && ((RowRangeLens) this.source).getSpanColumn() != -1) {
						lens.setSpan(i, 0, new Dimension(((RowRangeLens) this.source).getSpanColumn(), 1));
					}
					
					else {
						lens.setSpan(i, 0, new Dimension(6, 1));
					}
					
					lens.setAlignment(i, 0, ReportConstants.alignLeft);
				}
				
				applyLineWrapRow(i, lens, false);
			}
			
			else if (this.source.getRowType(i) == 101) {
				// Rows of type 101 get wrap off, the bold font and no inner column borders, and
				// the previous row's first and last cells get borders.
				applyLineWrapRow(i, lens, false);
				lens.setRowFont(i, boldFont);	
				clearColumnBorders(i);
				lens.setRowBorder(i - 1, 0, ReportConstants.borderAll);
				lens.setRowBorder(i -1, source.getColumnCount() - 1, ReportConstants.borderAll);
				lens.setRowBorder(ReportConstants.borderAll);
			}
			
			else if (this.source.getRowType(i) == ReportConstants.rowTypeSubtotal) {
				
				lens.setRowFont(i, boldFont);
				clearColumnBorders(i);
				// The 8195 style is set on both the row above and this row.
				lens.setRowBorder(i - 1, 8195);
				lens.setRowBorder(i, 8195);
				
				if (this.source.getTableType() == ReportConstants.rowTypeTotal) {
					// Type 3 tables span the label from column 1 across 6 columns, and types 1 and
					// 2 across 2 columns; any other type gets no span.
					spanCells(i, 1, 6, lens);
				}
				
				else if (this.source.getTableType() == ReportConstants.rowTypeDetail || this.source.getTableType() == ReportConstants.rowTypeSubtotal)  {
					spanCells(i, 1, 2, lens);
				}
				
				applyLineWrapRow(i, lens, false);
			}
			
			else if (this.source.getRowType(i) >= 201 && this.source.getRowType(i) <= 207) {
				
				lens.setRowFont(i, boldFont);
				lens.setRowHeight(i, this.bodyFont.getSize() + this.totalPadding);
				
				
				if (this.source.getTableType() == ReportConstants.rowTypeTotal) {
					spanCells(i, 1, 6, lens);
				} 
				
				else if (this.source.getTableType() == ReportConstants.rowTypeDetail || this.source.getTableType() == ReportConstants.rowTypeSubtotal)  {
					spanCells(i, 1, 2, lens);
				}
				
				
				// Among the body branches, only rows typed 201 to 207 turn line wrap on.
				applyLineWrapRow(i, lens, true);
			}
			
			else if (this.source.getRowType(i) == ReportConstants.markerSpacer) {
				// markerSpacer (-2) differs from rowTypeSubtotal (2) handled above; these rows
				// only lose their column borders.
				clearColumnBorders(i);
			}
			
			else if (this.source.getRowType(i) == ReportConstants.rowTypeTotal) {
				
				if (this.source.getTableType() == ReportConstants.rowTypeTotal) {
					spanCells(i, 1, 6, lens);
				}
				
				else if (this.source.getTableType() == ReportConstants.rowTypeDetail || this.source.getTableType() == ReportConstants.rowTypeSubtotal)  {
					spanCells(i, 1, 2, lens);
				}
				
				// Total rows keep the normal body font, unlike subtotal rows.
				lens.setRowFont(i, bodyFont);
			}
			
			else if (this.source.getRowType(i) == ReportConstants.markerChartCategory) {
				lens.setRowFont(i, this.boldFont);
				lens.setRowHeight(i, this.bodyFont.getSize() + this.totalPadding);
				clearColumnBorders(i);
				lens.setRowBorder(i, ReportConstants.borderAll);
			}
			
			else if (this.source.getRowType(i) == ReportConstants.markerChartAccounts) {
				clearColumnBorders(i);
				lens.setRowBorder(i, 0);
			}
			
			else { // remaining detail rows
				
				if (!compact) {
					lens.setRowHeight(i, bodyFont.getSize() + rowPadding);
				}
				
				lens.setRowFont(i, bodyFont);
				lens.setRowBorder(ReportConstants.borderAll);
								
				// Adjacent rows of the same type run together only in tables of type 1 or 2, and
				// only with separators hidden.
				if (!showSeparators && (this.source.getTableType() == ReportConstants.rowTypeDetail || this.source.getTableType() == ReportConstants.rowTypeSubtotal)) {
				    if (i + 1 < source.getRowCount() && source.getRowType(i) == source.getRowType(i + 1)) {
				    	clearRowBorders(i);
				    }
				}
				
				applyLineWrapRow(i, lens, false);
				
			}
		}
	}
	
	/**
	 * Tests whether the given string, when stripped of leading spaces,
	 * corresponds to a known account
	 */
	private final boolean isKnownAccount(Object object) {
		
		try {
			if (object instanceof String) {
				// Only leading spaces are removed, so "   Travel" is looked up as "Travel"; a
				// non-String value, or a CreditListException from the lookup, gives false.
				object = this.trimLeading((String) object);
				return BudgetAppState.getInstance().getStatusBar().getModel().lookupAccount((String) object) != null;
			}
			else {
				return false;
			}
		}
		
		catch (CreditListException cle) {
			return false;
		}
	}
	
	/**
	 * Strip any number of leading/prefixed spaces from the given string
	 */
	private final String trimLeading(String string) {
		
		int i = 0;
		
		// Only the space character is skipped, and a string made only of spaces gives "".
		while (i < string.length() && string.charAt(i) == ' ') {
			i++;
		}
		
		return string.substring(i);
	}
	
	private final void spanCells(int row, int start, int len, DefaultTableLens lens) {
		
		try {
			// A span of Dimension(len, 1) covers len columns in one row, so spanCells(i, 1, 6)
			// merges columns 1 through 6.
			lens.setSpan(row, start, new Dimension(len, 1));
			lens.setAlignment(row, start, ReportConstants.alignLeft);
		}
		catch (CreditListException cle) {
			
		}
	}
	
		
	private final void clearColumnBorders(int row) {
		
		try {
			for (int i = 0; i < lens.getColCount(); i++) {
				
				// The last column keeps its border so the table's right edge still shows.
				if (i != lens.getColCount() - 1) {
					lens.setColBorder(row, i, 0);
				}
			}
		}

		catch (CreditListException cle) {
			
		}

	}
	
	private final void clearRowBorders(int row) {
	
		// Unlike clearColumnBorders, this clears every column, the last one included.
		for (int i = 0; i < lens.getColCount(); i++) {
			lens.setRowBorder(row, i, 0);
		}	
	}
	
	/**
	 * Apply or unapply line wrapping for every cell of a row
	 */
	private final void applyLineWrapRow(int row, DefaultTableLens lens, boolean v) {
		
		try {
			
			for (int i = 0; i < lens.getColCount(); i++) {
				applyLineWrap(row, i, v);
			}
		}
		catch (CreditListException cle) {
			
		}
	}
	
	private final void initColumns() {
		lens.setColAlignment(0, ReportConstants.alignLeft);
		
		// Type 3 tables only left-align column 0; other types also left-align column 1 and center
		// column 2.
		if (this.source.getTableType() != ReportConstants.rowTypeTotal) {
			lens.setColAlignment(1, ReportConstants.alignLeft);
			lens.setColAlignment(2, ReportConstants.alignCenter);
		}
		
		lens.setRowBorder(ReportConstants.borderAll);
		lens.setColBorder(ReportConstants.borderAll);
		
		// Runs after the defaults above, so the source's own settings can replace them.
		source.applyLens(lens);
	}
	
	public void highlightNegatives() {
		
		int spanColumn = this.source.getSpanColumn();
		int amountColumn = this.source.getAmountColumn();
												
		// Negatives are marked only when printing in color with negative-in-red enabled. Row 0 is
		// checked too, but header text that does not parse as a number stays uncolored.
		if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor() && BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()) {
							
			for (int i = 0; i < source.getRowCount(); i++) {
				
				if (spanColumn != -1) {
					Object o = lens.getObject(i, spanColumn);
										
					if (o != null) {
						
						try {
							// A value turns red when it contains "(" or parses below zero:
							// "(1,250)" and "-40" turn red, "1,250" parses to 1250 and stays as it
							// is, and text that does not parse is left alone. The cast requires
							// String cells.
							if (((String) o).contains("(") || (new DecimalFormat("#,###;").parse((String)o).doubleValue() < 0)) {
								lens.setForeground(i, spanColumn, Color.RED);
							}
						}
						catch (ParseException pe) {
						}
					}
				}
				
				if (amountColumn != -1) {
					Object o = lens.getObject(i, amountColumn);
										
					if (o != null) {
						try {
							
							if (((String)o).contains("(") || (new DecimalFormat("#,###").parse((String)o).doubleValue() < 0)) {
								lens.setForeground(i, amountColumn, Color.RED);
							}
						}
						catch (ParseException pe) {
							
						}
					}
				}
			}
		}
	}

	/**
	 * These accessors forward to the source and return null or 0 when it throws
	 * CreditListException.
	 */
	public Object getCell(int row, int col) {
		
		try {
			return source.getCell(row, col);
		}
		
		catch (CreditListException cle) {
			return null;
		}
	}
	
	public int getColumnCount() {
		
		try {
			return source.getColumnCount();
		}
		
		catch (CreditListException cle) {
			return 0;
		}
	}
	
	public int getRowCount() {
		
		try {
			  return source.getRowCount();
		}
		
		catch (CreditListException cle) {
			return 0;
		}
	}
	
	public int getLevelCount() {
		
		try {
			  return source.getLevelCount();
		}
		
		catch (CreditListException cle) {
			return 0;
		}
	}		
	
	
}// End of Formatter
