/*
 * Mutable record of a colored run of rows in one column, with blue as the default color. Only the
 * row bounds have setters, so ColoredRangeList can shift or resize a range in place. The column
 * and color change only through their public fields.
 */
package unnamed;

import java.awt.Color;

public class ColoredRange {

  public int col;

  /**
   * ColoredRangeList.deleteRows counts rows from startRow to endRow inclusive when it shrinks a
   * range.
   */
  public int startRow, endRow;

  public Color color;

  public ColoredRange(int col, int startRow, int endRow) {
    this(col, startRow, endRow, Color.blue);
  }

  public ColoredRange(int col, int startRow, int endRow, Color color) {
    this.col = col;
    this.startRow = startRow;
    this.endRow = endRow;
    this.color = color;
  }

  public final int getCol() {
    return col;
  }

  public final void setStartRow(int row) {
    try {
      this.startRow = row;
    } catch (ColumnAccessException e) {
      ;
    }
  }

  public final int getStartRow() {
    return this.startRow;
  }

  public final void setEndRow(int row) {
    try {
      this.endRow = row;
    } catch (ColumnAccessException e) {
      ;
    }
  }

  public final int getEndRow() {
    return this.endRow;
  }

  public final Color getColor() {
    return this.color;
  }

  @Override
  public String toString() {
    try {
      // For example, a range in column 2 covering rows 3 to 5 gives "col=2 startRow=3 endRow=5
      // color=" followed by Color's own toString.
      return "col=" + col + " startRow=" + startRow + " endRow=" + endRow + " color=" + color;
    } catch (ColumnAccessException e) {
      ;
    }

    return null;
  }
}
