/*
 * A fringe holding a float percent and kept disabled by both constructors; it writes itself as an
 * XML fragment marked fl='no' and reads its fields by index, passing the shared indices to Fringe
 * and keeping index 7 for the percent.
 */
package unnamed;

import java.io.Serializable;

public class PercentFringeEntry extends Fringe implements Serializable {
    private float percent;
    public PercentFringeEntry() {
        super();
        setEnabled(false);
    }
    public PercentFringeEntry(String nm, String ds, double tx, String id,
            double co, float pc, int seq, int bit) {
        super(nm, ds, tx, id, co, seq, bit);
        this.percent = pc;
        setEnabled(false);
    }
    public float getPercent() {
        return this.percent;
    }
    public void setPercent(float p) {
        try {
            this.percent = p;
        } catch (FringeException fe) {
        }
    }
    @Override
    public String toXmlFragment() {
        StringBuffer out = new StringBuffer();
        final String SUPER = super.toXmlFragment();
        // The Fringe fragment goes inside the li element, and the percent is always written, even
        // when zero: 12.5 gives <h>12.5</h>.
        out.append("<li fl='no'>");
        if (SUPER != null) out.append(SUPER);
        out.append("<h>" + this.percent + "</h>");
        out.append("</li>");
        return out.toString();
    }
    @Override
    public void setFieldValue(int inx, String vl) {
        try {
            switch (inx) {
                // Indices 0 to 6 are the Fringe fields; any index above 7 changes nothing.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    super.setFieldValue(inx, vl);
                    break;
                case 7:
                    // Text that NullValueReporter counts as null leaves the percent unchanged and
                    // is only reported, with the field name and this class name.
                    if (!NullValueReporter.isNull(vl)) {
                        percent = Float.parseFloat(vl);
                    } else {
                        NullValueReporter.recordNull(inx, "Percent",
                                this.getClass().getSimpleName());
                    }
                    break;
            } // end:switch
        } catch (FringeException fe) {
        }
    }
}// end:class PercentFringeEntry
