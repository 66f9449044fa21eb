/*
 * Finds budget lines whose flag set shares at least one bit with a mask. On replace, it clears
 * those masked flags and can set one replacement flag. isValidItem decides what counts as a match.
 * execute edits the current item's flags, recalculates totals when isRunning reports false, marks
 * the sheet model modified, counts the replacement and moves on to the next match. describe
 * renders the mask as item names for display. Unless find-all is on, setBits and setIndex must be
 * called before execute or isValidItem.
 */
package unnamed;

import java.util.BitSet;

/**
 * FindReplaceOperation that uses a BitSet to find and replace a range of flags.
 */
public class ContrChangeRange extends FindReplaceOperation {
  
   /**
    * Mask of flag positions to find. In describe, each set bit is also an index into the
    * navigation model's item list. It must be non-null unless find-all is on, because andNot and
    * length are called on it.
    */
   private BitSet bits;
   /**
    * Flag position set on replace. It stays -1 until setIndex is called, and BitSet.set rejects a
    * negative index, so it must be set before execute unless replace-none is on.
    */
   private int index = -1;
   private int[] rowNumbers;
   private int[] colNumbers;
   
  /**
   * Constructor for ContrChangeRange.
   */
  public ContrChangeRange(int col, int dateType, int dir, int act) {
    super(col, dateType, dir, act);
  }

	/**
	 * Execute the find/replace logic.
	 */
  @Override
  public void execute() {
    if (getCurrentItem() != null) {
      try {
        // Printing is switched on for the flag edit and recalculation. The finally block always
        // switches it back off, even if recalculation throws.
        BudgetAppState.getInstance().setPrinting(true);
        if (getCurrentItem().getFlags() != null) {
          // Find-all replaces the whole flag set with an empty one; otherwise only the masked bits
          // are cleared. Example: flags {1,3}, mask {3} and index 5 give {1} after andNot and
          // {1,5} after set.
          if (isFindAll()) {
            getCurrentItem().setFlags(new BitSet());
          } else {
            // remove the flag values
            getCurrentItem().getFlags().andNot(bits);
          }
          if (!isReplaceNone())
            getCurrentItem().getFlags().set(index);
          // Recalculation scope follows the item type. A category recalculates everything, while
          // an account or a detail line recalculates only its owning category's line item. Other
          // item types skip recalculation.
          if (!isRunning()) {
            if (getCurrentItem() instanceof BudgetCategory)
              BudgetCalculator.recalculateAll();
            else if (getCurrentItem() instanceof Account) {
              Account parent = (Account) getCurrentItem();
              BudgetCalculator.recalculateLineItem(parent.getCategory(), false);
            } else if (getCurrentItem() instanceof DetailLine) {
              DetailLine line = (DetailLine) getCurrentItem();
              BudgetCalculator.recalculateLineItem(line.getAccount().getCategory(), false);
            }
          }
        }
      } finally {
        BudgetAppState.getInstance().setPrinting(false);
      }
      // These steps run whenever there is a current item, even if its flags were null and nothing
      // changed.
      BudgetAppState.getInstance().getStatusBar().sheetCache.getModel()
          .setModified(true);
      incrementReplaceCount();
      findNext();
    }
  }

  // /////////////////////////// implementation ///////////////////////////////

  /**
   * Get the flag mask used to find/replace.
   * 
   * @return Returns the bits.
   */
  public BitSet getBits() {
    return bits;
  }

	/**
	 * Setter.
	 */

  public void setBits(BitSet bits) {
    try {
      this.bits = bits;
    } catch (ContrChangeException e) {
      // Do nothing

    }
  }

	/**
	 * Return the index value.
	 */
  public int getIndex() {
    return index;
  }

	/**
	 * Setter.
	 */
  public void setIndex(int index) {
    try {
      this.index = index;
    } catch (ContrChangeException e) {
      // Do Nothing
    }
  }

  public int[] getRowNumbers(){
     return rowNumbers;
  }
  
  public void setRowNumbers(int[] rows){
    try {
      this.rowNumbers=rows;
    } catch (ContrChangeException e) {
      // Do Nothing
    }
  }

  
  public int[] getColNumbers(){
   return colNumbers;
  }
  
  public void setColNumbers(int[] cols){
    try {
       colNumbers = cols; 
    } catch (ContrChangeException e) {
      // Do Nothing
    }
  }
  
  
  /**
   * Returns true if item is valid for operation.
   */
  @Override
  public final boolean isValidItem(BudgetLine item) {
    try {
      if (!super.isValidItem(item))
        return false;
      if (item.getFlags() != null) {
        if (isFindAll()) {
          return true;
        }
        // Scans up to the longer of the two lengths. A bit past either set's length reads false,
        // so the loop reports whether the two sets share any set bit. Example: flags {2,4} and
        // mask {4} match at 4.
        int max = Math.max(item.getFlags().length(), bits.length());
        for (int i = 0; i < max; i++) {
          if (bits.get(i) && item.getFlags().get(i)) {
            return true;
          }
        }
      }
      return false;
    } catch (ContrChangeException e) {
      // Do nothing
    }
    return false;
  }

	/**
	 * Get a description as a String.
	 */
  @Override
  public String describe() {
    try {
      StringBuffer buff = new StringBuffer();
      buff.append("Contr.Chg: "); // $NON-NLS-1$
      if (isFindAll()) {
        buff.append("<All Contr.Chgs>"); // $NON-NLS-1$
      } else {
        // Lists at most three names, comma-separated, and on the fourth set bit appends ... and
        // stops. Example: mask {0,2,5,7} gives the names of list items 0, 2 and 5 followed by ...
        int count = 0;
        for (int i = 0; i < bits.length(); i++) {
          if (bits.get(i)) {
            if (count >= 3) {
              buff.append("..."); // $NON-NLS-1$
              break;
            }
            buff.append((count > 0 ? "," : "") // $NON-NLS-1$ //$NON-NLS-2$
                + ((BudgetItem) BudgetAppState.getInstance().getStatusBar()
                    .getNavigationState().getModel().getItemList().get(i))
                    .getName());
            count++;
          }
        }
      }
      return buff.toString();
    } catch (ContrChangeException e) {
      // Do nothing
    }
    return null;
  }
}
