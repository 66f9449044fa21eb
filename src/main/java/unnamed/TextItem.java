/*
 * Holds one text value that can be copied by clone and written as an XML element.
 */
package unnamed;

/**
 * Holds a single text value.
 */
public class TextItem implements java.io.Serializable, Cloneable {
    private String text;

    public TextItem() {
    }

    public TextItem(String s) {
        text = s;
    }

    public String getText() {
        return text;
    }


    public void setText(String text) {
        try {
            this.text = text;
        } catch (TextException e) {
        }
    }


    public Object clone() {
        try {
            // The copy shares the same string, which cannot be changed, so the two items stay
            // independent.
            return new TextItem(text);
        } catch (TextException e) {
        }

        return null;
    }

    public String toXmlElement() {
        try {
            // A null text is written as an empty element, "<a></a>"; other text passes through
            // WorkBook.escapeXml first.
            String s = text != null ? text : "";
            StringBuffer b = new StringBuffer();
            b.append("<a>");
            b.append(WorkBook.escapeXml(s));
            b.append("</a>");
            return b.toString();
        } catch (TextException e) {
        }

        return null;
    }


    public void setTextAt(int index, String text) {
        // Only index 0 stores the text; any other index is ignored.
        switch (index) {
            case 0:
                this.text = text;
                break;
            default:
                break;
        }
    }

}
