/*
 * Holds the lookup tables of a budget project. Accounts, fringes and budget items sit in sparse
 * arrays addressed by index, while currency formats, defined names, entries, acts, units and
 * groups sit in hash maps. The add methods return the entry already stored under the same name, or
 * else store a clone, so callers must use the returned object and not their argument. Accounts and
 * fringes also carry a BitSet of selected indices, and adding one sets its new bit. For currency
 * formats, fringes and defined names, a same-name entry with differing values throws
 * DuplicateElementException unless this object is a Report.
 */
package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

// All budget project specific data lists belong here.
public class ProjectData {
	/**
	 * Map keys are upper-cased names, so lookups in these maps ignore case. The sparse arrays are
	 * instead searched by exact name in findByKey.
	 */
	private HashMap<String, SetLineItemData> actMap = new HashMap<String, SetLineItemData>();
	private HashMap<String, CurrencyFormat> currencyFormatMap = new HashMap<String, CurrencyFormat>();
	private HashMap<String, LocationLineItemXml> entryMap = new HashMap<String, LocationLineItemXml>();
	private HashMap<String, DefinedName> definedNameMap = new HashMap<String, DefinedName>();
	private HashMap<String, GroupData> groupMap = new HashMap<String, GroupData>();
	private HashMap<String, UnitItem> unitMap = new HashMap<String, UnitItem>();
	private SparseObjectArray accountList = new SparseObjectArray();
	private SparseObjectArray fringeList = new SparseObjectArray();
	private SparseObjectArray itemList = new SparseObjectArray();
	/**
	 * Bit n marks the account, or for fringeIds the fringe, at index n of the matching list as
	 * selected.
	 */
	private BitSet accountIds = new BitSet();
	private BitSet fringeIds = new BitSet();
	
	@Override
	public Object clone() {
		ProjectData projectData = null;
		try {
			projectData = new ProjectData();
			projectData.actMap = (HashMap)this.actMap.clone();
			projectData.currencyFormatMap = (HashMap)this.currencyFormatMap.clone();
			projectData.entryMap = (HashMap)this.entryMap.clone();
			projectData.definedNameMap = (HashMap)this.definedNameMap.clone();
			projectData.unitMap = (HashMap)this.unitMap.clone();
			projectData.groupMap = (HashMap)this.groupMap.clone();
			projectData.accountList = (SparseObjectArray)this.accountList.clone();
			projectData.fringeList = (SparseObjectArray)this.fringeList.clone();
			projectData.itemList = (SparseObjectArray)this.itemList.clone();
			projectData.accountIds = (BitSet)this.accountIds.clone();
			projectData.fringeIds = (BitSet)this.fringeIds.clone();
		} catch (DataException ex) {
			projectData = null;
		}
		return projectData;
	}

	public ProjectData() {
	}

	/**
	 * The copy is made from the list's own class through its no-arg constructor, so a list class
	 * without an accessible one ends in AssertionError. The argument list itself is not changed.
	 */
	public List<? extends Expression> copyAndApply(List<? extends Expression> list, ProjectData other) throws DuplicateElementException {
		try {
			List copy = (List)list.getClass().newInstance();
			copy.addAll(list);
			this.applyToAll(copy, other);
			return copy;
		} catch (InstantiationException | IllegalAccessException ex) {
			throw new AssertionError("List can't create new instance?");
		}
	}

	/**
	 * Each element is replaced in place by the result of combining it with the other project and
	 * this one, so the list must support set. A DataException stops the loop, leaving earlier
	 * elements replaced and later ones as they were.
	 */
	public void applyToAll(List<? extends Expression> list, ProjectData other) throws DuplicateElementException {
		try {
			List items = list;
			for (int size = items.size(), index = 0; index < size; index++) {
				Expression expression = (Expression)items.get(index);
				expression = expression.combine(other, this);
				items.set(index, expression);
			}
		} catch (DataException ex) {
		}
	}

	/**
	 * An item with the same name is returned as it is. Otherwise a clone gets a bit number equal
	 * to the current item count (3 items give bit 3) and is stored at its own getIndex position. A
	 * null item returns null.
	 */
	public BudgetItem addItem(BudgetItem item) {
		BudgetItem result = null;
		if (item != null) {
			result = this.findItem(item.getName());
			if (result == null) {
				result = (BudgetItem)item.clone();
				result.setBitNo(this.itemList.count());
				this.putItem(result);
			}
		}
		return result;
	}

	public BudgetItem getItem(int index) {
		try {
			return (BudgetItem)this.itemList.get(index);
		} catch (DataException ex) {
			return null;
		}
	}

