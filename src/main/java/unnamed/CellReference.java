package unnamed;

/**
 * A variable that holds the value of one cell from another cell
 */
public class CellReference extends DateValue {

  /**
   * holds the actual reference that this value represents
   */
  public CellReference2 reference;

  /** holds a flag on whether this 'reference' points to a numeric value */
  public boolean numeric = false;


  /**
   * creates a new CellReference object
   *
   * @param owner is the cell that owns this reference, null represents a constant reference
   * @param reference is a simple CellReference containing the actual cell reference
   * @param text is the text of the reference
   */

  public CellReference(SpreadsheetCell owner, CellReference2 reference, String text) throws InvalidException {
    // The reference starts non-numeric, with a zero number and the given text as both string and
    // display value.
    numValue = 0;
    if (text == null)
      strValue = null;
    else
      strValue = text;
    displayValue = strValue;
    numericFlag = false;
    formatFlag = false;
    // owner is the cell the reference points at. The offset methods pass the cell found at the
    // target row and column, and describe prints the owner's position.
    this.owner = owner;
    this.reference = reference;

  }


  /**
   * gets my reference
   *
   * @return is a simple representation of the reference
   */

  public final CellReference2 getReference() {
    try {
      // The result is built from the owner's current row and column plus the stored sheet name and
      // flags, so it follows the target cell when that cell moves. A null owner throws
      // NullPointerException here.
      return (new CellReference2(reference.getSheetName(), owner.getRow(), owner.getCol(), reference.isRowAbsolute(), reference.isColAbsolute()));
    }
    catch (ReferenceException2 re) { return null; }
  }

  /**
   * gets my owner
   *
   * @return is the cell that owns this reference
   */

  public final SpreadsheetCell getSheet() {
    return owner;
  }

  /**
   * registers the given cell as a dependent of my owner
   *
   * @param newOwner is the cell to register
   */

  @Override
  public  void setOwner(SpreadsheetCell newOwner) {
    // The owner is not replaced. newOwner is registered as a dependent of the referenced cell.
    try {owner.addDependent((Object) newOwner); }
    catch (ReferenceException2 re) {}
  }


  /**
   * creates a new reference to the same cell that is offset from the
   * original reference by the specified number of rows and columns
   *
   * @param rows is the number of rows offset from current cell
   * @param cols is the number of columns offset from current cell
   * @param current is the cell with this reference
   * @param ref is the original cell reference to use
   *
   * @return is the CellReference to the new location
   *
   * @exception InvalidException is thrown on general errors accessing cells
   *            or when the new location is outside the sheet
   */

  public final CellReference offsetReference(int rows, int cols, SpreadsheetCell current, CellReference ref) throws InvalidException {
    int rOff = 0, cOff = 0, rowRef, colRef;

    // A reference without a sheet name is first re-bound to whatever cell now sits at its stored
    // position, if that differs from its owner.
    if (ref.getReference().getSheetName() == null) {
      SpreadsheetCell temp = current.getSheet().getRowFormat(ref.getReference().getRow(), ref.getReference().getColumn());
      if (temp != ref.getOwner()) {
        rowRef = ref.getReference().getRow();
        colRef = ref.getReference().getColumn();
        CellReference2 cr = new CellReference2(null, rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute());
        ref = new CellReference(temp, cr, formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute()));
      }
    }

    // A reference with neither flag set is returned unchanged.
    if ((!ref.getReference().isRowAbsolute()) && (!ref.getReference().isColAbsolute()))
      return ref;


