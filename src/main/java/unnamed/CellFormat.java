package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * A class for holding formatting information for a SpreadsheetCell
 */
public class CellFormat implements Serializable, Cloneable {
	/** The border to draw around a cell */
	public CellBorder border;

	/** The font to use for a cell */
	public Font font;
	/** The foreground color */
	public Color foreground;
	/** The background color */
	public Color background;
	/** The max size of a cell */
	public int maxLength = 0;
	/** The custom validation formatter */
	public CellValueFormatter validation;

	public int forced;

	/** Controls cut operations */
	public int cut;
	/** Controls copy operations */
	public int copy;
	/** Controls paste operations */
	public int paste;
	/** Text Justification Modifier, -1 when not set */
	public int justification = -1;
	/** Autocomplete mode */
	public int autocomplete = 0;

	/** Holds the format string for a cell formatted by pattern */
	private FormatPattern formatString;

	/** starting markup tag for all attributes */
	public static final String TAG_OPEN = "<";
	/** markup tag for all font attributes */
	public static final String TAG_FONT = "font";
	public static final String ATTR_CUT = "cut";
	public static final String ATTR_COPY = "copy";
	public static final String ATTR_PASTE = "paste";
	/** markup tag for format string attributes */
	public static final String TAG_FORMAT_STRING = "formatstring";
	/** end tag for format attributes */
	public static final String TAG_FORMAT_CLOSE = "</format>";
	/** starting markup tag for all border attributes */
	public static final String TAG_BORDER = "border ";
	/** closing markup tag */
	public static final String TAG_CLOSE = ">";
	/** self closing markup tag */
	public static final String TAG_SELF_CLOSE = " />";
	/** newline symbol */
	public static final String NEWLINE = "\r\n";
	/** attribute for font name markup tag */
	public static final String ATTR_NAME = "name";
	/** attribute for font size markup tag */
	public static final String ATTR_SIZE = "size";
	/** attribute for font style markup tag */
	public static final String ATTR_STYLE = "style";
	/** attribute for border size on left side, markup tag */
	public static final String ATTR_LEFT = "left";
	/** attribute for border size on right side, markup tag */
	public static final String ATTR_RIGHT = "right";
	/** attribute for border size on top side, markup tag */
	public static final String ATTR_TOP = "top";
	/** attribute for border size on bottom side, markup tag */
	public static final String ATTR_BOTTOM = "bottom";
	/** attribute for background color, markup tag */
	public static final String ATTR_BACKCOLOR = "backcolor";
	/** attribute for foreground color, markup tag */
	public static final String ATTR_FORECOLOR = "forecolor";
	/** attribute for cell justification */
	public static final String ATTR_JUSTIFICATION = "justification";
	/** attribute for the max size of a cell */
	public static final String ATTR_MAX = "max";
	/** attribute for a formatting preset, markup tag */
	public static final String ATTR_PREFORMATTED = "preformatted";
	/** attribute for the symbol of the default currency */
	public static final String ATTR_CURRENCY = "currency";
	/** attribute for the symbol of the decimal seperator */
	public static final String ATTR_DECIMAL = "decimal";
	/** attribute for the symbol of the thousands seperator */
	public static final String ATTR_SEPERATOR = "seperator";
	/** attribute for the format pattern, markup tag */
	public static final String ATTR_STRING = "string";
	/** attribute for cell autocompletion */
	public static final String ATTR_AUTOCOMPLETE = "autocomplete";
	public static final String ATTR_FORCED = "forced";

	public CellFormat() {

	}

	/**
	 * Only the border and the cut, copy and paste modes are set here. Font, format string and
	 * forced start cleared, and justification keeps its -1 default.
	 */
	public CellFormat(String validation, int cut, int copy, int paste, CellBorder border) {
		this.border = border;
		this.font = null;
		this.cut = cut;
		this.copy = copy;
		this.paste = paste;
		this.formatString = null;
		this.forced = 0;
	}

