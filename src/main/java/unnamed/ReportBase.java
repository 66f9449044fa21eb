package unnamed;

import inetsoft.report.TableLens;
import inetsoft.report.lens.DefaultTableLens;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the printable report tables (topsheet, accounts, details, chart of accounts and the
 * slices taken from them). A subclass fills the header list and the rows (cells), one row type per
 * row, and places each ColumnKind at a column index; ReportSection and TableFormatter read the
 * rows back and format them through the hooks below.
 */
public abstract class ReportBase {
	/** How the account filter of the print setup (its mode, 3 for selected accounts) applies. */
	public enum PageMode {
		ALL, NON_ZERO, INCLUDED;

		public static final PageMode ZERO_FILTER = NON_ZERO, HIDE_ZERO_TOTALS = NON_ZERO, CONDENSED = NON_ZERO,
			TRUNCATION = NON_ZERO, GROUP_FILTER = INCLUDED, HIDE_EMPTY = INCLUDED, BRIEF = INCLUDED,
			COLUMN_SELECT = INCLUDED;

		private boolean expanded;

		static PageMode forMode(int mode) {
			return mode == 3 ? INCLUDED : mode == 2 ? NON_ZERO : ALL;
		}

		public int getMode() {
			return this == INCLUDED ? 3 : this == NON_ZERO ? 2 : 1;
		}

		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
	}

	/** What a RowBuilder does to a column: widen the column to its longest text, or cut the text. */
	public enum Action {
		SET_MAX_LENGTH, TRUNCATE
	}

	protected PrintOptions printOptions, options, reportOptions;
	/** The budget's own report settings: fringe posting level, rate threshold and its decimals. */
	protected BudgetSettings settings;
	protected Report budget, report, reportData, data;
	protected final ArrayList columns = new ArrayList();
	protected final ArrayList columnNames = columns, columnHeaders = columns, headers = columns;
	protected Object[][] cells;
	protected double scale, unitWidth, columnUnit;
	protected DecimalFormat numberFormat, wholeFormat, valueFormat, decimalFormat, fringeFormat, subtotalFormat;
	protected boolean fitToPage, expanded, totalsOnly, showSummary = true;
	protected PageMode pageMode;
	protected String title;
	protected int level;
	private final ArrayList<Integer> rowTypes = new ArrayList<>();
	private final ArrayList<Integer> rowColors = new ArrayList<>();
	private final ArrayList<String> rowLabels = new ArrayList<>();
	private final Map<ColumnKind, Integer> columnIndex = new EnumMap<>(ColumnKind.class);
	private final Map<ColumnKind, Double> columnWidth = new EnumMap<>(ColumnKind.class);
	private final Map<ColumnKind, Boolean> columnVisible = new EnumMap<>(ColumnKind.class);
	private final Map<Integer, int[]> rowMarks = new HashMap<>();
	private final Map<Integer, int[]> rowSpans = new HashMap<>();
	private final Map<Integer, Integer> rowIndents = new HashMap<>();
	private boolean descriptionTruncated = true;
	private final Font font;
	private double pageHeight;

	protected ReportBase(PrintOptions printOptions, int level) {
		this.printOptions = printOptions != null ? printOptions : BudgetAppState.getInstance().getPrintSetup();
		this.options = this.reportOptions = this.printOptions;
		this.level = level;
		this.budget = this.report = this.reportData = this.data =
			BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
		this.settings = this.budget.getSettings();
		this.pageMode = PageMode.forMode(this.printOptions.getTopMargin());
		this.font = new Font("Dialog", Font.PLAIN, this.printOptions.getFontSize());
		// One unit is the width of an average digit in the print font.
		this.scale = this.unitWidth = this.columnUnit = font.getStringBounds("0", new FontRenderContext(null, true, true)).getWidth();
		this.numberFormat = new DecimalFormat("#,##0.00;(#,##0.00)");
		this.wholeFormat = new DecimalFormat("#,##0;(#,##0)");
		this.valueFormat = new DecimalFormat("#,##0.##;(#,##0.##)");
		this.decimalFormat = this.fringeFormat = new DecimalFormat("#,##0.00####;(#,##0.00####)");
		this.subtotalFormat = this.wholeFormat;
	}

