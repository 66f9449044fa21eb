/*
 * Keeps a growable list of ColoredRange entries plus a start and end row, and shifts the entries'
 * row bounds when grid rows are inserted or deleted. Callers add entries, then call insertRows or
 * deleteRows so each range stays aligned with the rows it covered. removeMatching drops entries
 * whose column and row bounds match exactly. A ListAccessException from a list operation is
 * caught, so size then returns 0 and getRange or removeMatching return null.
 */
package unnamed;

import java.util.ArrayList;

public class ColoredRangeList {

  public ArrayList items = new ArrayList(50);

  /**
   * -1 means no row has been set; clear resets both bounds to it.
   */
  public int startRow = -1;

  public int endRow = -1;

  public ColoredRangeList() {
  }

  /**
   * Stores references to the given elements, so the ColoredRange objects are shared and shifting
   * rows through one list also moves them in the other.
   */
  public ColoredRangeList(ArrayList list) {
    for (int i = 0; i < list.size(); ++i)
      this.add((ColoredRange) list.get(i));
  }

  public ColoredRangeList(ColoredRangeList list) {
    for (int i = 0; i < list.size(); ++i)
      this.add(list.getRange(i));
  }

  public final void clear() {
    if (items != null)
      items.clear();
    this.startRow = -1;
    this.endRow = -1;
  }

  public final void add(ColoredRange cr) {
    try {
      items.add(cr);
    } catch (ListAccessException e) {
      ;
    }
  }

  public final int size() {
    try {
      return items.size();
    } catch (ListAccessException e) {
      ;
    }

    return 0;
  }

  public final ColoredRange getRange(int n) {
    try {
      return (ColoredRange) items.get(n);
    } catch (ListAccessException e) {
      ;
    }

    return null;
  }

  public final void removeRange(int index) {
    try {
      items.remove(index);
    } catch (ListAccessException e) {
      ;
    }
  }

  public final void setStartRow(int row) {
    try {
      this.startRow = row;
    } catch (ListAccessException e) {
      ;
    }
  }

  public final void setEndRow(int row) {
    try {
      this.endRow = row;
    } catch (ListAccessException e) {
      ;
    }
  }

  public final int getStartRow() {
    return this.startRow;
  }

  public final int getEndRow() {
    return this.endRow;
  }

  public final void insertRows(int row, int count) {
    try {
      for (int i = 0; i < items.size(); ++i) {
        ColoredRange r = (ColoredRange) items.get(i);
        // Insertion above a range moves both bounds down by count, so 5-8 with 2 rows at row 3
        // becomes 7-10. Insertion with start <= row < end only grows the end, so row 5 gives 5-10.
        // A row at or past the end leaves the range unchanged.
        if (row < r.getStartRow()) {
          r.setStartRow(r.getStartRow() + count);
          r.setEndRow(r.getEndRow() + count);
        } else if (row < r.getEndRow())
          r.setEndRow(r.getEndRow() + count);
      }
    } catch (ListAccessException e) {
      ;
    }
  }

  public final void deleteRows(int row, int count) {
    try {
      // last is the final deleted row, inclusive, so row 4 with count 3 deletes rows 4-6.
      int last = row + count - 1;
      for (int i = 0; i < items.size(); ++i) {
        ColoredRange r = (ColoredRange) items.get(i);
        if (row <= r.getEndRow() && last >= r.getStartRow()) {
          // For an overlapping range, the end drops by the count of deleted rows from row up to
          // min(last, end). A start below row moves up to row, so 5-10 with rows 4-6 deleted
          // becomes 4-7.
          int end = (last > r.getEndRow()) ? r.getEndRow() : last;
          r.setEndRow(r.getEndRow() - (end - row + 1));
          if (row < r.getStartRow())
            r.setStartRow(row);
        } else if (row < r.getStartRow() && last < r.getStartRow()) {
          // A range wholly after the deletion moves up by count, so 12-15 becomes 9-12. Ranges
          // ending before row stay unchanged.
          r.setStartRow(r.getStartRow() - count);
          r.setEndRow(r.getEndRow() - count);
        }
      }
    } catch (ListAccessException e) {
      ;
    }
  }

  /** Removes ranges matching the given column and rows; returns a copy of the list taken before removal. */
  public final ColoredRangeList removeMatching(int col, int startRow, int endRow) {
    try {
      final ColoredRangeList removedItems = new ColoredRangeList(items);
      for (int i = 0; i < items.size(); ++i) {
        final ColoredRange cr = (ColoredRange) items.get(i);
        if (cr.getCol() == col && cr.getStartRow() == startRow && cr.getEndRow() == endRow)
          items.remove(i--);
      }
      return removedItems;
    } catch (ListAccessException e) {
      ;
    }

    return null;
  }
}