	public BudgetItem findItem(String name) {
		try {
			return (BudgetItem)ProjectData.findByKey(this.itemList, name);
		} catch (DataException ex) {
			return null;
		}
	}

	public SparseObjectArray filterItems(boolean subtype) {
		SparseObjectArray filtered = new SparseObjectArray();
		// Walks the whole capacity and keeps each item at its original index. When subtype is true
		// it keeps BudgetItem2 instances, and when false it keeps every other non-null item.
		for (int index = 0; index < this.itemList.capacity(); ++index) {
			BudgetItem item = (BudgetItem)this.itemList.get(index);
			if (item == null || item instanceof BudgetItem2 != subtype) continue;
			filtered.set(index, item);
		}
		return filtered;
	}

	public void putItem(BudgetItem item) {
		if (item != null) {
			this.itemList.set(item.getIndex(), item);
		}
	}

	public List<BudgetItem> getItems(BitSet ids) {
		try {
			return ProjectData.selectByIds(this.itemList, ids);
		} catch (DataException ex) {
			return null;
		}
	}

	public SparseObjectArray getItemList() {
		return this.itemList;
	}

	/**
	 * A null list is refused and the current list is kept. The other list and map setters that
	 * test for null follow the same rule.
	 */
	public void setItemList(SparseObjectArray list) {
		try {
			if (list == null) {
				throw new NullPointerException();
			}
			this.itemList = list;
		} catch (DataException ex) {
		}
	}

	public CurrencyFormat addCurrencyFormat(CurrencyFormat format) throws DuplicateElementException {
		CurrencyFormat result = null;
		if (format != null) {
			result = this.findCurrencyFormat(format.getName());
			if (result == null) {
				result = (CurrencyFormat)format.clone();
				this.putCurrencyFormat(result);
			} else if (format.getBase() != result.getBase() && !(this instanceof Report)) {
				throw new DuplicateElementException();
			}
		}
		return result;
	}

	public CurrencyFormat findCurrencyFormat(String name) {
		try {
			// Names are upper-cased, so "usd" and "USD" find the same entry.
			return this.currencyFormatMap.get(name.toUpperCase());
		} catch (DataException ex) {
			return null;
		}
	}

	public void putCurrencyFormat(CurrencyFormat format) {
		if (format != null) {
			this.currencyFormatMap.put(format.getName().toUpperCase(), format);
		}
	}

	public HashMap<String, CurrencyFormat> getCurrencyFormatMap() {
		return this.currencyFormatMap;
	}

	public void setCurrencyFormatMap(HashMap map) {
		try {
			if (map == null) {
				throw new NullPointerException();
			}
			this.currencyFormatMap = map;
		} catch (DataException ex) {
		}
	}

	public Fringe addFringe(Fringe fringe) throws DuplicateElementException {
		Fringe result = null;
		if (fringe != null) {
			result = this.findFringe(fringe.getName());
			if (result == null) {
				result = (Fringe)fringe.clone();
				// The new fringe's bit number is the current count, and the same bit is set in
				// fringeIds, so a new fringe starts selected. For example, with 2 fringes stored,
				// the new one gets bit 2 and fringeIds gains bit 2.
				result.setBitNo(this.fringeList.count());
				this.fringeIds.set(this.fringeList.count());
				this.putFringe(result);
			} else if (fringe instanceof PercentFringeEntry && result instanceof PercentFringeEntry) {
				if (((PercentFringeEntry)fringe).getPercent() != ((PercentFringeEntry)result).getPercent() && !(this instanceof Report)) {
					throw new DuplicateElementException();
				}
			} else if (fringe instanceof RateItem && result instanceof RateItem && ((RateItem)fringe).getRate() != ((RateItem)result).getRate() && !(this instanceof Report)) {
				throw new DuplicateElementException();
			}
		}
		return result;
	}

	public BitSet getFringeIds() {
		return this.fringeIds;
	}

	public void setFringeIds(BitSet ids) {
		try {
			this.fringeIds = ids;
		} catch (DataException ex) {
		}
	}

	public boolean isFringeSelected(int index) {
		try {
			return this.fringeIds.get(index);
		} catch (DataException ex) {
			return false;
		}
	}

	/**
	 * Sets or clears the given bit of fringeIds, which getFringes and isFringeSelected read.
	 */
	public void setFringeFlag(int index, boolean selected) {
		if (selected) {
			this.fringeIds.set(index);
		} else {
			this.fringeIds.clear(index);
		}
	}

	public Fringe getFringe(int index) {
		try {
			return (Fringe)this.fringeList.get(index);
		} catch (DataException ex) {
			return null;
		}
	}