    // Only an axis whose isRowAbsolute or isColAbsolute flag is true is moved. For example, stored
    // row 5, rows 2 and current row 10 give row 10 + (5 - 2) = 13. An unflagged axis keeps its
    // stored index.
    if (ref.getReference().isRowAbsolute()) {
      rOff += (ref.getReference().getRow() - rows);
      rowRef = current.getRow() + rOff;
    }
    else
      rowRef = ref.getReference().getRow();
    if (ref.getReference().isColAbsolute()) {
      cOff += (ref.getReference().getColumn() - cols);
      colRef = current.getCol() + cOff;
    }
    else
      colRef = ref.getReference().getColumn();
    // The bounds are those of current's sheet, or of the owner's sheet for a reference that names
    // another sheet. Outside them, ReferenceException is thrown.
    if ((colRef < 0) || (colRef >= (ref.getReference().getSheetName() == null ? current : ref.getOwner()).getSheet().getColumnCount()) ||
        (rowRef < 0) || (rowRef >= (ref.getReference().getSheetName() == null ? current : ref.getOwner()).getSheet().getRowCount()))
      throw new ReferenceException();
    // A reference naming a sheet resolves its target through getSheetModel on the owner's
    // getRowCount2(), and keeps the quoted sheet prefix in its text.
    if (ref.getReference().getSheetName() != null) {
      CellReference2 cr = new CellReference2(ref.getReference().getSheetName(), rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute());
      SpreadsheetCell temp = ref.getOwner().getSheet().getWorkBook().getSheetModel(ref.getReference().getSheetName()).getRowFormat(rowRef, colRef);
      return (new CellReference(temp, cr, ref.getReference().getQuotedSheetName() + "!" + formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute())));
    }
    else {
      CellReference2 cr = new CellReference2(ref.getReference().getSheetName(), rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute());
      SpreadsheetCell temp = current.getSheet().getRowFormat(rowRef, colRef);
      return (new CellReference(temp, cr, formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute())));
    }
  }

  /**
   * creates a new reference to the same cell that is offset from the
   * original reference by the difference between the updated and old source. The
   * updated source is the cell where the reference is now to be located.
   * The old source is the place where it was before it was copied or moved.
   *
   * @param updated is the cell that now holds a reference
   * @param old is the cell where the reference was located before
   * @param ref is the original cell reference to use
   *
   * @return is the CellReference to the new location, null will be returned on an error
   *
   * @exception InvalidException is thrown on general access errors
   */

  public final CellReference shiftReference(SpreadsheetCell updated, SpreadsheetCell old, CellReference ref) throws InvalidException {
    int rOff = 0, cOff = 0, rowRef, colRef;

    try {
      if (ref.getReference().getSheetName() == null) {
        SpreadsheetCell temp = updated.getSheet().getRowFormat(ref.getReference().getRow(), ref.getReference().getColumn());
        if (temp != ref.getOwner()) {
          rowRef = ref.getReference().getRow();
          colRef = ref.getReference().getColumn();
          CellReference2 cr = new CellReference2(null, rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute());
          ref = new CellReference(temp, cr, formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute()));
        }
      }

      if ((!ref.getReference().isRowAbsolute()) && (!ref.getReference().isColAbsolute()))
        return ref;


      // The offset is the distance the holding cell moved along each flagged axis. A move from row
      // 3 to row 7 turns a flagged row 2 into row 6.
      if (ref.getReference().isRowAbsolute()) {
        rOff = (updated.getRow() - old.getRow());
      }
      rowRef = ref.getReference().getRow() + rOff;
      if (ref.getReference().isColAbsolute()) {
        cOff = (updated.getCol() - old.getCol());
      }
      colRef = ref.getReference().getColumn() + cOff;
      // When both offsets are 0, the possibly re-bound ref is returned as is.
      if (cOff != 0 || rOff != 0) {
        CellReference2 cr = new CellReference2(ref.getReference().getSheetName(), rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute());
        if (ref.getReference().getSheetName() == null) {
          if (colRef < 0 || colRef >= updated.getSheet().getColumnCount() || rowRef < 0 || rowRef >= updated.getSheet().getRowCount())
            throw new ReferenceException();
          SpreadsheetCell temp = updated.getSheet().getRowFormat(rowRef, colRef);
          return (new CellReference(temp, cr, formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute())));
        }
        else {
          // For a sheet-named reference, bounds and lookup use the sheet of the reference's own
          // owner, not updated's sheet.
          if (colRef < 0 || colRef >= ref.getOwner().getSheet().getColumnCount() || rowRef < 0 || rowRef >= ref.getOwner().getSheet().getRowCount())
            throw new ReferenceException();
          SpreadsheetCell temp = ref.getOwner().getSheet().getRowFormat(rowRef, colRef);
          return (new CellReference(temp, cr, ref.getReference().getQuotedSheetName() + "!" + formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute())));
        }
      }
    }
    catch (ReferenceException2 re) {
      // Only ReferenceException2 turns into a null result. Other exceptions propagate to the
      // caller.
      return null;
    }
    return ref;
  }

  /**
   * creates a new reference to the same cell that is offset from the
   * original reference by the difference between the updated cell and the
   * position stored in the snapshot.
   *
   * @param updated is the cell that ends up with this reference
   * @param old is a Snapshot of the cell where the reference used to be
   * @param ref is the reference to modify
   *
   * @return is the CellReference to the new location
   *
   * @exception InvalidException is thrown on access errors or when the new
   *            location is outside the sheet
   */
  public final CellReference shiftReferenceByFormat(SpreadsheetCell updated, CellSnapshot old, CellReference ref) throws InvalidException {
    int rOff = 0, cOff = 0, rowRef, colRef;

    if (ref.getReference().getSheetName() == null) {
      SpreadsheetCell temp = updated.getSheet().getRowFormat(ref.getReference().getRow(), ref.getReference().getColumn());
      if (temp != ref.getOwner()) {
        rowRef = ref.getReference().getRow();
        colRef = ref.getReference().getColumn();
        CellReference2 cr = new CellReference2(null, rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute());
        ref = new CellReference(temp, cr, formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute()));
      }
    }

    if ((!ref.getReference().isRowAbsolute()) && (!ref.getReference().isColAbsolute()))
      return ref;


    if (ref.getReference().isRowAbsolute()) {
      // The snapshot's sheetIndex field serves as the former row and its flags field as the former
      // column.
      rOff = (updated.getRow() - old.sheetIndex);
    }
    rowRef = ref.getReference().getRow() + rOff;
    if (ref.getReference().isColAbsolute()) {
      cOff = (updated.getCol() - old.flags);
    }
    colRef = ref.getReference().getColumn() + cOff;
    if (cOff != 0 || rOff != 0) {
      CellReference2 cr = new CellReference2(ref.getReference().getSheetName(), rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute());
      if (ref.getReference().getSheetName() == null) {
        if (colRef < 0 || colRef >= updated.getSheet().getColumnCount() || rowRef < 0 || rowRef >= updated.getSheet().getRowCount())
          throw new ReferenceException();
        SpreadsheetCell temp = updated.getSheet().getRowFormat(rowRef, colRef);
        return (new CellReference(temp, cr, formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute())));
      }
      else {
        if (colRef < 0 || colRef >= ref.getOwner().getSheet().getColumnCount() || rowRef < 0 || rowRef >= ref.getOwner().getSheet().getRowCount())
          throw new ReferenceException();
        SpreadsheetCell temp = ref.getOwner().getSheet().getRowFormat(rowRef, colRef);
        return (new CellReference(temp, cr, ref.getReference().getQuotedSheetName() + "!" + formatCellRef(rowRef, colRef, ref.getReference().isRowAbsolute(), ref.getReference().isColAbsolute())));
      }
    }
    return ref;
  }

  public void setNumeric(boolean numeric) {
    try {this.numeric = numeric; }
    catch (ReferenceException2 re) {}
  }

  public boolean isNumeric2() { return numeric; }

  /**
   * gets a textual description of the object
   *
   * @return is a description of the object
   */

  @Override
  public String describe() {
    // Without an owner, the stored text is shown, or "" when that text is null.
    if (owner == null)
      if (strValue == null)
        return "";
      else
        return strValue;
    // A numeric reference shows the owner's display text, or "0" when that text is null or blank.
    if (numeric) {
      String temp = owner.getFormulaTextFor(4);
      if (temp == null || temp.trim().length() == 0)
        return "0";
      else
        return temp;
    }
    // Otherwise the output is the optional sheet prefix, quoted only when needsQuoting says so,
    // followed by the owner's current position.
    StringBuffer buf = new StringBuffer();
    if (reference.getSheetName() != null) {
      if (needsQuoting(reference.getSheetName()))
        buf.append("'");
      buf.append(reference.getSheetName());
      if (needsQuoting(reference.getSheetName()))
        buf.append("'");
      buf.append("!");
    }
    buf.append(formatCellRef(owner.getRow(), owner.getCol(), reference.isRowAbsolute(), reference.isColAbsolute()));
    return buf.toString();
  }

  /**
   * returns the associated cell reference as a string
   *
   * @return is the reference as a string
   */

  public String toString() {
    try {
      // This differs from describe only in one case. Without an owner, a numeric reference whose
      // text is null or blank gives "0".
      if (owner == null)
        if (strValue == null)
          if (numeric)
            return "0";
          else
            return "";
        else if (strValue.trim().length() == 0 && numeric)
          return "0";
        else
          return strValue;
      if (numeric) {
        String temp = owner.getFormulaTextFor(4);
        if (temp == null || temp.trim().length() == 0)
          return "0";
        else
          return temp;
      }
      StringBuffer buf = new StringBuffer();
      if (reference.getSheetName() != null) {
        if (needsQuoting(reference.getSheetName()))
          buf.append("'");
        buf.append(reference.getSheetName());
        if (needsQuoting(reference.getSheetName()))
          buf.append("'");
        buf.append("!");
      }
      buf.append(formatCellRef(owner.getRow(), owner.getCol(), reference.isRowAbsolute(), reference.isColAbsolute()));
      return buf.toString();
    }
    catch (ReferenceException2 re) {
      return null;
    }
  }
}
