/*
 * Holds the model's named line items, keyed by upper-cased name, and its groups, keyed by id
 * string, in memory for editing, and writes them back to the model through saveAll. Construction
 * takes the model's group and item maps, creating a default group when there are none and giving
 * group-less items that group's id. Edits add, copy, rename, regroup and reorder items and groups
 * through sequence numbers, while sortIndexByItem keeps a snapshot of item sequence numbers that
 * getItemsSorted restores when asked for the recorded order. Renames rewrite item formulas at once
 * but reach detail-line formulas only when saveAll runs, after every item's reference count is
 * refreshed. Reference counts and dependent lookups come from scanning each item's formula text
 * for a name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemGroupStore {
    /**
     * Items keyed by upper-cased name, so lookups through getItem, putItem and renameItem ignore
     * case; values are cast to DefinedName or LineItem2 when read. loadItems keeps the map it is
     * given instead of copying it.
     */
    private HashMap itemsByName;
    /**
     * Snapshot from each item to the sequence number it had when rebuildSortIndex last ran;
     * applySortOrder writes these numbers back, so getItemsSorted with direction 0 shows the
     * recorded order and not any later renumbering.
     */
    private HashMap<DefinedName, Integer> sortIndexByItem = new HashMap<>();
    /**
     * Groups keyed by the decimal string of their id, as Integer.toString(getId()) gives it;
     * callers passing ids must use the same form, such as "7" and not "07".
     */
    private HashMap groupsById;
    /**
     * Maps an item's description, taken at rename time, to its newest name; saveAll applies each
     * pair to the detail lines and then empties the map.
     */
    private HashMap renames;
    /**
     * Item lists keyed by their GroupData; setListFor also stores this same map under groupsKey in
     * rootLists, so clearing it empties that entry as well.
     */
    public HashMap groupLists = new HashMap();
    /**
     * rootLists holds the global list under globalsKey and groupLists under groupsKey;
     * groupMemberNames maps a group name to the item names given to addGroupMember, duplicates
     * kept.
     */
    private HashMap rootLists = new HashMap(), groupMemberNames = new HashMap();
    public final String globalsKey = "Globals", groupsKey = "Groups";
    /**
     * Starts as an empty array, so getOrder returns an empty array rather than null until setOrder
     * is called.
     */
    private int[] order = new int[0];
    /**
     * Selection ranges captured by loadEntries and put back by saveEntries; null before
     * loadEntries runs and again after clearLists.
     */
    public CellRange2[] entries = null;

    /**
     * Groups must load first because loadItems looks up the default group to fill in items that
     * have no group; the sort index is built last, once the items are in place.
     */
    public ItemGroupStore() {
        this.initGroups(BudgetAppState.getInstance().getStatusBar().registry.getModel().getGroupMap());
        this.loadItems(BudgetAppState.getInstance().getStatusBar().registry.getModel().getDefinedNames());
        this.renames = new HashMap();
        rebuildSortIndex();
    }

    public int[] getOrder() {
        return order;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through getOrder.
     */
    public void setOrder(int[] order) {
        try {
            this.order = order;

        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Builds a fresh map and swaps it in whole, so if the loop stops part-way the earlier snapshot
     * stays in place.
     */
    private final void rebuildSortIndex() {
        try {
            HashMap m = new HashMap<>();
            for (
                    DefinedName entry
                            : (Collection<DefinedName>) this.itemsByName
                            .values()) {
                m.put(entry, entry.getSequenceNo());
            }
            this.sortIndexByItem = m;

        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Lets callers that changed sequence numbers on the items record them as the new order.
     */
    public void reindex(){
        rebuildSortIndex();
    }

    /**
     * An item whose group id is null, empty or the text "null" in any case gets the default
     * group's id, and keeps it as it is when there is no default group. A null map becomes an
     * empty one, so the other methods can use itemsByName without null checks. Each item also has
     * its own name passed to setDescriptionIfNotNull.
     */
    private final void loadItems(HashMap items) {
        if (items != null) {
            this.itemsByName = items;
            GroupData dg = getDefaultGroup();
            String groupId = null;
            if (dg != null)
                groupId = dg.getId() + "";

            if (this.itemsByName != null && this.itemsByName.size() != 0) {
                for (
                        Object o : items.values()) {
                    DefinedName entry = (DefinedName) o;

                    if (entry.getGroupId() == null ||
                            entry.getGroupId().equalsIgnoreCase("") ||
                            entry.getGroupId().equalsIgnoreCase("null")) {
                        if (groupId != null)
                            entry.setGroupId(groupId);
                    }
                    entry.setDescriptionIfNotNull(entry.getName());
                }
            }
        } else {
            this.itemsByName = new HashMap();
        }
    }

    /**
     * Shallow copy: the map is new, but its DefinedName objects are the same ones held in
     * itemsByName.
     */
    public HashMap copyItems() {
        try {
            return new HashMap(this.itemsByName);
        } catch (HandlerException2 ignored) {
            return null;
        }
    }

    /**
     * Names the copy "Copy" + n + "_" + the original name, cut to 25 characters, raising n until
     * no item has that name; for "Rent" with "Copy1_Rent" taken the result is "Copy2_Rent". The
     * copy keeps the original's display flag, description, calc, unit and seqNo, but starts unused
     * with a zero total, in groupId at sequence num. It is not added to the store here.
     */
    public DefinedName createCopy(
            LineItem2 li,
            String groupId, int num) {
        String item = "";
        DefinedName item2copy = new DefinedName();

        String baseName = "Copy";
        String proposedName = "";
        int i = 1;

        do {
            proposedName = baseName + i + "_" + li.getName();
            // The cut comes after the counter is added, so the "CopyN_" prefix stays and only the
            // end of a long name is lost.
            if (proposedName.length() > 25) {
                proposedName = proposedName.substring(0, 25);
            }
            i++;

        } while (hasItemNamed(proposedName));

        item2copy.setName(proposedName);
        item2copy.setDescriptionIfNotNull(proposedName);
        item2copy.setDisplay(li.isDisplay());
        item2copy.setDescription(li.getDescription());
        item2copy.setCalc(li.getCalc());
        item2copy.setUnit(li.getUnit());
        item2copy.setSeqNo(li.getSeqNo());

        item2copy.setInUse(false);
        item2copy.setTotal(0.0);
        item2copy.setGroupId(groupId);
        item2copy.setSequenceNo(num);

        return item2copy;
    }

    /**
     * Trims and upper-cases the name to match the keys; each call looks it up in a fresh copy of
     * the whole item map.
     */
    private final boolean hasItemNamed(String proposedName) {
        try {
            return copyItems().get(proposedName.trim().
                    toUpperCase())
                    != null;
        } catch (HandlerException2 ignored) {
            return false;
        }
    }

    /**
     * A selected item whose name is already taken is added as a renamed copy from createCopy; any
     * other is added under its own name. num rises by one per item, so with num 5 and three items
     * they get 5, 6 and 7. The snapshot is rebuilt once, after all are added.
     */
    public void addItemsFromList(int num, String grpId, ArrayList selectedItems) {
        for (int i = 0; i < selectedItems.size(); i++) {
            LineItem2 li = (LineItem2) selectedItems.get(i);
            DefinedName item2copy = null;

            if (getItem(li.getName()) != null) {
                item2copy = createCopy(li, grpId, num);
                this.itemsByName.put(item2copy.getName().toUpperCase(), item2copy);

            } else {
                this.addItemIfAbsent(null,
                        li.getName(), li.getDescription(),
                        li.getTotal(), li.isDisplay(), li.getCalc(),
                        li.getUnit(), li.getSeqNo(), num,
                        grpId, li.isInUse(),
                        li.getName(), 0);
            }
            num += 1;
        }
        rebuildSortIndex();
    }

    /**
     * Makes a renamed copy of g, registers it under its id string, then copies the given items
     * into it numbered from 0. Returns null if HandlerException2 is caught on the way.
     */
    public GroupData duplicateGroup(GroupData g, int num, ArrayList items) {
        try {
            GroupData newGrp = copyGroup(g, num);
            this.groupsById.put(newGrp.getId() + "", newGrp);
            this.addItemsFromList(0, newGrp.getId() + "", items);
            return newGrp;
        } catch (HandlerException2 ignored) {
            return null;
        }
    }

    /**
     * Uses the same naming scheme as createCopy, checked against group names ignoring case; for
     * "Bills" with "Copy1_Bills" taken this gives "Copy2_Bills". The new group takes num and g's
     * description and total, and is not added to the map here.
     */
    public GroupData copyGroup(GroupData g, int num) {
        String baseName = "Copy";
        String proposedName = "";
        int i = 1;

        do {
            proposedName = baseName + i + "_" + g.getGroupName();
            if (proposedName.length() > 25) {
                proposedName = proposedName.substring(0, 25);
            }
            i++;

        } while (hasGroupNamed(proposedName));
        return new GroupData(num, proposedName, g.getDescription(),
                g.getTotal());
    }

    /**
     * Linear scan over all groups, comparing names ignoring case.
     */
    private final boolean hasGroupNamed(String proposedName) {
        try {
            boolean taken = false;
            HashMap gr = (HashMap) this.getGroups();
            Iterator itr = gr.keySet().iterator();
            while (itr.hasNext()) {
                String entry = (String) itr.next();
                if (((GroupData) gr.get(entry)).getGroupName().
                        equalsIgnoreCase(proposedName)) {
                    taken = true;
                    break;
                }
            }
            return taken;
        } catch (HandlerException2 ignored) {
            return false;
        }
    }

    /**
     * With a null returnName the existence check is skipped and the new item replaces any entry
     * under the same upper-cased name; only a non-null returnName makes the add depend on the name
     * being free. Both callers here pass null.
     */
    private final void addItemIfAbsent(String returnName, String itemName, String f, double d,
                                       boolean selected, String h, String i, int j,
                                       int k, String grpId, boolean used, String itemName2,
                                       int ords) {
        if ((returnName == null) || (!this.itemsByName.containsKey(itemName.toUpperCase()))) {
            DefinedName item = new DefinedName(itemName, f, d, selected, h, i, j, k, grpId, used, itemName2, ords);

            this.itemsByName.put(item.getName().toUpperCase(), item);
        }
    }

    /**
     * Replaces any item under the same upper-cased name; unlike getItem, the name is not trimmed
     * first.
     */
    public void putItem(DefinedName item) {
        try {
            this.itemsByName.put(item.getName().toUpperCase(), item);
            rebuildSortIndex();

        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Adds an item with a zero total, not selected and not in use, under the given name with num
     * as its position. A null or empty groupId falls back to the default group's id.
     */
    public void addNewItem(String groupId, int num, String name) {
        DefinedName item = null;
        String itemName = name;
        String label = name;
        String h = "";
        String i = "0";
        String beginmp = "";
        int rowNumber = -1;
        double total = 0.0D;
        boolean selected = false;
        boolean used = false;
        int ordNumber = 0;

        if ((groupId == null) || (groupId.equalsIgnoreCase(""))) {
            groupId = getDefaultGroup().getId() + "";
        }
        this.addItemIfAbsent(null, itemName,
                h, total,
                selected, i, beginmp, rowNumber, num,
                groupId, used, label, ordNumber);

        rebuildSortIndex();
    }

    /**
     * Trims and upper-cases the key to match how items are stored; a null or empty key gives null
     * without a lookup.
     */
    public DefinedName getItem(String key) {
        if ((key != null) && (key.length() != 0)) {
            return (DefinedName) this.itemsByName.get(key.trim().toUpperCase());
        }
        return null;
    }

    /**
     * Finds an item by numeric id with a linear scan and returns the first match, or null for a
     * null or empty key or when no id matches. The key goes through Integer.parseInt, so it must
     * be a plain decimal integer such as "12".
     */
    public DefinedName findItemById(String key) {
        try {
            DefinedName item = null;
            if ((key != null) && (!key.equalsIgnoreCase("")) && (key != null || key.length() != 0)) {
                int dbGroupIdNumber = Integer.parseInt(key);
                if (this.itemsByName != null) {

                    for (
                            Iterator iterator = this.itemsByName.values().iterator();
                        ; ) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        DefinedName tmpItem = (DefinedName) iterator.next();

                        if (tmpItem.getId() == dbGroupIdNumber) {
                            item = tmpItem;
                            break;
                        }
                    }
                }

            }
            return item;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Builds two starter items from the table below into the given group, loading default units
     * first when the model has none. Each row gives, in column order, the display flag, name,
     * description, calc, unit label and seqNo, applied one column at a time by the switch.
     */
    private final void createDefaultItems(String groupId) {
        try {


            String dgid2 = groupId.trim();
            if (UnitSetupDialogController.isUnitsEmpty()) {
                UnitSetupDialogController.loadDefaultUnits(BudgetAppState.getInstance().getStatusBar().registry.getModel());
            }
            HashMap units = BudgetAppState.getInstance().getStatusBar().registry.getModel().getUnits();
            String[][] data = new String[][]{


                    {"false", "S", "", "=1", "Weeks", ""},

                    {"false", "LocWks", "", "=2", "Weeks", ""}

            };


            for (int i = 0; i < data.length; i++) {

                DefinedName di = new DefinedName();

                di.setSequenceNo(i);
                di.setDisplay(false);
                di.setInUse(false);
                di.setGroupId(dgid2);
                di.setTotal(0.0);

                for (int j = 0; j < data[i].length; j++) {

                    switch (j) {
                        case 0:
                            if (data[i][j].equals("false")) {
                                di.setDisplay(false);
                            } else {
                                di.setDisplay(true);
                            }

                            break;

                        case 1:
                            di.setName(data[i][j]);
                            di.setDescriptionIfNotNull(data[i][j]);
                            break;
                        case 2:
                            di.setDescription(data[i][j]);
                            break;
                        case 3:
                            di.setCalc(data[i][j]);
                            break;
                        case 4:

                            // The unit label is replaced by its key in the model's unit map when
                            // findUnitKey finds one; otherwise the label itself is stored as the
                            // unit.
                            String unitKey = UnitSetupDialogController.findUnitKey(units, data[i][j]);
                            if (unitKey != null) {
                                di.setUnit(unitKey);
                            } else {
                                di.setUnit(data[i][j]);
                            }
                            break;
                        case 5:
                            // An empty seqNo column means 0.
                            if (data[i][j] != null && !data[i][j].equalsIgnoreCase("")) {
                                di.setSeqNo(Integer.parseInt(data[i][j]));
                            } else {
                                di.setSeqNo(0);
                            }

                            break;
                    }

                    // This put sits inside the column loop, so the same item is put again under
                    // the same key once per column; the key is the item's id string rather than
                    // its upper-cased name.
                    this.itemsByName.put(String.valueOf(di.getId()), di);

                }


            }

        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * A null or empty group map is replaced by a single default group, which is handed to the
     * model and marks it modified; otherwise the model's map is kept as it is, without copying.
     */
    private final void initGroups(HashMap gr) {
        this.groupsById = new HashMap();
        if ((gr == null) || (gr.size() == 0)) {
            addDefaultGroup();

            BudgetAppState.getInstance().getStatusBar().registry.getModel().setGroupMap(this.groupsById);
            BudgetAppState.getInstance().getStatusBar().registry.getModel().setModified(true);
        } else {
            this.groupsById = gr;
        }
    }

    public Map getGroups() {
        return groupsById;
    }

    /**
     * Sorts a new list of the groups with the GroupData comparator built from 4; unlike
     * getGroupsSorted, it does not renumber the groups.
     */
    public ArrayList getSortedGroups() {
        try {
            ArrayList list = new ArrayList(groupsById.values());
            Collections.sort(list, new GroupData(4));
            return list;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Exact, case-sensitive name match. Returns the first matching id, or -1 when no group has the
     * name; 0 comes back only when HandlerException2 is caught.
     */
    public int findGroupId(String name) {
        try {
            int id = -1;

            String gr = "";
            GroupData grp;

            for (Iterator localIterator = this.groupsById
                    .keySet()
                    .iterator(); localIterator.hasNext(); ) {
                gr = ((String) localIterator.next());

                grp = (GroupData) this.groupsById.get(gr);

                if (grp
                        .getGroupName()
                        .equals(name)) {

                    id = grp.getId();

                    break;
                }
            }

            return id;
        } catch (HandlerException2 ignored) {
        }
        return 0;
    }

    /**
     * A group whose id equals an existing one replaces it.
     */
    public void addGroup(int ords, String grpName, String defNum, double rn) {
        try {
            GroupData grp = new GroupData(ords, grpName, defNum, rn);
            this.groupsById.put(Integer.toString(grp.getId()), grp);
        } catch (HandlerException2 ignored) {
        }
    }

    public void putGroup(GroupData grp) {
        try {
            this.groupsById.put(Integer.toString(grp.getId()), grp);
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Returns null for an unknown id; the id must be in the Integer.toString form used for the
     * keys.
     */
    public GroupData getGroup(String id) {
        try {
            if (this.groupsById.containsKey(id)) {
                return (GroupData) this.groupsById.get(id);
            }
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Case-sensitive match; grp is set back to null after each non-matching group, so a loop that
     * ends without a match returns null.
     */
    public GroupData findGroupByName(String grpName) {

        GroupData grp = null;
        grp = null;
        String gr = "";


        for (Iterator localIterator = this.groupsById
                .keySet()
                .iterator(); localIterator.hasNext(); ) {
            gr = ((String) localIterator.next());

            grp = (GroupData) this.groupsById.get(gr);

            if (grp
                    .getGroupName()
                    .equals(grpName)) {
                break;
            }
            grp = null;
        }

        return grp;
    }


    /**
     * Sorts by the comparator for type, reverses when direction is 2, then numbers the groups 0,
     * 1, 2 in the resulting order, changing the GroupData objects held in groupsById. Any other
     * direction keeps the ascending order.
     */
    public ArrayList getGroupsSorted(int type, int direction) {
        List list = new ArrayList(this.groupsById.values());
        Collections.sort(list, new GroupData(type));

        if (direction == 2) {
            Collections.reverse(list);
        }
        for (int i = 0; i < list.size(); i++) {
            ((GroupData) list.get(i)).setSequenceNo(i);
        }

        return (ArrayList) list;
    }

    public int getDefaultGroupId() {
        try {
            GroupData dg = getDefaultGroup();
            if (dg != null)
                return dg.getId();

        } catch (HandlerException2 ignored) {
        }
        return 0;
    }

    /**
     * Each call adds a new group named "Default Group" under its own id string, without checking
     * whether one already exists.
     */
    public void addDefaultGroup() {
        try {
            GroupData grp = new GroupData(0, "Default Group", "This group was created as a Default Group.", 0.0);
            this.groupsById.put(Integer.toString(grp.getId()), grp);
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Existing groups are renumbered first, then a default group is added and the map handed to
     * the model with the modified flag set.
     */
    public void resetGroups() {
        if (this.groupsById != null) {
            renumberGroups();
            addDefaultGroup();

            BudgetAppState.getInstance().getStatusBar().registry.getModel().setGroupMap(this.groupsById);
            BudgetAppState.getInstance().getStatusBar().registry.getModel().setModified(true);
        }
    }

    /**
     * getGroupsSorted numbers the groups 0..n-1 and incrementGroupOrder then adds one, so three
     * groups end as 1, 2 and 3.
     */
    private final void renumberGroups() {
        try {
            ArrayList groups = getGroupsSorted(4, 1);

            ArrayList updatedGroups = new ArrayList();
            for (int i = 0; i < groups.size(); i++) {
                updatedGroups.add((GroupData) groups.get(i));
            }
            incrementGroupOrder(updatedGroups);
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * The default group is found by name, ignoring case; null when none matches or groupsById is
     * null. dg is cleared after each non-matching group, so a full pass with no match returns
     * null.
     */
    public GroupData getDefaultGroup() {
        try {
            GroupData dg = null;
            if (this.groupsById != null) {
                Iterator it = this.groupsById.values().iterator();
                while (it.hasNext()) {
                    dg = (GroupData) it.next();
                    if ("Default Group".equalsIgnoreCase(dg.getGroupName())) {
                        break;
                    }
                    dg = null;
                }
            }
            return dg;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }


    /**
     * A null map, or one with any key that is not a String, is ignored and the current renames
     * stay; otherwise a copy is stored, so later changes to the caller's map do not reach it.
     */
    public void setRenames(Map renamelist) {
        if ((renamelist != null) && (isStringKeyMap(renamelist))) {
            this.renames = new HashMap(renamelist);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map getRenames() {
        return this.renames;
    }

    /**
     * Creates the list for a group name on first use; names are appended with no duplicate check.
     */
    public void addGroupMember(String grpName, String item) {
        if (!this.groupMemberNames.containsKey(grpName)) {
            this.groupMemberNames.put(grpName, new ArrayList());
        }

        ArrayList tmp = (ArrayList) this.groupMemberNames.get(grpName);
        tmp.add(item);

        this.groupMemberNames.put(grpName, tmp);
    }

    public HashMap getGroupMembers() {
        return this.groupMemberNames;
    }

    public void clearGroupMembers() {
        try {
            this.groupMemberNames.clear();
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * A null group stores the list as the global one under globalsKey; any other group stores it
     * in groupLists and refreshes the groupsKey entry in rootLists.
     */
    public void setListFor(GroupData subtitle, ArrayList allItemsInGroup) {
        try {
            if (subtitle == null) {
                this.rootLists.put(this.globalsKey, allItemsInGroup);
            } else {
                this.groupLists.put(subtitle, allItemsInGroup);

                this.rootLists.put(this.groupsKey, this.groupLists);
            }
        } catch (HandlerException2 ignored) {
        }
    }

    public HashMap getRootLists() {
        return this.rootLists;
    }

    public void clearLists() {
        try {
            this.rootLists.clear();
            this.groupLists.clear();
            this.entries = null;
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Copies each selected range into a new CellRange2 with the same sheet, start, end and type,
     * so the stored ranges are separate objects from the panel's selection.
     */
    public void loadEntries(SpreadsheetPanel pan) {
        CellRange2[] localEntries = pan.getSelectedRows();
        this.entries = new CellRange2[localEntries.length];

        for (int i = 0; i < localEntries.length; i++) {
            this.entries[i] = new CellRange2(localEntries[i].getSheet(), localEntries[i].getStart().getRow(),
                    localEntries[i].getStart().getColumn(), localEntries[i].getEnd().getRow(),
                    localEntries[i].getEnd().getColumn(), localEntries[i].getType());
        }
    }

    public CellRange2[] getEntries() {
        try {
            if (this.entries == null) {
                return null;
            }
            return this.entries;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Puts the saved ranges back only when there are some and the first was taken from this same
     * panel, compared by reference.
     */
    public void saveEntries(SpreadsheetPanel pan) {
        if (this.entries != null && this.entries.length != 0 &&
                this.entries[0].getSheet() == pan) {
            pan.getTable().setRanges(this.entries);
        }
    }

    /**
     * Matches each item's group id against the trimmed groupId, ignoring case; values are read as
     * LineItem2. The list is new, but the items in it are the stored objects.
     */
    public ArrayList getItemsInGroup(String groupId) {
        Iterator it = this.itemsByName.values().iterator();
        List itemsInGroup = new ArrayList();
        while (it.hasNext()) {
            LineItem2 item = (LineItem2) it.next();
            if (item.getGroupId().equalsIgnoreCase(groupId.trim())) {
                itemsInGroup.add(item);
            }
        }

        return (ArrayList) itemsInGroup;
    }

    /**
     * With direction 0 the group's items come back in their recorded order: sequence numbers are
     * restored from sortIndexByItem and the items sorted with comparator 4, and type is ignored.
     * Otherwise they are sorted by type, reversed when direction is 2, and renumbered 0..n-1 on
     * the stored items without updating the snapshot.
     */
    public ArrayList getItemsSorted(String groupIdNumber, int type, int direction) {
        List itemsInGroup = getItemsInGroup(groupIdNumber);

        if (direction == 0) {
            applySortOrder(itemsInGroup);
            Collections.sort(itemsInGroup, new DefinedName(4));
        } else {
            Collections.sort(itemsInGroup, new DefinedName(type));
            if (direction == 2) {
                Collections.reverse(itemsInGroup);
            }

            for (int i = 0; i < itemsInGroup.size(); i++) {
                ((DefinedName) itemsInGroup.get(i)).setSequenceNo(i);
            }
        }

        return (ArrayList) itemsInGroup;
    }

    /**
     * Items that have no entry in the snapshot keep their current sequence number.
     */
    private final void applySortOrder(List items) {
        try {
            for (
                    Iterator iterator = items.iterator();
                    iterator.hasNext(); ) {
                DefinedName item = ((DefinedName) iterator.next());

                if (this.sortIndexByItem.get(item) != null) {
                    item.setSequenceNo(this.sortIndexByItem.get(item).intValue());

                }
            }
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Numbers every item 0..n-1 across all groups in the sorted order, so the numbers run through
     * the whole store rather than per group; the snapshot is not rebuilt.
     */
    public ArrayList getAllItemsSorted(int type) {
        try {
            List allItems = new ArrayList(this.itemsByName.values());
            Collections.sort(allItems, new DefinedName(type));
            for (int i = 0; i < allItems.size(); i++) {
                ((DefinedName) allItems.get(i)).setSequenceNo(i);
            }

            return (ArrayList) allItems;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Names are upper-cased but not trimmed; a name with no item is skipped, as HashMap.remove
     * simply returns null.
     */
    public void removeItemsByName(ArrayList names) {
        try {
            for (int j = 0; j < names.size(); j++) {
                String number = (String) names.get(j);
                this.itemsByName.remove(number.toUpperCase());
            }
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Removes the group and every item whose group id matches it ignoring case, each item by its
     * upper-cased name.
     */
    public void removeGroup(String groupId) {
        this.groupsById.remove(groupId.trim());
        Iterator it = getItemsInGroup(groupId.trim()).iterator();
        while (it.hasNext()) {
            this.itemsByName.remove(((DefinedName) it.next()).getName().toUpperCase());
        }
    }

    public void removeGroups(String[] groupArray) {
        for (int i = 0; i < groupArray.length; i++) {
            this.groupsById.remove(groupArray[i].trim());
            Iterator it = getItemsInGroup(groupArray[i].trim()).iterator();
            while (it.hasNext()) {
                this.itemsByName.remove(((DefinedName) it.next()).getName().toUpperCase());
            }
        }
    }

    /**
     * Empties groups, then items, keeping the same map objects.
     */
    public void clearAll() {
        try {
            this.groupsById.clear();
            clearItems();
        } catch (HandlerException2 ignored) {
        }
    }

    public void clearItems() {
        try {
            this.itemsByName.clear();
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Only replaces a group already stored under the same id; with an unknown id nothing is added
     * and false is returned.
     */
    public boolean updateGroup(GroupData grp) {
        try {
            boolean update = false;
            if (this.groupsById.containsKey(Integer.toString(grp.getId()))) {
                this.groupsById.put(Integer.toString(grp.getId()), grp);
                update = true;
            }

            return update;
        } catch (HandlerException2 ignored) {
        }
        return false;
    }

    /**
     * The stored item is found by id. If its name changed, ignoring case, renameItem re-keys it,
     * records the rename and rewrites formula references; then updatedItem is put under its
     * trimmed upper-cased name, replacing the re-keyed entry. Example: id 12 stored as "Rent" and
     * updated to "Lease" moves from key "RENT" to "LEASE", which then holds updatedItem. Returns
     * false when no item has that id.
     */
    public boolean updateItem(DefinedName updatedItem) {
        try {
            boolean didUpdate = false;
            DefinedName currentItem = findItemById(String.valueOf(updatedItem.getId()));
            if (currentItem != null) {
                if (!currentItem.getName().equalsIgnoreCase(updatedItem.getName())) {

                    renameItem(currentItem.getName(), updatedItem.getName());
                }
                this.itemsByName.put(updatedItem.getName().trim().toUpperCase(), updatedItem);

                didUpdate = true;
            }
            return didUpdate;
        } catch (HandlerException2 ignored) {
        }
        return false;
    }

    /**
     * Starts from gname's items and moves each other listed group's items into gname, numbering
     * them after the target's: with 3 target items and 2 moved, the moved ones get 3 and 4. Source
     * groups are removed and the target's own items keep their numbers. The list is sorted with
     * comparator 4 and the snapshot rebuilt.
     */
    public ArrayList mergeGroups(String gname, String[] groupArray) {
        List itemsListForGroup = new ArrayList(getItemsInGroup(gname.trim()));
        int lastItemInList = itemsListForGroup.size();

        for (int i = 0; i < groupArray.length; i++) {
            // The target id is skipped when it appears in groupArray, so the target is neither
            // emptied nor removed.
            if (!gname.equals(groupArray[i])) {
                ArrayList tmpList = getItemsInGroup(groupArray[i].trim());
                for (Iterator it = tmpList.iterator(); it.hasNext(); ) {
                    DefinedName entry = (DefinedName) it.next();
                    entry.setGroupId(gname.trim());
                    entry.setSequenceNo(lastItemInList);
                    itemsListForGroup.add(lastItemInList, entry);
                    lastItemInList++;
                }
                this.groupsById.remove(groupArray[i].trim());
            }
        }

        Collections.sort(itemsListForGroup, new DefinedName(4));
        rebuildSortIndex();
        return (ArrayList) itemsListForGroup;
    }

    /**
     * Item names are used as keys exactly as given, so they must already be in the upper-cased
     * form of the keys.
     */
    public void assignGroup(String groupToMemberWith, String[] itemNames) {
        try {
            for (int j = 0; j < itemNames.length; j++) {
                ((DefinedName) this.itemsByName.get(itemNames[j])).setGroupId(groupToMemberWith.trim());
            }
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Each selected item's name is upper-cased to find the stored entry, and it is that stored
     * entry whose group id changes.
     */
    public void moveItemsToGroup(String groupIdentifier, ArrayList selectedItems) {
        try {
            for (int j = 0; j < selectedItems.size(); j++) {
                DefinedName item = (DefinedName) selectedItems.get(j);
                ((DefinedName) this.itemsByName.get(item.getName().toUpperCase())).setGroupId(groupIdentifier.trim());
            }
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Adds one to each group's sequence number in place and returns the same list; the snapshot is
     * left alone because it covers items only.
     */
    public ArrayList incrementGroupOrder(ArrayList groups) {
        try {
            for (int j = 0; j < groups.size(); j++) {
                GroupData thisGroup = (GroupData) groups.get(j);
                int flagExists = thisGroup.getSequenceNo();
                flagExists++;
                thisGroup.setSequenceNo(flagExists);
                groups.set(j, thisGroup);
            }
            return groups;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Adds positions to each group's sequence number in place; a negative value moves them down.
     */
    public ArrayList shiftGroupOrder(ArrayList groupList, int positions) {
        try {
            for (int j = 0; j < groupList.size(); j++) {
                GroupData thisGroup = (GroupData) groupList.get(j);
                int flagExists = thisGroup.getSequenceNo();
                flagExists += positions;
                thisGroup.setSequenceNo(flagExists);
                groupList.set(j, thisGroup);
            }
            return groupList;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Subtracts positions from each group's sequence number in place.
     */
    public ArrayList shiftGroupOrderDown(ArrayList groupList, int positions) {
        try {
            for (int j = 0; j < groupList.size(); j++) {
                GroupData thisGroup = (GroupData) groupList.get(j);
                int flagExists = thisGroup.getSequenceNo();
                flagExists -= positions;
                thisGroup.setSequenceNo(flagExists);
                groupList.set(j, thisGroup);
            }
            return groupList;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Lowers each item's sequence number by one, working from the end of the list, then rebuilds
     * the snapshot so the new numbers become the recorded order.
     */
    public ArrayList decrementItemOrder(ArrayList itemNames) {
        try {
            for (int j = itemNames.size() - 1; j >= 0; j--) {

                DefinedName thisItem = (DefinedName) itemNames.get(j);
                int flagExists = thisItem.getSequenceNo();
                flagExists--;
                thisItem.setSequenceNo(flagExists);
                itemNames.set(j, thisItem);
            }
            rebuildSortIndex();
            return itemNames;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * Adds positions to each item's sequence number, then rebuilds the snapshot.
     */
    public ArrayList shiftItemOrder(ArrayList names, int positions) {
        for (int j = 0; j < names.size(); j++) {
            DefinedName thisItem = (DefinedName) names.get(j);
            int flagExists = thisItem.getSequenceNo();
            flagExists += positions;
            thisItem.setSequenceNo(flagExists);
            names.set(j, thisItem);
        }
        rebuildSortIndex();
        return names;
    }

    /**
     * Moves the item into the default group whatever group it was in, then rebuilds the snapshot.
     */
    public void assignCurrentGroup(DefinedName item) {
        try {
            DefinedName tmp = item;
            GroupData dg = getDefaultGroup();

            tmp.setGroupId(dg.getId() + "");
            item = tmp;

            rebuildSortIndex();
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * When no default group exists, resetGroups renumbers the groups, creates one and marks the
     * model modified before the item goes into it; true tells the caller that this reset happened.
     */
    public boolean assignToDefaultGroup(DefinedName item) {

        boolean reset = false;

        GroupData dg = getDefaultGroup();
        if (dg == null) {
            resetGroups();
            dg = getDefaultGroup();
            reset = true;
        }
        item.setGroupId(dg.getId() + "");
        rebuildSortIndex();

        return reset;
    }

    /**
     * Checking marks the item in use and displayed with a total of 1; unchecking clears both and
     * sets the total to 0. Names with no item are ignored.
     */
    public void setItemFlag(String name, boolean check) {
        try {
            if (this.itemsByName.containsKey(name.trim().toUpperCase())) {
                DefinedName item = (DefinedName) this.itemsByName.get(name.trim().toUpperCase());
                int flag = 0;
                if (check) {
                    flag = 1;
                }
                item.setInUse(check);
                item.setDisplay(check);
                item.setTotal(flag);
            }
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * The item's description is the key in the renames map. When the new name equals it ignoring
     * case the pending rename is dropped; otherwise description to new name is recorded and
     * references in every item formula are rewritten. Items with an empty description only get
     * their name and description set. Example: description "Rent" renamed to "Lease" records Rent
     * to Lease; renaming back to "Rent" while the description still reads "Rent" removes the
     * entry.
     */
    public void renameItem(String itemName, String newName) {

        try {

            DefinedName item = (DefinedName) this.itemsByName.get(itemName.toUpperCase());
            String returnName = item.getDescription();

            if ((item.getDescription() != null) && (item.getDescription().length() != 0)) {
                if (newName.equalsIgnoreCase(returnName)) {
                    this.renames.remove(returnName);
                } else {
                    this.renames.put(returnName, newName);
                }

                item.setName(newName);

                // Item formulas change at once; detail-line formulas wait for saveAll, which reads
                // the renames map.
                replaceNameReferences(newName, itemName);

            } else {
                item.setName(newName);
                item.setDescriptionIfNotNull(newName);
            }

            // Member lists are keyed by the exact old name, so a key with different case is not
            // moved.
            if (this.groupMemberNames.containsKey(itemName)) {
                this.groupMemberNames.put(newName, this.groupMemberNames.get(itemName));
                this.groupMemberNames.remove(itemName);
            }

            // The old key is upper-cased but not trimmed, while the new key is trimmed and
            // upper-cased.
            this.itemsByName.remove(itemName.toUpperCase());
            this.itemsByName.put(newName.trim().toUpperCase(), item);

        }
        catch (HandlerException2 ignored) {
        }
    }

    /**
     * Only formulas whose identifier list holds the old name, ignoring case, are scanned. Matches
     * are found in an upper-cased copy and replaced in form; the copy is taken again after each
     * replacement, and the search goes on after the new name.
     */
    private final void replaceNameReferences(String newItemName, String oldName) {
        Iterator it = this.itemsByName.values().iterator();
        StringBuffer form = new StringBuffer();
        while (it.hasNext()) {
            boolean needsUpdate = false;
            DefinedName di = (DefinedName) it.next();
            // One buffer is reused for every item, reset to that item's formula.
            form.replace(0, form.length(), di.getCalc());
            // Matches are searched in this upper-cased copy, and the positions found are applied
            // to form.
            String workString = di.getCalc().toUpperCase();
            ArrayList idens = BudgetUtil.findIdentifiers(form.toString());
            for (int j = 0; j < idens.size(); j++) {
                if (oldName.equalsIgnoreCase((String) idens.get(j))) {
                    // After a replacement lasthit moves by the new name's length minus one and the
                    // loop adds one, so the search resumes right after the new text. Example: old
                    // "A", new "Rate" in "=A+A": the match at 1 gives "=Rate+A", the search
                    // resumes at 5 and finds the second A at 6, passing over the A inside "Rate".
                    for (int lasthit = 0; (lasthit = workString.indexOf(oldName.toUpperCase(), lasthit)) != -1; lasthit++) {
                        char prevBefore = form.charAt(lasthit - 1);
                        char tmpAfter = ' ';
                        // At the end of the formula the character after the match counts as a
                        // space.
                        if ((lasthit + oldName.length()) < form.length()) {
                            tmpAfter = form.charAt(lasthit + oldName.length());
                        }
                        // only whole identifiers are replaced
                        if (!Character.isLetterOrDigit(prevBefore) && prevBefore != '_'
                                && !Character.isLetterOrDigit(tmpAfter) && tmpAfter != '_') {
                            form = form.replace(lasthit, lasthit + oldName.length(), newItemName);
                            workString = form.toString().toUpperCase();
                            lasthit += newItemName.length() - 1;
                            needsUpdate = true;
                        }
                    }
                }
            }
            // Only formulas that changed are written back.
            if (needsUpdate) {
                di.setCalc(form.toString());
            }
        }
    }

    /**
     * True when the first character is one of ^ * - + / =.
     */
    private static boolean startsWithOperator(String topString) {
        try {
            String tmp = topString.substring(0, 1);
            if ((tmp.equalsIgnoreCase("^")) || (tmp.equalsIgnoreCase("*")) || (tmp.equalsIgnoreCase("-")) ||
                    (tmp.equalsIgnoreCase("+")) || (tmp.equalsIgnoreCase("/")) || (tmp.equalsIgnoreCase("=")))
                return true;
            return false;
        } catch (HandlerException2 ignored) {
        }
        return false;
    }

    /**
     * Tests the same six characters against the last character; the string must not be empty.
     */
    private static boolean endsWithOperator(String middleString) {
        String tmp = middleString.substring(middleString.length() - 1);
        if ((tmp.equalsIgnoreCase("^")) || (tmp.equalsIgnoreCase("*")) || (tmp.equalsIgnoreCase("-")) ||
                (tmp.equalsIgnoreCase("+")) || (tmp.equalsIgnoreCase("/")) || (tmp.equalsIgnoreCase("=")))
            return true;
        return false;
    }

    /**
     * Compares with the range 'A' to 'z', which also holds [ \ ] ^ _ and the backquote between the
     * two letter blocks, so a leading underscore counts as well.
     */
    private static boolean startsWithLetter(String bottomString) {
        try {
            char ch = bottomString.charAt(0);
            String tmp = "Az";
            if ((ch >= tmp.charAt(0)) && (ch <= tmp.charAt(1))) {
                return true;
            }
            return false;
        } catch (HandlerException2 ignored) {
        }
        return false;
    }

    /**
     * Character.getNumericValue gives 0 to 9 for decimal digits but 10 and above for letters, so
     * the range check against the values of '0' and '9' keeps letters out while taking digits from
     * any script.
     */
    private static boolean startsWithDigit(String bottomString) {
        try {
            int ch = Character.getNumericValue(bottomString.charAt(0));
            int lower = Character.getNumericValue('0');
            int higher = Character.getNumericValue('9');
            if ((ch >= lower) && (ch <= higher)) {
                return true;
            }
            return false;
        } catch (HandlerException2 ignored) {
        }
        return false;
    }

    /**
     * The same test applied to the last character.
     */
    private static boolean endsWithDigit(String bottomString) {
        try {
            int ch = Character.getNumericValue(bottomString.charAt(bottomString.length() - 1));
            int lower = Character.getNumericValue('0');
            int higher = Character.getNumericValue('9');
            if ((ch >= lower) && (ch <= higher)) {
                return true;
            }
            return false;
        } catch (HandlerException2 ignored) {
        }
        return false;
    }

    /**
     * A name is simple when none of ^ * - + / appears after its first character and it does not
     * end in a digit: "Rent" is simple, "Net-Pay" and "Week2" are not. The indexOf > 0 tests leave
     * the first character unchecked.
     */
    private static boolean isSimpleName(String itemName) {
        boolean isSimple = true;
        if ((itemName.indexOf("^") > 0) || (itemName.indexOf("*") > 0) || (itemName.indexOf("-") > 0) || (itemName.indexOf("+") > 0) || (itemName.indexOf("/") > 0)) {
            isSimple = false;
        }
        int ch = Character.getNumericValue(itemName.charAt(itemName.length() - 1));
        int lower = Character.getNumericValue('0');
        int higher = Character.getNumericValue('9');
        if ((ch >= lower) && (ch <= higher)) {
            isSimple = false;
        }
        return isSimple;
    }

    /**
     * Gives the item's unit name, singular when its total is exactly 1.0 and plural otherwise, so
     * a total of 2.0 gives the plural. A one-character unit is upper-cased and used as the unit
     * key; a longer one is looked up in the model's units through findUnitKey. A null name gives
     * null.
     */
    public String getItemValue(String name) {
        String col = null;

        if (name != null) {
            DefinedName di = (DefinedName) this.itemsByName.get(name.toUpperCase());
            if (di.getUnit() != null && di.getUnit().length() == 1) {
                String unitKey = di.getUnit().substring(0, 1).toUpperCase();
                if (di.getTotal() == 1.0D) {
                    col = UnitSetupDialogController.getSingularUnit(unitKey);
                } else {
                    col = UnitSetupDialogController.getPluralUnit(unitKey);
                }
            } else {
                String unitKey = UnitSetupDialogController.findUnitKey(BudgetAppState.getInstance().getStatusBar().registry.getModel().getUnits(), di.getUnit());
                if (di.getTotal() == 1.0D) {
                    col = UnitSetupDialogController.getSingularUnit(unitKey);
                } else {
                    col = UnitSetupDialogController.getPluralUnit(unitKey);
                }
            }
        }

        return col;
    }

    /**
     * Items are saved with fresh reference counts, then groups, then pending renames are applied
     * to the detail lines. The renames are cleared last so the next save does not apply them
     * again.
     */
    public void saveAll() {
        try {
            persistItems();
            persistGroups();
            applyRenames();

            this.renames.clear();
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Recounts each item's references from the formulas before handing the item map to the model;
     * unlike persistGroups, the map itself is passed, not a copy.
     */
    private final void persistItems() {
        try {
            for (Object o : this.itemsByName.values()) {
                DefinedName item = (DefinedName) o;

                updateItemPosition(item, true);
                item.setDescriptionIfNotNull(item.getName());
            }
            BudgetAppState.getInstance().getStatusBar().registry.getModel().setDefinedNames(this.itemsByName);
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * With a list, only its items are updated and null entries skipped; with null, every stored
     * item is. scaleOnly goes to updateItemPosition as useOrdNum, so true recounts references and
     * false keeps the stored count.
     */
    public void setGroupsFlag(boolean scaleOnly, ArrayList members) {
        try {
            if (members != null) {
                for (int i = 0; i < members.size(); i++) {
                    DefinedName mt = (DefinedName) members.get(i);
                    if (mt != null) {
                        updateItemPosition(mt, scaleOnly);
                    }
                }
            } else {
                for (
                        Iterator iterator = this.itemsByName.values().iterator();
                        iterator.hasNext(); ) {
                    DefinedName item = ((DefinedName) iterator.next());
                    updateItemPosition(item, scaleOnly);
                }
            }
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Copies the item fields below from thisItem onto currentItem and returns currentItem, or null
     * if HandlerException2 is caught.
     */
    private final LineItem2 copyItemInto(LineItem2 currentItem, DefinedName thisItem) {
        try {
            currentItem.setName(thisItem.getName());
            currentItem.setGroupId(thisItem.getGroupId());
            currentItem.setDisplay(thisItem.isDisplay());
            currentItem.setSeqNo(thisItem.getSeqNo());
            currentItem.setInUse(thisItem.isInUse());

            currentItem.setDescription(thisItem.getDescription());
            currentItem.setSequenceNo(thisItem.getSequenceNo());
            currentItem.setCalc(thisItem.getCalc());
            currentItem.setUnit(thisItem.getUnit());
            currentItem.setTotal(thisItem.getTotal());
            currentItem.setOriginal(thisItem.isOriginal());

            return currentItem;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * The model gets a copy, so later group edits here reach it only on the next call.
     */
    public void persistGroups() {
        try {
            BudgetAppState.getInstance().getStatusBar().registry.getModel().setGroupMap(new HashMap(this.groupsById));
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Each entry pairs an item's description with its new name.
     */
    private final void applyRenames() {
        try {
            for (
                    Iterator iterator = this.renames.entrySet().iterator();
                    iterator.hasNext(); ) {
                Map.Entry ent = (Map.Entry) iterator.next();
                replaceInFormulas((String) ent.getKey(), (String) ent.getValue());
            }
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * References to an item inside detail formula lines take the form ":name:". The test and the
     * search for the references replaced in spec use upper-cased copies, so they ignore case. The
     * item is looked up by its new name because renameItem has already re-keyed it under that name.
     */
    private final void replaceInFormulas(String currentRename, String latestRename) {
        // The colons make a reference match only as a whole name, so ":TAX:" is not found inside
        // ":TAXRATE:".
        String currentReference = ":" + currentRename + ":";
        String latestReference = ":" + latestRename + ":";

        DetailEnumerator de = new DetailEnumerator(BudgetAppState.getInstance().getStatusBar().registry.getModel());

        while (de.hasMoreElements()) {
            DetailLine li = (DetailLine) de.nextElement();
            if (li.getSpec() != null) {
                // Padded with a space at each end; the trim before setSpec removes these and the
                // spaces added after each replacement.
                String origTopForm = " " + li.getSpec() + " ";
                String lowerOTF = origTopForm.toUpperCase();

                // Lines whose spec holds no reference to the old name are skipped before any rate
                // formula is touched.
                if (lowerOTF.indexOf(currentReference.toUpperCase()) > -1) {
                    for (int cc = 0; cc < li.getRateFormulas().length; cc++) {
                        DefinedName cell = getItem(latestRename);

                        // Only the columns for which isInGroup accepts the renamed item's id are
                        // changed, both in the rate formula and in the matching field of the spec.
                        if (li.isInGroup(cc, cell.getId() + "")) {
                            replaceInFormulaAt(li, cc, currentRename, latestRename);

                            // locate the ';'-separated field that belongs to this cell
                            int startOfField = 0;
                            int endOfField = origTopForm.indexOf(';');
                            // Field cc runs from the cc-th ';' to the next one. Example for Rent
                            // renamed Lease and cc 0: in " a:RENT:;b " the field ends at the ';'
                            // at 8, so the reference at 2 becomes ":Lease:" and the spec is stored
                            // as "a:Lease:;b".
                            for (int i = 0; i < cc; i++) {
                                startOfField = origTopForm.indexOf(';', startOfField + 1);
                                endOfField = origTopForm.indexOf(';', startOfField + 1);
                            }

                            int lastIdx = origTopForm.toUpperCase().indexOf(currentReference.toUpperCase(), startOfField);

                            // The search restarts from the field start after each replacement and
                            // stops at the first reference found at or past the field end.
                            while ((lastIdx >= 0) && (lastIdx < endOfField)) {
                                origTopForm = origTopForm.substring(0, lastIdx) + latestReference +
                                        origTopForm.substring(lastIdx + currentReference.length(),
                                                origTopForm.length()) + " ";
                                lastIdx = origTopForm.toUpperCase().indexOf(currentReference.toUpperCase(), startOfField);
                            }
                            li.setSpec(origTopForm.trim());
                        }
                    }
                }
            }
        }
    }

    /**
     * Usage is reference count plus cell count, so 3 references and 2 cells give 5. useOrdNum true
     * recounts references over all formulas; false reuses the stored reference count.
     */
    public void updateItemPosition(DefinedName item, boolean useOrdNum) {
        try {
            int x = 0;
            int y = 0;
            if (useOrdNum) {
                x = countReferences(item.getName(), false);

            } else {
                x = item.getReferenceCount();
            }
            int len = item.getCellCount();
            item.setReferenceCount(x);
            item.setUsage(x + len);
        } catch (HandlerException2 ignored) {
        }
    }

    /**
     * Static and independent of the store: for each item in itemList it counts the items whose
     * formula holds its name, case-sensitive, with an operator before it and, after it, nothing,
     * an operator or a non-digit, and stores the count as usage. Example: "Rent" counts in
     * "=Rent*2", with "=" before and "*" after, but not in "=3Rent", where the text before ends in
     * a digit. Returns the same map.
     */
    public static HashMap countOccurrences(HashMap itemList) {
        int c = 0;
        String oc = "";
        int s = 0;
        int e = 0;
        for (
                Iterator iterator = itemList.values().iterator();
                iterator.hasNext(); ) {
            LineItem2 itemWcnt = (LineItem2) iterator.next();
            String currRef = itemWcnt.getName();
            for (
                    Iterator iterator2 = itemList.values().iterator();
                    iterator2.hasNext(); ) {
                LineItem2 currentField = (LineItem2) iterator2.next();
                String workingString = currentField.getCalc();
                int idx = workingString.indexOf(currRef);

                // only the first occurrence in each formula is examined
                if (idx >= 0) {
                    s = idx;
                    e = idx + currRef.length();
                    oc = workingString.substring(0, s);
                    workingString = workingString.substring(e, workingString.length());

                    if (workingString.length() != 0) {

                        if ((endsWithOperator(oc)) && (!endsWithDigit(oc)) &&
                                ((startsWithOperator(workingString)) || (!startsWithDigit(workingString)))) {
                            c++;
                        }
                    } else {
                        if ((endsWithOperator(oc)) && (!endsWithDigit(oc))) {
                            c++;
                        }
                    }
                }

            }

            itemWcnt.setUsage(c);
            // Reset so the next item's count starts from zero.
            c = 0;
        }

        return itemList;
    }

    /**
     * Counts the formulas, the item's own included, where the first occurrence of idName, ignoring
     * case and parentheses, stands alone: the text before is empty or ends in an operator, and the
     * text after is empty, starts with an operator, or starts with neither a digit nor a character
     * from 'A' to 'z'. For "Rent", "=(Rent+Tax)" counts, "=Rental" does not. With calledByUI it
     * returns 1 at the first hit, which collectDependents uses as an existence test.
     */
    public int countReferences(String idName, boolean calledByUI) {
        try {
            Iterator iterator = this.itemsByName.values().iterator();
            String oc = "";
            int s = 0;
            int e = 0;
            int c = 0;
            for (; iterator.hasNext(); ) {
                LineItem2 currentField = (LineItem2) iterator.next();
                String workingString = currentField.getCalc();
                // parentheses are ignored when looking for references
                workingString = BudgetUtil.removeChar(workingString, '(');
                workingString = BudgetUtil.removeChar(workingString, ')');
                workingString = workingString.toUpperCase();
                idName = idName.toUpperCase();
                int idx = workingString.indexOf(idName);

                // Every branch sets idx to -1, so the body runs at most once per formula and later
                // occurrences are never checked.
                while (idx >= 0) {
                    s = idx;
                    e = idx + idName.length();
                    oc = workingString.substring(0, s);
                    workingString = workingString.substring(e, workingString.length());

                    if (workingString.length() != 0) {
                        if ((oc.length() == 0 || (endsWithOperator(oc) && !endsWithDigit(oc))) &&
                                ((startsWithOperator(workingString)) || (!startsWithDigit(workingString) && !startsWithLetter(workingString)))) {
                            c++;
                            idx = -1;

                            if (calledByUI) {
                                return c;
                            }
                        } else {
                            idx = -1;
                        }
                    } else {
                        if (oc.length() == 0 || (endsWithOperator(oc) && !endsWithDigit(oc))) {
                            c++;
                            idx = -1;

                            if (calledByUI) {
                                return c;
                            }
                        } else {
                            idx = -1;
                        }
                    }
                }
            }

            return c;
        } catch (HandlerException2 ignored) {
        }
        return 0;
    }

    /**
     * Adds to keepers each item whose upper-cased formula lists currRef among its identifiers,
     * then recurses on that item, so with B using A and C using B, starting from A adds B and C.
     * Each item is added before its recursion and kept items are skipped, so cycles end. The
     * countReferences test skips the scan when nothing references currRef. Returns the same
     * keepers list.
     */
    public ArrayList collectDependents(String currRef, ArrayList keepers) {
        try {
            Iterator iterator = this.itemsByName.values().iterator();
            ArrayList foundTmp = new ArrayList(0);

            int c = 0;
            String item;
            c = countReferences(currRef, true);
            if (c > 0) {
                for (; iterator.hasNext(); ) {
                    LineItem2 itemWcnt = (LineItem2) iterator.next();
                    item = itemWcnt.getName();
                    String currentField = itemWcnt.getCalc().toUpperCase();
                    // The identifiers come from the upper-cased formula, so currRef is
                    // upper-cased to match that form.
                    ArrayList foundList = BudgetUtil.findIdentifiers(currentField);

                    if (foundList.contains(currRef.toUpperCase()) && !keepers.contains(item)) {
                        keepers.add(item);
                        collectDependents(item, keepers);
                    }
                }

            }

            return keepers;
        } catch (HandlerException2 ignored) {
        }
        return null;
    }

    /**
     * The padding gives a match at either end a character on each side to test. A match is
     * replaced only when neither neighbour is a letter or digit; otherwise the search moves past
     * it. Example for Rent to Lease in "Rent*Rental": the first match becomes "Lease", and the one
     * inside "Rental" is followed by 'a' and left alone.
     */
    private final void replaceInFormulaAt(DetailLine li, int cc, String currentRename, String latestRename) {
        String fs = " " + li.getRateFormula(cc) + " ";

        boolean complete = false;
        int i = 0;
        while (!complete) {
            i = fs.toUpperCase().indexOf(currentRename.toUpperCase(), i);

            if (i >= 0) {
                if (!Character.isLetterOrDigit(fs.charAt(i - 1))
                        && !Character.isLetterOrDigit(fs.charAt(i + currentRename.length()))) {
                    fs = fs.substring(0, i) + latestRename + fs.substring(i + currentRename.length(), fs.length());

                    i += latestRename.length();
                } else {
                    i += currentRename.length();
                }
            } else {
                complete = true;
            }
        }
        li.setRateFormula(cc, fs.trim());
    }

    /**
     * Casts every key to String; a key of another type throws ClassCastException and gives false.
     * An empty map gives true, a null map false.
     */
    private final boolean isStringKeyMap(Map m) {
        boolean test = false;
        if (m != null) {
            Iterator it = m.keySet().iterator();
            try {
                while (it.hasNext()) {
                    String key = (String) it.next();
                }
                test = true;
            } catch (ClassCastException ex) {
                test = false;
            }
        }
        return test;
    }
}