	public Fringe findFringe(String name) {
		try {
			return (Fringe)ProjectData.findByKey(this.fringeList, name);
		} catch (DataException ex) {
			return null;
		}
	}

	public void putFringe(Fringe fringe) {
		if (fringe != null) {
			this.fringeList.set(fringe.getIndex(), fringe);
		}
	}

	public List<Fringe> getFringes(BitSet ids) {
		try {
			return ProjectData.selectByIds(this.fringeList, ids);
		} catch (DataException ex) {
			return null;
		}
	}

	public SparseObjectArray getFringeList() {
		return this.fringeList;
	}

	public void setFringeList(SparseObjectArray list) {
		try {
			if (list == null) {
				throw new NullPointerException();
			}
			this.fringeList = list;
		} catch (DataException ex) {
		}
	}

	public DefinedName addDefinedName(DefinedName definedName) throws DuplicateElementException {
		try {
			DefinedName result = null;
			if (definedName != null) {
				result = this.findDefinedName(definedName.getName());
				if (result == null) {
					result = (DefinedName)definedName.clone();
					// A new name is placed in the default group, which getDefaultGroup creates if
					// absent. An existing name whose group id differs from the argument's throws
					// unless this is a Report. Any DataException gives null.
					result.setGroupId(Integer.toString(this.getDefaultGroup().getId()));
					this.putDefinedName(result);
				} else if (!definedName.getGroupId().equals(result.getGroupId()) && !(this instanceof Report)) {
					throw new DuplicateElementException();
				}
			}
			return result;
		} catch (DataException ex) {
			return null;
		}
	}

	public DefinedName findDefinedName(String name) {
		try {
			return this.definedNameMap.get(name.toUpperCase());
		} catch (DataException ex) {
			return null;
		}
	}

	public DefinedName findDefinedNameById(String id) {
		try {
			for (DefinedName definedName : this.definedNameMap.values()) {
				// Ids are compared as strings, so the argument must exactly match String.valueOf
				// of the id. The first match in map iteration order is returned.
				if (!String.valueOf(definedName.getId()).equals(id)) continue;
				return definedName;
			}
			return null;
		} catch (DataException ex) {
			return null;
		}
	}

	public void putDefinedName(DefinedName definedName) {
		if (definedName != null) {
			this.definedNameMap.put(definedName.getName().toUpperCase(), definedName);
		}
	}

	public HashMap getDefinedNameMap() {
		return this.definedNameMap;
	}

	public void setDefinedNameMap(HashMap map) {
		try {
			if (map == null) {
				throw new NullPointerException();
			}
			this.definedNameMap = map;
		} catch (DataException ex) {
		}
	}

	public Account2 addAccount(Account2 account) {
		try {
			Account2 result = null;
			if (account != null) {
				result = this.findAccount(account.getName());
				if (result == null) {
					result = (Account2)account.clone();
					result.setBitNo(this.accountList.count());
					// As with fringes, a new account's bit number is the current count and that
					// bit is set in accountIds, so new accounts start selected.
					this.accountIds.set(this.accountList.count());
					this.putAccount(result);
				}
			}
			return result;
		} catch (DataException ex) {
			return null;
		}
	}

	public BitSet getAccountIds() {
		return this.accountIds;
	}

	public void setAccountIds(BitSet ids) {
		try {
			this.accountIds = ids;
		} catch (DataException ex) {
		}
	}

	public boolean isAccountSelected(int index) {
		try {
			return this.accountIds.get(index);
		} catch (DataException ex) {
			return false;
		}
	}

	public void setAccountFlag(int index, boolean selected) {
		if (selected) {
			this.accountIds.set(index);
		} else {
			this.accountIds.clear(index);
		}
	}

	public Account2 getAccount(int index) {
		try {
			return (Account2)this.accountList.get(index);
		} catch (DataException ex) {
			return null;
		}
	}

	public Account2 findAccount(String name) {
		try {
			return (Account2)ProjectData.findByKey(this.accountList, name);
		} catch (DataException ex) {
			return null;
		}
	}

	public void putAccount(Account2 account) {
		if (account != null) {
			this.accountList.set(account.getIndex(), account);
		}
	}

	public List<Account2> getAccounts(BitSet ids) {
		try {
			return ProjectData.selectByIds(this.accountList, ids);
		} catch (DataException ex) {
			return null;
		}
	}

	public SparseObjectArray getAccountList() {
		return this.accountList;
	}

	public void setAccountList(SparseObjectArray list) {
		try {
			if (list == null) {
				throw new NullPointerException();
			}
			this.accountList = list;
		} catch (DataException ex) {
		}
	}

