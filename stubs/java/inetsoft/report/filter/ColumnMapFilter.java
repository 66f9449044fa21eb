// Stand-in for the report library's inetsoft.report.filter.ColumnMapFilter: shows the columns of
// a base lens in a given order (column i is base column map[i]), formatting included.
package inetsoft.report.filter;

import inetsoft.report.Presenter;
import inetsoft.report.TableLens;
import inetsoft.report.lens.AbstractTableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.Format;

/**
 * Every per-cell query translates its column through the index array and forwards to the base lens
 * with the row unchanged, while row counts, row heights, header counts and auto-size flags pass
 * straight through. The view holds only the base lens and the array, so it keeps no cell data of
 * its own.
 */
public class ColumnMapFilter extends AbstractTableLens {
	private final TableLens table;
	private final int[] map;

	public ColumnMapFilter(TableLens table, int[] map) {
		this.table = table;
		this.map = map;
	}

	public TableLens getTable() {
		return table;
	}

	/** The base column of column c; -1 (the left edge) is the line left of the first one. */
	private int col(int c) {
		return c < 0 ? (map.length == 0 ? -1 : map[0] - 1) : map[c];
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	public int getColCount() {
		return map.length;
	}

	public int getHeaderRowCount() {
		return table.getHeaderRowCount();
	}

	public int getHeaderColCount() {
		return table.getHeaderColCount();
	}

	public Object getObject(int r, int c) {
		return table.getObject(r, col(c));
	}

	public int getRowHeight(int r) {
		return table.getRowHeight(r);
	}

	public int getColWidth(int c) {
		return table.getColWidth(col(c));
	}

	public int getRowBorder(int r, int c) {
		return table.getRowBorder(r, col(c));
	}

	public int getColBorder(int r, int c) {
		return table.getColBorder(r, col(c));
	}

	public Color getRowBorderColor(int r, int c) {
		return table.getRowBorderColor(r, col(c));
	}

	public Color getColBorderColor(int r, int c) {
		return table.getColBorderColor(r, col(c));
	}

	public int getAlignment(int r, int c) {
		return table.getAlignment(r, col(c));
	}

	public Font getFont(int r, int c) {
		return table.getFont(r, col(c));
	}

	public Color getForeground(int r, int c) {
		return table.getForeground(r, col(c));
	}

	public Color getBackground(int r, int c) {
		return table.getBackground(r, col(c));
	}

	public Dimension getSpan(int r, int c) {
		return table.getSpan(r, col(c));
	}

	public boolean isLineWrap(int r, int c) {
		return table.isLineWrap(r, col(c));
	}

	public Presenter getPresenter(int r, int c) {
		return table.getPresenter(r, col(c));
	}

	public Format getFormat(int r, int c) {
		return table.getFormat(r, col(c));
	}

	public boolean isRowAutoSize() {
		return table.isRowAutoSize();
	}

	public boolean isColAutoSize() {
		return table.isColAutoSize();
	}
}
