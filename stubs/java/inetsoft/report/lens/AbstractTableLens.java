// Stand-in for the report library's inetsoft.report.lens.AbstractTableLens: a TableLens with
// plain defaults (thin grid lines, sizes from the content, left alignment, sheet font and colours).
package inetsoft.report.lens;

import inetsoft.report.TableLens;

import java.awt.Color;
import java.awt.Font;

public abstract class AbstractTableLens implements TableLens {
	public int getHeaderRowCount() {
		return 0;
	}

	public int getHeaderColCount() {
		return 0;
	}

	public int getRowHeight(int r) {
		return -1;
	}

	public int getColWidth(int c) {
		return -1;
	}

	public int getRowBorder(int r, int c) {
		return 4097;
	}

	public int getColBorder(int r, int c) {
		return 4097;
	}

	public Color getRowBorderColor(int r, int c) {
		return Color.black;
	}

	public Color getColBorderColor(int r, int c) {
		return Color.black;
	}

	public int getAlignment(int r, int c) {
		return 1;
	}

	public Font getFont(int r, int c) {
		return null;
	}

	public Color getForeground(int r, int c) {
		return null;
	}

	public Color getBackground(int r, int c) {
		return null;
	}
}