	/**
	 * Clears the visual formatting; returns true when no other settings remain.
	 */
	public final boolean resetFormat(SpreadsheetCell sc, boolean undoable) {
		// Undo edits are recorded before the fields are cleared, because they take the current
		// font, border and colors as their old values. If sc, its sheet or that sheet's
		// getRowCount2() is null, the format is cleared without undo.
		if (undoable) {
			if (sc != null && sc.getSheet() != null && sc.getSheet().getWorkBook() != null) {
				sc.getSheet().getWorkBook().addUndoableEdit(new FontEdit(sc, font, null));
				sc.getSheet().getWorkBook().addUndoableEdit(new BorderEdit(sc, border, null));
				sc.getSheet().getWorkBook().addUndoableEdit(
						new ColorsUndoableEdit(sc, background, foreground, null, null));
			}
		}
		this.border = null;
		this.font = null;
		this.foreground = null;
		this.background = null;
		this.justification = -1;
		this.formatString = null;
		this.forced = 0;
		// Returns false while a length limit, a validation formatter, an autocomplete mode or any
		// cut, copy or paste mode remains. The caller then knows this format still holds settings
		// after the visual reset.
		if (maxLength > 0 || this.validation != null || this.cut != 0 || this.copy != 0
				|| this.paste != 0 || this.autocomplete != 0)
			return false;
		return true;
	}

	/**
	 * The caller must already have opened the format tag. This writes its attributes, closes it,
	 * writes the font, border and formatstring child elements, then the closing format tag.
	 * Attributes at their defaults (0, -1 or null) are left out, so reading the file back leaves
	 * those fields at their defaults.
	 */
	public final void write(OutputStream out) throws IOException {
		if (cut != 0)
			WorkBook.writeAttribute(out, ATTR_CUT, cut, true, true);
		if (copy != 0)
			WorkBook.writeAttribute(out, ATTR_COPY, copy, true, true);
		if (paste != 0)
			WorkBook.writeAttribute(out, ATTR_PASTE, paste, true, true);
		if (justification != -1)
			WorkBook.writeAttribute(out, ATTR_JUSTIFICATION, justification, true, true);
		if (autocomplete != 0)
			WorkBook.writeAttribute(out, ATTR_AUTOCOMPLETE, autocomplete, true, true);
		if (foreground != null)
			WorkBook.writeAttribute(out, ATTR_FORECOLOR, foreground.getRGB(), true, true);
		if (background != null)
			WorkBook.writeAttribute(out, ATTR_BACKCOLOR, background.getRGB(), true, true);
		if (maxLength > 0)
			WorkBook.writeAttribute(out, ATTR_MAX, maxLength, true, true);
		if (forced != 0)
			WorkBook.writeAttribute(out, ATTR_FORCED, forced, true, true);
		// All attributes must be written before this close, because everything after it is a child
		// element.
		WorkBook.writeRaw(out, TAG_CLOSE + NEWLINE);
		if (font != null) {
			WorkBook.writeRaw(out, TAG_OPEN + TAG_FONT);
			WorkBook.writeAttribute(out, ATTR_NAME, font.getName(), true, true);
			WorkBook.writeAttribute(out, ATTR_SIZE, font.getSize(), true, true);
			WorkBook.writeAttribute(out, ATTR_STYLE, font.getStyle(), true, true);
			WorkBook.writeRaw(out, TAG_SELF_CLOSE + NEWLINE);
		}

		if (border != null) {
			WorkBook.writeRaw(out, TAG_OPEN + TAG_BORDER);
			WorkBook.writeAttribute(out, ATTR_LEFT, border.getLeftStyle(), true, true);
			WorkBook.writeAttribute(out, ATTR_RIGHT, border.getRightStyle(), true, true);
			WorkBook.writeAttribute(out, ATTR_TOP, border.getTopStyle(), true, true);
			WorkBook.writeAttribute(out, ATTR_BOTTOM, border.getBottomStyle(), true, true);
			WorkBook.writeRaw(out, TAG_SELF_CLOSE + NEWLINE);
		}

		if (formatString != null) {
			WorkBook.writeRaw(out, TAG_OPEN + TAG_FORMAT_STRING);
			// A nonzero type is a preset, and only its number is written. Type 0 is a custom
			// pattern, written with its currency literal, separators and pattern text.
			if (formatString.getType() != 0) {
				WorkBook.writeAttribute(out, ATTR_PREFORMATTED, formatString.getType(), true, true);
			} else {
				WorkBook.writeAttribute(out, ATTR_CURRENCY, formatString.getLiteral(), true, true);
				WorkBook.writeAttribute(out, ATTR_DECIMAL, formatString.getDecimalSeparator(),	true, true);
				WorkBook.writeAttribute(out, ATTR_SEPERATOR, formatString.getThousandsSeparator(), true, true);
				WorkBook.writeAttribute(out, ATTR_STRING, formatString.toPatternString(), true, true);

			}
			WorkBook.writeRaw(out, TAG_SELF_CLOSE + NEWLINE);

		}
		WorkBook.writeRaw(out, TAG_FORMAT_CLOSE + NEWLINE);
	}

