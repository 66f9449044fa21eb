// Stand-in for the report library's inetsoft.report.lens.AttributeTableLens: formatting set on a
// table (whole table, row, column or cell; cell before row before column before table, whatever
// the order of the calls) over the values and formatting of a base lens.
package inetsoft.report.lens;

import inetsoft.report.Presenter;
import inetsoft.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.Format;
import java.util.HashMap;
import java.util.Map;

public class AttributeTableLens extends AbstractTableLens {
	/** One attribute kept sparsely per cell, row, column and for the whole table. */
	static class Attribute<T> {
		final Map<Long, T> cell = new HashMap<>();
		final Map<Integer, T> row = new HashMap<>();
		final Map<Integer, T> col = new HashMap<>();
		T all;

		T get(int r, int c) {
			T value = cell.get(((long) r << 32) | (c & 0xffffffffL));
			if(value == null) {
				value = row.get(r);
			}
			if(value == null) {
				value = col.get(c);
			}
			return value == null ? all : value;
		}

		void set(int r, int c, T value) {
			cell.put(((long) r << 32) | (c & 0xffffffffL), value);
		}
	}

	private TableLens table;
	private final Attribute<Font> font = new Attribute<>();
	private final Attribute<Color> foreground = new Attribute<>();
	private final Attribute<Color> background = new Attribute<>();
	private final Attribute<Integer> alignment = new Attribute<>();
	private final Attribute<Boolean> lineWrap = new Attribute<>();
	private final Attribute<Dimension> span = new Attribute<>();
	private final Attribute<Integer> rowBorder = new Attribute<>();
	private final Attribute<Integer> colBorder = new Attribute<>();
	private final Attribute<Color> rowBorderColor = new Attribute<>();
	private final Attribute<Color> colBorderColor = new Attribute<>();
	private final Map<Integer, Presenter> presenters = new HashMap<>();
	private final Map<Integer, Format> formats = new HashMap<>();
	private final Map<Integer, Integer> rowHeights = new HashMap<>();
	private final Map<Integer, Integer> colWidths = new HashMap<>();
	private boolean rowAutoSize, colAutoSize;

	public AttributeTableLens() {
	}

	public AttributeTableLens(TableLens table) {
		this.table = table;
	}

	public void setTable(TableLens table) {
		this.table = table;
	}

	public TableLens getTable() {
		return table;
	}

	public int getRowCount() {
		return table == null ? 0 : table.getRowCount();
	}

	public int getColCount() {
		return table == null ? 0 : table.getColCount();
	}

	public Object getObject(int r, int c) {
		return table == null ? null : table.getObject(r, c);
	}

	public int getHeaderRowCount() {
		return table == null ? super.getHeaderRowCount() : table.getHeaderRowCount();
	}

	public int getHeaderColCount() {
		return table == null ? super.getHeaderColCount() : table.getHeaderColCount();
	}

	public int getRowHeight(int r) {
		Integer h = rowHeights.get(r);
		return h != null ? h : table == null ? super.getRowHeight(r) : table.getRowHeight(r);
	}

	public int getColWidth(int c) {
		Integer w = colWidths.get(c);
		return w != null ? w : table == null ? super.getColWidth(c) : table.getColWidth(c);
	}

	public int getRowBorder(int r, int c) {
		Integer v = rowBorder.get(r, c);
		return v != null ? v : table == null ? super.getRowBorder(r, c) : table.getRowBorder(r, c);
	}

	public int getColBorder(int r, int c) {
		Integer v = colBorder.get(r, c);
		return v != null ? v : table == null ? super.getColBorder(r, c) : table.getColBorder(r, c);
	}

	public Color getRowBorderColor(int r, int c) {
		Color v = rowBorderColor.get(r, c);
		return v != null ? v : table == null ? super.getRowBorderColor(r, c) : table.getRowBorderColor(r, c);
	}

	public Color getColBorderColor(int r, int c) {
		Color v = colBorderColor.get(r, c);
		return v != null ? v : table == null ? super.getColBorderColor(r, c) : table.getColBorderColor(r, c);
	}

	public int getAlignment(int r, int c) {
		Integer v = alignment.get(r, c);
		return v != null ? v : table == null ? super.getAlignment(r, c) : table.getAlignment(r, c);
	}

	public Font getFont(int r, int c) {
		Font v = font.get(r, c);
		return v != null ? v : table == null ? super.getFont(r, c) : table.getFont(r, c);
	}