	protected ReportBase(String title, int level) {
		this((PrintOptions) null, level);
		this.title = title;
	}

	/**
	 * One row of cells addressed by ColumnKind through the report's column indexes. Kinds the
	 * report does not show are ignored.
	 */
	public class RowBuilder {
		private Object[] row;

		public RowBuilder() {
		}

		public RowBuilder(int size) {
			row = new Object[size];
		}

		public RowBuilder(Object row) {
			this.row = (Object[]) row;
		}

		public void setRow(Object row) {
			this.row = (Object[]) row;
		}

		public void load(Object row) {
			setRow(row);
		}

		public void add(Object row) {
			setRow(row);
		}

		public void addRow(Object row) {
			setRow(row);
		}

		public void setCell(ColumnKind kind, Object value) {
			int index = getColumnIndex(kind);
			if(index >= 0 && index < row.length) {
				row[index] = value;
			}
		}

		public void put(ColumnKind kind, Object value) {
			setCell(kind, value);
		}

		public void setText(ColumnKind kind, Object value) {
			setCell(kind, value);
		}

		public Object getCell(ColumnKind kind) {
			int index = getColumnIndex(kind);
			return index >= 0 && index < row.length ? row[index] : null;
		}

		public Object get(ColumnKind kind) {
			return getCell(kind);
		}

		public String getText(ColumnKind kind) {
			Object value = getCell(kind);
			return value == null ? null : value.toString();
		}

		public boolean hasValue(ColumnKind kind) {
			return getCell(kind) != null;
		}

		public boolean contains(ColumnKind kind) {
			return hasValue(kind);
		}

		public Object[] toArray() {
			return row;
		}

		public Object[] build() {
			return row;
		}

		/** SET_MAX_LENGTH widens the column to this row's text; TRUNCATE cuts the text to the column. */
		public void apply(ColumnKind kind, Action action) {
			String text = getText(kind);
			if(text == null) {
				return;
			}
			double width = textWidth(text) + 2 * unitWidth;
			if(action == Action.SET_MAX_LENGTH) {
				if(width > columnWidth.getOrDefault(kind, 0d)) {
					columnWidth.put(kind, width);
				}
			}
			else if(columnWidth.containsKey(kind) && width > columnWidth.get(kind)) {
				int length = text.length();
				while(length > 1 && textWidth(text.substring(0, length - 1) + "...") + 2 * unitWidth > columnWidth.get(kind)) {
					length--;
				}
				setCell(kind, text.substring(0, length - 1) + "...");
			}
		}

		public void setAction(ColumnKind kind, Action action) {
			apply(kind, action);
		}

		public void setMode(ColumnKind kind, Action action) {
			apply(kind, action);
		}
	}

	private double textWidth(String text) {
		return font.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth();
	}

	// Rows

	/** The rows built; while rows are still being collected, the rows typed so far. */
	public int getRowCount() {
		return cells == null ? rowTypes.size() : cells.length;
	}

	public int rowCount() {
		return getRowCount();
	}

	public int size() {
		return getRowCount();
	}

	public boolean isEmpty() {
		return getRowCount() <= getHeaderRowCount();
	}

	/** The width of the rows built (slices hold rows only), else the number of headers. */
	public int getColumnCount() {
		return cells != null && cells.length > 0 ? cells[0].length : columns.size();
	}

	public ArrayList getColumns() {
		return columns;
	}

	public ArrayList getHeaderList() {
		return columns;
	}

	public int getHeaderRowCount() {
		return 1;
	}

	public Object getCell(int row, int col) {
		return cells[row][col];
	}

	public Object getValueAt(int row, int col) {
		return getCell(row, col);
	}

	public Object[][] getCells() {
		return cells;
	}

	public Object[][] getData() {
		return cells;
	}

