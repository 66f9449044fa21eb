/*
 * Holds the page layout for printed budget reports: four margins in inches, orientation, a Paper
 * sized in points, and the text for the left, center and right header and footer areas of the
 * topsheet and of the other report pages. Setters mark the object dirty; the margin setters do so
 * only when not running on a Mac, and clearDirty resets the flag once the state should read as
 * unchanged. setField restores single values by index without touching the flag, and toXml writes
 * lettered tags in the same index order. The getResolved getters pass stored text through
 * TokenExpander, and the topsheet header line getters split that expanded text into rows on every
 * call.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.print.Paper;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ReportPageSettings implements Serializable {
    private static final String companyBanner = "Example Studio Holdings, MM Budgeting {REV#}";
    /**
     * The topsheet header defaults hold one label per row; each '\n' is where splitLines starts a
     * new row, so the left area starts with nine rows and the right with four.
     */
    private String topsheetHeaderCenter = "MM Budgeting\nBudget Title : ";
    private String topsheetHeaderLeft = "Script Dated :\nBudget Draft Dated :\nProduction # :\nStart Date :\nFinish Date :\nTotal Days :\nPost Weeks :\nHolidays :\nTravel Days :";
    private String topsheetHeaderRight = "Producer :\nDirector :\nLocation :\nPrepared By :";
    private String topsheetFooterCenter = "";
    private String topsheetFooterLeft = "Example Studio Holdings, MM Budgeting {REV#}";
    private String topsheetFooterRight = "";
    private String reportHeaderCenter = "";
    private String reportHeaderLeft = "";
    /**
     * Braced tokens such as {P} stay literal in the stored text and are replaced only when a
     * getResolved getter passes it through TokenExpander.
     */
    private String reportHeaderRight = "Page {P}";
    private String reportFooterCenter = "";
    private String reportFooterLeft = "Example Studio Holdings, MM Budgeting {REV#}";
    private String reportFooterRightValue = "";
    private boolean detailsHeaderCheckBox = false;
    private static final String productCopyright = "Acme Software Inc. Acme Budgeting";
    /**
     * Justification codes are stored, copied by clone and written to <o>, <p> and <q> as plain
     * ints; no range is checked anywhere here.
     */
    private int topsheetLeftJustification = 2;
    private int topsheetCenterJustification = 0;
    private int topsheetRightJustification = 4;
    /**
     * Margins are in inches: getPrintableWidth and getPrintableHeight subtract them from the paper
     * size divided by 72.
     */
    private float topMargin;
    private float leftMargin;
    private float bottomMargin;
    private float rightMargin;
    private int orientation;
    /**
     * These flags turn true only through setTopMargin, setLeftMargin and setBottomMargin; the
     * right margin has no flag.
     */
    private boolean topMarginSet;
    private boolean leftMarginSet;
    private boolean bottomMarginSet;
    /**
     * Set by most setters and cleared only by clearDirty or by clone copying the source's value;
     * setField and direct field writes leave it as is.
     */
    private boolean dirty;
    private int pageCount;
    /**
     * Row caches filled by the update methods; the public line getters rebuild them before
     * returning, so the cached value is never read stale.
     */
    private String[] topsheetHeaderLeftLines;
    private String[] topsheetHeaderRightLines;
    private String[] topsheetHeaderCenterLines;
    /**
     * Sizes are in points, 72 per inch, which is why the inch getters and setters divide or
     * multiply by 72.
     */
    private Paper paper;

    public ReportPageSettings() {
        // Margins start from the ReportConstants defaults with their set flags false, and the new
        // Paper has Java's default letter size of 612 × 792 points, that is 8.5 × 11 inches.
        this.topMargin = (float)ReportConstants.widthRatioA;
        this.leftMargin = (float)ReportConstants.heightRatioA;
        this.bottomMargin = (float)ReportConstants.widthRatioB;
        this.rightMargin = (float)ReportConstants.heightRatioB;
        this.orientation = 1;
        this.topMarginSet = false;
        this.leftMarginSet = false;
        this.bottomMarginSet = false;
        this.dirty = false;
        this.topsheetHeaderLeftLines = null;
        this.topsheetHeaderRightLines = null;
        this.topsheetHeaderCenterLines = null;
        this.paper = new Paper();
    }

    // Splits the text into lines at each '\n'; never returns null.
    private final String[] splitLines(final String s) {
        // Collects one string per row; n counts the characters in the row being built.
        final ArrayList list = new ArrayList();
        StringReader stringReader = null;
        String[] array = null;
        try {
            stringReader = new StringReader(s);
            final StringBuffer sb = new StringBuffer();
            int n = 0;
            char c;
            // read() returns -1 at the end, which becomes '\uffff' once cast to char
            while ((c = (char)stringReader.read()) != '\uffff') {
                // A newline closes the current row and empties the buffer, so "A\n\nB" gives "A",
                // "", "B"; the empty-string append adds nothing.
                if (c == '\n') {
                    if (n == 0) {
                        sb.append("");
                    }
                    list.add(sb.toString());
                    sb.delete(0, sb.length());
                    n = 0;
                }
                else {
                    sb.append(c);
                    ++n;
                }
            }
            // The text after the last newline is always added, so "A\n" ends with an empty row and
            // "" gives a single empty row.
            if (n == 0) {
                sb.append("");
            }
            list.add(sb.toString());
            sb.delete(0, sb.length());
            n = 0;
            array = new String[list.size()];
            list.toArray(array);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (stringReader != null) {
                stringReader.close();
            }
        }
        // In that failure case the caller gets a one-element array whose only entry is null, not
        // an empty array.
        return (array != null) ? array : new String[1];
    }

    /**
     * Used after a batch of setter calls that should not count as a user change, as
     * createBudgetComparisonSettings does once its properties are applied.
     */
    public final void clearDirty() {
        try {
            this.dirty = false;
        }
        catch (PageSettingsException ex) {}
    }

    /**
     * On a Mac the call changes nothing, not even the dirty flag; elsewhere it stores the inches
     * value, records the margin as explicitly set and marks the object dirty.
     */
    public void setTopMargin(final float topMargin) {
        if (!EPBudgeting.isMac()) {
            this.topMargin = topMargin;
            this.topMarginSet = true;
            this.dirty = true;
        }
    }

    public void setLeftMargin(final float leftMargin) {
        if (!EPBudgeting.isMac()) {
            this.leftMargin = leftMargin;
            this.leftMarginSet = true;
            this.dirty = true;
        }
    }

    public void setBottomMargin(final float bottomMargin) {
        if (!EPBudgeting.isMac()) {
            this.bottomMargin = bottomMargin;
            this.bottomMarginSet = true;
            this.dirty = true;
        }
    }

    /**
     * Same Mac check as the other margin setters, but only the value and the dirty flag change
     * because no set flag exists for the right margin.
     */
    public void setRightMargin(final float rightMargin) {
        if (!EPBudgeting.isMac()) {
            this.rightMargin = rightMargin;
            this.dirty = true;
        }
    }

    /**
     * The page count is stored and copied by clone but toXml does not write it.
     */
    public void setPageCount(final int pageCount) {
        try {
            this.pageCount = pageCount;
            this.dirty = true;
        }
        catch (PageSettingsException ex) {}
    }

    /**
     * Rebuilds the left header rows from the token-expanded text; both setTopsheetHeaderLeft and
     * the public getter call it, so the rows reflect the expansion at that moment.
     */
    private final void updateTopsheetHeaderLeftLines() {
        try {
            this.topsheetHeaderLeftLines = this.splitLines(this.getResolvedTopsheetHeaderLeft());
        }
        catch (PageSettingsException ex) {}
    }

    private final void updateTopsheetHeaderRightLines() {
        try {
            this.topsheetHeaderRightLines = this.splitLines(this.getResolvedTopsheetHeaderRight());
        }
        catch (PageSettingsException ex) {}
    }

    /**
     * Any int is accepted, but toXml writes the orientation only when it is 0 or 1.
     */
    public void setOrientation(final int orientation) {
        try {
            this.orientation = orientation;
            this.dirty = true;
        }
        catch (PageSettingsException ex) {}
    }

    /**
     * The caller's Paper object itself is kept, so later setPaperSize or setPaperSizeInches calls
     * resize that same object.
     */
    public void setPaper(final Paper paper) {
        try {
            this.paper = paper;
            this.dirty = true;
        }
        catch (PageSettingsException ex) {}
    }

    /**
     * Converts inches to points at 72 per inch: 8.5 × 11 becomes 612 × 792.
     */
    public void setPaperSizeInches(final double paperSize, final double paperSize2) {
        try {
            this.paper.setSize(paperSize * 72.0, paperSize2 * 72.0);
            this.dirty = true;
        }
        catch (PageSettingsException ex) {}
    }

    /**
     * Takes points directly and resizes the current Paper in place without touching its imageable
     * area.
     */
    public void setPaperSize(final double paperSize, final double paperSize2) {
        try {
            this.paper.setSize(paperSize, paperSize2);
            this.dirty = true;
        }
        catch (PageSettingsException ex) {}
    }

    // Appends the active subset filters (currency, location, set, group) to the topsheet footer left text.
    public void buildSubsetHeader() {
        // Starts from the footer text already stored, so whatever it holds before the call stays
        // at the front of the result.
        String topsheetFooterLeft = this.topsheetFooterLeft;
        // The current report's selection keys map each of "Cur", "Loc", "Set" and "Grp" to a
        // String[] of chosen values.
        HashMap registry = BudgetAppState.getInstance().getStatusBar().registry.getReport().getSelectionKeys();
        // The label is added even when none of the four keys has a value.
        topsheetFooterLeft = topsheetFooterLeft + " Subset Info - ";
        BudgetAppState.getInstance().getStatusBar().registry.getReport();
        // A missing key is skipped here; a key whose first value is null or empty is skipped
        // inside appendSubsetField.
        if (registry.get("Cur") != null) {
            topsheetFooterLeft = appendSubsetField(topsheetFooterLeft, "Cur", (String[])registry.get("Cur"));
        }
        BudgetAppState.getInstance().getStatusBar().registry.getReport();
        if (registry.get("Loc") != null) {
            topsheetFooterLeft = appendSubsetField(topsheetFooterLeft, "Loc", (String[])registry.get("Loc"));
        }
        BudgetAppState.getInstance().getStatusBar().registry.getReport();
        if (registry.get("Set") != null) {
            topsheetFooterLeft = appendSubsetField(topsheetFooterLeft, "Set", (String[])registry.get("Set"));
        }
        BudgetAppState.getInstance().getStatusBar().registry.getReport();
        if (registry.get("Grp") != null) {
            topsheetFooterLeft = appendSubsetField(topsheetFooterLeft, "Grp", (String[])registry.get("Grp"));
        }
        // Stores the result through the setter, which marks the object dirty; a later call builds
        // on this stored text.
        this.setTopsheetFooterLeft(topsheetFooterLeft);
    }

    /**
     * Appends the label and all values joined by ", ", then two spaces; with s "X ", label "Loc"
     * and values {"A", "B"} the result is "X Loc: A, B  ".
     */
    public static String appendSubsetField(String s, final String s2, final String[] array) {
        // Only the first element decides: if it is null or empty the text is returned unchanged,
        // whatever the later elements hold.
        if (array[0] == null || array[0].equalsIgnoreCase("")) {
            return s;
        }
        s += s2;
        s += ": ";
        for (int i = 0; i < array.length; ++i) {
            s += array[i];
            if (i != array.length - 1) {
                s += ", ";
            }
        }
        return s + "  ";
    }

    @Override
    public Object clone() {
        try {
            // The copy is built through the setters, which mark it dirty and, off a Mac, set its
            // margin flags; the source's flag is restored at the end.
            final ReportPageSettings reportPageSettings = new ReportPageSettings();
            reportPageSettings.setPageCount(this.pageCount);
            reportPageSettings.setDetailsHeaderCheckBox(this.isDetailsHeaderCheckBox());
            reportPageSettings.setReportFooterCenter(this.reportFooterCenter);
            reportPageSettings.setReportFooterLeft(this.reportFooterLeft);
            reportPageSettings.setReportFooterRight(this.reportFooterRightValue);
            reportPageSettings.setReportHeaderCenter(this.reportHeaderCenter);
            reportPageSettings.setReportHeaderLeft(this.reportHeaderLeft);
            reportPageSettings.setReportHeaderRight(this.reportHeaderRight);
            reportPageSettings.setTopsheetHeaderCenter(this.topsheetHeaderCenter);
            reportPageSettings.setTopsheetHeaderLeft(this.topsheetHeaderLeft);
            reportPageSettings.setTopsheetHeaderRight(this.topsheetHeaderRight);
            reportPageSettings.setTopsheetFooterCenter(this.topsheetFooterCenter);
            reportPageSettings.setTopsheetFooterLeft(this.topsheetFooterLeft);
            reportPageSettings.setTopsheetFooterRight(this.topsheetFooterRight);
            reportPageSettings.setLeftMargin(this.leftMargin);
            reportPageSettings.setRightMargin(this.rightMargin);
            reportPageSettings.setTopMargin(this.topMargin);
            reportPageSettings.setBottomMargin(this.bottomMargin);
            // The margin setters do nothing on a Mac, so the values are assigned directly to make
            // the copy match on every platform.
            reportPageSettings.leftMargin = this.leftMargin;
            reportPageSettings.rightMargin = this.rightMargin;
            reportPageSettings.topMargin = this.topMargin;
            reportPageSettings.bottomMargin = this.bottomMargin;
            reportPageSettings.setTopsheetLeftJustification(this.getTopsheetLeftJustification());
            reportPageSettings.setTopsheetCenterJustification(this.getTopsheetCenterJustification());
            reportPageSettings.setTopsheetRightJustification(this.getTopsheetRightJustification());
            // Resizes the fresh object's default Paper; it is then replaced by a separate Paper
            // with the source's imageable area and size, so the copy and the source never share
            // one Paper.
            reportPageSettings.setPaperSize(this.paper.getWidth(), this.paper.getHeight());
            final Paper paper = new Paper();
            paper.setImageableArea(this.paper.getImageableX(), this.paper.getImageableY(), this.paper.getImageableWidth(), this.paper.getImageableHeight());
            paper.setSize(this.paper.getWidth(), this.paper.getHeight());
            reportPageSettings.setPaper(paper);
            reportPageSettings.setOrientation(this.orientation);
            // Copied last because every setter call above set the copy's flag to true.
            reportPageSettings.dirty = this.dirty;
            return reportPageSettings;
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    /**
     * Each tag's letter counts from a = 0 in the same order as setField's indices: <a> holds the
     * bottom margin that case 0 reads, <d> the top margin for case 3, and <u> the check box for
     * case 20.
     */
    public String toXml() {
        final StringBuffer sb = new StringBuffer();
        // Margins that are zero or negative are left out.
        if (this.bottomMargin > 0.0) {
            sb.append("<a>" + this.bottomMargin + "</a>");
        }
        if (this.leftMargin > 0.0) {
            sb.append("<b>" + this.leftMargin + "</b>");
        }
        if (this.rightMargin > 0.0) {
            sb.append("<c>" + this.rightMargin + "</c>");
        }
        if (this.topMargin > 0.0) {
            sb.append("<d>" + this.topMargin + "</d>");
        }
        // Orientation is written only when it is 0 or 1; any other value produces no <e> tag.
        if (this.orientation == 0 || this.orientation == 1) {
            sb.append("<e>" + this.orientation + "</e>");
        }
        if (this.reportFooterCenter != null) {
            // Free text goes through WorkBook.escapeXml before it is wrapped, since header and
            // footer text can contain any characters.
            sb.append("<f>" + WorkBook.escapeXml(this.reportFooterCenter) + "</f>");
        }
        if (this.reportFooterLeft != null) {
            sb.append("<g>" + WorkBook.escapeXml(this.reportFooterLeft) + "</g>");
        }
        if (this.reportFooterRightValue != null) {
            sb.append("<h>" + WorkBook.escapeXml(this.reportFooterRightValue) + "</h>");
        }
        if (this.reportHeaderCenter != null) {
            sb.append("<i>" + WorkBook.escapeXml(this.reportHeaderCenter) + "</i>");
        }
        if (this.reportHeaderLeft != null) {
            sb.append("<j>" + WorkBook.escapeXml(this.reportHeaderLeft) + "</j>");
        }
        if (this.reportHeaderRight != null) {
            sb.append("<k>" + WorkBook.escapeXml(this.reportHeaderRight) + "</k>");
        }
        if (this.topsheetHeaderCenter != null) {
            sb.append("<l>" + WorkBook.escapeXml(this.topsheetHeaderCenter) + "</l>");
        }
        if (this.topsheetHeaderLeft != null) {
            sb.append("<m>" + WorkBook.escapeXml(this.topsheetHeaderLeft) + "</m>");
        }
        if (this.topsheetHeaderRight != null) {
            sb.append("<n>" + WorkBook.escapeXml(this.topsheetHeaderRight) + "</n>");
        }
        // The three justification ints and the check box are always written, without a null test.
        sb.append("<o>" + this.getTopsheetLeftJustification() + "</o>");
        sb.append("<p>" + this.getTopsheetCenterJustification() + "</p>");
        sb.append("<q>" + this.getTopsheetRightJustification() + "</q>");
        if (this.topsheetFooterCenter != null) {
            sb.append("<r>" + WorkBook.escapeXml(this.topsheetFooterCenter) + "</r>");
        }
        if (this.topsheetFooterLeft != null) {
            sb.append("<s>" + WorkBook.escapeXml(this.topsheetFooterLeft) + "</s>");
        }
        if (this.topsheetFooterRight != null) {
            sb.append("<t>" + WorkBook.escapeXml(this.topsheetFooterRight) + "</t>");
        }
        // Written as "true" or "false", the form Boolean.parseBoolean reads back in case 20 of
        // setField.
        sb.append("<u>" + new Boolean(this.isDetailsHeaderCheckBox()).toString() + "</u>");
        return sb.toString();
    }

    // Sets the field identified by the given index from its serialized value.
    public void setField(final int n, final String s) {
        // An index with no case changes nothing; fields are assigned directly, so neither the
        // dirty flag, the Mac check of the margin setters nor the null-to-empty rule of the text
        // setters applies.
        try {
            switch (n) {
                case 3: {
                    // A value NullValueReporter.isNull rejects is reported with a label and this
                    // class's simple name, and the field keeps its current value.
                    if (!NullValueReporter.isNull(s)) {
                        // Margins are parsed as float inches, e.g. "0.75" sets the top margin to
                        // 0.75.
                        this.topMargin = Float.parseFloat(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Top margin", this.getClass().getSimpleName());
                    break;
                }
                case 0: {
                    if (!NullValueReporter.isNull(s)) {
                        this.bottomMargin = Float.parseFloat(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Bottom margin", this.getClass().getSimpleName());
                    break;
                }
                case 1: {
                    if (!NullValueReporter.isNull(s)) {
                        this.leftMargin = Float.parseFloat(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Left margin", this.getClass().getSimpleName());
                    break;
                }
                case 2: {
                    if (!NullValueReporter.isNull(s)) {
                        this.rightMargin = Float.parseFloat(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Right margin", this.getClass().getSimpleName());
                    break;
                }
                case 5: {
                    if (!NullValueReporter.isNull(s)) {
                        this.reportFooterCenter = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Report footer center text", this.getClass().getSimpleName());
                    break;
                }
                case 6: {
                    if (!NullValueReporter.isNull(s)) {
                        this.reportFooterLeft = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Report footer left text", this.getClass().getSimpleName());
                    break;
                }
                case 7: {
                    if (!NullValueReporter.isNull(s)) {
                        this.reportFooterRightValue = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Report footer right text", this.getClass().getSimpleName());
                    break;
                }
                case 8: {
                    if (!NullValueReporter.isNull(s)) {
                        this.reportHeaderCenter = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Report header center text", this.getClass().getSimpleName());
                    break;
                }
                case 9: {
                    if (!NullValueReporter.isNull(s)) {
                        this.reportHeaderLeft = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Report header left text", this.getClass().getSimpleName());
                    break;
                }
                case 10: {
                    if (!NullValueReporter.isNull(s)) {
                        this.reportHeaderRight = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Report header right text", this.getClass().getSimpleName());
                    break;
                }
                case 11: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetHeaderCenter = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet header center text", this.getClass().getSimpleName());
                    break;
                }
                case 12: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetHeaderLeft = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet header left text", this.getClass().getSimpleName());
                    break;
                }
                case 13: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetHeaderRight = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet header right text", this.getClass().getSimpleName());
                    break;
                }
                case 14: {
                    if (!NullValueReporter.isNull(s)) {
                        // Justification values are parsed as ints and stored with no range check.
                        this.topsheetLeftJustification = Integer.parseInt(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet left area justification", this.getClass().getSimpleName());
                    break;
                }
                case 15: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetCenterJustification = Integer.parseInt(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet center area justification", this.getClass().getSimpleName());
                    break;
                }
                case 16: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetRightJustification = Integer.parseInt(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet right after justification", this.getClass().getSimpleName());
                    break;
                }
                case 17: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetFooterCenter = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet footer center text", this.getClass().getSimpleName());
                    break;
                }
                case 18: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetFooterLeft = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet footer left text", this.getClass().getSimpleName());
                    break;
                }
                case 19: {
                    if (!NullValueReporter.isNull(s)) {
                        this.topsheetFooterRight = s;
                        break;
                    }
                    NullValueReporter.recordNull(n, "Topsheet footer right text", this.getClass().getSimpleName());
                    break;
                }
                case 20: {
                    if (!NullValueReporter.isNull(s)) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case;
                        // every other text gives false.
                        this.detailsHeaderCheckBox = Boolean.parseBoolean(s);
                        break;
                    }
                    NullValueReporter.recordNull(n, "Details header check box", this.getClass().getSimpleName());
                    break;
                }
            }
        }
        catch (PageSettingsException ex) {}
    }

    /**
     * Builds settings for the budget comparison report: fixed header and footer texts first, then
     * any EPProperties values that are present, then a clean dirty flag.
     */
    public static ReportPageSettings createBudgetComparisonSettings() {
        final ReportPageSettings reportPageSettings = new ReportPageSettings();
        final EPProperties instance = EPProperties.getInstance();
        // These defaults mark the new object dirty; they stay in place for each property that is
        // absent.
        reportPageSettings.setReportHeaderCenter("");
        reportPageSettings.setReportHeaderLeft("Budget Comparison");
        reportPageSettings.setReportHeaderRight("");
        reportPageSettings.setReportFooterCenter("");
        reportPageSettings.setReportFooterLeft("Run Date and Time : {D} {T}");
        reportPageSettings.setReportFooterRight("Page {P}");
        // With no EPProperties instance the defaults are returned and the object stays dirty,
        // because clearDirty runs only inside this block.
        if (instance != null) {
            if (instance.getProperty("BDGT_COMP_PAGE_MARGINT") != null) {
                // Property values are parsed as float inches; on a Mac the margin setters ignore
                // them and the constructor defaults remain.
                reportPageSettings.setTopMargin(Float.parseFloat(instance.getProperty("BDGT_COMP_PAGE_MARGINT")));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_MARGINL") != null) {
                reportPageSettings.setLeftMargin(Float.parseFloat(instance.getProperty("BDGT_COMP_PAGE_MARGINL")));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_MARGINR") != null) {
                reportPageSettings.setRightMargin(Float.parseFloat(instance.getProperty("BDGT_COMP_PAGE_MARGINR")));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_MARGINB") != null) {
                reportPageSettings.setBottomMargin(Float.parseFloat(instance.getProperty("BDGT_COMP_PAGE_MARGINB")));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_HDR_LEFT") != null) {
                reportPageSettings.setReportHeaderLeft(instance.getProperty("BDGT_COMP_PAGE_HDR_LEFT"));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_HDR_CENTER") != null) {
                reportPageSettings.setReportHeaderCenter(instance.getProperty("BDGT_COMP_PAGE_HDR_CENTER"));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_HDR_RIGHT") != null) {
                reportPageSettings.setReportHeaderRight(instance.getProperty("BDGT_COMP_PAGE_HDR_RIGHT"));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_FTR_LEFT") != null) {
                reportPageSettings.setReportFooterLeft(instance.getProperty("BDGT_COMP_PAGE_FTR_LEFT"));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_FTR_CENTER") != null) {
                reportPageSettings.setReportFooterCenter(instance.getProperty("BDGT_COMP_PAGE_FTR_CENTER"));
            }
            if (instance.getProperty("BDGT_COMP_PAGE_FTR_RIGHT") != null) {
                reportPageSettings.setReportFooterRight(instance.getProperty("BDGT_COMP_PAGE_FTR_RIGHT"));
            }
            // A missing orientation property falls back to "1"; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            reportPageSettings.setOrientation(Integer.parseInt(instance.getProperty("BDGT_COMP_PAGE_ORIENTATION", "1")));
            reportPageSettings.clearDirty();
        }
        return reportPageSettings;
    }

    /**
     * Returns the stored text with its braced tokens expanded by TokenExpander, or null if
     * PageSettingsException is thrown; the other getResolved getters work the same way on their
     * own fields.
     */
    public final String getResolvedTopsheetHeaderCenter() {
        try {
            return TokenExpander.expandTokens(this.topsheetHeaderCenter);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getTopsheetHeaderCenter() {
        return this.topsheetHeaderCenter;
    }

    /**
     * Null becomes "" so later expansion and splitting always get text, and the center header rows
     * are rebuilt right away.
     */
    public void setTopsheetHeaderCenter(String topsheetHeaderCenter) {
        if (topsheetHeaderCenter == null) {
            topsheetHeaderCenter = "";
        }
        this.topsheetHeaderCenter = topsheetHeaderCenter;
        this.dirty = true;
        this.updateTopsheetHeaderCenterLines();
    }

    public final String getResolvedTopsheetHeaderLeft() {
        try {
            return TokenExpander.expandTokens(this.topsheetHeaderLeft);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getTopsheetHeaderLeft() {
        return this.topsheetHeaderLeft;
    }

    public void setTopsheetHeaderLeft(String topsheetHeaderLeft) {
        if (topsheetHeaderLeft == null) {
            topsheetHeaderLeft = "";
        }
        this.topsheetHeaderLeft = topsheetHeaderLeft;
        this.dirty = true;
        this.updateTopsheetHeaderLeftLines();
    }

    public final String getResolvedTopsheetHeaderRight() {
        try {
            return TokenExpander.expandTokens(this.topsheetHeaderRight);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getTopsheetHeaderRight() {
        return this.topsheetHeaderRight;
    }

    public void setTopsheetHeaderRight(String topsheetHeaderRight) {
        if (topsheetHeaderRight == null) {
            topsheetHeaderRight = "";
        }
        this.topsheetHeaderRight = topsheetHeaderRight;
        this.dirty = true;
        this.updateTopsheetHeaderRightLines();
    }

    public final String getResolvedTopsheetFooterCenter() {
        try {
            return TokenExpander.expandTokens(this.topsheetFooterCenter);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getTopsheetFooterCenter() {
        return this.topsheetFooterCenter;
    }

    /**
     * Footer setters only replace the text and mark dirty, since no row cache exists for footers.
     */
    public void setTopsheetFooterCenter(String topsheetFooterCenter) {
        if (topsheetFooterCenter == null) {
            topsheetFooterCenter = "";
        }
        this.topsheetFooterCenter = topsheetFooterCenter;
        this.dirty = true;
    }

    public String getResolvedTopsheetFooterLeft() {
        try {
            return TokenExpander.expandTokens(this.topsheetFooterLeft);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getTopsheetFooterLeft() {
        return this.topsheetFooterLeft;
    }

    public void setTopsheetFooterLeft(String topsheetFooterLeft) {
        if (topsheetFooterLeft == null) {
            topsheetFooterLeft = "";
        }
        this.topsheetFooterLeft = topsheetFooterLeft;
        this.dirty = true;
    }

    public final String getResolvedTopsheetFooterRight() {
        try {
            return TokenExpander.expandTokens(this.topsheetFooterRight);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getTopsheetFooterRight() {
        return this.topsheetFooterRight;
    }

    public void setTopsheetFooterRight(String topsheetFooterRight) {
        if (topsheetFooterRight == null) {
            topsheetFooterRight = "";
        }
        this.topsheetFooterRight = topsheetFooterRight;
        this.dirty = true;
    }

    public void setDetailsHeaderCheckBox(final boolean detailsHeaderCheckBox) {
        try {
            this.detailsHeaderCheckBox = detailsHeaderCheckBox;
            this.dirty = true;
        }
        catch (PageSettingsException ex) {}
    }

    public boolean isDetailsHeaderCheckBox() {
        return this.detailsHeaderCheckBox;
    }

    public String getResolvedReportHeaderCenter() {
        try {
            return TokenExpander.expandTokens(this.reportHeaderCenter);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getReportHeaderCenter() {
        return this.reportHeaderCenter;
    }

    public void setReportHeaderCenter(String reportHeaderCenter) {
        if (reportHeaderCenter == null) {
            reportHeaderCenter = "";
        }
        this.reportHeaderCenter = reportHeaderCenter;
        this.dirty = true;
    }

    public String getResolvedReportHeaderLeft() {
        try {
            return TokenExpander.expandTokens(this.reportHeaderLeft);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getReportHeaderLeft() {
        return this.reportHeaderLeft;
    }

    public void setReportHeaderLeft(String reportHeaderLeft) {
        if (reportHeaderLeft == null) {
            reportHeaderLeft = "";
        }
        this.reportHeaderLeft = reportHeaderLeft;
        this.dirty = true;
    }

    public String getResolvedReportHeaderRight() {
        try {
            return TokenExpander.expandTokens(this.reportHeaderRight);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getReportHeaderRight() {
        return this.reportHeaderRight;
    }

    public void setReportHeaderRight(String reportHeaderRight) {
        if (reportHeaderRight == null) {
            reportHeaderRight = "";
        }
        this.reportHeaderRight = reportHeaderRight;
        this.dirty = true;
    }

    public String getReportFooterCenter() {
        return this.reportFooterCenter;
    }

    public String getResolvedReportFooterCenter() {
        try {
            return TokenExpander.expandTokens(this.reportFooterCenter);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public void setReportFooterCenter(String reportFooterCenter) {
        if (reportFooterCenter == null) {
            reportFooterCenter = "";
        }
        this.reportFooterCenter = reportFooterCenter;
        this.dirty = true;
    }

    public String getResolvedReportFooterLeft() {
        try {
            return TokenExpander.expandTokens(this.reportFooterLeft);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String getReportFooterLeft() {
        return this.reportFooterLeft;
    }

    public void setReportFooterLeft(String reportFooterLeft) {
        if (reportFooterLeft == null) {
            reportFooterLeft = "";
        }
        this.reportFooterLeft = reportFooterLeft;
        this.dirty = true;
    }

    public String getReportFooterRight() {
        return this.reportFooterRightValue;
    }

    public String getResolvedReportFooterRight() {
        try {
            return TokenExpander.expandTokens(this.reportFooterRightValue);
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public void setReportFooterRight(String reportFooterRightValue) {
        if (reportFooterRightValue == null) {
            reportFooterRightValue = "";
        }
        this.reportFooterRightValue = reportFooterRightValue;
        this.dirty = true;
    }

    public static String getProductCopyright() {
        return "Acme Software Inc. Acme Budgeting";
    }

    public static String getCompanyBanner() {
        return "Example Studio Holdings, MM Budgeting {REV#}";
    }

    /**
     * The rows are rebuilt from the expanded text on each call, so the default right header text
     * gives four rows: "Producer :", "Director :", "Location :" and "Prepared By :".
     */
    public String[] getTopsheetHeaderLeftLines() {
        try {
            this.updateTopsheetHeaderLeftLines();
            return this.topsheetHeaderLeftLines;
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String[] getTopsheetHeaderRightLines() {
        try {
            this.updateTopsheetHeaderRightLines();
            return this.topsheetHeaderRightLines;
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    public String[] getTopsheetHeaderCenterLines() {
        try {
            this.updateTopsheetHeaderCenterLines();
            return this.topsheetHeaderCenterLines;
        }
        catch (PageSettingsException ex) {
            return null;
        }
    }

    private final void updateTopsheetHeaderCenterLines() {
        try {
            this.topsheetHeaderCenterLines = this.splitLines(this.getResolvedTopsheetHeaderCenter());
        }
        catch (PageSettingsException ex) {}
    }

    public int getTopsheetLeftJustification() {
        return this.topsheetLeftJustification;
    }

    /**
     * The dirty flag is set before the value; any int is accepted.
     */
    public void setTopsheetLeftJustification(final int topsheetLeftJustification) {
        try {
            this.dirty = true;
            this.topsheetLeftJustification = topsheetLeftJustification;
        }
        catch (PageSettingsException ex) {}
    }

    public int getTopsheetCenterJustification() {
        return this.topsheetCenterJustification;
    }

    public void setTopsheetCenterJustification(final int topsheetCenterJustification) {
        try {
            this.dirty = true;
            this.topsheetCenterJustification = topsheetCenterJustification;
        }
        catch (PageSettingsException ex) {}
    }

    public int getTopsheetRightJustification() {
        return this.topsheetRightJustification;
    }

    public void setTopsheetRightJustification(final int topsheetRightJustification) {
        try {
            this.dirty = true;
            this.topsheetRightJustification = topsheetRightJustification;
        }
        catch (PageSettingsException ex) {}
    }

    public int getPageCount() {
        return this.pageCount;
    }

    /**
     * Returns the held object itself, so size changes made through it affect these settings
     * without marking them dirty.
     */
    public Paper getPaper() {
        return this.paper;
    }

    /**
     * Points to inches: a width of 612 points gives 8.5.
     */
    public double getPaperWidthInches() {
        try {
            return this.paper.getWidth() / 72.0;
        }
        catch (PageSettingsException ex) {
            return 0.0;
        }
    }

    public double getPaperHeightInches() {
        try {
            return this.paper.getHeight() / 72.0;
        }
        catch (PageSettingsException ex) {
            return 0.0;
        }
    }

    public float getTopMargin() {
        return this.topMargin;
    }

    public boolean isTopMarginSet() {
        return this.topMarginSet;
    }

    public float getLeftMargin() {
        return this.leftMargin;
    }

    public boolean isLeftMarginSet() {
        return this.leftMarginSet;
    }

    public float getBottomMargin() {
        return this.bottomMargin;
    }

    public boolean isBottomMarginSet() {
        return this.bottomMarginSet;
    }

    public float getRightMargin() {
        return this.rightMargin;
    }

    /**
     * Reads the same flag as isTopMarginSet.
     */
    public boolean isTopMarginFlagged() {
        return this.topMarginSet;
    }

    // Width in inches inside the margins; 0 uses this object's margins, anything else the fixed defaults.
    public double getPrintableWidth(final int n) {
        try {
            if (n == 0) {
                // With n = 0 on a 612-point-wide page and margins of 0.75 and 0.75, the result is
                // 8.5 - 1.5 = 7.0 inches.
                return this.paper.getWidth() / 72.0 - ((double)this.leftMargin + this.rightMargin);
            }
            // For any other n the stored margins are ignored and two fixed ReportConstants values
            // are subtracted instead.
            return this.paper.getWidth() / 72.0 - (ReportConstants.defaultHeightRatioAlt + ReportConstants.minRatio);
        }
        catch (PageSettingsException ex) {
            return 0.0;
        }
    }

    // Height in inches inside the margins; 0 uses this object's margins, anything else the fixed defaults.
    public double getPrintableHeight(final int n) {
        try {
            if (n == 0) {
                // Uses the top and bottom margins the same way; a 792-point page with 1.0 and 1.0
                // gives 11 - 2 = 9.0 inches.
                return this.paper.getHeight() / 72.0 - ((double)this.topMargin + this.bottomMargin);
            }
            return this.paper.getHeight() / 72.0 - (ReportConstants.defaultWidthRatio + ReportConstants.defaultHeightRatio);
        }
        catch (PageSettingsException ex) {
            return 0.0;
        }
    }

    /**
     * Returns the stored orientation only for n = 0; every other n gives 1, and 0 is returned if
     * PageSettingsException is thrown.
     */
    public int getOrientationValue(final int n) {
        try {
            if (n == 0) {
                return this.orientation;
            }
            return 1;
        }
        catch (PageSettingsException ex) {
            return 0;
        }
    }

    public boolean isDirty() {
        return this.dirty;
    }
}
