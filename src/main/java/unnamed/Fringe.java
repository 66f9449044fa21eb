/*
 * Represents a fringe line item that adds an identifier, a cutoff amount, a bit number used as its
 * index, and an enabled flag to the shared line item data. Values arrive either through the
 * constructor and setters or one field at a time through setFieldValue, which parses strings by
 * field index and hands the shared fields to the parent class. toXmlFragment writes the parent's
 * fragment followed by the extra fields that are not at their defaults. compare orders fringes by
 * name, ignoring case, so arrays of them can be sorted.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

public class Fringe extends LineItemData 
implements Indexed, Serializable, Comparator {
    public String identifier;
    public double cutoff;
    /**
     * -1 means no bit is assigned: toXmlFragment then omits the g element, and getIndex returns
     * -1.
     */
    public int bitNo = -1;
    public boolean enabled;
    public Fringe() {
    }
    public Fringe(String nm, String ds, double tx,
            String id, double co,int seq, int bit) {
        super(nm, ds, tx, seq);
        setIdentifier(id);
        setBitNo(bit);
        setCutoff(co);
    }
    @Override
    public String toXmlFragment() {
        StringBuffer out = new StringBuffer();
        final String SUPER = super.toXmlFragment();
        if (SUPER != null) out.append(SUPER);
        if (identifier != null && identifier.trim().length() > 0) {
            out.append("<e>" + WorkBook.escapeXml(this.identifier) + "</e>");
        }
        // A cutoff of exactly 0 is treated as unset and not written, so a zero cutoff and an unset
        // one produce the same output.
        if (cutoff != 0) {
            out.append("<f>" + this.cutoff + "</f>");
        }
        if (bitNo > -1) {
            out.append("<g>" + this.bitNo + "</g>");
        }
        // Returns null rather than an empty string when neither the parent nor this class produced
        // any text.
        return out.length() > 0 ? out.toString() : null;
    }
    @Override
    public void setFieldValue(int inx, String vl) {
        try {
            switch (inx) {
                case FIELD_NAME:
                case FIELD_DESCRIPTION:
                case FIELD_TOTAL:
                case FIELD_SEQUENCE_NO:
                // Index 46 goes to the parent, along with the four named shared fields.
                case 46:
                    super.setFieldValue(inx, vl);
                    break;
                case 4:
                    if (!NullValueReporter.isNull(vl)) {
                        // Stored as given, without the trimming that setIdentifier applies.
                        identifier = vl;
                    } else {
                        NullValueReporter.recordNull(inx, "ID",
                                this.getClass().getSimpleName());
                    }
                    break;
                case 5:
                    if (!NullValueReporter.isNull(vl)) {
                        cutoff = Double.parseDouble(vl);
                    } else {
                        NullValueReporter.recordNull(inx, "Cutoff",
                                this.getClass().getSimpleName());
                    }
                    break;
                case 6:
                    if (!NullValueReporter.isNull(vl)) {
                        bitNo = Integer.parseInt(vl);
                    } else {
                        NullValueReporter.recordNull(inx, "BitNo",
                                this.getClass().getSimpleName());
                    }
                    break;
            } // end:switch
        } catch (FringeException3 ex) {
        }
    }
    /** Case insensitive comparison of Fringe objects' names */
    public int compare(Object o1, Object o2) {
        // A null object or name sorts before a non-null one; two nulls compare as equal.
        int comparison = -1;
        try {
            Fringe one = (Fringe) o1;
            Fringe two = (Fringe) o2;
            comparison = one.getName().compareToIgnoreCase(two.getName());
        } catch (NullPointerException npe) {
            // With o1 null and o2 named, this evaluates Boolean.compare(false, true), which is -1,
            // so the null sorts first.
            comparison = Boolean.compare(o2 == null || ((Fringe) o2).getName() == null,
                    o1 == null || ((Fringe) o1).getName() == null);
        }
        return comparison;
    }
    public String getLabel() {
        // Falls back to the name when the identifier is null or empty; a whitespace-only
        // identifier set through setFieldValue is returned as it is.
        return identifier == null || identifier.length() <= 0 ? 
                name : identifier;
    }
    public String getIdentifier() {
        return this.identifier;
    }
    public void setIdentifier(String id) {
        // A null id leaves the current identifier unchanged instead of clearing it.
        if (id != null) {
            this.identifier = id.trim();
        }
    }
    /** @see Indexed */
    public int getIndex() {
        return bitNo;
    }
    public void setBitNo(int bit) {
        try {
            this.bitNo = bit;
        } catch (FringeException3 ex) {
        }
    }
    public double getCutoff() {
        return this.cutoff;
    }
    public void setCutoff(double cutoff) {
        try {
            this.cutoff = cutoff;
        } catch (FringeException3 ex) {
        }
    }
    public boolean isEnabled() {
        return this.enabled;
    }
    public void setEnabled(boolean b) {
        try {
            this.enabled = b;
        } catch (FringeException3 ex) {
        }
    }
}// end:class Fringe