	public LocationLineItemXml addEntry(LocationLineItemXml entry) {
		try {
			LocationLineItemXml result = null;
			if (entry != null) {
				result = this.findEntry(entry.getName());
				if (result == null) {
					result = (LocationLineItemXml)entry.clone();
					this.putEntry(result);
				}
			}
			return result;
		} catch (DataException ex) {
			return null;
		}
	}

	public LocationLineItemXml findEntry(String name) {
		try {
			return this.entryMap.get(name.toUpperCase());
		} catch (DataException ex) {
			return null;
		}
	}

	public void putEntry(LocationLineItemXml entry) {
		if (entry != null) {
			this.entryMap.put(entry.getName().toUpperCase(), entry);
		}
	}

	public HashMap getEntryMap() {
		return this.entryMap;
	}

	public void setEntryMap(HashMap map) {
		try {
			if (map == null) {
				throw new NullPointerException();
			}
			this.entryMap = map;
		} catch (DataException ex) {
		}
	}

	public SetLineItemData addAct(SetLineItemData act) {
		SetLineItemData result = null;
		if (act != null) {
			result = this.findAct(act.getName());
			if (result == null) {
				result = (SetLineItemData)act.clone();
				this.putAct(result);
			}
		}
		return result;
	}

	public SetLineItemData findAct(String name) {
		try {
			return this.actMap.get(name.toUpperCase());
		} catch (DataException ex) {
			return null;
		}
	}

	public void putAct(SetLineItemData act) {
		if (act != null) {
			this.actMap.put(act.getName().toUpperCase(), act);
		}
	}

	public HashMap getActMap() {
		return this.actMap;
	}

	public void setActMap(HashMap map) {
		try {
			if (map == null) {
				throw new NullPointerException();
			}
			this.actMap = map;
		} catch (DataException ex) {
		}
	}

	public UnitItem addUnit(UnitItem unit) {
		UnitItem result = null;
		if (unit != null) {
			result = this.findUnit(unit.getName());
			if (result == null) {
				result = (UnitItem)unit.clone();
				this.putUnit(result);
			}
		}
		return result;
	}

	public UnitItem findUnit(String name) {
		try {
			return this.unitMap.get(name.toUpperCase());
		} catch (DataException ex) {
			return null;
		}
	}

	public void putUnit(UnitItem unit) {
		if (unit != null) {
			this.unitMap.put(unit.getName().toUpperCase(), unit);
		}
	}

	public HashMap getUnitMap() {
		return this.unitMap;
	}

	public void setUnitMap(HashMap map) {
		try {
			if (map == null) {
				throw new NullPointerException();
			}
			this.unitMap = map;
		} catch (DataException ex) {
		}
	}

	public GroupData getDefaultGroup() {
		// The default group is the one with sequence number 0. If none exists, one is created and
		// stored under its id as a string.
		GroupData group = ProjectData.findGroupById(this.groupMap, 0);
		if (group == null) {
			group = new GroupData(0, "Default Group", "This group was created as a Default Group.", 0.0);
			this.groupMap.put(Integer.toString(group.getId()), group);
		}
		return group;
	}

	public void setGroupMap(HashMap map) {
		try {
			this.groupMap = map;
		} catch (DataException ex) {
		}
	}

	public HashMap getGroupMap() {
		return this.groupMap;
	}

	public static List selectByIds(SparseObjectArray array, BitSet ids) {
		ArrayList selected = new ArrayList();
		if (ids != null) {
			// BitSet.length is one past the highest set bit, so ids {1, 4} visits indices 0 to 4
			// and collects the elements at 1 and 4, in index order. Null ids give an empty list.
			for (int length = ids.length(), index = 0; index < length; index++) {
				if (!ids.get(index)) continue;
				selected.add(array.get(index));
			}
		}
		return selected;
	}

	public static Object findByKey(SparseObjectArray array, String name) {
		// Names are compared with equals, so the match is case sensitive, unlike the name maps.
		// Null slots are skipped and the lowest matching index wins.
		for (int capacity = array.capacity(), index = 0; index < capacity; index++) {
			LineItemData lineItem = (LineItemData)array.get(index);
			if (lineItem == null || !lineItem.getName().equals(name)) continue;
			return lineItem;
		}
		return null;
	}

	public static GroupData findGroupById(HashMap<String, GroupData> map, int sequenceNo) {
		// Returns the first group with the given sequence number in map iteration order, or null
		// if there is none.
		for (GroupData group : map.values()) {
			if (group.getSequenceNo() != sequenceNo) continue;
			return group;
		}
		return null;
	}
}
