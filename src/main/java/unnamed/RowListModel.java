/*
 * Holds a budget's topsheet rows and keeps them in step with the topsheet spreadsheet. Special
 * rows (charge rows whose contract item is a BudgetItem2, plus credit subtotal and net total rows)
 * are tracked in pendingRows, and they are added to rows and the sheet when the layout shows the
 * net total. getPlacementMode reads the current layout from the pending count, and insertRow and
 * removeRow edit pendingRows, rows and the sheet together. The class also wraps ProjectData's maps
 * and lists under its own names and carries settings, flags and list-selection state.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;

public class RowListModel extends ProjectData
{
  /**
   * Rows on the topsheet; insertRow and removeRow change this list and the sheet at the same
   * indexes.
   */
  public ArrayList<BudgetCategory> rows;
  /**
   * Special rows kept apart from rows: charge rows whose contract item is a BudgetItem2, credit
   * subtotals and net totals. Its size sets getPlacementMode.
   */
  private ArrayList<BudgetCategory> pendingRows;
  /**
   * Seeded in the constructor with ProjectData's currency-format map; read and replaced through
   * getStore and setStore.
   */
  private ItemRegistry store = new ItemRegistry();
  private HashMap nameMap;
  private HashMap codeMap;
  private HashMap valueMap = new HashMap();
  /**
   * Per-key totals kept by addCount; setCounts replaces the map outright.
   */
  private HashMap counts = new HashMap();
  private BudgetSettings prefs;
  private BudgetRecord options;
  public BitSet flags;
  public ReportPageSettings style;
  /**
   * The transient fields are left out of Java serialization.
   */
  private transient int mode;
  private transient DefaultListModel listModel;
  private transient String currentKey = null;
  private transient int selectedIndex = -1;
  private int sequence = 0;
  private String name;
  private String remark;
  private String reference;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_DOUBLE = 2;
  private ArrayList extras = null;

  public RowListModel()
  {
    this.rows = new ArrayList();
    this.pendingRows = new ArrayList();
    this.store.setByName(getCurrencyFormatMap());
    this.nameMap = new HashMap();
    this.codeMap = new HashMap();
    this.prefs = new BudgetSettings();
    this.options = new BudgetRecord();
    // 16 is only an initial size; the BitSet grows for higher flag indexes.
    this.flags = new BitSet(16);
    this.mode = 0;
    this.listModel = new DefaultListModel();
    initExtras();
  }

  public void setName(String paramString)
  {
    // Like many accessors here, it catches ModelStateException and returns quietly; the find
    // methods below return 0 on that exception rather than -1.
    try
    {
      this.name = paramString;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
      return;
    }
  }

  public String getName()
  {
    return this.name;
  }

  public void setRemark(String paramString)
  {
    try
    {
      this.remark = paramString;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
      return;
    }
  }

  public String getRemark()
  {
    return this.remark;
  }

  public void setReference(String paramString)
  {
    try
    {
      this.reference = paramString;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
      return;
    }
  }

  public String getReference()
  {
    return this.reference;
  }

  public void setSequence(int paramInt)
  {
    try
    {
      this.sequence = paramInt;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
      return;
    }
  }

  public int getSequence()
  {
    return this.sequence;
  }

  public int nextSequence()
  {
    // Pre-increments, so from the starting value 0 the first call returns 1.
    int i = 0;
    try
    {
      this.sequence += 1;
      i = this.sequence;
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return i;
  }

  public void setCounts(HashMap paramHashMap)
  {
    try
    {
      this.counts = paramHashMap;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
      return;
    }
  }

  public HashMap getCounts()
  {
    return this.counts;
  }

  public void addCount(String paramString, int paramInt)
  {
    // Keys are trimmed and upper-cased, so addCount("rent", 2) followed by addCount(" RENT ", 3)
    // leaves RENT at 5; a null key throws NullPointerException.
    String str = paramString.trim().toUpperCase();
    if (this.counts.containsKey(str))
    {
      int i = ((Integer)this.counts.get(str)).intValue();
      i += paramInt;
      this.counts.put(str, new Integer(i));
    }
    else
    {
      this.counts.put(str, new Integer(paramInt));
    }
  }

  public ArrayList<BudgetCategory> getPendingRows()
  {
    return this.pendingRows;
  }

  public void setPendingRows(ArrayList paramArrayList)
  {
    try
    {
      this.pendingRows = paramArrayList;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
      return;
    }
  }

  public ArrayList<BudgetCategory> getRows()
  {
    return this.rows;
  }

  /**
   * The result depends on the include-credits print option and the net-total layout setting.
   * With no pending rows it is always the live rows list.
   */
  public ArrayList<BudgetCategory> getVisibleRows()
  {
    boolean closing = BudgetAppState.getInstance().getPrintSetup().getIncludeCredits();
    boolean isShowNetTot = LayoutSettings.getInstance().isShowNetTot();
    if (this.pendingRows.size() != 0)
    {
      if ((!closing) && (isShowNetTot))
      {
        ArrayList localArrayList = new ArrayList();
        for (BudgetCategory localBudgetCategory : this.rows)
        {
          // Stops at the first such charge row and returns the rows before it; for example, rows
          // R0, R1, C, N with C such a row give R0, R1.
          if ((localBudgetCategory.getType() == BudgetLine.TYPE_CHARGE) && (getItem(localBudgetCategory.getContractId()) instanceof BudgetItem2))
            return localArrayList;
          localArrayList.add(localBudgetCategory);
        }
      }
      else if ((closing) && (!isShowNetTot))
      {
        // A new list holding all rows followed by all pending rows.
        ArrayList localArrayList = new ArrayList();
        for (BudgetCategory localBudgetCategory : this.rows)
          localArrayList.add(localBudgetCategory);
        for (BudgetCategory localBudgetCategory : this.pendingRows)
          localArrayList.add(localBudgetCategory);
        return localArrayList;
      }
    }
    // Other flag combinations, and the net-total case with no such charge row, return the live
    // list itself, so edits to the result change the model.
    return this.rows;
  }

  public void setRows(ArrayList paramArrayList)
  {
    try
    {
      this.rows = paramArrayList;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
      return;
    }
  }

  public void queuePendingRow(BudgetCategory paramBudgetCategory)
  {
    int i = paramBudgetCategory.getType();
    // Adds the row only when it is such a charge row or has type 206 or 207; any other row is
    // ignored.
    if (((paramBudgetCategory.getType() == BudgetLine.TYPE_CHARGE) && ((getItem(paramBudgetCategory.getContractId()) instanceof BudgetItem2)) || (i == 206) || (i == 207)))
      this.pendingRows.add(paramBudgetCategory);
  }

  public void addRow(BudgetCategory paramBudgetCategory)
  {
    // Special rows always go to pendingRows, and also to rows only when the layout shows the net
    // total; all other rows go to rows alone.
    if (((paramBudgetCategory.getType() == BudgetLine.TYPE_CHARGE) && ((getItem(paramBudgetCategory.getContractId()) instanceof BudgetItem2)) || (paramBudgetCategory.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL) || (paramBudgetCategory.getType() == BudgetLine.CODE_NET_TOTAL)))
    {
      if (LayoutSettings.getInstance().isShowNetTot())
        this.rows.add(paramBudgetCategory);
      this.pendingRows.add(paramBudgetCategory);
    }
    else
    {
      this.rows.add(paramBudgetCategory);
    }
  }

  public void removeRow(int paramInt)
  {
    // Without an open topsheet frame, the call changes nothing.
    TopsheetFrame localTopsheetFrame = BudgetAppState.getInstance().getStatusBar().getTabbedPane().findTopsheetFrame((JDesktopPane)null);
    if (localTopsheetFrame != null)
    {
      SpreadsheetPanel localSpreadsheetPanel = localTopsheetFrame.getSheet();
      BudgetCategory localBudgetCategory = this.rows.get(paramInt);
      if ((localBudgetCategory.getType() == BudgetLine.TYPE_CHARGE)
        && ((getItem(localBudgetCategory.getContractId()) instanceof BudgetItem2)))
      {
        int i;
        // Mode 1 clears pendingRows and removes every row from paramInt to the end from both rows
        // and the sheet. When the current cell is at or below the start marker, it reselects the
        // next editable row found from that marker.
        if (getPlacementMode() == 1)
        {
          this.pendingRows.clear();
          while (this.rows.size() != paramInt)
          {
            // Each pass removes the row now at paramInt, until the list ends there.
            this.rows.remove(paramInt);
            localSpreadsheetPanel.deleteRows(paramInt, 1);
            if (localSpreadsheetPanel.getTable().getCurrentCell().getStartRow() >= findStartMarker())
            {
              i = localSpreadsheetPanel.getTable().findNextEditableRowInDirection(findStartMarker(), 3);
              localSpreadsheetPanel.selectRows(true, i, i);
            }
          }
        }
        else if (getPlacementMode() == 2)
        {
          // Mode 2 example: pending A, B, SUB, NET; removing A leaves B, SUB, NET, then size - 2
          // drops SUB from pending and from rows, leaving the single-row layout B, NET.
          this.rows.remove(paramInt);
          i = findPendingIndex(localBudgetCategory.getContractId());
          this.pendingRows.remove(i);
          int j = this.rows.size() - 2;
          this.pendingRows.remove(this.pendingRows.size() - 2);
          this.rows.remove(j);
          localSpreadsheetPanel.deleteRows(j, 1);
        }
        else
        {
          // Higher modes drop only the row and its pending entry.
          this.rows.remove(paramInt);
          i = findPendingIndex(localBudgetCategory.getContractId());
          this.pendingRows.remove(i);
        }
      }
      else
      {
        this.rows.remove(paramInt);
      }
    }
  }

  public int insertRow(int paramInt, BudgetCategory insertingRow)
  {
    TopsheetFrame localTopsheetFrame = BudgetAppState.getInstance().getStatusBar().getTabbedPane().findTopsheetFrame((JDesktopPane)null);
    if (localTopsheetFrame != null)
    {
      SpreadsheetPanel localSpreadsheetPanel = localTopsheetFrame.getSheet();
      int i = getPlacementMode();
      // Indexes up to the start marker are moved toward the end: to rows.size() in mode 0, before
      // the final row in mode 1, and before the last two rows otherwise. In modes above 1, a
      // target on the last row also becomes size - 2.
      if (paramInt <= findStartMarker())
      {
        if (i == 0)
          paramInt = this.rows.size();
        else if (i == 1)
          paramInt = this.rows.size() - 1;
        else
          paramInt = this.rows.size() - 2;
      }
      else if ((i > 1) && (getRows().size() - paramInt == 1))
        paramInt = this.rows.size() - 2;
      if (i == 0)
      {
        // Mode 0 queues the row and a new net total row, which takes pending to two entries and
        // the layout to mode 1; rows and the sheet get them only when the net total is shown.
        this.pendingRows.add(insertingRow);
        BudgetCategory localBudgetCategory1 = new BudgetCategory();
        localBudgetCategory1.setType(BudgetLine.CODE_NET_TOTAL);
        localBudgetCategory1.setDescription(CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_NET_TOTAL));
        this.pendingRows.add(localBudgetCategory1);
        if (LayoutSettings.getInstance().isShowNetTot())
        {
          int k = paramInt;
          localSpreadsheetPanel.insertRows(k, 1);
          // The new row goes in first at paramInt, then the net total is appended at the new end.
          this.rows.add(k, insertingRow);
          BudgetDataManager.populateRow(insertingRow, localSpreadsheetPanel, k);
          localSpreadsheetPanel.selectRows(true, k, k);
          int j = this.rows.size();
          localSpreadsheetPanel.insertRows(j, 1);
          this.rows.add(j, localBudgetCategory1);
          BudgetDataManager.populateRow(localBudgetCategory1, localSpreadsheetPanel, j);
        }
      }
      else if (i == 1)
      {
        // Mode 1: pending A, NET becomes B, A, SUB, NET when inserting before a normal row, or A,
        // B, SUB, NET when the target is the net total; four entries give mode 2.
        if (this.rows.get(paramInt).getType() == BudgetLine.CODE_NET_TOTAL)
          this.pendingRows.add(1, insertingRow);
        else
          this.pendingRows.add(0, insertingRow);
        BudgetCategory localBudgetCategory2 = new BudgetCategory();
        localBudgetCategory2.setType(BudgetLine.CODE_CREDIT_SUB_TOTAL);
        localBudgetCategory2.setDescription(CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_SUB_TOTAL));
        this.pendingRows.add(2, localBudgetCategory2);
        if (LayoutSettings.getInstance().isShowNetTot())
        {
          // Inserting the subtotal before the final row first keeps paramInt, which is at or
          // before that spot, valid for the new row.
          int m = this.rows.size() - 1;
          localSpreadsheetPanel.insertRows(m, 1);
          this.rows.add(m, localBudgetCategory2);
          BudgetDataManager.populateRow(localBudgetCategory2, localSpreadsheetPanel, m);
          int n = paramInt;
          localSpreadsheetPanel.insertRows(n, 1);
          this.rows.add(n, insertingRow);
          BudgetDataManager.populateRow(insertingRow, localSpreadsheetPanel, n);
          localSpreadsheetPanel.selectRows(true, n, n);
        }
      }
      else
      {
        // Other modes take the pending position from the target row's contract id, or use 1 when
        // the target is the net total.
        if (this.rows.get(paramInt).getType() == BudgetLine.CODE_NET_TOTAL)
        {
          this.pendingRows.add(1, insertingRow);
        }
        else
        {
          int i1 = findPendingIndex(this.rows.get(paramInt).getContractId());
          this.pendingRows.add(i1, insertingRow);
        }
        if (LayoutSettings.getInstance().isShowNetTot())
        {
          // Rows and the sheet get the new row at the same index, and then it is selected.
          localSpreadsheetPanel.insertRows(paramInt, 1);
          this.rows.add(paramInt, insertingRow);
          BudgetDataManager.populateRow(insertingRow, localSpreadsheetPanel, paramInt);
          localSpreadsheetPanel.selectRows(true, paramInt, paramInt);
        }
      }
    }
    // Returns the index actually used, which the adjustments above may have moved; it is unchanged
    // when no topsheet frame is open.
    return paramInt;
  }

  public int findPendingIndex(int paramInt)
  {
    try
    {
      for (int j = 0; j < this.pendingRows.size(); j++)
        if (this.pendingRows.get(j).getContractId() == paramInt)
          return j;
      // The first match wins; returns -1 when no pending row has the contract id.
      return -1;
    }
    catch (ModelStateException localModelStateException)
    {
      return 0;
    }
  }

  /**
   * Index of the first CODE_TOTAL row, or -1; insertRow, removeRow, clearRows and
   * removeRowsAfterStart use it as their boundary.
   */
  public int findStartMarker()
  {
    try
    {
      for (int j = 0; j < this.rows.size(); j++)
        if (this.rows.get(j).getType() == BudgetLine.CODE_TOTAL)
          return j;
      return -1;
    }
    catch (ModelStateException localModelStateException)
    {
      return 0;
    }
  }

  /**
   * Index of the first net total row, or -1; findSubtotalMarker does the same for credit subtotal
   * rows.
   */
  public int findEndMarker()
  {
    try
    {
      for (int j = 0; j < this.rows.size(); j++)
        if (this.rows.get(j).getType() == BudgetLine.CODE_NET_TOTAL)
          return j;
      return -1;
    }
    catch (ModelStateException localModelStateException)
    {
      return 0;
    }
  }

  public int findSubtotalMarker()
  {
    for (int i = 0; i < this.rows.size(); i++)
      if (this.rows.get(i).getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL)
        return i;
    return -1;
  }

  public int getPlacementMode()
  {
    int i = 0;
    try
    {
      // A pending size of 0 gives 0, 2 or 3 gives 1, 4 gives 2, and each further entry adds one; a
      // size of 1 gives -1.
      if (this.pendingRows.size() == 0)
        i = 0;
      else if (this.pendingRows.size() == 2)
        i = 1;
      else
        i = this.pendingRows.size() - 2;
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return i;
  }

  public void flushPendingRows(BudgetInternalFrame paramBudgetInternalFrame)
  {
    try
    {
      SpreadsheetPanel localSpreadsheetPanel = paramBudgetInternalFrame.getTopSheetFrame().getSheet();
      for (BudgetCategory localBudgetCategory : this.pendingRows)
      {
        // Appends at the sheet's current row count rather than at rows.size(), and leaves
        // pendingRows itself as it is.
        int j = localSpreadsheetPanel.getTable().getRowCount();
        this.rows.add(localBudgetCategory);
        localSpreadsheetPanel.insertRows(j, 1);
        BudgetDataManager.populateRow(localBudgetCategory, localSpreadsheetPanel, j);
      }
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public void clearRows(BudgetInternalFrame paramBudgetInternalFrame)
  {
    SpreadsheetPanel localSpreadsheetPanel = paramBudgetInternalFrame.getTopSheetFrame().getSheet();
    for (int i = 0; i < this.rows.size(); i++)
    {
      BudgetCategory localBudgetCategory = this.rows.get(i);
      // Removes the same special rows that addRow routes to pendingRows, leaving pendingRows
      // untouched so flushPendingRows can put them back.
      if (((localBudgetCategory.getType() == BudgetLine.TYPE_CHARGE) && ((getItem(localBudgetCategory.getContractId()) instanceof BudgetItem2)) || (localBudgetCategory.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL) || (localBudgetCategory.getType() == BudgetLine.CODE_NET_TOTAL)))
      {
        localSpreadsheetPanel.getWorkBook().adjustUpdateDepth(false);
        localSpreadsheetPanel.deleteRows(i, 1);
        this.rows.remove(i);
        // Step back so that the row shifted into i is checked too.
        i--;
        localSpreadsheetPanel.getWorkBook().adjustUpdateDepth(true);
      }
    }
    // If the current cell sits at or below the start marker, the selection moves to the next
    // editable row found from it.
    if (localSpreadsheetPanel.getTable().getCurrentCell().getStartRow() >= findStartMarker())
    {
      int j = localSpreadsheetPanel.getTable().findNextEditableRowInDirection(findStartMarker(), 3);
      localSpreadsheetPanel.selectRows(true, j, j);
    }
  }

  public void removeRowsAfterStart()
  {
    try
    {
      // With no start marker, findStartMarker gives -1 and the loop starts at 0, which clears
      // every row of a non-empty list; when the marker is the last row, nothing is removed.
      if (findStartMarker() != this.rows.size() - 1)
        // the index stays put: each removal shifts the next row into it
        for (int i = findStartMarker() + 1; i < this.rows.size(); )
          this.rows.remove(i);
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  /**
   * The pass-throughs from here on expose ProjectData's maps and lists under other names. Summary
   * is the act map, display the entry map, label the defined-name map, total the group map and
   * type the unit map; primary, secondary and tertiary are the account, fringe and item lists.
   */
  public HashMap getSummaryMap()
  {
    return getActMap();
  }

  public void loadMap(HashMap paramHashMap)
  {
    try
    {
      setActMap(paramHashMap);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  /**
   * Returns ProjectData's currency-format map, which also seeded store in the constructor.
   */
  public HashMap<String, CurrencyFormat> getPageCache()
  {
    return getCurrencyFormatMap();
  }

  public HashMap getStore()
  {
    try
    {
      return this.store.getByName();
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return null;
  }

  public void applyMap(HashMap paramHashMap)
  {
    try
    {
      setCurrencyFormatMap(paramHashMap);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public void setStore(HashMap paramHashMap)
  {
    try
    {
      this.store.setByName(paramHashMap);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public HashMap getDisplayMap()
  {
    return getEntryMap();
  }

  public void applyDisplayMap(HashMap paramHashMap)
  {
    try
    {
      setEntryMap(paramHashMap);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public HashMap getLabelMap()
  {
    return getDefinedNameMap();
  }

  public DefinedName findRecord(String paramString)
  {
    try
    {
      return findDefinedName(paramString);
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return null;
  }

  public void applyRecordMap(HashMap paramHashMap)
  {
    try
    {
      setDefinedNameMap(paramHashMap);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public HashMap getTotalMap()
  {
    return getGroupMap();
  }

  public void applyTotalMap(HashMap paramHashMap)
  {
    try
    {
      setGroupMap(paramHashMap);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public HashMap getNameMap()
  {
    return this.nameMap;
  }

  public void setNameMap(HashMap paramHashMap)
  {
    try
    {
      this.nameMap = paramHashMap;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public void setCodeMap(HashMap paramHashMap)
  {
    try
    {
      this.codeMap = paramHashMap;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public HashMap getTypeMap()
  {
    return getUnitMap();
  }

  public void applyTypeMap(HashMap paramHashMap)
  {
    try
    {
      setUnitMap(paramHashMap);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public SparseObjectArray getPrimaryList()
  {
    return getAccountList();
  }

  public void addPrimary(SparseObjectArray paramSparseObjectArray)
  {
    try
    {
      setAccountList(paramSparseObjectArray);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public Object getPrimaryItem(int paramInt)
  {
    try
    {
      return getAccount(paramInt);
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return null;
  }

  /**
   * Replaces one entry of the account list in place.
   */
  public void setPrimaryItem(int paramInt, Object paramObject)
  {
    try
    {
      getAccountList().set(paramInt, paramObject);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public SparseObjectArray getSecondaryList()
  {
    return getFringeList();
  }

  public void addSecondary(SparseObjectArray paramSparseObjectArray)
  {
    try
    {
      setFringeList(paramSparseObjectArray);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public Object getSecondaryItem(int paramInt)
  {
    try
    {
      return getFringe(paramInt);
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return null;
  }

  public void setSecondaryItem(int paramInt, Object paramObject)
  {
    try
    {
      getFringeList().set(paramInt, paramObject);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public SparseObjectArray getTertiaryList()
  {
    return getItemList();
  }

  public void addTertiary(SparseObjectArray paramSparseObjectArray)
  {
    try
    {
      setItemList(paramSparseObjectArray);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public SparseObjectArray getListForFlag(boolean paramBoolean)
  {
    try
    {
      return filterItems(paramBoolean);
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return null;
  }

  public Object getItemAt(int paramInt)
  {
    try
    {
      return getItem(paramInt);
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return null;
  }

  public void setTertiaryItem(int paramInt, Object paramObject)
  {
    try
    {
      getItemList().set(paramInt, paramObject);
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public BudgetSettings getPrefs()
  {
    return this.prefs;
  }

  public void setPrefs(BudgetSettings paramBudgetSettings)
  {
    try
    {
      this.prefs = paramBudgetSettings;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public BudgetRecord getOptions()
  {
    return this.options;
  }

  public void setOptions(BudgetRecord paramBudgetRecord)
  {
    try
    {
      this.options = paramBudgetRecord;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public BitSet getFlags()
  {
    return this.flags;
  }

  public void setFlags(BitSet paramBitSet)
  {
    try
    {
      this.flags = paramBitSet;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public boolean isFlagSet(int paramInt)
  {
    try
    {
      // BitSet.get throws IndexOutOfBoundsException for a negative index; indexes past the set's
      // size read false.
      return this.flags.get(paramInt);
    }
    catch (ModelStateException localModelStateException)
    {
    }
    return false;
  }

  /**
   * Negative indexes throw here too; higher ones grow the set.
   */
  public void setFlag(int paramInt, boolean paramBoolean)
  {
    if (paramBoolean)
      this.flags.set(paramInt);
    else
      this.flags.clear(paramInt);
  }

  public int getMode()
  {
    return this.mode;
  }

  public void setMode(int paramInt)
  {
    try
    {
      this.mode = paramInt;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public DefaultListModel getListModel()
  {
    return this.listModel;
  }

  public void setListModel(DefaultListModel paramDefaultListModel)
  {
    try
    {
      this.listModel = paramDefaultListModel;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public String getCurrentKey()
  {
    return this.currentKey;
  }

  public void setCurrentKey(String paramString)
  {
    try
    {
      this.currentKey = paramString;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public int getSelectedIndex()
  {
    return this.selectedIndex;
  }

  public void setSelectedIndex(int paramInt)
  {
    try
    {
      this.selectedIndex = paramInt;
      return;
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  /**
   * Returns selectedIndex, the same value as getSelectedIndex.
   */
  public int getIndexSnapshot()
  {
    return this.selectedIndex;
  }

  public ReportPageSettings getStyle()
  {
    // Created on first use. On Mac, each call resets all four margins to fixed values, replacing
    // any margins set on the object earlier.
    if (this.style == null)
      this.style = new ReportPageSettings();
    if (EPBudgeting.isMac())
    {
      this.style.setTopMargin(0.6F);
      this.style.setBottomMargin(0.7F);
      this.style.setLeftMargin(0.5F);
      this.style.setRightMargin(0.5F);
    }
    return this.style;
  }

  private final void initExtras()
  {
    try
    {
      // Starts empty; getExtras hands out this same list.
      this.extras = new ArrayList();
    }
    catch (ModelStateException localModelStateException)
    {
    }
  }

  public ArrayList getExtras()
  {
    return this.extras;
  }
}