	public final void setFormatString(SpreadsheetCell sc, FormatPattern f, boolean undoable) {
		// When undoable is true, sc, its sheet and getRowCount2() must all be non-null. The edit
		// stores the old and new pattern before the field is replaced.
		if (undoable)
			sc.getSheet().getWorkBook().addUndoableEdit(new FormatStringEdit(sc, this.formatString, f));
		this.formatString = f;
	}

	public final void readFormatString(Attributes atts) {
		// These defaults apply to any attribute that is absent.
		String literal = "$", ss = ",", ds = ".";
		String fs = ";;;";
		int preformatted = 0;

		if (atts.getIndex(ATTR_STRING) > -1)
			fs = atts.getValue(ATTR_STRING);
		if (atts.getIndex(ATTR_CURRENCY) > -1)
			literal = atts.getValue(ATTR_CURRENCY);
		if (atts.getIndex(ATTR_SEPERATOR) > -1)
			ss = atts.getValue(ATTR_SEPERATOR);
		if (atts.getIndex(ATTR_DECIMAL) > -1)
			ds = atts.getValue(ATTR_DECIMAL);
		if (atts.getIndex(ATTR_PREFORMATTED) > -1)
			preformatted = Integer.parseInt(atts.getValue(ATTR_PREFORMATTED));
		// A preset comes back by its number, as write stores it. Otherwise, if the string
		// attribute is absent, fs is still the ";;;" literal itself, and formatString is set to
		// null.
		if (preformatted != 0)
			this.formatString = FormatPattern.fromId(preformatted);
		else if (fs != ";;;")
			this.formatString = FormatPattern.getInstance(fs, ss.charAt(0), ds.charAt(0), literal);
		else
			formatString = null;
	}

	public final FormatPattern getFormatString() {
		return formatString;
	}

	/**
	 * The argument order is left, top, right, bottom. readBorder passes its values in that order.
	 */
	public final void setBorder(int left, int top, int right, int bottom) {
		try {
			border = new CellBorder(left, top, right, bottom);
		} catch (FormatAccessException fae) {
		}
	}

	public final void readBorder(Attributes atts) {
		// A missing side stays 0. A non-integer value makes Integer.parseInt throw
		// NumberFormatException before the border is replaced.
		int right = 0, left = 0, top = 0, bottom = 0;
		if (atts.getIndex(ATTR_RIGHT) > -1)
			right = Integer.parseInt(atts.getValue(ATTR_RIGHT));
		if (atts.getIndex(ATTR_LEFT) > -1)
			left = Integer.parseInt(atts.getValue(ATTR_LEFT));
		if (atts.getIndex(ATTR_TOP) > -1)
			top = Integer.parseInt(atts.getValue(ATTR_TOP));
		if (atts.getIndex(ATTR_BOTTOM) > -1)
			bottom = Integer.parseInt(atts.getValue(ATTR_BOTTOM));
		setBorder(left, top, right, bottom);
	}

	public final void setBorder(CellBorder cb) {

		try {
			border = cb;
		} catch (FormatAccessException fae) {
		}

	}

	public final CellBorder getBorder() {
		return border;
	}

	public final void setForced(int forced) {
		try {
			this.forced = forced;
		} catch (FormatAccessException fae) {
		}

	}

	public final int getForced() {
		return this.forced;
	}

	public final void setAutocomplete(int mode) {
		try {
			this.autocomplete = mode;
		} catch (FormatAccessException fae) {
		}

	}

	public final int getAutocomplete() {
		return this.autocomplete;
	}

	public final void readFont(Attributes atts) {
		String name = null;
		int size = 0, style = 0;

		// The font is replaced only when both name and size are present. A missing style stays 0,
		// which is Font.PLAIN.
		if (atts.getIndex(ATTR_NAME) > -1 && atts.getIndex(ATTR_SIZE) > -1) {
			name = atts.getValue(ATTR_NAME);
			size = Integer.parseInt(atts.getValue(ATTR_SIZE));
			if (atts.getIndex(ATTR_STYLE) > -1)
				style = Integer.parseInt(atts.getValue(ATTR_STYLE));
			setFont(new Font(name, style, size));
		}
	}