	public void toArray(Object[][] target) {
		for(int i = 0; i < target.length && i < getRowCount(); i++) {
			target[i] = cells[i];
		}
	}

	/** Appends a row (with no row type: the caller adds it). */
	public void add(Object[] row) {
		Object[][] grown = new Object[getRowCount() + 1][];
		for(int i = 0; i < getRowCount(); i++) {
			grown[i] = cells[i];
		}
		grown[grown.length - 1] = row;
		cells = grown;
	}

	public void addRowType(int type) {
		rowTypes.add(type);
		rowColors.add(0);
		rowLabels.add(null);
	}

	public void setRowType(int type) {
		addRowType(type);
	}

	public void addRowMarker(int type) {
		addRowType(type);
	}

	public void insertRowMarker(int index, int type) {
		rowTypes.add(index, type);
		rowColors.add(index, 0);
		rowLabels.add(index, null);
	}

	public void insertRowType(int index, int type) {
		insertRowMarker(index, type);
	}

	public void setRowType(int row, int type) {
		rowTypes.set(row, type);
	}

	public int getRowType(int row) {
		return row >= 0 && row < rowTypes.size() ? rowTypes.get(row) : 0;
	}

	public int rowType(int row) {
		return getRowType(row);
	}

	/** Records the category and line item a row belongs to. */
	public void markRow(int row, int categoryIndex, int lineItemIndex) {
		rowMarks.put(row, new int[] {categoryIndex, lineItemIndex});
	}

	public void setGroupSpan(int row, int categoryIndex, int lineItemIndex) {
		markRow(row, categoryIndex, lineItemIndex);
	}

	/** Indents the description of a row by a number of levels. */
	public void setIndent(int row, int levels) {
		rowIndents.put(row, levels);
	}

	/** Joins the columns first to last of a row into one cell. */
	public void setRowSpan(int row, int first, int last) {
		rowSpans.put(row, new int[] {first, last});
	}

	/** The number of rows typed so far. */
	public int getRowIndex() {
		return rowTypes.size();
	}

	public int getCurrentRowIndex() {
		return rowTypes.size();
	}

	public void setRowColor(int row, int color) {
		rowColors.set(row, color);
	}

	public int getRowColor(int row) {
		return row >= 0 && row < rowColors.size() ? rowColors.get(row) : 0;
	}

	public void setRowLabel(int row, String label) {
		rowLabels.set(row, label);
	}

	public String getRowLabel(int row) {
		return row >= 0 && row < rowLabels.size() ? rowLabels.get(row) : null;
	}

	public void refresh() {
		rowTypes.clear();
		rowColors.clear();
		rowLabels.clear();
		rowMarks.clear();
		rowSpans.clear();
		rowIndents.clear();
		cells = null;
		buildRows();
	}

	public void reset() {
		refresh();
	}

	// Columns

	public void setColumnIndex(ColumnKind kind, int index) {
		columnIndex.put(kind, index);
	}

	public void setColumnPosition(ColumnKind kind, int index) {
		setColumnIndex(kind, index);
	}

	public int getColumnIndex(ColumnKind kind) {
		return columnIndex.getOrDefault(kind, -1);
	}

	public int columnIndex(ColumnKind kind) {
		return getColumnIndex(kind);
	}

	public ArrayList getColumnList() {
		return columns;
	}

	public boolean hasColumn(ColumnKind kind) {
		return getColumnIndex(kind) >= 0;
	}

	public boolean isColumnVisible(ColumnKind kind) {
		return columnVisible.getOrDefault(kind, printOptions.getColumnVisible(kind));
	}

	public boolean isColumnShown(ColumnKind kind) {
		return isColumnVisible(kind);
	}

	/** Shows or hides a column in this report only. */
	public void setColumnVisible(ColumnKind kind, boolean visible) {
		columnVisible.put(kind, visible);
	}

