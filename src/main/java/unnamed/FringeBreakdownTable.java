/*
 * Builds a report table summarising fringes, with a caption header row, one row per fringe and a
 * final totals row. The constructor sizes the cell array from the sparse array's count and fills
 * the header. It then sorts, fills and totals the fringe rows, hands the array to the table lens,
 * and last applies borders and alignments, which rely on rowCount already being set. Each fringe
 * row shows name, description, rate or percent, unit, cutoff and a currency-decorated total.
 */
package unnamed;

import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 *  Summary table of included/excluded fringes: one row per fringe
 *  plus a header row and a totals row.
 */
public class FringeBreakdownTable {
    private DefaultTableLens table = null;
    /**
     * Stays -1 until the constructor sets it; because it is a short, the count plus two must fit
     * in 32767.
     */
    private short rowCount = -1;
    private short colCount = 6;
    private String title = "Fringe Breakdown Summary";
    /**
     * Only -1 selects name ordering in fillRows; the initial -2 is not changed by any code here,
     * so rows sort by sequence number.
     */
    private int sortMode = -2;
    /**
     * Read once from the shared application state when the table is created, and used for the
     * header and totals rows.
     */
    private Font font = BudgetAppState.getInstance().getBodyFont();

    /**
     * Constructor takes in a collection of included/excluded
     */
    public FringeBreakdownTable(SparseObjectArray ab) {
        // Assumes the sparse array holds exactly count() non-null entries, since fillRows writes
        // one row per entry before the reserved last row; a count() of 3 gives rows 0 to 4, with
        // totals at row 4.
        rowCount = (short) (ab.count() + 2); // add header and total;
        Object[][] data = new Object[rowCount][colCount];
        // Captions come from the fringe summary section; fillHeader picks six of them by named
        // index.
        ArrayList headers = CaptionDialog.getCaptions(CaptionDialog.FRINGE_SUMMARY_SECTION_INDEX);
        table = new DefaultTableLens();
        fillHeader(data, headers);
        fillRows(data, ab);
        table.setData(data);
        applyBorders();
        applyAlignments();

    }// end: constructor

    public String getTitle() {
        return title;
    }

    // header row takes captions 1 through 6
    private final void fillHeader(Object[][] data, ArrayList hd) {
        try {
            table.setRowFont(0, font);
            data[0][0] = CaptionDialog.getCaptionAt(hd, CaptionDialog.FRINGE_SUMMARY_FRINGE);
            data[0][1] = CaptionDialog.getCaptionAt(hd, CaptionDialog.FRINGE_SUMMARY_DESCRIPTION);
            data[0][2] = CaptionDialog.getCaptionAt(hd, CaptionDialog.FRINGE_SUMMARY_PERCENT_OR_RATE);
            data[0][3] = CaptionDialog.getCaptionAt(hd, CaptionDialog.FRINGE_SUMMARY_UNIT);
            data[0][4] = CaptionDialog.getCaptionAt(hd, CaptionDialog.FRINGE_SUMMARY_CUTOFF);
            data[0][5] = CaptionDialog.getCaptionAt(hd, CaptionDialog.FRINGE_SUMMARY_TOTAL);

        } catch (FringeTableException ex) {
        }
    }// end:fillHeader

