/*
 * Selectable record holding a label, category, rate, unit count, detail and note, plus a key
 * derived from the label and a selection flag. The full constructors compute key from label with
 * toKey. The setters each change one field independently, so no setter keeps key in step with
 * label.
 */
package unnamed;

public class LineItem implements Selectable {

    private String label;
    private String category;
    private double rate;
    private int units;
    private String detail;
    private String note;

    private String key;
    private boolean active;

    /**
     * Leaves every field at its default: null strings, zero rate and units, null key, not
     * selected.
     */
    public LineItem() {
    }

    /**
     * Leaves detail null; the next constructor differs only by also taking detail.
     */
    public LineItem(String label, String category, double rate, int units, String note) {
        this.label = label;
        this.category = category;
        this.rate = rate;
        this.units = units;
        this.note = note;

        this.key = toKey(label);
    }

    public LineItem(String label, String category, double rate, int units, String detail, String note) {
        this.label = label;
        this.category = category;
        this.rate = rate;
        this.units = units;
        this.detail = detail;
        this.note = note;

        this.key = toKey(label);
    }

    /**
     * Drops every space and hyphen and keeps all other characters in their order, so "Set - Up
     * Crew" becomes "SetUpCrew". A null or zero-length input returns null. Tabs and other
     * whitespace are kept.
     */
    public static String toKey(String str) {
        String key = null;
        if (str != null) {
            char[] charArray = str.toCharArray();
            StringBuffer buffer = new StringBuffer();
            if (charArray.length != 0) {
                for (int i = 0; i < charArray.length; i++) {
                    if (!(charArray[i] == ' ' || charArray[i] == '-')) {
                        buffer.append(charArray[i]);
                    }
                }
                key = buffer.toString();
            }
        }
        return key;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Replaces the derived key; nothing later recomputes it from label.
     */
    public void setKey(String key) {
        try {
            this.key = key;
        } catch (RecordException3 recordException) {
        }

    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Key is not updated here, so key and label can diverge after this call.
     */
    public void setLabel(String label) {
        try {
            this.label = label;
        } catch (RecordException3 recordException) {
        }

    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        try {
            this.category = category;
        } catch (RecordException3 recordException) {
        }

    }

    public double getRate() {
        return this.rate;
    }

    public void setRate(double rate) {
        try {
            this.rate = rate;
        } catch (RecordException3 recordException) {
        }

    }

    public int getUnits() {
        return this.units;
    }

    public void setUnits(int units) {
        try {
            this.units = units;
        } catch (RecordException3 recordException) {
        }

    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String detail) {
        try {
            this.detail = detail;
        } catch (RecordException3 recordException) {
        }

    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        try {
            this.note = note;
        } catch (RecordException3 recordException) {
        }

    }

    @Override
    public boolean isSelected() {
        return this.active;
    }

    @Override
    public void setSelected(boolean flag) {
        try {
            this.active = flag;
        } catch (RecordException3 recordException) {
        }

    }

}
