/*
 * Holds one budget line: a type code, a note, an included flag, contractual-charge flags kept in a
 * BitSet, and five containers indexed by budget period. The single-index setters create the flag
 * set and the per-period containers on first use, and the getters read 0 or false while a
 * container is null. toXmlFragment writes the non-default values after the parent's elements.
 * setFieldValue and loadAttribute read string values back by numeric key through parseField, using
 * the same index-value form for per-period entries. clone and combine give the new line its own
 * copy of every non-null container.
 */
package unnamed;

import java.io.Serializable;
import java.util.BitSet;

/**
 * A line of a budget, with per-period amounts, grouping data
 * and contractual charge flags.<br>
 */
public class BudgetLine extends LineItemData
        implements Serializable, Cloneable {
    private static final long serialVersionUID = 5696989720977621217L;
    public static int instanceCount = 0;
    public String note = null;
    public boolean included = true;
    /**
     * Line kinds stored in type. All five are below 100, which is what isUnder100 tests.
     */
    public static final int TYPE_PLAIN = 1;
    public static final int TYPE_PRODUCTION_TOTAL = 2;
    public static final int TYPE_CHARGE = 3;
    public static final int TYPE_SUBTOTAL_ADJUSTMENT = 4;
    public static final int TYPE_SUBTOTAL = 5;
    /**
     * Codes from 101 to 207 are all over 100. isOver200 separates the 201–207 group from 101.
     */
    public static final int CODE_PRODUCTION_FRINGES = 101;
    public static final int CODE_TOTAL = 201;
    public static final int CODE_TOTAL_FRINGES = 202;
    public static final int CODE_TOTAL_ABOVE_THE_LINE = 203;
    public static final int CODE_TOTAL_BELOW_THE_LINE = 204;
    public static final int CODE_TOTAL_ABOVE_AND_BELOW = 205;
    public static final int CODE_CREDIT_SUB_TOTAL = 206;
    public static final int CODE_NET_TOTAL = 207;
    public int type;

    /**
     * Bit set of the contractual charge ids flagged on this line.
     */
    private BitSet flags;

    /**
     * The contractual charge list.
     */
    private String contractualCharges;
    /**
     * The budget line amounts per Budget Period.
     */
    private DoubleVector amounts;
    /**
     * Applied Fringe values for this line for each Budget Period.
     */
    private DoubleVector appliedFringes;
    /**
     * The group amounts for each Budget Period.
     */
    private DoubleVector groupAmounts;
    /**
     * The group line values for each Budget Period.
     */
    private GrowableIntArray groupLines;
    /**
     * The excluded amounts for each Budget Period.
     */
    private DoubleVector excludedAmounts;
    /**
     * Defaults to 0, and toXmlFragment does not write 0, so a zero row number and an unset one
     * read back the same.
     */
    private int enumRowNo;

    public BudgetLine() {
    }

    public BudgetLine(String title,
                      String salary,
                      double totalRequest,
                      int type,
                      int sequenceNo) {
        super(title, salary, totalRequest, sequenceNo);
        this.type = type;
    }

    /**
     * Creates and returns a copy of this BudgetLine with its sequence number reset
     * and its containers cloned.
     */
    public Object clone() {
        // super.clone copies fields shallowly, so each non-null container is replaced below; for
        // flags, BitSet.clone gives a separate bit set. The note and contractualCharges strings
        // remain shared references.
        BudgetLine c = (BudgetLine) super.clone();
        // The copy starts with sequence number 0 rather than the original's.
        c.sequenceNo = 0;
        if (flags != null) {
            c.flags = (BitSet) flags.clone();
        }
        if (amounts != null) {
            c.amounts = (DoubleVector) amounts.clone();
        }
        if (appliedFringes != null) {
            c.appliedFringes =
                    (DoubleVector) appliedFringes.clone();
        }
        if (groupAmounts != null) {
            c.groupAmounts =
                    (DoubleVector) groupAmounts.clone();
        }
        if (groupLines != null) {
            c.groupLines = (GrowableIntArray) groupLines.clone();
        }
        if (excludedAmounts != null) {
            c.excludedAmounts =
                    (DoubleVector) excludedAmounts.clone();
        }
        return c;
    }

    /**
     * Returns the line built by the parent class, with this line's containers cloned into it.
     */
    public Expression combine(ProjectData first,
                              ProjectData second)
            throws DuplicateElementException {
        // The containers come from this line, not from first or second. Unlike clone, the sequence
        // number set by the parent is kept.
        BudgetLine c = (BudgetLine) super.combine(first, second);
        if (flags != null) {
            c.flags = (BitSet) flags.clone();
        }
        if (amounts != null) {
            c.amounts = (DoubleVector) amounts.clone();
        }
        if (appliedFringes != null) {
            c.appliedFringes =
                    (DoubleVector) this.appliedFringes.clone();
        }
        if (groupAmounts != null) {
            c.groupAmounts =
                    (DoubleVector) groupAmounts.clone();
        }
        if (groupLines != null) {
            c.groupLines = (GrowableIntArray) groupLines.clone();
        }
        if (excludedAmounts != null) {
            c.excludedAmounts =
                    (DoubleVector) excludedAmounts.clone();
        }
        return c;
    }

    public int getEnumRowNo() {
        return enumRowNo;
    }

    public void setEnumRowNo(int enumRowNo) {
        try {
            this.enumRowNo = enumRowNo;
        } catch (ModelException me) {
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        try {
            note = value;
        } catch (ModelException me) {
        }
    }

    public boolean hasPrintableNote() {
        try {
            // True only for an included line whose note has non-whitespace text; a note of "  "
            // gives false.
            return (getNote() != null &&
                    getNote().trim().length() > 0 &&
                    included);
        } catch (ModelException me) {
        }
        return false;
    }

    public void setIncluded(boolean v) {
        try {
            included = v;
        } catch (ModelException me) {
        }
    }

    public int getType() {
        return this.type;
    }

    public void setType(int value) {
        try {
            this.type = value;
        } catch (ModelException me) {
        }
    }

    public String getContractualCharges() {
        return contractualCharges;
    }

    public void setContractualCharges(String value) {
        try {
            contractualCharges = value;
        } catch (ModelException me) {
        }
    }

    public BitSet getFlags() {
        return this.flags;
    }

    public void setFlags(BitSet value) {
        try {
            this.flags = value;
        } catch (ModelException me) {
        }
    }

    public boolean hasFlags() {
        if (flags == null) {
            return false;
        }
        // BitSet.size() is the allocated bit count, a multiple of 64, and is always past the
        // highest set index, so the loop sees every set bit.
        for (int i = 0; i < flags.size(); i++) {
            if (flags.get(i)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFlagSet(int idx) {
        try {
            if (flags == null) {
                return false;
            }
            return flags.get(idx);
        } catch (ModelException me) {
        }
        return false;
    }

    public void setFlag(int idx,
                        boolean val) {
        try {
            // The bit set is created on first use. Once no bit is left, it is dropped back to null
            // so that hasFlags, isFlagSet and toXmlFragment treat the line as unflagged. For
            // example, setFlag(3, true) followed by setFlag(3, false) leaves flags null.
            if (flags == null) {
                flags = new BitSet();
            }
            if (val) {
                flags.set(idx);
            } else {
                flags.clear(idx);
            }
            boolean none = true;
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i)) {
                    none = false;
                    break;
                }
            }
            if (none) { // all bits are unset so set container to null
                flags = null;
            }
        } catch (ModelException me) {
        }
    }

    public DoubleVector getAmounts() {
        return this.amounts;
    }

    public void setAmounts(DoubleVector value) {
        try {
            this.amounts = value;
        } catch (ModelException me) {
        }
    }

    public double getAmount(int bpIdx) {
        try {
            // Returns 0 when no amounts have been stored yet.
            if (amounts == null) {
                return 0;
            }
            return amounts.get(bpIdx);
        } catch (ModelException me) {
        }
        return 0;
    }

    public void setAmount(int bpIdx,
                          double value) {
        // Creates the vector on first write. The other single-index setters below follow the same
        // pattern.
        if (amounts == null) {
            amounts = new DoubleVector();
        }
        amounts.set(bpIdx, value);
    }

    public void clearAmounts() {
        // Empties the vector but keeps it non-null, unlike setAmounts(null).
        if (amounts != null) {
            amounts.clear();
        }
    }

    public void clearAppliedFringes() {
        if (appliedFringes != null) {
            appliedFringes.clear();
        }
    }

    public DoubleVector getAppliedFringes() {
        return appliedFringes;
    }

    public double getAppliedFringe(int bpIdx) {
        try {
            if (appliedFringes == null) {
                return 0;
            }
            return appliedFringes.get(bpIdx);
        } catch (ModelException me) {
        }
        return 0;
    }

    public void setAppliedFringes(DoubleVector value) {
        try {
            appliedFringes = value;
        } catch (ModelException me) {
        }
    }

    public void setAppliedFringe(int bpIdx,
                                 double value) {
        if (appliedFringes == null) {
            appliedFringes = new DoubleVector();
        }
        appliedFringes.set(bpIdx, value);
    }

    public DoubleVector getGroupAmounts() {
        return this.groupAmounts;
    }

    public void setGroupAmounts(DoubleVector value) {
        try {
            this.groupAmounts = value;
        } catch (ModelException me) {
        }
    }

    public double getGroupAmount(int bpIdx) {
        try {
            if (groupAmounts == null) {
                return 0;
            }
            return groupAmounts.get(bpIdx);
        } catch (ModelException me) {
        }
        return 0;
    }

    public void setGroupAmount(int bpIdx,
                               double value) {
        if (groupAmounts == null) {
            groupAmounts = new DoubleVector();
        }
        groupAmounts.set(bpIdx, value);
    }

    public void clearGroupAmounts() {
        if (groupAmounts != null) {
            groupAmounts.clear();
        }
    }

    public GrowableIntArray getGroupLines() {
        return this.groupLines;
    }

    public void setGroupLines(GrowableIntArray value) {
        try {
            this.groupLines = value;
        } catch (ModelException me) {
        }
    }

    public int getGroupLine(int bpIdx) {
        try {
            if (groupLines == null) {
                return 0;
            }
            return groupLines.get(bpIdx);
        } catch (ModelException me) {
        }
        return 0;
    }

    public void setGroupLine(int bpIdx,
                             int value) {
        if (groupLines == null) {
            groupLines = new GrowableIntArray();
        }
        groupLines.set(bpIdx, value);
    }

    public void clearGroupLines() {
        if (groupLines != null) {
            groupLines.clear();
        }
    }

    public DoubleVector getExcludedAmounts() {
        return excludedAmounts;
    }

    public void setExcludedAmounts(DoubleVector value) {
        try {
            this.excludedAmounts = value;
        } catch (ModelException me) {
        }
    }

    public double getExcludedAmount(int bpIdx) {
        try {
            if (excludedAmounts == null) {
                return 0;
            }
            return excludedAmounts.get(bpIdx);
        } catch (ModelException me) {
        }
        return 0;
    }

    public void setExcludedAmount(int bpIdx,
                                  double value) {
        if (excludedAmounts == null) {
            excludedAmounts = new DoubleVector();
        }
        excludedAmounts.set(bpIdx, value);
    }

    public void clearExcludedAmounts() {
        if (excludedAmounts != null) {
            excludedAmounts.clear();
        }
    }

    /**
     * Returns <code>true</code> if the budget line type is under 100.
     */
    public static boolean isUnder100(int type) {
        try {
            // A type of exactly 100 is neither under 100 nor over 100.
            return type < 100;
        } catch (ModelException me) {
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the budget line type is over 100.
     */
    public static boolean isOver100(int type) {
        try {
            return type > 100;
        } catch (ModelException me) {
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the budget line type is over 200.
     */
    public static boolean isOver200(int type) {
        // So 201 to 207 count as over 200, while 101 does not.
        return type > 200;
    }

    /**
     * Writes the parent's elements first, then this line's values, each in a single-letter
     * element. Fields that are null, zero or still true (included) are left out.
     */
    public String toXmlFragment() {
        StringBuffer buf = new StringBuffer();
        String parentEls = super.toXmlFragment();
        if (parentEls != null) {
            buf.append(parentEls);
        }
        // child elements
        buf.append("<e>" + type + "</e>");
        if (contractualCharges != null) {
            buf.append("<f>" + contractualCharges + "</f>");
        }
        if (flags != null) {
            // Each set charge id gets its own <g> element.
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i)) {
                    buf.append("<g>" + i + "</g>");
                }
            }
        }
        if (amounts != null) {
            // Each non-zero period is written as index, '-', value. If period 0 holds 0 and period
            // 1 holds 1500.0, only <h>1-1500.0</h> appears. parseField splits on the first '-', so
            // a negative entry such as 1--20.0 reads back as index 1 and value -20.0.
            for (int i = 0; i < amounts.size(); i++) {
                if (amounts.get(i) != 0) {
                    buf.append("<h>" + i + "-" + getAmount(i) + "</h>");
                }
            }
        }
        if (excludedAmounts != null) {
            for (int i = 0; i < excludedAmounts.size(); i++) {
                if (excludedAmounts.get(i) != 0) {
                    buf.append("<i>" + i + "-" + getExcludedAmount(i) +
                            "</i>");
                }
            }
        }
        if (groupAmounts != null) {
            for (int i = 0; i < groupAmounts.size(); i++) {
                if (groupAmounts.get(i) != 0) {
                    buf.append("<j>" + i + "-" + getGroupAmount(i) +
                            "</j>");
                }
            }
        }
        if (groupLines != null) {
            for (int i = 0; i < groupLines.size(); i++) {
                if (groupLines.get(i) != 0) {
                    buf.append("<k>" + i + "-" + getGroupLine(i) + "</k>");
                }
            }
        }
        if (enumRowNo != 0) {
            buf.append("<l>" + enumRowNo + "</l>");
        }
        if (note != null) {
            // The note text is escaped with WorkBook.escapeXml before it is wrapped.
            buf.append("<f1>" + WorkBook.escapeXml(note) + "</f1>");
        }
        // element negation convention: presence means false
        if (!included) {
            buf.append("<g1></g1>");
        }
        if (appliedFringes != null) {
            for (int i = 0; i < appliedFringes.size(); i++) {
                if (appliedFringes.get(i) != 0) {
                    buf.append("<i1>" + i + "-" + getAppliedFringe(i) +
                            "</i1>");
                }
            }
        }
        return buf.toString();
    }

    /**
     * Sets the field for the given key; key 6 also sets the contractual charge flag
     * and dispatches the matching charge item.
     */
    public void setFieldValue(int key,
                              String val) {
        try {
            // The parent handles its keys first, then parseField runs. Key 6 is not in parseField
            // and is handled only here.
            super.setFieldValue(key, val);
            parseField(key, val);
            switch (key) {
                case 6:
                    if (NullValueReporter.isNull(val)) {
                        // super.getClass() returns the runtime class, so a subclass instance is
                        // reported under its own name.
                        NullValueReporter.recordNull(key, "", super.getClass().getSimpleName());

                    } else {
                        // val is a charge id, and a non-numeric value makes parseInt throw
                        // NumberFormatException. After the flag is set, and only while the
                        // data-loaded state is false, the report item with that id is looked up
                        // and dispatched together with this line.
                        setFlag(Integer.parseInt(val), true);
                        if (BudgetAppState.getInstance().getDataLoadedState() == false) {
                            BudgetItem cd =
                                    BudgetAppState.getInstance().
                                    getStatusBar().getDocumentManager().getReport().getItem(Integer.
                                    parseInt(val));
                            ItemDispatcher.
                                    getInstance().dispatch(this, cd);
                        }
                    }
                    break;
            }
        } catch (ModelException me) {
        }
    }

    /**
     * Sets the field for the given key without the flag handling of <code>setFieldValue()</code>.
     */
    public void loadAttribute(int key,
                              String val) {
        try {
            // Key 6 values reach only the parent here, so no flag is set and nothing is
            // dispatched.
            super.setFieldValue(key, val);
            parseField(key, val);
        } catch (ModelException me) {
        }
    }

    /**
     * Parses the fields of this class from their string values.
     */
    private final void parseField(int key,
                                  String val) {
        // For every key, a value that NullValueReporter deems null is recorded and leaves the
        // field unchanged. Keys 7 to 10 and 42 carry the index-value pairs that toXmlFragment
        // writes.
        try {
            int len = 0;
            switch (key) {
                case 4:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "Type", super.getClass().getSimpleName());

                    } else {
                        type = Integer.parseInt(val);
                    }
                    break;
                case 5:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "Contractual charge list", super.getClass().getSimpleName());

                    } else {
                        contractualCharges = val;
                    }
                    break;
                case 7:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "", super.getClass().getSimpleName());

                    } else {
                        // For "2-350.0", idx is 1, giving period 2 and amount 350.0. A value with
                        // no '-' makes idx -1, and substring then throws.
                        int idx = val.indexOf('-');
                        setAmount(Integer.parseInt(val.substring(0, idx)),
                                Double.parseDouble(val.substring(idx + 1)));
                    }
                    break;
                case 8:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "Excluded amount", super.getClass().getSimpleName());

                    } else {
                        int idx = val.indexOf('-');
                        setExcludedAmount(Integer.parseInt(val.substring(0, idx)),
                                Double.parseDouble(val.substring(idx + 1)));
                    }
                    break;
                case 9:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "Group amount", super.getClass().getSimpleName());

                    } else {
                        int idx = val.indexOf('-');
                        setGroupAmount(Integer.parseInt(val.substring(0, idx)),
                                Double.parseDouble(val.substring(idx + 1)));
                    }
                    break;
                case 10:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "Group Lines", super.getClass().getSimpleName());

                    } else {
                        int idx = val.indexOf('-');
                        // Group lines parse the value part as an int, not a double.
                        setGroupLine(Integer.parseInt(val.substring(0, idx)),
                                Integer.parseInt(val.substring(idx + 1)));
                    }
                    break;
                case 11:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "EnumRowNo", super.getClass().getSimpleName());

                    } else {
                        enumRowNo = Integer.parseInt(val);
                    }
                    break;
                case 36:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "Note", super.getClass().getSimpleName());

                    } else {
                        note = val;
                    }
                    break;
                case 38:
                    // Key 38 ignores its value: its presence alone marks the line excluded,
                    // matching the empty <g1> that toXmlFragment writes when included is false.
                    included = false;
                    break;
                case 42:
                    if (NullValueReporter.isNull(val)) {
                        NullValueReporter.recordNull(key, "Applied Fringe", super.getClass().getSimpleName());

                    } else {
                        int idx = val.indexOf('-');
                        setAppliedFringe(Integer.parseInt(val.substring(0, idx)),
                                Double.parseDouble(val.substring(idx + 1)));
                    }
                    break;
            }
        } catch (ModelException me) {
        }
    }
}
