/*
 * Builds the account report table: a header, then each budget category in a range with its account
 * line items, total and charge rows, spacers and an optional Range Total row, using description,
 * page number and amount columns. The constructor picks the columns and widths and calls
 * populateRows, which walks the categories, hands line items to addAccountRows and non-plain lines
 * to addRow, and keeps one row marker per row. The range fields, accountIncluded, accountSelected
 * and rangeTotal carry state between these methods, so populateRows must set the range before the
 * account rows are built. When the options' top margin equals 3, rows are limited to selected
 * categories and accounts. computeColumnWidths fits the widths to the printable span and shortens
 * long descriptions in the filter's detail tables, and applyTableLayout applies the widths to a
 * table.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AccountReportModel
    extends ReportBase
{

	/**
	 * These four fields hold the printed range: the first and last category index, plus the first
	 * and last line item within those two categories. populateRows sets them before walking the
	 * categories and addAccountRows reads them; an end offset of -3 means through the category's
	 * last item.
	 */
	private int startIndex;
	private int startOffset;
	private int endIndex;
	private int endOffset;

    /**
     * populateRows marks the page number column for truncation and the columns in maxLengthColumns
     * for maximum length.
     */
    private static final ColumnKind [] truncatedColumns  = new ColumnKind [] {ColumnKind.PAGE_NUMBER};
    private static final ColumnKind [] maxLengthColumns  = new ColumnKind [] {
                                                               ColumnKind.ACCOUNT_NUMBER,
                                                               ColumnKind.TOTAL,
                                                               ColumnKind.ORIGINAL,
                                                               ColumnKind.VARIANCE
                    };

    /**
     * Running sum of plain and fringe-total account amounts added by addAccountRows, printed in
     * the Range Total row when the range has a set end.
     */
    private double rangeTotal = 0;

    /**
     * Source of the detail tables whose description cells computeColumnWidths shortens to fit;
     * when null, nothing is truncated.
     */
    private AccountReport filter;
    /**
     * Index of the description column, set to 1 by computeColumnWidths and used both to widen that
     * column and to test and truncate cells.
     */
    private int accountColumn = 0;

    /**
     * True when the current plain category's own name is selected; set per category in
     * populateRows and read by addAccountRows.
     */
    private boolean accountIncluded = false;
    /**
     * Reset at the start of each addAccountRows call.
     */
    private boolean accountSelected = false;

    /**
     * Column order is account number, description, page, then original, total and variance when
     * hasOriginalAndVariance is true, or total alone otherwise; the row builders put amounts at
     * indexes 3 to 5 or at 3 to match.
     */
    public AccountReportModel(PrintOptions options)
    {
        super(options, 0);

        int count = 0;

        ArrayList captions = CaptionDialog.getCaptions(CaptionDialog.ACCOUNT_SECTION_INDEX);
        super.columns.add(CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_ACCT_NO));
        setColumnPosition(ColumnKind.ACCOUNT_NUMBER, count++);

        super.columns.add(CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_DESCRIPTION));
        setColumnPosition(ColumnKind.DESCRIPTION, count++);

        super.columns.add(CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_PAGE));
        setColumnPosition(ColumnKind.PAGE_NUMBER, count++);

        if(hasOriginalAndVariance())
        {
            super.columns.add(CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_ORIG));
            setColumnPosition(ColumnKind.ORIGINAL, count++);

            super.columns.add(CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_TOTAL));
            setColumnPosition(ColumnKind.TOTAL, count++);

            super.columns.add(CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_VAR));
            setColumnPosition(ColumnKind.VARIANCE, count);
        }
        else
        {
            super.columns.add(CaptionDialog.getCaptionAt(captions, CaptionDialog.ACCOUNT_TOTAL));
            setColumnPosition(ColumnKind.TOTAL, count);
        }

        // Widths are given as multiples of scale.
        setColumnWidth(ColumnKind.ACCOUNT_NUMBER, 5.0d * scale);
        setColumnWidth(ColumnKind.DESCRIPTION, 20.0d * scale);

        setColumnWidth(ColumnKind.PAGE_NUMBER, 5d * scale);
        setColumnWidth(ColumnKind.ORIGINAL, 6d * scale);
        setColumnWidth(ColumnKind.VARIANCE, 6d * scale);
        setColumnWidth(ColumnKind.TOTAL, 6d * scale);

        // populateRows runs inside the constructor, reading the range and the print options
        // through the base class.
        populateRows();
    }

    /**
     * The header row is the column captions in column order, marked as header; populateRows adds
     * it first, so it is row 0, which applyTableLayout aligns.
     */
    private final void addHeaderRow(ArrayList rowVector)
    {
        Object row [] = new Object[super.columns.size()];

        for(int j = 0; j < super.columns.size(); j++)
            row[j] = super.columns.get(j);

        rowVector.add(row);
        addRowMarker(ReportConstants.markerHeader);
    }

    /**
     * Adds one category's line items within the range: the start category begins at startOffset,
     * the end category stops at endOffset, and other categories print whole. Example: index equal
     * to startIndex with startOffset 2, not the end index, over 5 items prints items 2 to 4.
     */
    private final void addAccountRows(ArrayList rowVector, ArrayList accounts, String category, int index)
    {
        // A SkipRowException from any step ends this category's remaining rows silently.
        try
        {

            int iFirstRow = (index == startIndex) ? startOffset : 0;
            int iLastRow;

            if(index == endIndex)
            {
                iLastRow = endOffset;
                // -3 marks a range that runs to the end
                if(iLastRow == -3)
                {
                    iLastRow = accounts.size() - 1;
                }
            }
            else
                iLastRow = accounts.size() - 1;

            // Reset per category so populateRows sees only this category's selections.
            accountSelected = false;
            for(int i = iFirstRow; i <= iLastRow; i++)
            {

                Object row[] = new Object[super.columns.size()];
                Account acc = (Account)accounts.get(i);

                // accountSelected is set once any account of this category is selected.
                // populateRows reads it afterwards to decide on the blank row.
                boolean selected = isAccountSelected(acc.getName());
                accountSelected = accountSelected || selected;

                // With top margin 3, an account prints only if it is selected or its category is
                // selected.
                if(super.options.getTopMargin() == 3
                   && !(selected || accountIncluded))
                    continue;

                // Plain accounts are dropped when the page mode is NON_ZERO and the total is zero,
                // or when it is INCLUDED and the account is excluded.
                if(acc.getType() ==  BudgetLine.TYPE_PLAIN)
                {
                    if(getPageMode() == PageMode.NON_ZERO && (acc.getTotal() == 0d))
                        continue;

                    if((getPageMode() == PageMode.INCLUDED) && isAccountExcluded(acc))
                        continue;

                    String accName = acc.getName();
                    // A leading * flags an account with a printable note.
                    if(acc.hasPrintableNote())
                        accName = "*"+accName;

                    row[0] = accName;
                    row[1] = acc.describe();

                    // The page cell stays blank under text wrap or when the page is 0.
                    if(!(super.options.getTextWrap())
                        && (acc.getPage() != 0))
                        row[2] =  Short.toString(acc.getPage());

                    // The marker comes before the row; skipped accounts return before any marker,
                    // so each added row has exactly one marker in order.
                    addRowMarker(-1000);

                    // Only plain and fringe-total lines feed rangeTotal; CODE_TOTAL lines are not
                    // added.
                    rangeTotal +=  acc.getTotal();

                }
                else if(acc.getType() ==  BudgetLine.CODE_TOTAL)
                {
                    	// Category total line: a blank number cell, and a description naming the
                    	// category passed in.
                    	row[0] = null;
                        row[1] = "Account Total for " +category;
                  	addRowMarker(ReportConstants.markerTotal);
                }
		else if(acc.getType() == BudgetLine.CODE_TOTAL_FRINGES)
		{
                    row[0] = acc.getName();
                    row[1] = acc.describe();
                    rangeTotal += acc.getTotal();
		    addRowMarker(-4);
		}
		else
		{

        // Any other type is skipped with no row or marker; the type is printed only in verbose
        // mode.
        if(EPBudgeting.verbose)
		    System.out.println("Left Out Type == "+acc.getType());

		    continue;
		}

                // Amounts go to original, total and variance at 3 to 5, or to total alone at 3,
                // matching the constructor's column order.
                if(hasOriginalAndVariance())
                {
                    row[3] = formatAmount(acc.getOriginal());
                    row[4] = formatAmount(acc.getTotal());
                    row[5] = formatAmount(acc.getVariance());
                }
                else
                    row[3] = formatAmount(acc.getTotal());

                rowVector.add(row);
            }
        }
        catch(SkipRowException e)
        {}
    }

    /**
     * Adds one row for a non-plain category line (totals, charges, fringes), each kind with its
     * own marker, then fills the shared amount cells; unknown types add nothing.
     */
    private final void addRow(ArrayList rowVector, BudgetCategory category)
    {
        Object row[] = new Object[super.columns.size()];

        if(category.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL)
        {
            fillRowCells(row, category);
            addRowMarker(2);
        }
        else if(category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES)
        {
            // Production fringes with a zero total are dropped in NON_ZERO and INCLUDED modes.
            if(((getPageMode() == PageMode.NON_ZERO)
                || (getPageMode() == PageMode.INCLUDED))
                && (category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES)
                && (category.getTotal() == 0d))
                return;

            row[0] = category.getName();
            row[1] = category.describe();

            // Unlike fillRowCells, this prints a page number of 0.
            if(isPageNumberVisible()
                && !(super.options.getTextWrap()))
                row[2] = Short.toString(category.getPageNumber());

            addRowMarker (101);
        }
        else if(category.getType() == BudgetLine.TYPE_CHARGE)
        {
            fillRowCells(row, category);
            addRowMarker(3);
        }
        else if((category.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE)
                || (category.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE)
                || (category.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW))
        {
            fillRowCells(row, category);
            addRowMarker(203);
        }
        else if(category.getType() == BudgetLine.CODE_TOTAL_FRINGES)
        {
      // Fringe totals show only the description.
      row[0] = null;
      row[1] = category.describe();
            addRowMarker(202);
        }
    	else if((category.getType() == BudgetLine.CODE_TOTAL)
    		||  (category.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL)
    		||  (category.getType() == BudgetLine.CODE_NET_TOTAL))
    	{
    		fillRowCells(row, category);
    		addRowMarker(201);
    	}
        else
        {
            // Unknown types return before any marker is added, so markers stay in step with rows.
            if(EPBudgeting.verbose)
                System.out.println("The left out type == "+category.getType());
            return;
        }


        if(hasOriginalAndVariance())
        {
            row[3] = formatAmount(category.getOriginalTotal());
            row[4] = formatAmount(category.getTotal());
            row[5] = formatAmount(category.getVariance());
        }
        else
            row[3] = formatAmount(category.getTotal());

        rowVector.add(row);
    }

    /**
     * Sets the common cells of total-like rows: a blank number, the description, and the page
     * number when visible, not wrapping and nonzero. A SkipRowException leaves the cells set so
     * far, and the caller still adds the row.
     */
    private final void fillRowCells(Object row[], BudgetCategory category)
    {
        try
        {
            row[0] = null;
            row[1] = category.describe();

            if(isPageNumberVisible()
                && !(super.options.getTextWrap()) && !(category.getPageNumber() == 0))
                row[2] = Short.toString(category.getPageNumber());

        }
        catch(SkipRowException e)
        {}
    }

    /**
     * Rebuilds cells from scratch: the header, each category in the range, then an optional Range
     * Total row.
     */
    @Override
    public  void populateRows()
    {
        try
        {

            ArrayList rowVector = new ArrayList();
            addHeaderRow(rowVector);

            startIndex = getStartIndex();
            // An end index of -3 means through the last category.
            if(getEndIndex() == -3)
            {
                endIndex = (super.budget.getCategories().size() - 1);
            }
            else
                endIndex = getEndIndex();

            startOffset = getStartOffset();
            endOffset = getEndOffset();

            for(int index = startIndex; index <= endIndex; index++)
            {
                BudgetCategory category = super.budget.getCategories().get(index);

                // Plain categories get a name row, their account rows and a spacer; other types go
                // to addRow, and only when top margin is not 3.
                if(category.getType() ==  BudgetLine.TYPE_PLAIN)
                {
                    // The category and all its accounts are skipped when the mode is NON_ZERO with
                    // a zero total, or INCLUDED with the category excluded.
                    if (!((getPageMode() == PageMode.NON_ZERO) && (category.getTotal() == 0d))
                            && !((getPageMode() == PageMode.INCLUDED) && isAccountExcluded(category)))
                    {
            // Set before addAccountRows, which then lets every account of a selected category
            // through when top margin is 3.
            accountIncluded = isAccountSelected(category.getName());
            if(accountIncluded
                    || !(super.options.getTopMargin() == 3))
            {

                Object row[] = new Object[super.columns.size()];
                String catName = category.getName();
                if(category.hasPrintableNote())
                    catName = "*"+catName;

                row[0] = catName;
                row[1] = category.describe();

                if(isPageNumberVisible()
                    && !(super.options.getTextWrap()) && !(category.getPageNumber() == 0))
                    row[2] = Short.toString(category.getPageNumber());

                rowVector.add(row);
                addRowMarker(ReportConstants.markerCategory);
            }

                        addAccountRows(rowVector, category.getLineItems(), category.getName(), index);

            // A spacer follows when the category or one of its accounts was selected, and always
            // when top margin is not 3.
            if(accountIncluded
                    || accountSelected
                    || !(super.options.getTopMargin() == 3))
            {
                Object row[] = new Object[super.columns.size()];
                rowVector.add(row);
                addRowMarker(ReportConstants.markerSpacer);
            }
                    }
                }
                 else if(super.options.getTopMargin() != 3)
                    addRow(rowVector, category);
            }

            // A Range Total row is added only for a bounded end and goes before the last row.
            // Example: with 10 rows it is inserted at index 9; the list then has 11 rows, and its
            // marker goes to 11 - 2 = 9.
            if(getEndIndex() != -3)
            {
                Object row[] = new Object[super.columns.size()];
                row[1] = "Range Total";

                    DecimalFormat decFormat =
                        new DecimalFormat("######0.00;(######0.00)");
                    String tot = decFormat.format(rangeTotal);
                    // The amount goes in the total column: 4 with original and variance, 3
                    // otherwise.
                    row[hasOriginalAndVariance() ? 4 : 3] = this.formatAmount(rangeTotal);

                rowVector.add(rowVector.size() -1, row);
                insertRowMarker( rowVector.size() -2, ReportConstants.markerTotal);

            }

            // The first pass adds each row to the builder and marks the listed columns for maximum
            // length; the second pass marks the page column for truncation.
            ReportBase.RowBuilder builder = new ReportBase.RowBuilder();

            for(int j = 0; j < rowVector.size(); j++)
            {
                builder.add(rowVector.get(j));
                for(ColumnKind eColumn : maxLengthColumns)
                    builder.setAction(eColumn,
                                      ReportBase.Action.SET_MAX_LENGTH);
            };

            for(int j = 0; j < rowVector.size(); j++)
            {
                builder.add(rowVector.get(j));
                for(ColumnKind eColumn : truncatedColumns)
                    builder.setAction(eColumn,
                                      ReportBase.Action.TRUNCATE);
            };

            // toArray fills the given array because its length equals the row count.
            cells = new Object[rowVector.size()][super.columns.size()];
            rowVector.toArray(cells);
        }
        catch(SkipRowException e)
        {}
    }


    /**
     * Column widths in column order, with room for six; filled by computeColumnWidths.
     */
    private int columnWidths[];

    @Override
    public void computeColumnWidths()
    {
        columnWidths = new int[6];

        int count = 0;
        // Filled in the same order as the constructor's columns.
        columnWidths[count++] = getColumnWidth(ColumnKind.ACCOUNT_NUMBER);

        this.accountColumn = count++;
        columnWidths[this.accountColumn] = getColumnWidth(ColumnKind.DESCRIPTION);

        columnWidths[count++] = getColumnWidth(ColumnKind.PAGE_NUMBER);

        if(hasOriginalAndVariance())
        {
            columnWidths[count++] = getColumnWidth(ColumnKind.ORIGINAL);
            columnWidths[count++] = getColumnWidth(ColumnKind.TOTAL);
            columnWidths[count++] = getColumnWidth(ColumnKind.VARIANCE);
        }
        else
            columnWidths[count++] = getColumnWidth(ColumnKind.TOTAL);


        // Only the first columns.size() entries are summed; unused slots stay 0.
        int widthSum = 0;

        for(int i = 0; i < super.columns.size(); i++)
            widthSum += columnWidths[i];

        double maxRange;

        // Orientation value 0 takes the printable height as the available span; any other value
        // takes the printable width.
        if(super.budget.getPageSettings().getOrientationValue(0) == 0)
            maxRange = super.budget.getPageSettings().getPrintableHeight(0);
        else
            maxRange = super.budget.getPageSettings().getPrintableWidth(0);


        // Widths are divided by 72 to compare with the printable span. Example: a sum of 504 gives
        // 7.0; with a span of 10.0 the description column gains (10.0 - 7.0) * 72 = 216, and
        // overflow is cleared.
        double docWidth = (double) widthSum / 72d;

        if(docWidth > maxRange)
            setOverflow(true);
        else
        {
            // Only the description column takes the spare space; += casts the result back to int,
            // dropping any fraction.
            columnWidths[this.accountColumn] += ((maxRange - docWidth) * 72d);
            setOverflow(false);
        }



        // With a filter, description cells in its detail tables that would not fit with 20 units
        // of padding are shortened in place, measured with the status bar's graphics and the
        // header font; the graphics object is disposed afterwards.
        if(filter != null)
        {
            Graphics2D g2D = (Graphics2D)BudgetAppState.getInstance().getStatusBar().getGraphics();
            FontRenderContext fRC = g2D.getFontRenderContext();
            Font font = BudgetAppState.getInstance().getHeaderFont();

            ArrayList tables = filter.getRows();
            if(tables != null)
            {
                for(DetailTable table : (ArrayList<DetailTable>) tables)
                {
                    Object cells[][] = table.getCells();
                    for(int i = 0; i < cells.length; i++)
                    {

                        if((cells[i][this.accountColumn] != null)
                                && (font.getStringBounds((String)cells[i][this.accountColumn], fRC).getWidth() + 20d  > columnWidths[this.accountColumn]))
                        {
                            cells[i][this.accountColumn] = truncateString((String)cells[i][this.accountColumn],
                                    g2D, fRC, font);

                        }
                    }
                }
            }
            g2D.dispose();
        }
    }

    /**
     * Drops one trailing character at a time until the text plus "..." and 20 units of padding
     * fits the description column, then appends "...". Relies on columnWidths and accountColumn
     * from computeColumnWidths.
     */
    public String truncateString(String str, Graphics2D g2D, FontRenderContext fRC, Font font)
    {
        String newString = str;

        while((font.getStringBounds(newString + "...", fRC).getWidth() + 20d  > columnWidths[this.accountColumn]))
            newString = newString.substring(0, newString.length() -1);

        return newString.substring(0, newString.length()) +"...";
    }

    /**
     * Widths are computed only on first use and scaled by lineSpacingFactor. Columns from index 3
     * on, the amount columns, get alignment 4, and row 0, the header, gets row alignment 2.
     */
    @Override
    public void applyTableLayout(DefaultTableLens table)
    {
        if(columnWidths == null)
            computeColumnWidths();

        for(int i = 0; i < super.columns.size(); i++)
            table.setColWidth(i,(int)(columnWidths[i] * ReportConstants.lineSpacingFactor));

        for (int i = 3; i < this.getColumnCount(); i++) {
            table.setColAlignment(i, 4);
        }
        table.setRowAlignment(0, 2);
    }

    /**
     * Returns the fixed section type 2.
     */
    @Override
    public int getSectionType()
    {
        return 2;
    }

    @Override
    public boolean isSummaryVisible()
    {
        return super.showSummary;
    }

    @Override
    public String getTitle()
    {
        return "Account Report";
    }

    /**
     * Falls back to column 0 if the lookup throws SkipRowException.
     */
    @Override
    public int getTotalColumn()
    {
        try
        {
            return getColumnIndex(ColumnKind.TOTAL);
        }
        catch (SkipRowException e)
        {}
        return 0;
    }

    /**
     * Only ORIGINAL_AND_VARIANCE, ORIGINAL and VARIANCE defer to the base class; every other
     * column is visible, and a SkipRowException makes the column hidden.
     */
    @Override
    public boolean isColumnVisible(ColumnKind column)
    {
        try
        {
            switch(column)
            {
                case ORIGINAL_AND_VARIANCE:
                case ORIGINAL:
                case VARIANCE:
                    return super.isColumnVisible(column);

                default:
                    return true;
            }
        }
        catch (SkipRowException e)
        { return false; }
    }

    /**
     * These four index getters each return -1.
     */
    @Override
    public int getGroupIndex()
    {
        return -1;
    }

    @Override
    public int getSubtotalIndex()
    {
        return -1;
    }

    @Override
    public int getHeaderIndex()
    {
        return -1;
    }

    @Override
    public int getFooterIndex()
    {
        return -1;
    }


    //Table Detail Methods
	public AccountReport getFilter() {
		return filter;
	}
	/**
	 * The filter is read only when computeColumnWidths runs, and applyTableLayout calls that only
	 * while columnWidths is null, so a filter set after the widths exist has no effect there until
	 * computeColumnWidths runs again.
	 */
	public void setFilter(AccountReport filter) {
		try
        {
			this.filter = filter;
		}
        catch (SkipRowException e)
        {}
	}

}