	/** A set hidden flag keeps the column (resetHiddenColumns sets all); it drops only once the options are changed. */
	public boolean isColumnHidden(ColumnKind kind) {
		return printOptions.getChanged() && !printOptions.getColumnHidden(kind);
	}

	public void setColumnWidth(ColumnKind kind, double width) {
		columnWidth.put(kind, width);
	}

	public void setDefaultWidth(ColumnKind kind, double width) {
		setColumnWidth(kind, width);
	}

	public int getColumnWidth(ColumnKind kind) {
		return (int) Math.round(columnWidth(kind));
	}

	public double columnWidth(ColumnKind kind) {
		return columnWidth.getOrDefault(kind, 0d);
	}

	public double getDefaultWidth(ColumnKind kind) {
		return columnWidth(kind);
	}

	/** Numbers widen their column to fit; text is cut to the column (descriptions only when truncated). */
	public boolean isSetMaxLength(ColumnKind kind) {
		switch(kind) {
		case DESCRIPTION:
			return !descriptionTruncated;
		case LINE_NUMBER:
		case AGGR_FRINGE:
		case FRINGES:
		case GROUPS:
		case LOCATION:
		case SET:
		case CURRENCY:
			return false;
		default:
			return true;
		}
	}

	public void setDescriptionTruncated(boolean truncated) {
		descriptionTruncated = truncated;
	}

	public int getWrapColumn() {
		return getDescriptionColumn();
	}

	public boolean hasOriginalAndVariance() {
		return isColumnVisible(ColumnKind.ORIGINAL_AND_VARIANCE);
	}

	public boolean showsVariance() {
		return hasOriginalAndVariance();
	}

	public boolean isPageNumberVisible() {
		return isColumnVisible(ColumnKind.PAGE_NUMBER);
	}

	public boolean showsCategoryPageNumbers() {
		return isPageNumberVisible();
	}

	// Formats

	public String formatAmount(double value) {
		return numberFormat.format(value);
	}

	public String formatCents(double value) {
		return numberFormat.format(value);
	}

	public String formatWhole(double value) {
		return wholeFormat.format(Math.round(value));
	}

	public String formatRounded(double value) {
		return formatWhole(value);
	}

	public String formatPlainAmount(double value) {
		return formatAmount(value);
	}

	public String formatValue(double value, DecimalFormat format) {
		return format.format(value);
	}

	public String formatNumber(double value, DecimalFormat format) {
		return formatValue(value, format);
	}

	// Filters of the print setup

	public PageMode getPageMode() {
		return pageMode;
	}

	/** As NotesSheet: in mode 3, a name is selected when the print setup's name map holds its index. */
	public boolean isAccountSelected(String name) {
		return printOptions.getTopMargin() == 3 && name != null && name.trim().length() > 0
			&& printOptions.getNameMap() != null
			&& printOptions.getNameMap().get(BudgetDataManager.getColumnIndex(name.trim())) != null;
	}

	public boolean isIncluded(String name) {
		return isAccountSelected(name);
	}

	public boolean isAccountExcluded(Account account) {
		return pageMode == PageMode.INCLUDED && !isAccountSelected(account.getName());
	}

	public boolean isAccountExcluded(BudgetCategory category) {
		return pageMode == PageMode.INCLUDED && !isAccountSelected(category.getName());
	}

	public boolean matchesFilter(String name) {
		return isAccountSelected(name);
	}

	public boolean isSkippedAccount(Account account) {
		return isAccountExcluded(account);
	}

	public boolean isSuppressed(Account account) {
		return isAccountExcluded(account);
	}

	public boolean isSuppressed(BudgetCategory category) {
		return isAccountExcluded(category);
	}

	public boolean isExcluded(Account account) {
		return isAccountExcluded(account);
	}

	public boolean isExcluded(BudgetCategory category) {
		return isAccountExcluded(category);
	}

	public boolean isHiddenLine(BudgetLine line) {
		return false;
	}

	public boolean isEmptyCategory(BudgetCategory category) {
		return category.getLineItems() == null || category.getLineItems().isEmpty();
	}