	public Color getForeground(int r, int c) {
		Color v = foreground.get(r, c);
		return v != null ? v : table == null ? super.getForeground(r, c) : table.getForeground(r, c);
	}

	public Color getBackground(int r, int c) {
		Color v = background.get(r, c);
		return v != null ? v : table == null ? super.getBackground(r, c) : table.getBackground(r, c);
	}

	public Dimension getSpan(int r, int c) {
		Dimension v = span.get(r, c);
		return v != null ? v : table == null ? null : table.getSpan(r, c);
	}

	public boolean isLineWrap(int r, int c) {
		Boolean v = lineWrap.get(r, c);
		return v != null ? v : table == null || table.isLineWrap(r, c);
	}

	public Presenter getPresenter(int r, int c) {
		Presenter v = presenters.get(c);
		return v != null ? v : table == null ? null : table.getPresenter(r, c);
	}

	public Format getFormat(int r, int c) {
		Format v = formats.get(c);
		return v != null ? v : table == null ? null : table.getFormat(r, c);
	}

	public boolean isRowAutoSize() {
		return rowAutoSize;
	}

	public boolean isColAutoSize() {
		return colAutoSize;
	}

	public void setPresenter(int col, Presenter presenter) {
		presenters.put(col, presenter);
	}

	public void setFormat(int col, Format format) {
		formats.put(col, format);
	}

	public void setRowAutoSize(boolean autoSize) {
		rowAutoSize = autoSize;
	}

	public void setColAutoSize(boolean autoSize) {
		colAutoSize = autoSize;
	}

	public void setRowHeight(int r, int h) {
		rowHeights.put(r, h);
	}

	public void setColWidth(int c, int w) {
		colWidths.put(c, w);
	}

	public void setFont(Font f) {
		font.all = f;
	}

	public void setRowFont(int r, Font f) {
		font.row.put(r, f);
	}

	public void setFont(int r, int c, Font f) {
		font.set(r, c, f);
	}

	public void setForeground(int r, int c, Color color) {
		foreground.set(r, c, color);
	}

	public void setRowForeground(int r, Color color) {
		foreground.row.put(r, color);
	}

	public void setBackground(int r, int c, Color color) {
		background.set(r, c, color);
	}

	public void setRowBackground(int r, Color color) {
		background.row.put(r, color);
	}

	public void setColBackground(int c, Color color) {
		background.col.put(c, color);
	}

	public void setAlignment(int a) {
		alignment.all = a;
	}

	public void setRowAlignment(int r, int a) {
		alignment.row.put(r, a);
	}

	public void setColAlignment(int c, int a) {
		alignment.col.put(c, a);
	}

	public void setAlignment(int r, int c, int a) {
		alignment.set(r, c, a);
	}

	public void setLineWrap(boolean wrap) {
		lineWrap.all = wrap;
	}

	public void setRowLineWrap(int r, boolean wrap) {
		lineWrap.row.put(r, wrap);
	}

	public void setColLineWrap(int c, boolean wrap) {
		lineWrap.col.put(c, wrap);
	}

	public void setLineWrap(int r, int c, boolean wrap) {
		lineWrap.set(r, c, wrap);
	}

	/** Joins the cell with the next span.width - 1 columns and span.height - 1 rows. */
	public void setSpan(int r, int c, Dimension span) {
		this.span.set(r, c, span);
	}

	public void setRowBorder(int style) {
		rowBorder.all = style;
	}

	public void setRowBorder(int r, int style) {
		rowBorder.row.put(r, style);
	}

	public void setRowBorder(int r, int c, int style) {
		rowBorder.set(r, c, style);
	}

	public void setColBorder(int style) {
		colBorder.all = style;
	}

	public void setColBorder(int c, int style) {
		colBorder.col.put(c, style);
	}

	public void setColBorder(int r, int c, int style) {
		colBorder.set(r, c, style);
	}

	public void setRowBorderColor(Color color) {
		rowBorderColor.all = color;
	}

	public void setRowBorderColor(int r, Color color) {
		rowBorderColor.row.put(r, color);
	}

	public void setColBorderColor(Color color) {
		colBorderColor.all = color;
	}

	public void setColBorderColor(int c, Color color) {
		colBorderColor.col.put(c, color);
	}

	public void setColBorderColor(int r, int c, Color color) {
		colBorderColor.set(r, c, color);
	}
}
