/*
 * Holds the element and attribute names plus helpers that write text to an OutputStream using the
 * platform default charset. escapeXml turns the five XML special characters into entities and
 * every character above 127 into a decimal character reference. writeAttribute builds one
 * name=value fragment, escapes the value, and writes it through writeLine. The validate helpers
 * show a modal message dialog and return false when a required string is blank or a selection is
 * null.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class XmlUtil {
    public static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";
    public static final String TAG_OPEN = "<";
    public static final String TAG_CLOSE = ">";
    public static final String SELF_CLOSE = "/>";
    public static final String END_TAG_OPEN = "</";
    /**
     * A CRLF pair; none of the write methods append it, so callers write it themselves.
     */
    public static final String NEWLINE = "\r\n";

    public static final String PAYMASTER_ELEMENT = "PAYMASTER";
    public static final String SUBCLASS_ARRAY_ELEMENT = "SUBCLASSARRAY";
    public static final String SUBCLASS_ELEMENT = "SUBCLASS";
    public static final String RATE_ELEMENT = "RATE";
    public static final String RATELINE_ELEMENT = "RATELINE";
    public static final String TEMPLATES_ELEMENT = "TEMPLATES";
    public static final String TEMPLATE_ELEMENT = "TEMPLATE";
    public static final String TEMPLATELEVEL_ELEMENT = "TEMPLATELEVEL";
    public static final String ROW_ELEMENT = "Row";
    public static final String TABLE_ELEMENT = "Table";
    public static final String CELL_ELEMENT = "Cell";
    public static final String DATA_ELEMENT = "Data";
    public static final String STUDIO_ELEMENT = "Studio";
    public static final String DISTANT_ELEMENT = "Distant";

    public static final String LOCALES_ELEMENT = "LOCALES";
    public static final String TYPES_ELEMENT = "TYPES";
    public static final String DEPTS_ELEMENT = "DEPTS";
    public static final String LOCATIONS_ELEMENT = "LOCATIONS";
    public static final String UNIONS_ELEMENT = "UNIONS";
    public static final String UNITS_ELEMENT = "UNITS";
    public static final String RATEBOOK_ELEMENT = "RATEBOOK";

    public static final String ID_ATTRIBUTE = "id";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String OCCUP_ATTRIBUTE = "occup";
    public static final String LOCAL_ATTRIBUTE = "local";
    public static final String LOCALE_ATTRIBUTE = "locale";
    public static final String TYPE_ATTRIBUTE = "type";
    public static final String DEPT_ATTRIBUTE = "dept";
    public static final String LOCATION_ATTRIBUTE = "location";
    public static final String UNION_ATTRIBUTE = "union";
    public static final String NOTES_ATTRIBUTE = "notes";
    public static final String EXDATE_ATTRIBUTE = "exdate";
    public static final String PAYSCHED_ATTRIBUTE = "paysched";
    public static final String RATE_ATTRIBUTE = "rate";
    public static final String UNIT_ATTRIBUTE = "unit";
    public static final String POSITION_ATTRIBUTE = "position";
    public static final String PARENT_ATTRIBUTE = "parent";
    public static final String IS_RATE_ATTRIBUTE = "isRate";
    public static final String PAYMASTERBM_ATTRIBUTE = "paymasterbm";
    public static final String USERADDED_ATTRIBUTE = "useradded";
    public static final String LINE_ATTRIBUTE = "line";

    /**
     * Writes the text without escaping it.
     */
    public static void writeLine(OutputStream ostream, String line) throws IOException {
        // Appends no line terminator despite its name; NEWLINE has to be written separately.
        writeText(ostream, line, false);
    }

    /**
     * For writing strings encoded using the platform's default encoding.
     */
    public static void writeText(OutputStream ostream, String line, boolean escape) throws IOException {
        // String.getBytes uses the platform default charset. Escaped text is all ASCII, so its
        // bytes are the same under any ASCII-compatible charset, while unescaped text varies with
        // the platform.
        if (escape) ostream.write(escapeXml(line).getBytes());
        else ostream.write(line.getBytes());
    }

    /**
     * The value is always escaped.
     */
    public static void writeAttribute(OutputStream ostream, String name, String value, boolean comma, boolean singleQuotes) throws IOException {
        // The first flag adds a leading space separator and the last wraps the value in
        // double-quote characters. For example, writeAttribute(out, "id", 5, true, true) writes
        // id="5" preceded by a space.
        StringBuffer buf = new StringBuffer(100);
        if (comma) buf.append(' ');
        buf.append(name);
        buf.append('=');
        if (singleQuotes) buf.append('"');
        buf.append(escapeXml(value));
        if (singleQuotes) buf.append('"');

        XmlUtil.writeLine(ostream, buf.toString());

        buf = null;
    }

    public static void writeAttribute(OutputStream ostream, String name, int value, boolean comma, boolean singleQuotes) throws IOException {
        // The int, char and boolean overloads convert with String.valueOf and reuse the String
        // version, so their values are escaped too.
        writeAttribute(ostream, name, String.valueOf(value), comma, singleQuotes);
    }

    public static void writeAttribute(OutputStream ostream, String name, char value, boolean comma, boolean singleQuotes) throws IOException {
        writeAttribute(ostream, name, String.valueOf(value), comma, singleQuotes);
    }

    public static void writeAttribute(OutputStream ostream, String name, boolean value, boolean comma, boolean singleQuotes) throws IOException {
        writeAttribute(ostream, name, String.valueOf(value), comma, singleQuotes);
    }

    /**
     * @return escaped text that is safe to insert into a DOM text node.
     */
    public static String escapeXml(String s) {
        // Null and empty input both give an empty string, so a null attribute value is written as
        // an empty one.
        if (s == null || s.length() == 0) return "";

        StringBuffer buf = new StringBuffer();
        char[] chars = s.toCharArray();
        // Characters below 128 other than the five specials, control characters included, are
        // copied unchanged; for example a<b&c becomes a&lt;b&amp;c.
        for (int i = 0; i < chars.length; i++) {
            switch (chars[i]) {
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '&':
                    buf.append("&amp;");
                    break;
                case '\'':
                    buf.append("&apos;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                default:
                    // Each character above 127, a surrogate pair counting as one, becomes a decimal
                    // character reference, so é (233) is written as &#233;.
                    if (chars[i] > 127) {
                        int cp = chars[i];
                        // A high surrogate not followed by a low surrogate is written as its own
                        // code unit value. When a pair is found, ++i consumes the low surrogate so
                        // it is not emitted a second time.
                        if (Character.isHighSurrogate(chars[i]) && i + 1 < chars.length && Character.isLowSurrogate(chars[i + 1])) cp = Character.toCodePoint(chars[i], chars[++i]);
                        buf.append("&#");
                        buf.append(cp);
                        buf.append(';');
                    } else {
                        buf.append(chars[i]);
                    }
                    break;
            }
        }

        return buf.toString();
    }

    /**
     * @return <code>false</code> if the string is empty, <code>true</code> otherwise
     */
    public static boolean validateRequired(JPanel parent, String field, String value) {
        boolean ok = true;
        // value must not be null, since trim is called on it; whitespace-only input counts as
        // blank.
        if (value.trim().length() == 0) {
            // showMessageDialog is modal, so the method returns only after the user dismisses the
            // message.
            JOptionPane.showMessageDialog(parent, field + " cannot be left blank.");
            ok = false;
        }

        return ok;
    }

    /**
     * @return <code>false</code> if the string is empty, <code>true</code> otherwise
     */
    public static boolean validateRequiredField(JPanel panel, String name, String value) {
        boolean ok = true;
        // Same check and message as validateRequired, with the same non-null requirement on value.
        if (value.trim().length() == 0) {
            JOptionPane.showMessageDialog(panel, name + " cannot be left blank.");
            ok = false;
        }

        return ok;
    }

    /**
     * @return <code>false</code> if the object is null, <code>true</code> otherwise.
     */
    public static boolean validateSelection(JPanel panel, String name, Object value) {
        boolean ok = true;
        // Only null counts as no selection; any other object, including an empty string, passes.
        if (value == null) {
            JOptionPane.showMessageDialog(panel, "There must be a selection within " + name + ".");
            ok = false;
        }

        return ok;
    }
}