	/** Columns wider than the page: the table is fitted to the page. */
	public void setOverflow(boolean overflow) {
		this.fitToPage = overflow;
	}

	// Account range of the print setup: the primary format holds the first category and its first
	// account, the secondary format the last ones (-3 for the last).

	public int getStartIndex() {
		return printOptions.getPrimaryFormat() == null ? 0 : printOptions.getPrimaryFormat().getStart();
	}

	public int getStartOffset() {
		return printOptions.getPrimaryFormat() == null ? 0 : printOptions.getPrimaryFormat().getEnd();
	}

	public int getEndIndex() {
		return printOptions.getSecondaryFormat() == null ? -3 : printOptions.getSecondaryFormat().getStart();
	}

	public int getEndOffset() {
		return printOptions.getSecondaryFormat() == null ? -3 : printOptions.getSecondaryFormat().getEnd();
	}

	public int computeFirstRow() {
		return getStartIndex();
	}

	public int findLastRow() {
		return getEndIndex();
	}

	public int computeFirstRowOffset() {
		return getStartOffset();
	}

	public int computeLastRowOffset() {
		return getEndOffset();
	}

	public int getRangeStartRow() {
		return getStartIndex();
	}

	public int getRangeEndRow() {
		return getEndIndex();
	}

	public int getRangeStartOffset() {
		return getStartOffset();
	}

	public int getRangeEndOffset() {
		return getEndOffset();
	}

	public int getFirstRowIndex() {
		return getStartIndex();
	}

	public int getLastRowIndex() {
		return getEndIndex();
	}

	public int getFirstColumnIndex() {
		return getStartOffset();
	}

	public int getLastColumnIndex() {
		return getEndOffset();
	}

	// Hooks a report overrides

	public void buildRows() {
		populateRows();
		fillRows();
	}

	public void populateRows() {
	}

	public void fillRows() {
	}

	public void computeColumnWidths() {
		layoutColumns();
	}

	public void layoutColumns() {
	}

	/** Formats the printed lens: widths, alignments, the report's own formatting and the row spans. */
	public void applyLens(DefaultTableLens lens) {
		computeColumnWidths();
		setAlignments(lens);
		applyLensFormat(lens);
		formatTable(lens);
		applyColumnLayout(lens);
		applyTableLayout(lens);
		// Row indents and spans are kept by this report's row numbers: a slice's lens gets none.
		if(lens.getRowCount() != getRowCount()) {
			return;
		}
		int description = getDescriptionColumn();
		for(Map.Entry<Integer, Integer> indent : rowIndents.entrySet()) {
			if(description >= 0 && indent.getKey() < lens.getRowCount() && lens.getObject(indent.getKey(), description) != null) {
				lens.setObject(indent.getKey(), description, "   ".repeat(Math.max(0, indent.getValue()))
					+ lens.getObject(indent.getKey(), description));
			}
		}
		for(Map.Entry<Integer, int[]> span : rowSpans.entrySet()) {
			lens.setSpan(span.getKey(), span.getValue()[0], new Dimension(span.getValue()[1] - span.getValue()[0] + 1, 1));
		}
	}

	public void applyTableLayout(DefaultTableLens lens) {
	}

	public void applyLensFormat(DefaultTableLens lens) {
	}

	public void formatTable(DefaultTableLens lens) {
	}

	public void applyColumnLayout(DefaultTableLens lens) {
	}

	public void setAlignments(DefaultTableLens lens) {
	}

	public void refreshLayout() {
		computeColumnWidths();
	}

	/**
	 * True when the columns do not fit the page: computeColumnWidths then set expanded (or
	 * totalsOnly), and DetailReportSection prints a warning instead of the section.
	 */
	public boolean allowsPageBreak() {
		return expanded || totalsOnly;
	}

	/** The rows as a table lens for printing. */
	public TableLens getTableLens() {
		DefaultTableLens lens = new DefaultTableLens(cells == null ? new Object[0][0] : cells);
		lens.setHeaderRowCount(getHeaderRowCount());
		return lens;
	}

