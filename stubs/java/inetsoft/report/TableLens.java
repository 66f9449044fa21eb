// Stand-in for the report library's inetsoft.report.TableLens (not served by any registry):
// the table view a sheet prints. The default methods are this stand-in's own plumbing.
package inetsoft.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.Format;

public interface TableLens {
	int getRowCount();
	int getColCount();
	int getHeaderRowCount();
	int getHeaderColCount();
	/** Row height in points; not positive means from the content. */
	int getRowHeight(int r);
	/** Column width in points; not positive means from the content. */
	int getColWidth(int c);
	/** Line below cell (r, c); r == -1 is the top edge. */
	int getRowBorder(int r, int c);
	/** Line right of cell (r, c); c == -1 is the left edge. */
	int getColBorder(int r, int c);
	Color getRowBorderColor(int r, int c);
	Color getColBorderColor(int r, int c);
	int getAlignment(int r, int c);
	Font getFont(int r, int c);
	Color getForeground(int r, int c);
	Color getBackground(int r, int c);
	Object getObject(int r, int c);

	default Dimension getSpan(int r, int c) {
		return null;
	}

	default boolean isLineWrap(int r, int c) {
		return true;
	}

	default Presenter getPresenter(int r, int c) {
		return null;
	}

	default Format getFormat(int r, int c) {
		return null;
	}

	default boolean isRowAutoSize() {
		return false;
	}

	default boolean isColAutoSize() {
		return false;
	}
}