	public final void setFont(Font font) {
		try {
			this.font = font;
		} catch (FormatAccessException fae) {
		}

	}

	public final Font getFont() {
		return font;
	}

	public final CellValueFormatter getValidation() {
		return validation;
	}

	public final void setValidation(CellValueFormatter validation) {
		try {
			this.validation = validation;
		} catch (FormatAccessException fae) {
		}

	}

	public final void setJustification(SpreadsheetCell sc, int justification, boolean undoable) {
		// When undoable is true, sc, its sheet and getRowCount2() must be non-null. Setting -1
		// marks the justification as unset, and write then leaves it out.
		if (undoable)
			sc.getSheet().getWorkBook().addUndoableEdit(new JustificationEdit(sc, this.justification, justification));
		this.justification = justification;
	}

	public final int getJustification() {
		return justification;
	}

	public final void setCutCopyPaste(int cut, int copy, int paste) {
		try {
			this.cut = cut;
			this.copy = copy;
			this.paste = paste;
		} catch (FormatAccessException fae) {
		}

	}

	public final void setMaxLength(int maxLength) {
		try {
			this.maxLength = maxLength;
		} catch (FormatAccessException fae) {
		}

	}

	public final int getMaxLength() {
		return maxLength;
	}

	public final void readAttributes(Attributes atts) {
		// Only attributes that are present overwrite fields. On a reused format, absent ones keep
		// their current values. Any non-integer value throws NumberFormatException, and fields
		// read earlier stay changed.
		if (atts.getIndex(ATTR_CUT) > -1)
			cut = Integer.parseInt(atts.getValue(ATTR_CUT));
		if (atts.getIndex(ATTR_COPY) > -1)
			copy = Integer.parseInt(atts.getValue(ATTR_COPY));
		if (atts.getIndex(ATTR_PASTE) > -1)
			paste = Integer.parseInt(atts.getValue(ATTR_PASTE));
		if (atts.getIndex(ATTR_FORECOLOR) > -1)
			foreground = new Color(Integer.parseInt(atts.getValue(ATTR_FORECOLOR)));
		if (atts.getIndex(ATTR_BACKCOLOR) > -1)
			background = new Color(Integer.parseInt(atts.getValue(ATTR_BACKCOLOR)));
		if (atts.getIndex(ATTR_JUSTIFICATION) > -1)
			justification = Integer.parseInt(atts.getValue(ATTR_JUSTIFICATION));
		if (atts.getIndex(ATTR_AUTOCOMPLETE) > -1)
			autocomplete = Integer.parseInt(atts.getValue(ATTR_AUTOCOMPLETE));
		if (atts.getIndex(ATTR_MAX) > -1)
			maxLength = Integer.parseInt(atts.getValue(ATTR_MAX));
		if (atts.getIndex(ATTR_FORCED) > -1)
			forced = Integer.parseInt(atts.getValue(ATTR_FORCED));
	}

	public final void setForeground(SpreadsheetCell sc, Color color, boolean undoable) {
		// When undoable is true, sc, its sheet and getRowCount2() must be non-null.
		if (undoable)
			sc.getSheet().getWorkBook().addUndoableEdit(
					new ColorsUndoableEdit(sc, background, this.foreground, background, color));
		this.foreground = color;
	}

	public final void setBackground(SpreadsheetCell sc, Color color, boolean undoable) {
		if (undoable)
			sc.getSheet().getWorkBook().addUndoableEdit(
					new ColorsUndoableEdit(sc, this.background, foreground, color, foreground));
		this.background = color;
	}

	public final Color getForeground() {
		return foreground;
	}

	public final Color getBackground() {
		return background;
	}

	public final int getCut() {
		return cut;
	}

	public final int getPaste() {
		return paste;
	}

	public final int getCopy() {
		return copy;
	}

	/* Generate a shallow copy. */
	public Object clone() {
		try {
			// The copy shares the font, border, validation and format string objects with the
			// original. CloneNotSupportedException cannot occur because the class implements
			// Cloneable.
			return (CellFormat) super.clone();
		} catch (CloneNotSupportedException ce) {
			return null;
		}
	}
}