	public PrintOptions getOptions() {
		return printOptions;
	}

	public PrintOptions getSettings() {
		return printOptions;
	}

	public String getTitle() {
		return title;
	}

	public String getReportName() {
		return getTitle();
	}

	public String getHeading() {
		return getTitle();
	}

	public int getReportType() {
		return level;
	}

	public int getSectionType() {
		return getReportType();
	}

	public int getTableType() {
		return level;
	}

	public int getLevelCount() {
		return level;
	}

	public int getBreakMode() {
		return printOptions.getPageBreakOption();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setTotalsOnly(boolean totalsOnly) {
		this.totalsOnly = totalsOnly;
	}

	public boolean isSummaryReport() {
		return false;
	}

	public boolean isSummaryVisible() {
		return showSummary;
	}

	public boolean isFitToPage() {
		return fitToPage;
	}

	public boolean hasDrillDown() {
		return false;
	}

	/** The height in points a page gives the section's tables (ReportSection passes it). */
	public void setIndent(double pageHeight) {
		this.pageHeight = pageHeight;
	}

	/**
	 * The rows each page's table takes, its header row included: ReportSection cuts the rows into
	 * tables of these sizes, one per page.
	 */
	public int[] getRowBreaks() {
		int body = Math.max(0, getRowCount() - 1);
		FontRenderContext context = new FontRenderContext(null, true, true);
		double rowHeight = font.getLineMetrics("Xg", context).getHeight() + 4;
		if(pageHeight <= 0) {
			return new int[] {body + 1};
		}
		int perPage = Math.max(2, (int) (pageHeight / rowHeight));
		int[] breaks = new int[Math.max(1, (body + perPage - 2) / (perPage - 1))];
		java.util.Arrays.fill(breaks, perPage);
		return breaks;
	}

	public boolean hasLineItem(int row) {
		return getCategoryIndex(row) >= 0 && getLineItemIndex(row) >= 0;
	}

	public int getCategoryIndex(int row) {
		return rowMarks.containsKey(row) ? rowMarks.get(row)[0] : -1;
	}

	public int getLineItemIndex(int row) {
		return rowMarks.containsKey(row) ? rowMarks.get(row)[1] : -1;
	}

	public int getFirstRow() {
		return 0;
	}

	public int getLastRow() {
		return getRowCount() - 1;
	}

	public int getStartRow() {
		return getFirstRow();
	}

	public int getEndRow() {
		return getLastRow();
	}

	public int getFirstRowOffset() {
		return 0;
	}

	public int getLastRowOffset() {
		return 0;
	}

	public int getFirstColumn() {
		return 0;
	}

	public int getLastColumn() {
		return getColumnCount() - 1;
	}

	public int getDescriptionColumn() {
		return getColumnIndex(ColumnKind.DESCRIPTION);
	}

	public int getTotalColumn() {
		return getColumnIndex(ColumnKind.TOTAL);
	}

	public int getSubtotalColumn() {
		return getColumnIndex(ColumnKind.SUBTOTAL);
	}

	public int getAmountColumn() {
		return getColumnIndex(ColumnKind.AMOUNT);
	}

	public int getSpanColumn() {
		return getDescriptionColumn();
	}

	public int getHeaderIndex() {
		return 0;
	}

	public int getFooterIndex() {
		return getRowCount() - 1;
	}

	public int getGroupIndex() {
		return -1;
	}

	public int getSubtotalIndex() {
		return getSubtotalColumn();
	}

	public int getIndentStart() {
		return -1;
	}

	public int getIndentEnd() {
		return -1;
	}

	public int getDepthMin() {
		return -1;
	}

	public int getDepthMax() {
		return -1;
	}

	public int getFirstOptionalColumn() {
		return -1;
	}

	public int getSecondOptionalColumn() {
		return -1;
	}

	public int getThirdOptionalColumn() {
		return -1;
	}

	public int getFourthOptionalColumn() {
		return -1;
	}
}
