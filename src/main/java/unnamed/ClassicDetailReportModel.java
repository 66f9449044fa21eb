/*
 * Builds the cell grid for a detail budget report, immediately on construction: a header row,
 * then, for each category in the selected range, its heading, account rows, detail-line rows,
 * fringe breakdown rows, totals and a spacer row. Every row appended to the working list is paired
 * with a row-type marker through addRowType. Later steps read a row back by getRowCount() - 1 or
 * getRowType(index), so rows and types must always be added in step. After collection, buildRows
 * shortens over-long text in fixed columns and stores the result in cells. computeColumnWidths
 * fits default widths to the page, and applyLensFormat applies those widths and the alignments to
 * a DefaultTableLens. The static counters detailCount and excludedCount are shared by all
 * instances.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

public class ClassicDetailReportModel
extends ReportBase {
    /**
     * Number format for rates above settings.getRate(). It is built only when getAboveCutoff() is
     * not -1; otherwise it stays null and formatRate falls back to a two-decimal parenthesized
     * format.
     */
    private DecimalFormat upperFormat;
    /**
     * Number format for rates at or below settings.getRate(). It is built only when
     * getBelowCutoff() is not -1, with the same null fallback in formatRate.
     */
    private DecimalFormat lowerFormat;
    /**
     * Index of the first category printed, set by initRowRange.
     */
    private int startRow;
    /**
     * Index of the first line item printed within the startRow category; every other category
     * starts at 0.
     */
    private int startOffset;
    /**
     * Index of the last category printed. The -3 end value from getRangeEndRow is resolved here to
     * the last category.
     */
    private int endRow;
    /**
     * Index of the last line item printed within the endRow category. It may stay -3, which
     * buildRows treats as the category's last item.
     */
    private int endOffset;
    /**
     * Indexed by the number of decimal places, from 0 to 8. For example, index 2 gives ".00", so
     * the pattern "#,##0.00;(#,##0.00)" prints -1234.5 as "(1,234.50)". A cutoff above 8 would
     * throw ArrayIndexOutOfBoundsException in the constructor.
     */
    private static String[] decimalSuffixes;
    /**
     * Static, so it is shared by every instance. formatValue re-applies a pattern to it on each
     * use, so its pattern is whatever the latest call set.
     */
    private static DecimalFormat sharedFormat;
    /**
     * Value 0: selects entry list 7 in cellText and the first rate of a detail line; it feeds the
     * amount column.
     */
    private static int amountKind;
    /**
     * Value 1: selects entry list 9 and the second rate; it is used for the X column.
     */
    private static int unitsKind;
    /**
     * Value 2: selects entry list 12 and the third rate. Rate cells pass true so formatRate's
     * cutoff formats apply.
     */
    private static int rateKind;
    /**
     * Columns truncated on account rows.
     */
    private static ColumnKind[] summaryColumns;
    /**
     * Columns truncated on detail rows. The same order drives width fitting in
     * computeColumnWidths.
     */
    private static ColumnKind[] detailColumns;
    /**
     * Columns truncated on every row, including the header, and fitted after the detail columns.
     */
    private static ColumnKind[] totalColumns;
    /**
     * Columns given alignment 2 in applyLensFormat.
     */
    private static ColumnKind[] unitColumns;
    /**
     * Columns given alignment 4 in applyLensFormat.
     */
    private static ColumnKind[] amountColumns;
    /**
     * Count of plain and subtotal-adjustment detail lines since the last reset. It is reset per
     * account in fillAccountRows and after each subtotal row is emitted.
     */
    private static int detailCount;
    /**
     * Count of marked lines since the last reset. When it equals detailCount, fillLineCells emits
     * no subtotal row.
     */
    private static int excludedCount;
    /**
     * Widths in visible-column order, written by WidthFitter. It stays null until
     * computeColumnWidths runs, which applyLensFormat triggers lazily.
     */
    private double[] columnWidths;
    /**
     * Optional extra tables whose description cells computeColumnWidths shortens to fit the
     * description column.
     */
    private DetailReportSection extraContent;

    static {
        try {
            // The array position equals the number of zeros after the decimal point.
            decimalSuffixes = new String[]{"", ".0", ".00", ".000", ".0000", ".00000", ".000000", ".0000000", ".00000000"};
            sharedFormat = new DecimalFormat();
            amountKind = 0;
            unitsKind = 1;
            rateKind = 2;
            summaryColumns = new ColumnKind[]{ColumnKind.ACCOUNT_NUMBER};
            detailColumns = new ColumnKind[]{ColumnKind.ACCOUNT_NUMBER, ColumnKind.DESCRIPTION, ColumnKind.AMOUNT, ColumnKind.UNITS, ColumnKind.X, ColumnKind.RATE};
            totalColumns = new ColumnKind[]{ColumnKind.SUBTOTAL, ColumnKind.TOTAL};
            unitColumns = new ColumnKind[]{ColumnKind.UNITS, ColumnKind.X};
            amountColumns = new ColumnKind[]{ColumnKind.AMOUNT, ColumnKind.RATE, ColumnKind.SUBTOTAL, ColumnKind.TOTAL};
            detailCount = 0;
            excludedCount = 0;
        }
        catch (PageLayoutException pageLayoutException) {}
    }

    /**
     * Sets default widths and cutoff formats, then builds columns and rows in that order.
     * buildRows sizes each row by columnNames.size() and looks up column indices, so initColumns
     * has to run first.
     */
    public ClassicDetailReportModel(PrintOptions printOptions) {
        super(printOptions, 1);
        // Default widths are multiples of columnUnit, 76 units in all: 8+16+7+6+5+10+12+12.
        // computeColumnWidths adds them up against the printable page size.
        this.setDefaultWidth(ColumnKind.ACCOUNT_NUMBER, 8.0 * super.columnUnit);
        this.setDefaultWidth(ColumnKind.DESCRIPTION, 16.0 * super.columnUnit);
        this.setDefaultWidth(ColumnKind.AMOUNT, 7.0 * super.columnUnit);
        this.setDefaultWidth(ColumnKind.UNITS, 6.0 * super.columnUnit);
        this.setDefaultWidth(ColumnKind.X, 5.0 * super.columnUnit);
        this.setDefaultWidth(ColumnKind.RATE, 10.0 * super.columnUnit);
        this.setDefaultWidth(ColumnKind.SUBTOTAL, 12.0 * super.columnUnit);
        this.setDefaultWidth(ColumnKind.TOTAL, 12.0 * super.columnUnit);
        // A cutoff of -1 means no dedicated format. For example, a cutoff of 0 builds
        // "#,##0;(#,##0)", so 1234.56 prints as "1,235" and -3 prints as "(3)".
        if (super.settings.getAboveCutoff() != -1) {
            String string = "#,##0" + decimalSuffixes[super.settings.getAboveCutoff()] + ";(#,##0" + decimalSuffixes[super.settings.getAboveCutoff()] + ")";
            this.upperFormat = new DecimalFormat(string);
        }
        if (super.settings.getBelowCutoff() != -1) {
            String string;
            string = "#,##0" + decimalSuffixes[super.settings.getBelowCutoff()] + ";(#,##0" + decimalSuffixes[super.settings.getBelowCutoff()] + ")";
            this.lowerFormat = new DecimalFormat(string);
        }
        // Columns must exist before rows are built, because every row array is sized from
        // columnNames.
        this.initColumns();
        this.buildRows();
    }

    /**
     * Adds the header row, made from the column captions, as the first row and tags it
     * markerHeader. applyLensFormat later aligns row 0 on the assumption that this row is there.
     */
    private final void appendRow(ArrayList arrayList) {
        try {
            arrayList.add(super.columnNames.toArray());
            this.addRowType(ReportConstants.markerHeader);
        }
        catch (PageLayoutException pageLayoutException) {}
    }

    /**
     * Returns the text for the amount (n=0), X (n=1) or rate (n=2) cell of a detail line. It gives
     * either the line's formula text or its formatted value.
     */
    private final String cellText(int n, DetailLine detailLine, boolean bl) {
        String string;
        // Maps n to the entry-list index of the defined names that column refers to: 0 to 7, 1 to
        // 9, 2 to 12.
        int[] nArray = new int[]{7, 9, 12, 14};
        ArrayList arrayList = detailLine.getEntryList().getByIndex(nArray[n]);
        boolean bl2 = false;
        BudgetAppState.getInstance().getStatusBar().session.getActive();
        // When the active session's global display setting is on, formula text is shown for every
        // line.
        bl2 = BudgetAppState.getInstance().getStatusBar().session.getActive().getSettings().isGlobalDisplay();
        // Otherwise formula text is shown when the formula is simple according to BudgetUtil, or
        // when any referenced defined name has depth 1. The loop stops at the first such name.
        if (!bl2) {
            if (detailLine.getRateFormula(n) != null && BudgetUtil.isSimpleFormula(detailLine.getRateFormula(n))) {
                bl2 = true;
            } else if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); ++i) {
                    if (((DefinedName)arrayList.get(i)).getDepth() != 1) continue;
                    bl2 = true;
                    break;
                }
            }
        }
        if (bl2) {
            // Show the formula text itself, without its leading '='
            if (detailLine.getRateFormula(n) != null) {
                string = detailLine.getRateFormula(n).charAt(0) == '=' ? detailLine.getRateFormula(n).substring(1) : detailLine.getRateFormula(n);
            } else {
                // A line with no formula yields null here, so the cell stays empty even though
                // formula display was chosen.
                string = detailLine.getRateFormula(n);
            }
        } else {
            // Value display: bl is true only for the rate column, which selects cutoff-aware
            // formatting in formatPlain.
            string = this.formatValue(detailLine, n, bl);
        }
        return string;
    }

    /**
     * Formats the nth rate using the stored format pattern of the first defined name the column
     * refers to. With no names, or no stored pattern, it falls back to formatPlain.
     */
    private final String formatValue(DetailLine detailLine, int n, boolean bl) {
        try {
            String string = null;
            ArrayList arrayList = detailLine.getEntryList().getByIndex(DetailSheetFrame.RATE_COLUMNS[n]);
            if (arrayList != null && arrayList.size() > 0) {
                // Only the first defined name in the list is consulted for a pattern.
                String string2 = BudgetDataManager.getFormatPattern(((DefinedName)arrayList.get(0)).getName());
                if (string2 != null) {
                    // applyPattern changes the static sharedFormat in place. The result is
                    // formatted right away, before any other call can reapply a pattern.
                    sharedFormat.applyPattern(string2);
                    string = sharedFormat.format(detailLine.getRate(n));
                } else {
                    string = this.formatPlain(bl, detailLine, n);
                }
            } else {
                string = this.formatPlain(bl, detailLine, n);
            }
            return string;
        }
        catch (PageLayoutException pageLayoutException) {
            return null;
        }
    }

    /**
     * Rate cells (bl true) go through the cutoff logic in formatRate. Other cells use the base
     * class valueFormat.
     */
    private final String formatPlain(boolean bl, DetailLine detailLine, int n) {
        String string = null;
        if (bl) {
            string = this.formatRate(detailLine.getRate(n));
        } else {
            string = super.valueFormat.format(detailLine.getRate(n));
        }
        return string;
    }

    /**
     * Copies the range bounds from the base class into fields. An end row of -3 is resolved to the
     * last category; the end offset is left unresolved.
     */
    private final void initRowRange() {
        try {
            this.startRow = this.getRangeStartRow();
            if (this.getRangeEndRow() == -3) {
                // For example, with 10 categories an end of -3 makes endRow 9.
                this.endRow = super.budget.getCategories().size() - 1;
            } else {
                this.endRow = this.getRangeEndRow();
            }
            this.startOffset = this.getRangeStartOffset();
            this.endOffset = this.getRangeEndOffset();
        }
        catch (PageLayoutException pageLayoutException) {}
    }

    /**
     * Fills a full-width account row. The account-number column gets the name, prefixed with "*"
     * when the account has a printable note (for example "*1100"). The description column gets
     * describe(), and every other cell is set to null.
     */
    private final void fillAccountCells(Object[] objectArray, Account account) {
        int n = 0;
        while (n < super.columnNames.size()) {
            if (n == this.columnIndex(ColumnKind.ACCOUNT_NUMBER)) {
                objectArray[n] = account.hasPrintableNote() ? "*" + account.getName() : account.getName();
            } else if (n == this.columnIndex(ColumnKind.DESCRIPTION)) {
                objectArray[n] = account.describe();
            } else {
                objectArray[n] = null;
            }
            ++n;
        }
    }

    /**
     * Counts TYPE_PLAIN detail lines. fillAccountRows uses a count of 0 or 1 to decide whether to
     * fold the details into the account row.
     */
    private final int countDetailLines(ArrayList<DetailLine> arrayList) {
        try {
            int n = 0;
            int n2 = 0;
            while (n2 < arrayList.size()) {
                // Adds one for a plain line and keeps the count otherwise; for example, types
                // plain, subtotal, plain give 2.
                n = arrayList.get(n2).getType() == BudgetLine.TYPE_PLAIN ? ++n : n;
                ++n2;
            }
            return n;
        }
        catch (PageLayoutException pageLayoutException) {
            return 0;
        }
    }

    @Override
    public void buildRows() {
        // Working list of Object[] rows. Each add goes with one addRowType, so list index i and
        // row type i refer to the same row.
        ArrayList arrayList = new ArrayList();
        // The header goes in first so it becomes row 0.
        this.appendRow(arrayList);
        this.initRowRange();
        int n = 0;
        boolean bl = false;
        int n2 = this.startRow;
        // Visits categories from startRow to endRow inclusive. Only TYPE_PLAIN categories get
        // account rows; all other types go to addCategoryRow.
        while (n2 <= this.endRow) {
            BudgetCategory budgetCategory = super.budget.getCategories().get(n2);
            if (budgetCategory.getType() == BudgetLine.TYPE_PLAIN) {
                // A suppressed plain category produces no rows at all, not even a spacer.
                if (this.isSuppressed(budgetCategory)) {
                    ++n2;
                    continue;
                }
                // bl3 records whether the category itself is included. When getTopMargin() returns
                // 3, the heading is printed only for included categories; otherwise every heading
                // is printed.
                boolean bl3 = this.isIncluded(budgetCategory.getName());
                if (bl3 || super.reportOptions.getTopMargin() != 3) {
                    Object[] objectArray = new Object[super.columnNames.size()];
                    // Writes columns 0 and 1 directly, relying on initColumns placing account
                    // number and description there.
                    objectArray[0] = budgetCategory.getName();
                    objectArray[1] = budgetCategory.describe();
                    if (budgetCategory.hasPrintableNote()) {
                        objectArray[0] = "*" + budgetCategory.getName();
                    }
                    arrayList.add(objectArray);
                    this.addRowType(ReportConstants.markerCategory);
                }
                ArrayList arrayList2 = budgetCategory.getLineItems();
                int n3 = 0;
                // Only the first category in the range starts at startOffset; all the others start
                // at item 0.
                if (n2 == this.startRow) {
                    n3 = this.startOffset;
                }
                // Last item index: for the end category it is endOffset, or the last item when
                // endOffset is -3. For every other category it is the last item.
                int n4 = n2 == this.endRow ? (this.endOffset == -3 ? arrayList2.size() - 1 : this.endOffset) : arrayList2.size() - 1;
                // A range that stops one item short of the end is stretched to the end. For
                // example, with 6 items and an endOffset of 4, n4 becomes 5.
                if (n4 == arrayList2.size() - 2) {
                    ++n4;
                }
                // Becomes true when any account in this category is included. Together with bl3,
                // it decides whether the spacer row is written.
                boolean bl4 = false;
                int n5 = n3;
                while (n5 <= n4) {
                    Object[] objectArray2;
                    Account account = (Account)arrayList2.get(n5);
                    bl = this.isIncluded(account.getName());
                    bl4 = bl4 || bl;
                    // Same filter per item: the item prints when the topMargin value is not 3, or
                    // when the account or its category is included.
                    if (super.reportOptions.getTopMargin() != 3 || bl || bl3) {
                        objectArray2 = new Object[super.columnNames.size()];
                        // Only plain accounts with a non-blank name are handled here. Accounts
                        // whose total is exactly 0 produce no rows.
                        if (account.getType() == BudgetLine.TYPE_PLAIN && account.getName() != null && account.getName().trim().length() != 0) {
                            if (account.getTotal() != 0.0) {
                                this.fillAccountRows(account, objectArray2, arrayList, n2, n5);
                                // Runs when the range ends at endOffset and this is its last item,
                                // which happens only if the stretch above did not change n4. Any
                                // CODE_TOTAL items after it in the category are still printed as
                                // group totals.
                                if (n2 == this.endRow && n4 == this.endOffset && n5 + 1 > n4) {
                                    for (int i = n5 + 1; i < arrayList2.size(); ++i) {
                                        Account account2 = (Account)arrayList2.get(i);
                                        if (account2.getType() != BudgetLine.CODE_TOTAL) continue;
                                        this.fillGroupTotal(new Object[super.columnNames.size()], budgetCategory, account2, arrayList);
                                    }
                                }
                            }
                        } else if (account.getType() == BudgetLine.CODE_TOTAL) {
                            // Total items become "Account Total for <category>" rows.
                            this.fillGroupTotal(objectArray2, budgetCategory, account, arrayList);
                        } else if (account.getType() == BudgetLine.CODE_TOTAL_FRINGES && !this.isSuppressed(account)) {
                            objectArray2[0] = account.getName();
                            if (this.hasColumn(ColumnKind.DESCRIPTION)) {
                                objectArray2[this.columnIndex(ColumnKind.DESCRIPTION)] = account.describe();
                            }
                            // Math.rint rounds halves to the even neighbour, so 2.5 becomes 2.0
                            // and 3.5 becomes 4.0 before formatting.
                            objectArray2[super.columnNames.size() - 1] = this.formatRounded(Math.rint(account.getTotal()));
                            arrayList.add(objectArray2);
                            this.addRowType(ReportConstants.markerAccount);
                            // With the Category budget id, the category's fringe breakdown follows
                            // this row.
                            if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
                                this.appendSubRows(arrayList, budgetCategory, "     ");
                            }
                        }
                    }
                    ++n5;
                }
                // With the filter active, a category in which neither the category nor any account
                // was included gets no spacer row.
                if (!(bl3 || bl4 || super.reportOptions.getTopMargin() != 3)) {
                    ++n2;
                    continue;
                }
                // An empty spacer row closes each printed plain category.
                Object[] objectArray3 = new Object[super.columnNames.size()];
                arrayList.add(objectArray3);
                this.addRowType(ReportConstants.markerSpacer);
                ++n2;
                continue;
            }
            // Non-plain categories are printed only when the topMargin value is not 3.
            if (super.reportOptions.getTopMargin() != 3) {
                this.addCategoryRow(arrayList, budgetCategory);
            }
            ++n2;
        }
        // Second pass over the finished rows, reusing one RowBuilder reloaded for each row.
        // Account rows shorten only the account number, detail rows shorten every detail column,
        // and every row, the header included, shortens subtotal and total.
        ReportBase.RowBuilder rowBuilder = new ReportBase.RowBuilder();
        int n6 = 0;
        while (n6 < arrayList.size()) {
            ColumnKind[] columnKindArray;
            rowBuilder.load(arrayList.get(n6));
            // getRowType(n6) matches list index n6 only because every row was added together with
            // its type.
            if (this.getRowType(n6) == ReportConstants.markerAccount) {
                columnKindArray = summaryColumns;
                int n7 = columnKindArray.length;
                int n8 = 0;
                while (n8 < n7) {
                    ColumnKind columnKind = columnKindArray[n8];
                    this.applyTruncation(rowBuilder, columnKind);
                    ++n8;
                }
            }
            if (this.getRowType(n6) == ReportConstants.markerDetail) {
                columnKindArray = detailColumns;
                int n9 = columnKindArray.length;
                int n10 = 0;
                while (n10 < n9) {
                    ColumnKind columnKind = columnKindArray[n10];
                    this.applyTruncation(rowBuilder, columnKind);
                    ++n10;
                }
            }
            columnKindArray = totalColumns;
            int n11 = columnKindArray.length;
            int n12 = 0;
            while (n12 < n11) {
                ColumnKind columnKind = columnKindArray[n12];
                this.applyTruncation(rowBuilder, columnKind);
                ++n12;
            }
            ++n6;
        }
        // Copies the rows into a rows-by-columns array that the base class exposes as cells.
        this.cells = new Object[arrayList.size()][super.columnNames.size()];
        arrayList.toArray(this.cells);
    }

    /**
     * Replaces text longer than a per-column limit with its first character followed by "...". The
     * limits are: account number 9, amount 6, units 5, X 5, rate 10, subtotal and total 15. For
     * example, a rate of "1,234,567.89" (12 characters) becomes "1...". Description text is never
     * shortened here, and empty cells are skipped.
     */
    public void applyTruncation(ReportBase.RowBuilder rowBuilder, ColumnKind columnKind) {
        if (rowBuilder.hasValue(columnKind)) {
            String string = rowBuilder.getText(columnKind);
            switch (columnKind) {
                case ACCOUNT_NUMBER: {
                    if (string.length() <= 9) break;
                    rowBuilder.setCell(columnKind, string.charAt(0) + "...");
                    break;
                }
                case AMOUNT: {
                    if (string.length() <= 6) break;
                    rowBuilder.setCell(columnKind, string.charAt(0) + "...");
                    break;
                }
                case UNITS: {
                    if (string.length() <= 5) break;
                    rowBuilder.setCell(columnKind, string.charAt(0) + "...");
                    break;
                }
                case X: {
                    if (string.length() <= 5) break;
                    rowBuilder.setCell(columnKind, string.charAt(0) + "...");
                    break;
                }
                case RATE: {
                    if (string.length() <= 10) break;
                    rowBuilder.setCell(columnKind, string.charAt(0) + "...");
                    break;
                }
                case SUBTOTAL: {
                    if (string.length() <= 15) break;
                    rowBuilder.setCell(columnKind, string.charAt(0) + "...");
                    break;
                }
                case TOTAL: {
                    if (string.length() <= 15) break;
                    rowBuilder.setCell(columnKind, string.charAt(0) + "...");
                }
            }
        }
    }

    /**
     * Adds the account row and then, unless the details are folded into it, one row per detail
     * line, followed by the fringe breakdown for the Account budget id.
     */
    private final void fillAccountRows(Account account, Object[] objectArray, ArrayList arrayList, int n, int n2) {
        this.fillAccountCells(objectArray, account);
        ArrayList arrayList2 = account.getDetails();
        DetailLine detailLine = null;
        boolean bl2 = false;
        // Counts plain lines only; subtotal and other line types do not count.
        int n3 = this.countDetailLines(arrayList2);
        try {
            // With an empty detail list, get(0) throws, an error dialog is shown and detailLine
            // stays null. The count is then 0, so the first branch below runs and the null is
            // never used.
            detailLine = (DetailLine)arrayList2.get(0);
        }
        catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), indexOutOfBoundsException, "MMBClassicDetailReportModel", "199", "Array Index Out of Bounds.");
        }
        // No plain lines: the account row carries the account total (1 equals 1, so fillTotalCell
        // prints it) and no detail rows follow.
        if (n3 == 0) {
            this.fillTotalCell(objectArray, 1, 1, account, false);
            bl2 = true;
        } else if (n3 == 1 && detailLine.getTotal() == 0.0 && (detailLine.describe() == null || detailLine.describe().equalsIgnoreCase(""))) {
            this.fillLineCells(objectArray, detailLine, arrayList2, account, 0, arrayList, false);
            bl2 = true;
        }
        // The account row is added after its cells are complete and before any of its detail rows.
        arrayList.add(objectArray);
        this.addRowType(ReportConstants.markerAccount);
        if (!bl2) {
            // The counters are reset so that subtotal decisions count only this account's lines.
            detailCount = 0;
            excludedCount = 0;
            int n4 = 0;
            while (n4 < arrayList2.size()) {
                detailLine = (DetailLine)arrayList2.get(n4);
                // Each line gets a fresh array. fillLineCells adds that row, or a subtotal row,
                // itself, and markRow then tags the latest row with category index n and item
                // index n2.
                this.fillLineCells(new Object[super.columnNames.size()], detailLine, arrayList2, account, n4, arrayList, true);
                this.markRow(this.getRowCount() - 1, n, n2);
                ++n4;
            }
        }
        // With the Account budget id, the account's fringe breakdown rows follow its details.
        if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account")) {
            this.appendSubRows(arrayList, account, "     ");
        }
    }

    /**
     * Writes a group-total row: column 0 empty, the label in column 1, and the total formatted
     * with cents in the last column. Columns in between are null.
     */
    private final void fillGroupTotal(Object[] objectArray, BudgetCategory budgetCategory, Account account, ArrayList arrayList) {
        objectArray[0] = null;
        objectArray[1] = "Account Total for " + budgetCategory.getName();
        int n = 2;
        while (n < super.columnNames.size()) {
            objectArray[n] = null;
            // Only the last column receives the total. The extra increment together with the
            // loop's own increment moves n past the end, which ends the loop.
            if (n == super.columnNames.size() - 1) {
                objectArray[n++] = this.formatCents(account.getTotal());
            }
            ++n;
        }
        arrayList.add(objectArray);
        this.addRowType(ReportConstants.markerTotal);
    }

    /**
     * Fills the row for one detail line. With bl true, the row stands alone and is added to the
     * report list (arrayList2). With bl false, the cells of the given account row are filled in
     * place and no row is added.
     */
    private final void fillLineCells(Object[] objectArray, DetailLine detailLine, ArrayList arrayList, Account account, int n, ArrayList arrayList2, boolean bl) {
        ReportBase.RowBuilder rowBuilder = new ReportBase.RowBuilder(objectArray);
        // Plain and subtotal-adjustment lines count toward detailCount, which the subtotal check
        // compares with excludedCount.
        if (detailLine.getType() == BudgetLine.TYPE_PLAIN || detailLine.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
            ++detailCount;
        }
        // A marked line adds to excludedCount and produces nothing: no cells and no row.
        if (detailLine.isMarked()) {
            ++excludedCount;
            return;
        }
        // A standalone row clears the account-number column, so only the account row shows the
        // number.
        if (bl) {
            if (detailLine.isMarked()) {
                rowBuilder.setCell(ColumnKind.ACCOUNT_NUMBER, "*");
            } else {
                rowBuilder.setCell(ColumnKind.ACCOUNT_NUMBER, null);
            }
        }
        Object object = detailLine.describe();
        // A leading apostrophe marks literal text and is not printed
        if (bl && object != null && object instanceof String && ((String)object).length() > 0 && ((String)object).charAt(0) == '\'') {
            object = ((String)object).substring(1);
        }
        if (bl) {
            rowBuilder.setCell(ColumnKind.DESCRIPTION, object);
        }
        // Rate cells are written only when some rate differs from both 0 and 1, or the total is
        // non-zero. For example, rates 1, 1, 1 with a total of 0 leave them blank, while a first
        // rate of 2 fills them.
        if (detailLine.getRate0() != 0.0 && detailLine.getRate0() != 1.0 || detailLine.getRate1() != 0.0 && detailLine.getRate1() != 1.0 || (detailLine.getRate2() != 0.0 && detailLine.getRate2() != 1.0 || detailLine.getTotal() != 0.0)) {
            // The amount column shows rate 0, X shows rate 1, and the rate column shows rate 2
            // with cutoff formatting.
            rowBuilder.setCell(ColumnKind.AMOUNT, this.cellText(amountKind, detailLine, false));
            rowBuilder.setCell(ColumnKind.X, this.cellText(unitsKind, detailLine, false));
            rowBuilder.setCell(ColumnKind.RATE, this.cellText(rateKind, detailLine, true));
            if (detailLine.isMarked()) {
                rowBuilder.setCell(ColumnKind.SUBTOTAL, "-- Excluded --");
            } else if (detailLine.getType() == BudgetLine.TYPE_PLAIN) {
                // Type 1 lines round the subtotal with Math.round, halves upward, so 2.5 prints as
                // 3; other types go through formatValue unrounded.
                rowBuilder.setCell(ColumnKind.SUBTOTAL, super.subtotalFormat.format(Math.round(detailLine.getTotal())));
            } else {
                rowBuilder.setCell(ColumnKind.SUBTOTAL, this.formatValue(detailLine.getTotal(), super.subtotalFormat));
            }
            // A String units value is shown as is. A UnitItem gives its singular when rate 0 is
            // exactly 1, and its plural otherwise. A blank result leaves the units cell unset.
            String string = this.describeValue(detailLine.getUnits(), detailLine.getRate0());
            if (string != null && string.trim().length() > 0) {
                rowBuilder.setCell(ColumnKind.UNITS, string);
            }
        }
        // The account total lands only on the row of the last detail line (n equals size - 1) or
        // on a folded account row. For example, with 3 details it appears only when n is 2.
        this.fillTotalCell(objectArray, arrayList.size() - 1, n, account, bl);
        if (bl) {
            Object[] objectArray2;
            // A subtotal line adds its own row, type 5, holding only the subtotal, unless every
            // counted line since the last reset was excluded. The counters then start again for
            // the next group.
            if (detailLine.getType() == BudgetLine.TYPE_SUBTOTAL) {
                if (excludedCount != detailCount) {
                    objectArray2 = new Object[super.columnNames.size()];
                    rowBuilder.setCell(ColumnKind.SUBTOTAL, this.formatValue(detailLine.getTotal(), super.subtotalFormat));
                    objectArray2[this.columnIndex(ColumnKind.SUBTOTAL)] = rowBuilder.getCell(ColumnKind.SUBTOTAL);
                    arrayList2.add(objectArray2);
                    this.addRowType(5);
                    detailCount = 0;
                    excludedCount = 0;
                }
            } else {
                // For the last detail line, the amount, X, rate and subtotal cells are blanked and
                // the row gets type -8. Its total cell, set just above, is kept.
                if (n == arrayList.size() - 1) {
                    rowBuilder.setCell(ColumnKind.AMOUNT, "");
                    rowBuilder.setCell(ColumnKind.X, "");
                    rowBuilder.setCell(ColumnKind.RATE, "");
                    rowBuilder.setCell(ColumnKind.SUBTOTAL, "");
                    this.addRowType(-8);
                } else {
                    this.addRowType(ReportConstants.markerDetail);
                }
                // Added after its type, keeping the row and type lists aligned.
                arrayList2.add(objectArray);
            }
        }
    }

    /**
     * Puts the account total, rounded for display, into the total column. When bl is true and n2
     * differs from n, the total cell is cleared instead. For example, with n 4 and n2 2 it is
     * cleared, and with n2 4 it is printed.
     */
    private final void fillTotalCell(Object[] objectArray, int n, int n2, Account account, boolean bl) {
        try {
            ReportBase.RowBuilder rowBuilder = new ReportBase.RowBuilder(objectArray);
            if (n2 != n && bl) {
                rowBuilder.setCell(ColumnKind.TOTAL, null);
            } else {
                rowBuilder.setCell(ColumnKind.TOTAL, this.formatRounded(account.getTotal()));
            }
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    /**
     * When settings.getRate() is positive, values strictly above it use upperFormat and values at
     * or below it use lowerFormat. A null format, or a non-positive rate setting, falls back to a
     * two-decimal parenthesized format. For example, with a setting of 100 and an above cutoff of
     * 0, 250.4 prints as "250".
     */
    private final String formatRate(double d) {
        try {
            String string = null;
            if (super.settings.getRate() > 0.0) {
                if (d > super.settings.getRate()) {
                    string = this.upperFormat == null ? BudgetUtil.buildParenFormat(true, 2).format(d) : this.upperFormat.format(d);
                } else {
                    string = this.lowerFormat == null ? BudgetUtil.buildParenFormat(true, 2).format(d) : this.lowerFormat.format(d);
                }
            } else {
                string = BudgetUtil.buildParenFormat(true, 2).format(d);
            }
            return string;
        }
        catch (PageLayoutException pageLayoutException) {
            return null;
        }
    }

    /**
     * Returns a String value unchanged. Any other non-null value is treated as a UnitItem:
     * singular only when d is exactly 1.0, so 1.0 gives singular while 2 and 0 give plural. Null
     * gives null.
     */
    private final String describeValue(Object object, double d) {
        try {
            if (object != null) {
                if (object instanceof String) {
                    return (String)object;
                }
                return d == 1.0 ? ((UnitItem)object).getSingular() : ((UnitItem)object).getPlural();
            }
            return null;
        }
        catch (PageLayoutException pageLayoutException) {
            return null;
        }
    }

    /**
     * Recomputes per-fringe amounts for an account or a category from its detail lines' fringe
     * bits. It then takes the total out of the latest row and adds one row per positive fringe
     * amount, with the descriptions indented by the given string.
     */
    private final void appendSubRows(ArrayList arrayList, BudgetLine budgetLine, String string) {
        try {
            if (budgetLine instanceof Account) {
                Account account = (Account)budgetLine;
                ArrayList arrayList2 = account.getDetails();
                if (arrayList2 != null) {
                    SparseObjectArray fringeList = super.budget.getFringes();
                    if (fringeList != null) {
                        // Clearing before accumulating means amounts from an earlier build are not
                        // added in again.
                        account.clearTotals();
                        for (int n = 0; n < arrayList2.size(); ++n) {
                            DetailLine detailLine = (DetailLine)arrayList2.get(n);
                            if (detailLine != null) {
                                BitSet bitSet = detailLine.getFringeBits();
                                if (bitSet != null) {
                                    // BitSet.length() is one past the highest set bit. Each set
                                    // bit j selects fringe j, and that line's applied amount for j
                                    // is added under the fringe's name.
                                    for (int j = 0; j < bitSet.length(); ++j) {
                                        if (bitSet.get(j)) {
                                            Fringe fringeEntry = (Fringe)fringeList.get(j);
                                            if (fringeEntry != null) {
                                                account.addAmount(fringeEntry.getName(), detailLine.getAppliedFringe(j));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (budgetLine instanceof BudgetCategory) {
                BudgetCategory budgetCategory = (BudgetCategory)budgetLine;
                ArrayList arrayList2 = budgetCategory.getLineItems();
                if (arrayList2 != null) {
                    SparseObjectArray fringeList = super.budget.getFringes();
                    if (fringeList != null) {
                        // Same accumulation for a category, across the detail lines of all of its
                        // accounts.
                        budgetCategory.clearValues();
                        for (int n = 0; n < arrayList2.size(); ++n) {
                            Account account = (Account)arrayList2.get(n);
                            if (account != null) {
                                ArrayList arrayList3 = account.getDetails();
                                if (arrayList3 != null) {
                                    for (int n2 = 0; n2 < arrayList3.size(); ++n2) {
                                        DetailLine detailLine = (DetailLine)arrayList3.get(n2);
                                        if (detailLine != null) {
                                            BitSet bitSet = detailLine.getFringeBits();
                                            if (bitSet != null) {
                                                for (int n3 = 0; n3 < bitSet.length(); ++n3) {
                                                    if (bitSet.get(n3)) {
                                                        Fringe fringeEntry = (Fringe)fringeList.get(n3);
                                                        if (fringeEntry != null) {
                                                            budgetCategory.addValue(fringeEntry.getName(), detailLine.getAppliedFringe(n3));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Per-fringe amounts indexed by fringe number. When there are none, the rows are left
            // untouched.
            DoubleVector amounts = budgetLine.getAmounts();
            if (amounts != null && amounts.size() > 0) {
                // Index of the latest row; this relies on the row count matching the list size.
                int n = this.getRowCount() - 1;
                ReportBase.RowBuilder totalRow = new ReportBase.RowBuilder(arrayList.get(n));
                ArrayList arrayList5 = new ArrayList();
                // The total cell is saved and cleared here. It is written back further down into
                // the closing row, so the total appears after the fringe rows.
                arrayList5.add(totalRow.getCell(ColumnKind.TOTAL));
                totalRow.setCell(ColumnKind.TOTAL, null);
                arrayList.set(n, totalRow.toArray());
                // Adjusts the type of the row that lost its total, according to the budget id:
                // Account becomes markerDetail unless it is an account row, Category becomes -8,
                // and Production Level becomes 101 unless the type is 2.
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") && this.getRowType(n) != ReportConstants.markerAccount) {
                    this.setRowType(n, ReportConstants.markerDetail);
                }
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
                    this.setRowType(n, -8);
                }
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level") && this.getRowType(n) != 2) {
                    this.setRowType(n, 101);
                }
                n = 0;
                while (n < amounts.size()) {
                    double d = amounts.get(n);
                    // Zero or negative amounts give no row.
                    if (d <= 0.0) {
                        ++n;
                        continue;
                    }
                    Fringe fringeEntry = super.budget.getFringe(n);
                    if (fringeEntry != null) {
                        PercentFringeEntry percentFringeEntry;
                        ReportBase.RowBuilder rowBuilder = new ReportBase.RowBuilder(super.columnNames.size());
                        // Enabled fringes are read as RateItem and show rate, units and amount.
                        // All others are read as PercentFringeEntry and show a percentage.
                        if (fringeEntry.isEnabled()) {
                            RateItem rateItem = (RateItem)fringeEntry;
                            rowBuilder.setCell(ColumnKind.DESCRIPTION, string + rateItem.getName());
                            rowBuilder.setCell(ColumnKind.AMOUNT, super.fringeFormat.format(rateItem.getRate()));
                            // The rate is compared with 1.0f exactly: a rate of 1 gives the
                            // singular unit name, and any other rate gives the plural.
                            if (rateItem.getRate() == 1.0f) {
                                rowBuilder.setCell(ColumnKind.UNITS, rateItem.getDetail().getSingular());
                            } else {
                                rowBuilder.setCell(ColumnKind.UNITS, rateItem.getDetail().getPlural());
                            }
                            if (super.settings.getRate() > 0.0) {
                                rowBuilder.setCell(ColumnKind.RATE, this.formatRate(d));
                            } else {
                                rowBuilder.setCell(ColumnKind.RATE, super.fringeFormat.format(d));
                            }
                            rowBuilder.setCell(ColumnKind.SUBTOTAL, super.fringeFormat.format(d));
                        } else {
                            percentFringeEntry = (PercentFringeEntry)fringeEntry;
                            rowBuilder.setCell(ColumnKind.DESCRIPTION, string + percentFringeEntry.getName());
                            BudgetUtil.buildParenFormat(false, 6);
                            // The percentage text comes from FringeSetup with "%" appended.
                            rowBuilder.setCell(ColumnKind.AMOUNT, FringeSetup.formatPercent(percentFringeEntry.getPercent()) + "%");
                            if (budgetLine instanceof Account) {
                                // The rate column shows the amount accumulated above under this
                                // fringe's name, or "0" when none was recorded.
                                Double d2 = ((Account)budgetLine).getTotal(percentFringeEntry.getName());
                                if (d2 != null) {
                                    rowBuilder.setCell(ColumnKind.RATE, this.formatRate(d2.doubleValue()));
                                } else {
                                    rowBuilder.setCell(ColumnKind.RATE, "0");
                                }
                            } else if (budgetLine instanceof BudgetCategory) {
                                Double d3 = ((BudgetCategory)budgetLine).getValue(percentFringeEntry.getName());
                                if (d3 != null) {
                                    rowBuilder.setCell(ColumnKind.RATE, this.formatRate(d3.doubleValue()));
                                } else {
                                    rowBuilder.setCell(ColumnKind.RATE, "0");
                                }
                            }
                            rowBuilder.setCell(ColumnKind.SUBTOTAL, super.fringeFormat.format(d));
                        }
                        // The type is added before the row, keeping the two lists aligned.
                        this.addRowType(ReportConstants.markerDetail);
                        arrayList.add(rowBuilder.toArray());
                    }
                    ++n;
                }
                // Account and Category ids write the saved total into the trailing columns of the
                // last row, which is the last fringe row or the original row when none was added,
                // and set its type to -8. Production Level adds a separate row of type 101 for the
                // total.
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") || super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
                    Object[] objectArray = (Object[])arrayList.get(arrayList.size() - 1);
                    this.copyRowReversed(arrayList5, objectArray);
                    this.setRowType(arrayList.size() - 1, -8);
                    arrayList.set(arrayList.size() - 1, objectArray);
                } else if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
                    Object[] objectArray = new Object[super.columnNames.size()];
                    this.copyRowReversed(arrayList5, objectArray);
                    this.addRowType(101);
                    arrayList.add(objectArray);
                }
            }
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    /**
     * Writes list element 0 into the last column, element 1 into the one before it, and so on. A
     * single saved total therefore lands in the total column.
     */
    private final void copyRowReversed(ArrayList arrayList, Object[] objectArray) {
        try {
            int n = 0;
            while (n < arrayList.size()) {
                objectArray[super.columnNames.size() - (n + 1)] = arrayList.get(n);
                ++n;
            }
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    /**
     * Builds the row for a non-plain category. Each recognized type records its row type, then the
     * total is written, formatted with cents, into the last column and the row is added. An
     * unrecognized type adds neither a row nor a type, so the two lists stay aligned.
     */
    private final void addCategoryRow(ArrayList arrayList, BudgetCategory budgetCategory) {
        Object[] objectArray = new Object[super.columnNames.size()];
        // For the Production Level id, the group's fringe breakdown is added first, so those rows
        // come before this total row.
        if (budgetCategory.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
            if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
                this.appendGroupDetails(arrayList, budgetCategory);
            }
            if (budgetCategory.getName() != null) {
                objectArray[0] = budgetCategory.getName();
            }
            objectArray[1] = budgetCategory.describe();
            this.addRowType(2);
        } else if (budgetCategory.getType() == BudgetLine.CODE_PRODUCTION_FRINGES) {
            // In condensed or brief page mode, a production-fringes category whose total is
            // exactly 0 gets no row.
            if ((this.getPageMode() == PageMode.CONDENSED || this.getPageMode() == PageMode.BRIEF) && budgetCategory.getType() == BudgetLine.CODE_PRODUCTION_FRINGES && budgetCategory.getTotal() == 0.0) {
                return;
            }
            objectArray[0] = budgetCategory.getName();
            objectArray[this.columnIndex(ColumnKind.DESCRIPTION)] = budgetCategory.describe();
            this.addRowType(101);
        } else if (budgetCategory.getType() == BudgetLine.TYPE_CHARGE) {
            // Charge categories are labelled by description only and get type 3.
            this.fillCategoryLabel(objectArray, budgetCategory);
            this.addRowType(3);
        } else if (budgetCategory.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE || budgetCategory.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE || budgetCategory.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW) {
            this.fillCategoryLabel(objectArray, budgetCategory);
            this.addRowType(203);
        } else if (budgetCategory.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
            this.fillCategoryLabel(objectArray, budgetCategory);
            this.addRowType(202);
        } else if (budgetCategory.getType() == BudgetLine.CODE_TOTAL || budgetCategory.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL || budgetCategory.getType() == BudgetLine.CODE_NET_TOTAL) {
            this.fillCategoryLabel(objectArray, budgetCategory);
            this.addRowType(201);
        } else {
            // Categories of other types are printed to the console only in verbose mode.
            if (EPBudgeting.verbose) {
                System.out.println(budgetCategory);
            }
            if (EPBudgeting.verbose) {
                System.out.println("The left out type == " + budgetCategory.getType());
            }
            return;
        }
        objectArray[super.columnNames.size() - 1] = this.formatCents(budgetCategory.getTotal());
        arrayList.add(objectArray);
    }

    /**
     * Blanks the account-number cell and puts the category description in column 1.
     */
    private final void fillCategoryLabel(Object[] objectArray, BudgetCategory budgetCategory) {
        try {
            objectArray[0] = null;
            objectArray[1] = budgetCategory.describe();
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    /**
     * Appends eight captions in a fixed order, taken from the account and detail caption sections.
     * Each ColumnKind is registered at positions 0 to 7, so account number is column 0,
     * description is column 1 and total is the last column, as other methods assume.
     */
    private final void initColumns() {
        try {
            int n = 0;
            ArrayList arrayList = CaptionDialog.getCaptions(CaptionDialog.DETAIL_SECTION_INDEX);
            ArrayList arrayList2 = CaptionDialog.getCaptions(CaptionDialog.ACCOUNT_SECTION_INDEX);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList2, CaptionDialog.ACCOUNT_ACCT_NO));
            this.setColumnIndex(ColumnKind.ACCOUNT_NUMBER, n++);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList, CaptionDialog.DETAIL_DESCRIPTION));
            this.setColumnIndex(ColumnKind.DESCRIPTION, n++);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList, CaptionDialog.DETAIL_AMOUNT));
            this.setColumnIndex(ColumnKind.AMOUNT, n++);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList, CaptionDialog.DETAIL_UNITS));
            this.setColumnIndex(ColumnKind.UNITS, n++);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList, CaptionDialog.DETAIL_X));
            this.setColumnIndex(ColumnKind.X, n++);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList, CaptionDialog.DETAIL_RATE));
            this.setColumnIndex(ColumnKind.RATE, n++);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList, CaptionDialog.DETAIL_SUB_TOTAL));
            this.setColumnIndex(ColumnKind.SUBTOTAL, n++);
            super.columnNames.add(CaptionDialog.getCaptionAt(arrayList2, CaptionDialog.ACCOUNT_TOTAL));
            this.setColumnIndex(ColumnKind.TOTAL, n++);
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    /**
     * Sets alignment n2 on every column of row n.
     */
    private final void alignRow(DefaultTableLens defaultTableLens, int n, int n2) {
        int n3 = 0;
        while (n3 < defaultTableLens.getColCount()) {
            defaultTableLens.setAlignment(n, n3, n2);
            ++n3;
        }
    }

    /**
     * Sets the alignment of a whole column, located through columnIndex.
     */
    private final void alignColumn(DefaultTableLens defaultTableLens, ColumnKind columnKind, int n) {
        try {
            defaultTableLens.setColAlignment(this.columnIndex(columnKind), n);
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    @Override
    public void applyLensFormat(DefaultTableLens defaultTableLens) {
        try {
            ColumnKind[] columnKindArray = unitColumns;
            int n = columnKindArray.length;
            int n2 = 0;
            while (n2 < n) {
                ColumnKind columnKind = columnKindArray[n2];
                this.alignColumn(defaultTableLens, columnKind, 2);
                ++n2;
            }
            columnKindArray = amountColumns;
            n = columnKindArray.length;
            n2 = 0;
            while (n2 < n) {
                ColumnKind columnKind = columnKindArray[n2];
                this.alignColumn(defaultTableLens, columnKind, 4);
                ++n2;
            }
            // Widths are computed only once per instance, unless computeColumnWidths is called
            // again.
            if (this.columnWidths == null) {
                this.computeColumnWidths();
            }
            int n3 = 0;
            // Only as many widths as there are visible columns are applied, out of the 22 slots.
            while (n3 < this.getColumns().size()) {
                defaultTableLens.setColWidth(n3, (int)(this.columnWidths[n3] * ReportConstants.lineSpacingFactor));
                ++n3;
            }
            // Header row 0 gets alignment 2 in every column, and the X header is set to 2 once
            // more.
            this.alignRow(defaultTableLens, 0, 2);
            defaultTableLens.setAlignment(0, this.columnIndex(ColumnKind.X), 2);
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    @Override
    public void computeColumnWidths() {
        // A fresh array on each call, so any stretchColumns adjustments made before are dropped.
        this.columnWidths = new double[22];
        // Adds columns while they fit the printable width and hides the rest
        class WidthFitter {
            public int index = 0;
            public double used = 0.0;
            public double available;

            public WidthFitter() {
                ReportPageSettings reportPageSettings = ClassicDetailReportModel.super.budget.getPageSettings();
                // When the orientation value is 0 the printable height is used as the available
                // size; otherwise the printable width is used.
                this.available = reportPageSettings.getOrientationValue(1) == 0 ? reportPageSettings.getPrintableHeight(1) : reportPageSettings.getPrintableWidth(1);
            }

            public void fit(ColumnKind columnKind) {
                try {
                    this.used += ClassicDetailReportModel.this.getDefaultWidth(columnKind);
                    // The available size is multiplied by 72 and compared with the running sum of
                    // default widths. A column that pushes the sum past it is hidden and gets no
                    // slot. Its width still stays in the sum, so every column after it is hidden
                    // as well.
                    if (this.used - this.available * 72.0 > 0.0) {
                        ClassicDetailReportModel.this.setColumnVisible(columnKind, false);
                    } else {
                        // Visible columns fill consecutive slots, so slot i holds the width of the
                        // i-th visible column.
                        ClassicDetailReportModel.getColumnWidths(ClassicDetailReportModel.this)[this.index++] = ClassicDetailReportModel.this.getDefaultWidth(columnKind);
                    }
                }
                catch (PageLayoutException pageLayoutException) {
                    return;
                }
            }
        }
        WidthFitter widthFitter = new WidthFitter();
        ColumnKind[] columnKindArray = detailColumns;
        int n = columnKindArray.length;
        for (int i = 0; i < n; ++i) {
            ColumnKind columnKind = columnKindArray[i];
            widthFitter.fit(columnKind);
        }
        columnKindArray = totalColumns;
        n = columnKindArray.length;
        for (int i = 0; i < n; ++i) {
            ColumnKind columnKind = columnKindArray[i];
            widthFitter.fit(columnKind);
        }
        // Compares the total default width with the available size. When it overflows, the report
        // switches to totals only. Otherwise the slack goes to the description column. For
        // example, with an available size of 7.5 (540 after scaling) and 480 used, the description
        // widens by 60.
        double d = widthFitter.used / 72.0;
        if (d > widthFitter.available) {
            this.setTotalsOnly(true);
        } else {
            int n2 = this.columnIndex(ColumnKind.DESCRIPTION);
            this.columnWidths[n2] = this.columnWidths[n2] + (widthFitter.available - d) * 72.0;
            this.setTotalsOnly(false);
        }
        // Extra tables are checked in the header font at size 8, derived to 7.6. A description
        // wider than the description column (with 8 added for padding) is shortened in place with
        // truncateLabel.
        if (this.extraContent != null) {
            Graphics2D graphics2D = (Graphics2D)BudgetAppState.getInstance().getStatusBar().getGraphics();
            FontRenderContext fontRenderContext = graphics2D.getFontRenderContext();
            Font font = BudgetAppState.getInstance().getHeaderFont();
            Font font2 = new Font(font.getName(), font.getStyle(), 8);
            if (font2.getSize() == 8) {
                font2 = font2.deriveFont(7.6f);
            }
            for (DetailTable detailTable : this.extraContent.getRows()) {
                Object[][] objectArray = detailTable.getData();
                for (int i2 = 0; i2 < objectArray.length; ++i2) {
                    if (objectArray[i2][this.columnIndex(ColumnKind.DESCRIPTION)] == null || font2.getStringBounds((String)objectArray[i2][this.columnIndex(ColumnKind.DESCRIPTION)], fontRenderContext).getWidth() + 8.0 <= this.columnWidths[this.columnIndex(ColumnKind.DESCRIPTION)]) continue;
                    objectArray[i2][this.columnIndex(ColumnKind.DESCRIPTION)] = this.truncateLabel((String)objectArray[i2][this.columnIndex(ColumnKind.DESCRIPTION)], graphics2D, fontRenderContext, font2);
                }
            }
            // Releases the Graphics2D obtained from the status bar's getGraphics.
            graphics2D.dispose();
        }
    }

    /**
     * Spreads d evenly across the visible columns; for example, 30 over 6 columns adds 5 to each.
     */
    public void stretchColumns(double d) {
        try {
            double d2 = d / (double)this.getColumns().size();
            int n = 0;
            while (n < this.getColumns().size()) {
                double[] dArray = this.columnWidths;
                int n2 = n++;
                dArray[n2] = dArray[n2] + d2;
            }
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    /**
     * Drops one trailing character at a time until the text plus "..." and 8 of padding fits the
     * description column width. It then cuts three more characters and appends "...". For example,
     * if "Location Rent" is the first text that fits, the result is "Location R...".
     */
    public String truncateLabel(String string, Graphics2D graphics2D, FontRenderContext fontRenderContext, Font font) {
        try {
            String string2 = string;
            while (font.getStringBounds(string2 + "...", fontRenderContext).getWidth() + 8.0 > this.columnWidths[this.columnIndex(ColumnKind.DESCRIPTION)]) {
                string2 = string2.substring(0, string2.length() - 1);
            }
            return string2.substring(0, string2.length() - 3) + "...";
        }
        catch (PageLayoutException pageLayoutException) {
            return null;
        }
    }

    /**
     * Builds the fringe breakdown for a production-total category. It walks back to the previous
     * production total, sums the fringe amounts of the plain categories in between into a map,
     * then moves the latest row's total after the fringe rows, as appendSubRows does.
     */
    private final void appendGroupDetails(ArrayList arrayList, BudgetLine budgetLine) {
        try {
            BudgetCategory budgetCategory = new BudgetCategory();
            HashMap hashMap = new HashMap();
            // The walk goes backwards from this category and stops at the previous production
            // total or at the first category.
            int n = super.budget.getCategories().indexOf(budgetLine);
            // Walks back to the enclosing group, collecting fringe amounts of its categories
            while (--n != -1) {
                budgetCategory = super.budget.getCategories().get(n);
                if (budgetCategory.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) break;
                if (budgetCategory.getType() != BudgetLine.TYPE_PLAIN) continue;
                ArrayList lineItems = budgetCategory.getLineItems();
                if (lineItems == null) continue;
                SparseObjectArray fringeList = super.budget.getFringes();
                if (fringeList == null) continue;
                for (int i = 0; i < lineItems.size(); ++i) {
                    Account account = (Account)lineItems.get(i);
                    if (account != null) {
                        ArrayList details = account.getDetails();
                        if (details != null) {
                            for (int n2 = 0; n2 < details.size(); ++n2) {
                                DetailLine detailLine = (DetailLine)details.get(n2);
                                if (detailLine != null) {
                                    BitSet bitSet = detailLine.getFringeBits();
                                    if (bitSet != null) {
                                        for (int j = 0; j < bitSet.length(); ++j) {
                                            if (bitSet.get(j)) {
                                                Fringe fringeEntry = (Fringe)fringeList.get(j);
                                                if (fringeEntry != null) {
                                                    // Amounts are added into the local map keyed by
                                                    // fringe name, not into any category's own values.
                                                    budgetCategory.addValueTo(hashMap, fringeEntry.getName(), detailLine.getAppliedFringe(j));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The map is stored on whichever category the walk stopped at, or on the new empty
            // category when there was no earlier category.
            budgetCategory.setValueMap(hashMap);
            DoubleVector amounts = budgetLine.getAmounts();
            if (amounts != null && amounts.size() > 0) {
                int n3 = this.getRowCount() - 1;
                ReportBase.RowBuilder totalRow = new ReportBase.RowBuilder(arrayList.get(n3));
                ArrayList totals = new ArrayList();
                // Unlike appendSubRows, the total is moved only when the total column exists and
                // holds a value.
                if (this.hasColumn(ColumnKind.TOTAL) && totalRow.hasValue(ColumnKind.TOTAL)) {
                    totals.add(totalRow.getCell(ColumnKind.TOTAL));
                    totalRow.setCell(ColumnKind.TOTAL, null);
                }
                arrayList.set(n3, totalRow.toArray());
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") && this.getRowType(n3) != ReportConstants.markerAccount) {
                    this.setRowType(n3, ReportConstants.markerDetail);
                }
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
                    this.setRowType(n3, -8);
                }
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level") && this.getRowType(n3) != 2) {
                    this.setRowType(n3, 101);
                }
                n3 = 0;
                while (n3 < amounts.size()) {
                    PercentFringeEntry percentFringeEntry;
                    double d = amounts.get(n3);
                    if (d <= 0.0) {
                        ++n3;
                        continue;
                    }
                    Fringe fringeEntry = super.budget.getFringe(n3);
                    if (fringeEntry != null) {
                        ReportBase.RowBuilder rowBuilder = new ReportBase.RowBuilder(super.columnNames.size());
                        if (fringeEntry.isEnabled()) {
                            RateItem rateItem = (RateItem)fringeEntry;
                            // Descriptions here carry no indent prefix.
                            rowBuilder.setCell(ColumnKind.DESCRIPTION, rateItem.getName());
                            rowBuilder.setCell(ColumnKind.AMOUNT, super.fringeFormat.format(rateItem.getRate()));
                            if (rateItem.getRate() == 1.0f) {
                                rowBuilder.setCell(ColumnKind.UNITS, rateItem.getDetail().getSingular());
                            } else {
                                rowBuilder.setCell(ColumnKind.UNITS, rateItem.getDetail().getPlural());
                            }
                            if (super.settings.getRate() > 0.0) {
                                rowBuilder.setCell(ColumnKind.RATE, this.formatRate(d));
                            } else {
                                rowBuilder.setCell(ColumnKind.RATE, super.fringeFormat.format(d));
                            }
                            rowBuilder.setCell(ColumnKind.SUBTOTAL, super.fringeFormat.format(d));
                        } else {
                            percentFringeEntry = (PercentFringeEntry)fringeEntry;
                            rowBuilder.setCell(ColumnKind.DESCRIPTION, percentFringeEntry.getName());
                            BudgetUtil.buildParenFormat(false, 6);
                            rowBuilder.setCell(ColumnKind.AMOUNT, FringeSetup.formatPercent(percentFringeEntry.getPercent()) + "%");
                            if (budgetLine instanceof Account) {
                                Double d2 = ((Account)budgetLine).getTotal(percentFringeEntry.getName());
                                if (d2 != null) {
                                    rowBuilder.setCell(ColumnKind.RATE, this.formatRate(d2.doubleValue()));
                                } else {
                                    rowBuilder.setCell(ColumnKind.RATE, "0");
                                }
                            } else if (budgetLine instanceof BudgetCategory) {
                                // Percent fringes read their amount from the map built during the
                                // walk back.
                                Double d3 = ((BudgetCategory)budgetLine).getValueFrom(hashMap, percentFringeEntry.getName());
                                if (d3 != null) {
                                    rowBuilder.setCell(ColumnKind.RATE, this.formatRate(d3.doubleValue()));
                                } else {
                                    rowBuilder.setCell(ColumnKind.RATE, "0");
                                }
                            }
                            rowBuilder.setCell(ColumnKind.SUBTOTAL, super.fringeFormat.format(d));
                        }
                        this.addRowType(ReportConstants.markerDetail);
                        arrayList.add(rowBuilder.toArray());
                    }
                    ++n3;
                }
                // The total is placed by the same rules as in appendSubRows: in the last row for
                // Account or Category, or in a new row of type 101 for Production Level.
                if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") || super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
                    Object[] objectArray = (Object[])arrayList.get(arrayList.size() - 1);
                    this.copyRowReversed(totals, objectArray);
                    this.setRowType(arrayList.size() - 1, -8);
                    arrayList.set(arrayList.size() - 1, objectArray);
                } else if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
                    Object[] objectArray = new Object[super.columnNames.size()];
                    this.copyRowReversed(totals, objectArray);
                    this.addRowType(101);
                    arrayList.add(objectArray);
                }
            }
        }
        catch (PageLayoutException pageLayoutException) {
            return;
        }
    }

    @Override
    public int getStartRow() {
        return this.startRow;
    }

    @Override
    public int getStartOffset() {
        return this.startOffset;
    }

    @Override
    public int getEndOffset() {
        return this.endOffset;
    }

    @Override
    public int getEndRow() {
        return this.endRow;
    }

    /**
     * Position of the description column, or 0 if the lookup fails.
     */
    @Override
    public int getDescriptionColumn() {
        try {
            return this.columnIndex(ColumnKind.DESCRIPTION);
        }
        catch (PageLayoutException pageLayoutException) {
            return 0;
        }
    }

    @Override
    public int getSubtotalColumn() {
        try {
            return this.columnIndex(ColumnKind.SUBTOTAL);
        }
        catch (PageLayoutException pageLayoutException) {
            return 0;
        }
    }

    @Override
    public int getTotalColumn() {
        try {
            return this.columnIndex(ColumnKind.TOTAL);
        }
        catch (PageLayoutException pageLayoutException) {
            return 0;
        }
    }

    /**
     * Sets the base flag and also passes it to reportOptions.setLoaded. computeColumnWidths calls
     * this with true when the columns overflow the page.
     */
    @Override
    public void setTotalsOnly(boolean bl) {
        try {
            super.totalsOnly = bl;
            super.reportOptions.setLoaded(bl);
        }
        catch (PageLayoutException pageLayoutException) {
        }
    }

    /**
     * This model always reports itself as a detail report, not a summary.
     */
    @Override
    public boolean isSummaryReport() {
        return false;
    }

    @Override
    public String getTitle() {
        return "Detail Report";
    }

    @Override
    public int getReportType() {
        // Fixed report type code 3.
        return 3;
    }

    /**
     * Tables whose description cells computeColumnWidths shortens. They must be set before widths
     * are computed, or their labels are not checked.
     */
    public DetailReportSection getExtraContent() {
        return this.extraContent;
    }

    public void setExtraContent(DetailReportSection detailReportSection) {
        try {
            this.extraContent = detailReportSection;
        }
        catch (PageLayoutException pageLayoutException) {
        }
    }

    /**
     * Static accessor that lets the WidthFitter local class write into the model's columnWidths
     * array.
     */
    public static double[] getColumnWidths(ClassicDetailReportModel model) {
        return model.columnWidths;
    }
}