    // add rows to the table -
    // nb. last row is reserved for totals
    private final void fillRows(Object[][] dest, SparseObjectArray src) {
        // running total of fringe amounts
        double total = 0d;
        // formats amounts as grouped integers
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
        nf.setGroupingUsed(true);
        nf.setMinimumIntegerDigits(1);
        // collect non-null entries of the sparse array, then sort them
        ArrayList fridge = new ArrayList();
        // Scans the full capacity rather than the count, because entries may sit at any slot with
        // gaps between them.
        for (int t = 0; t < src.capacity(); t++) {
            Object obj = src.get(t);
            if (obj != null) fridge.add(obj);
        }
        Object[] freezer = new Object[fridge.size()];
        fridge.toArray(freezer);
        Arrays.sort(freezer, new Comparator() {
            public int compare(Object o1, Object o2) {
                LineItemData one = (LineItemData) o1;
                LineItemData two = (LineItemData) o2;
                int rtn = 0;
                // In sequence order, equal sequence numbers compare as 0, and Arrays.sort on
                // objects is stable, so such fringes keep their slot order.
                if (getSortMode(FringeBreakdownTable.this) == -1) {
                    rtn = one.getName().compareTo(two.getName());
                } else if (one.getSeqNo() <  two.getSeqNo()) {
                    rtn = -1;
                } else if (one.getSeqNo() == two.getSeqNo()) {
                    rtn = 0;
                } else {
                    rtn = 1;
                }
                return rtn;
            }
        });
        // use currency from the settings
        BudgetSettings settings = BudgetAppState.getInstance().getStatusBar()
                .holder.getSettings();

        for (int c = 0; c < freezer.length; c++) {
            Object o1 = freezer[c];
            // Row 0 holds the header, so the first sorted fringe lands in row 1.
            short row = (short) (c + 1); // take account of headers

            if (o1 != null) {
                // Every stored entry must be a Fringe, otherwise this cast throws.
                Fringe fr = (Fringe) o1;
                String cName = fr.getName();
                String cDesc = fr.describe();
                // included
                String cRate = "---"; // column value
                float rateValue = -1; // real percentage
                // excluded
                String cBasis = "---"; // column value

                dest[row][0] = cName;
                dest[row][1] = cDesc;
                if (fr instanceof RateItem) {
                    RateItem exRec = (RateItem) fr;
                    rateValue = exRec.getRate();
                    dest[row][2] = new Float(rateValue);
                    // Exact equality is used: a rate of 1.0 takes the singular unit, while 2.5 or
                    // 0.5 take the plural.
                    if(exRec.getRate() == 1.0f){
                        cBasis = exRec.getDetail().getSingular();
                    }else{
                        cBasis = exRec.getDetail().getPlural();
                    }
                    dest[row][3] = cBasis;
                } // end: is.ExcludedRecord
                else if (fr instanceof PercentFringeEntry) {
                    // Percent entries put text in column 2 and leave the unit column null.
                    rateValue = ((PercentFringeEntry) fr).getPercent();
                    cRate = FringeSetup.formatPercent(rateValue) + "%";
                    dest[row][2] = cRate;
                }
                dest[row][4] = ReportHeaderFooter.formatNumber(fr.getCutoff());
                // Amounts are formatted as whole numbers with US grouping, so 12345.6 becomes
                // 12,346.
                String amountFormatted = nf.format(fr.getTotal());
                dest[row][5] = ReportHeaderFooter.decorateText(
                        amountFormatted, settings.getConversionCurrency());
                // The raw amount is summed, not the rounded text, so two amounts of 0.4 each
                // display as 0 while the totals row displays 1.
                total += fr.getTotal();
            } // end:object wasn't empty

        } // end:iterate rows

        // The totals row is always the last index, however many fringe rows were filled.
        dest[getRowCount() - 1][0] = "ALL FRINGES";
        dest[getRowCount() - 1][getColCount() - 1] = ReportHeaderFooter
                .decorateText(nf.format(total), settings.getConversionCurrency());
        // format totals row
        table.setRowFont(getRowCount() - 1, font);

    }// end:fillRows

    /** set borders */
    private final void applyBorders() {
        try {
            table.setRowBorder(528384);
            table.setColBorder(528384);
            // borders of row -1 and of the totals row
            table.setRowBorder(-1, 8195);
            // The totals row gets the same border value as row -1, which differs from the
            // table-wide value set above.
            table.setRowBorder(getRowCount() - 1, 8195);

            //turn off vertical lines for last row
            for (int t = 0; t < getColCount() - 1; t++) {
                // Clears the column border for every column but the last in the totals row,
                // leaving the amount column's border in place.
                table.setColBorder(getRowCount() - 1, t, 0);
            }

        } catch (FringeTableException ex) {
        }
    }// end:applyBorders

    /* set alignment of cells*/
    private final void applyAlignments() {
        try {
            table.setColAlignment(0, 1);
            table.setColAlignment(1, 1);
            // Columns 2, 4 and 5 hold numeric values and share one alignment; the header row gets
            // its own alignment, applied after the column settings.
            table.setColAlignment(2, 4);
            table.setColAlignment(3, 2);
            table.setColAlignment(4, 4);
            table.setColAlignment(5, 4);
            table.setRowAlignment(0, 2);
        } catch (FringeTableException ex) {
        }
    }//end:applyAlignments

    public DefaultTableLens getTable() { return this.table; }

    public short getRowCount() { return this.rowCount; }

    public short getColCount() { return this.colCount; }

    /**
     * Static accessor used by the anonymous comparator in fillRows to read the sort mode.
     */
    public static int getSortMode(FringeBreakdownTable bd) { return bd.sortMode; }

}// end:class FringeBreakdownTable
