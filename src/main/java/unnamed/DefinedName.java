/*
 * Represents a named value stored as a LineItem2, whose calc text is the name's definition. It
 * also keeps a row and column, a depth, change listeners and the list of cells that use the name.
 * Cells register through addCell or addCells; recalculate re-sets each one's raw text, and
 * drainCells hands them off and empties the list. propagate and findDependents follow the
 * identifiers in the calc text through a ProjectData, using identity sets so that names that refer
 * to each other do not recurse forever.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

public class DefinedName extends LineItem2
{
  private static final long serialVersionUID = -7130253263282398379L;
  private WorkBook workbook = null;
  private int row, col;
  private int depth = 0;
  /**
   * ChangeListener2 objects that fireChange notifies, in the order they were added.
   */
  private ArrayList listeners = new ArrayList();
  /** Formulas of other names that use this name, as last counted. */
  private int referenceCount = 0;

  
  /** Cells that use this name */
  public ArrayList cells = new ArrayList(100);
  
  public DefinedName()
  {
    super();
  }

  public DefinedName(int seq)
  {
    super(seq);
  }
  
  public DefinedName(LineItem2 li)
  {
    this(li,0,0);
  }
  
  /**
   * Copies the line item's fields and id, then records the given row and column.
   */
  public DefinedName(LineItem2 li, int row, int col) {
    super(li.getName(), li.describe(), li.getTotal(), li.isDisplay(), 
          li.getCalc(), li.getUnit(), li.getSequenceNo(),
          li.getSeqNo(), li.getGroupId(), li.isInUse());
    setId(li.getId());
    this.row = row;
    this.col = col;
  }
  
  public DefinedName(String n, String d, double total, boolean disp, 
               String calc, String u, int sn, int seqNo, String groupId,
               boolean inUse, String description2, int decimals) {
    super(n, d, total, disp, calc, u, sn, seqNo, groupId, inUse);
    this.setDescriptionIfNotNull(description2);
    this.setDecimals(decimals);
  }
  
  public DefinedName(DefinedName name) { 
    this(name.name, name.describe(), name.getTotal(), name.isDisplay(), 
         name.getCalc(), name.getUnit(), name.getSequenceNo(), 
         name.getSeqNo(), name.getGroupId(), 
         name.isInUse(), name.getDescription(), name.getDecimals());
  }
  
  public DefinedName(WorkBook workbook, String name) throws InvalidException 
  {
    this(workbook,name,null,-1,-1);
  } 

    /**
     * The two-argument constructor passes -1 for both row and column, and the component string
     * becomes the calc text.
     */
    public DefinedName(WorkBook workbook, String name, 
                         String component, int row, int col) {
    super(name, null, 0.0d, false, component, null, 0, 0, null, true);
    this.workbook = workbook;
    this.row = row;
    this.col = col;
  }
  
  public void addListener(ChangeListener2 handler) 
  {
    try
    {
      listeners.add(handler);
    }
    catch (DefinedNameException e)
    {
    }
  }
  
  public void removeListener(ChangeListener2 handler) 
  {
    try
    {
      listeners.remove(handler);
    }
    catch (DefinedNameException e)
    {
    }
  }
  
  public void fireChange(CalcScope scope, Object sender, Object listener) 
  {
    try
    {
      for (int i=0; i < listeners.size(); i++) {
        // A new Binding is made for each listener, carrying the scope, this name, the sender and
        // the listener argument.
        Binding binding = new Binding(scope, this, sender, listener);
        ((ChangeListener2) listeners.get(i)).handleChange(binding);
      }
    }
    catch (DefinedNameException e)
    {
    }
  }
  
  public int listenerCount() 
  {
    try
    {
      return listeners.size();
    }
    catch (DefinedNameException e)
    {
      return 0;
    }
  }
  
  public final void setCalcAndRecalculate(String name) 
  {
    try
    {
      super.setCalc(name);
      recalculate();
    }
    catch (DefinedNameException e)
    {
    }
    
  }
  
  public final void setRow(int row) 
  {
    try
    {
      this.row = row;
    }
    catch (DefinedNameException e)
    {
    }
  }
  
  public final void setCol(int col) 
  {
    try
    {
      this.col = col;
    }
    catch (DefinedNameException e)
    {
    }
  }
  
  public final int getCol() {
    return col;
  }
  
  public final int getRow() {
    return row;
  }
  
  /**
   * A name's value is its calc text; toString returns the same string.
   */
  public final String getValue() {
    return super.getCalc();
  }
  
  public int getDepth() {
    return depth;
  }
  
  public int getReferenceCount() {
    return referenceCount;
  }
  
  public void setReferenceCount(int referenceCount) {
    this.referenceCount = referenceCount;
  }
  
  public void setDepth(int depth) 
  {
    try
    {
      this.depth = depth;
    }
    catch (DefinedNameException e)
    {
    }
  }
  
  public final int getCellCount() 
  {
    try
    {
      return cells.size();
    }
    catch (DefinedNameException e)
    {
      return 0;
    }
  }
  
  /**
   * Unlike addCell, this adds each entry without a duplicate check; a null array is ignored.
   */
  public final void addCells(SpreadsheetCell[] newCells) {
    if (newCells == null || cells == null) {
      return;
    }
    for (int i=0; i < newCells.length; i++) {
      cells.add(newCells[i]);
    }
  }

  public final void addCell(SpreadsheetCell cell) {
    if (cells == null) {
      return;
    }
    // only supported through "identityEquals";
    // no good if an object overrides equals
    for (int i=0; i < cells.size(); i++) {
      if (cells.get(i) == cell) {
        return;
      }
    }
    cells.add(cell);
  }

  public final void removeCell(SpreadsheetCell cell) {
    if (cells == null) {
      return;
    }
    for (int i=0; i < cells.size(); i++) {
      if (cells.get(i) == cell) {
        cells.remove(cell);
        return;
      }
    }
  }
  
  /**
   * Re-applies each registered cell's raw text through setText with true, so every cell using the
   * name is set again after the definition changes. Entries that are not SpreadsheetCell are
   * skipped.
   */
  public final void recalculate() {
    if (cells == null) {
      return;
    }
    for (int i=0; i < cells.size(); i++) {
      if (cells.get(i) instanceof SpreadsheetCell) {
        ((SpreadsheetCell) cells.get(i)).setText(
          ((SpreadsheetCell) cells.get(i)).getRawText(), true);
      }
    }
  }
  
  
  /**
   * Returns the registered cells as an array and empties the list, so the caller takes them over.
   * After clearCells it returns null.
   */
  public final SpreadsheetCell[] drainCells() {
    
    try
    {
      if (cells == null) {
        return null;
      }
      SpreadsheetCell[] cellArray = new SpreadsheetCell[cells.size()];
      for (int i=0; i < cellArray.length; i++) {
        cellArray[i] = (SpreadsheetCell) cells.get(i);
      }
      cells.clear();
      return cellArray;
    }
    catch (DefinedNameException e)
    {
      return null;
    }
  }
  
  public String toString() {
    return super.getCalc();
  }
  
  /**
   * Returns the name itself, not its calc text.
   */
  public final String getFormulaText() {
    return super.getName();
  }
  
  public final void clearCells() 
  {
    try
    {
      // Once cells is null, addCell, addCells, removeCell and recalculate return at once and
      // drainCells returns null, until cells is assigned again.
      cells = null;
    }
    catch (DefinedNameException e)
    {
    }
  }
  
  /**
   * Sets a field value; a change to the calc field sets the depth to 1.
   */
  public void setFieldValue(int col, String value) {
    if (col == 4) { // calc field
      setDepth(1);
    }
    super.setFieldValue(col, value);
  }
  
  /**
   * Copies the names referred to by this name's calc, recursively,
   * from inner into outer.
   */
   public void propagate(ProjectData inner, ProjectData outer)
   throws DuplicateElementException {
     // Seeding the set with this name keeps a self reference from copying this name into outer.
     Set<DefinedName> seen = Collections.newSetFromMap(new IdentityHashMap<DefinedName, Boolean>());
     seen.add(this);
     propagateFrom(inner, outer, seen);
   }

   private void propagateFrom(ProjectData inner, ProjectData outer, Set<DefinedName> seen)
   throws DuplicateElementException {
     java.util.List<String> ids = BudgetUtil.findIdentifiers(getCalc());
     for (Iterator<String> i = ids.iterator(); i.hasNext(); ) {
       DefinedName name = inner.findDefinedName(i.next());
       // seen.add is false for a name already handled, so each name is copied once and cycles end.
       // The recursion runs before addDefinedName, so a name's own dependencies reach outer first:
       // if A uses B and B uses C, C is added, then B.
       if (name != null && seen.add(name)) {
         name.propagateFrom(inner, outer, seen);
         outer.addDefinedName(name);
       }
     }
   }
  
  /**
   * Collects the names referred to by this name's calc, directly or indirectly.
   */  
  public java.util.List<DefinedName> findDependents(ProjectData data) {
    Set<DefinedName> path = Collections.newSetFromMap(new IdentityHashMap<DefinedName, Boolean>());
    path.add(this);
    // path holds only the names on the current recursion chain. Cycles therefore stop, but a name
    // reached by two routes is listed twice.
    return collectDependents(data, path);
  }

  private java.util.List<DefinedName> collectDependents(ProjectData data, Set<DefinedName> path) {
    java.util.List<DefinedName> dependents = new ArrayList();
    java.util.List<String> ids = BudgetUtil.findIdentifiers(getCalc());
    for (Iterator<String> i = ids.iterator(); i.hasNext(); ) {
      DefinedName ao = data.findDefinedName(i.next());
      if (ao != null) {
        dependents.add(ao);
        // A name already on the chain is still listed but not expanded again: if A uses B and B
        // uses A, the result for A is [B, A].
        if (path.add(ao)) {
          dependents.addAll(ao.collectDependents(data, path));
          path.remove(ao);
        }
      }
    }
    return dependents;
  }
}
