/*
 * A budget charge item holds a name, an account number, an id, a set of budget lines, a set of
 * Account2 adjustments, entered excluded amounts and optional excluded group indices. Exclusions
 * are totalled in two places: setExcludedAmounts sums the entered amounts into userExcluded, and
 * addLine recomputes worksheetExcluded from every held line. Subclasses supply computeCharge.
 * toXml writes the shared fields as letter tags inside an opening li element, and setField stores
 * them by numeric code, where each tag letter's alphabet position equals its code (a=0, f=5,
 * m=12). clone copies every collection element by element, so a copy can be edited apart from its
 * source.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;

public abstract class BudgetItem implements Indexed, Serializable, Cloneable {
    private String name;
    /**
     * Stays null while no group is excluded, and setExcludedGroup sets it back to null when its
     * last bit is cleared, so every reader treats null as "none excluded".
     */
    private BitSet excludedGroups;
    private HashSet<BudgetLine> lines;
    private HashSet<Account2> adjustments;
    private String accountNumber;
    /**
     * Entries whose amounts setExcludedAmounts sums into userExcluded; clearExcludedAmounts
     * empties it and zeroes that total together.
     */
    private ArrayList<ExcludedAmountData> excludedAmounts;
    private double userExcluded;
    private double worksheetExcluded;
    /**
     * Bit index returned by getIndex; -1 means unassigned, and toXml then leaves out the m tag.
     */
    private int bitNo;
    private String id;

    /**
     * name, accountNumber and excludedGroups start null, so the null checks in getDescription,
     * toXml and the group methods are needed from the first call.
     */
    public BudgetItem() {
        this.lines = new HashSet<BudgetLine>();
        this.adjustments = new HashSet<Account2>();
        this.bitNo = -1;
        this.id = null;
        this.excludedAmounts = new ArrayList<ExcludedAmountData>();
    }

    /**
     * super.clone gives a shallow copy that shares every collection, so each one is replaced with
     * a new collection of cloned elements. If cloning fails, it shows a warning and returns null,
     * and callers must allow for that.
     */
    public Object clone() {
        BudgetItem clonedObj = null;
        try {
            clonedObj = (BudgetItem)super.clone();
            if (this.excludedGroups != null) {
                clonedObj.excludedGroups = (BitSet)this.excludedGroups.clone();
            }
            // Without a fresh list the copy would share the source's list, and editing the copy's
            // excluded amounts would change the original.
            clonedObj.excludedAmounts = new ArrayList<ExcludedAmountData>();
            if (EPBudgeting.verbose) {
                System.out.println("copying exluded amounts");
            }
            for (final ExcludedAmountData amt : this.excludedAmounts) {
                if (EPBudgeting.verbose) {
                    System.out.println("copying: " + amt.getLabel() + ":" + amt.getAmount());
                }
                final ExcludedAmountData clonedAmount = amt.clone();
                clonedObj.excludedAmounts.add(clonedAmount);
            }
            // Lines and adjustments are rebuilt the same way so that clearAll or addLine on the
            // copy leaves the source's sets unchanged.
            clonedObj.lines = new HashSet<BudgetLine>();
            for (final BudgetLine line : this.lines) {
                final BudgetLine clonedLine = (BudgetLine)line.clone();
                clonedObj.lines.add(clonedLine);
            }
            clonedObj.adjustments = new HashSet<Account2>();
            for (final Account2 account : this.adjustments) {
                final Account2 clonedAccount = (Account2)account.clone();
                clonedObj.adjustments.add(clonedAccount);
            }
            if (EPBudgeting.verbose) {
                System.out.println("size is: " + clonedObj.excludedAmounts.size());
            }
        }
        catch (final CloneNotSupportedException exp) {
            MessageUtil.showWarningDialog(BudgetAppState.getInstance().getMainFrame(), "BudgetInternal", "107", "Error cloning object");
            return null;
        }
        return clonedObj;
    }

    public String getName() {
        return this.name;
    }

    /**
     * A null name is reported and logged with a stack trace, and the previous name is kept. An
     * empty string is accepted.
     */
    public void setName(final String name) {
        if (name != null) {
            this.name = name;
        }
        else {
            NullValueReporter.showMessage("Contractual Charge name cannot be empty");
            final Exception e = new Exception();
            e.printStackTrace();
        }
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public void setAccountNumber(final String accountNumber) {
        if (accountNumber != null) {
            this.accountNumber = accountNumber;
        }
        else {
            NullValueReporter.showMessage("Contractual Charge account number cannot be empty");
            final Exception e = new Exception();
            e.printStackTrace();
        }
    }

    public ArrayList<ExcludedAmountData> getExcludedAmounts() {
        return this.excludedAmounts;
    }

    /**
     * Keeps the given list itself and recomputes userExcluded from it; for amounts 100 and 50
     * userExcluded becomes 150. Entries added to the list later do not change userExcluded,
     * because the total is refreshed only here. A null list is reported, and the old list and
     * total stay as they were.
     */
    public void setExcludedAmounts(final ArrayList<ExcludedAmountData> amts) {
        if (amts != null) {
            this.excludedAmounts = amts;
            double value = 0.0;
            for (final ExcludedAmountData data : amts) {
                value += data.getAmount();
            }
            this.userExcluded = value;
        }
        else {
            NullValueReporter.showMessage("Contractual Charge excluded ammount cannot be empty");
            final Exception e = new Exception();
            e.printStackTrace();
        }
    }

    public void clearExcludedAmounts() {
        if (this.excludedAmounts != null) {
            this.excludedAmounts.clear();
        }
        this.userExcluded = 0.0;
    }

    public double getUserExcluded() {
        return this.userExcluded;
    }

    /**
     * Overwrites the total directly without looking at excludedAmounts, so the two can differ
     * afterwards.
     */
    public void setUserExcluded(final double userExcluded) {
        this.userExcluded = userExcluded;
    }

    public double getWorksheetExcluded() {
        return this.worksheetExcluded;
    }

    public void setWorksheetExcluded(final double worksheetExcluded) {
        this.worksheetExcluded = worksheetExcluded;
    }

    public BitSet getExcludedGroups() {
        return this.excludedGroups;
    }

    public void setExcludedGroups(final BitSet excludedGroups) {
        this.excludedGroups = excludedGroups;
    }

    public void clearExcludedGroups() {
        if (this.excludedGroups != null) {
            this.excludedGroups.clear();
        }
    }

    /**
     * Each adjustment adds its balance plus its amounts total; an empty set gives 0.
     */
    public double sumAdjustments() {
        double sumAdjustments = 0.0;
        for (final Account2 account : this.adjustments) {
            sumAdjustments += account.getBalance() + account.getAmountsTotal();
        }
        return sumAdjustments;
    }

    /**
     * Scans the bits up to size() and reports true at the first set bit.
     */
    public boolean hasExcludedGroups() {
        if (this.excludedGroups == null) {
            return false;
        }
        for (int i = 0; i < this.excludedGroups.size(); ++i) {
            if (this.excludedGroups.get(i)) {
                return true;
            }
        }
        return false;
    }

    public boolean isExcludedGroup(final int i) {
        if (this.excludedGroups == null) {
            return false;
        }
        return this.excludedGroups.get(i);
    }

    /**
     * The set is created on first use. Example: setExcludedGroup(3, true) and then
     * setExcludedGroup(3, false) leaves excludedGroups null, so hasExcludedGroups returns false
     * and toXml writes no j tag.
     */
    public void setExcludedGroup(final int i, final boolean doesExclude) {
        if (this.excludedGroups == null) {
            this.excludedGroups = new BitSet();
        }
        if (doesExclude) {
            this.excludedGroups.set(i);
        }
        else {
            this.excludedGroups.clear(i);
        }
        // drop the set once no group is excluded any more
        boolean containsNone = true;
        for (int j = 0; j < this.excludedGroups.size(); ++j) {
            if (this.excludedGroups.get(j)) {
                containsNone = false;
                break;
            }
        }
        if (containsNone) {
            this.excludedGroups = null;
        }
    }

    /**
     * Serves as the item's index and returns bitNo, which is -1 until setBitNo or setField code 12
     * assigns it.
     */
    public int getIndex() {
        return this.bitNo;
    }

    public void setBitNo(final int bitNo) {
        this.bitNo = bitNo;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Resets only what addLine derives: the lines, the adjustments and worksheetExcluded. Entered
     * exclusions and excluded groups are kept.
     */
    public void clearAll() {
        this.lines.clear();
        this.adjustments.clear();
        this.worksheetExcluded = 0.0;
    }

    /**
     * After adding, it recomputes worksheetExcluded over all held lines, not just the new one.
     * Each line adds getTotal, and a taxable line also adds the sum of its amounts (0 when it has
     * none); a taxable line with total 200 and amounts summing to 20 contributes 220. Adding a
     * line the set already contains counts it only once.
     */
    public void addLine(final BudgetLine line) {
        this.lines.add(line);
        double sumArgs = 0.0;
        for (final BudgetLine l : this.lines) {
            final double amount = l.getTotal();
            sumArgs += amount;
            if (this.isTaxable(l)) {
                final double taxable = (l.getAmounts() != null) ? l.getAmounts().sum() : 0.0;
                sumArgs += taxable;
            }
        }
        this.worksheetExcluded = sumArgs;
    }

    public void addAdjustment(final Account2 account) {
        this.adjustments.add(account);
    }

    /**
     * Reads the budget id from the current budget's settings held in the application state. A
     * DetailLine is always taxable, an Account is taxable unless the id is 3, and a BudgetCategory
     * is taxable unless the id is 2 or 3. Any other line type is not taxable.
     */
    public boolean isTaxable(final BudgetLine line) {
        final BudgetSettings settings = BudgetAppState.getInstance().getStatusBar().budgetView.getBudget().getSettings();
        if (line instanceof DetailLine) {
            return true;
        }
        if (line instanceof Account && settings.getBudgetId() != 3) {
            return true;
        }
        if (line instanceof BudgetCategory && settings.getBudgetId() != 2 && settings.getBudgetId() != 3) {
            return true;
        }
        return false;
    }

    /**
     * A null set is ignored. worksheetExcluded is not recomputed here, only in addLine.
     */
    public void setLines(final HashSet<BudgetLine> lines) {
        if (lines != null) {
            this.lines = lines;
        }
    }

    public HashSet<BudgetLine> getLines() {
        return this.lines;
    }

    public HashSet<Account2> getAdjustments() {
        return this.adjustments;
    }

    /**
     * Linear search by line id; returns null when no line matches.
     */
    public BudgetLine getLine(final int id) {
        for (final BudgetLine line : this.lines) {
            if (line.getId() == id) {
                return line;
            }
        }
        return null;
    }

    /**
     * Matches on the adjustment's getIndex, not on its position in the set, and returns null when
     * none matches.
     */
    public Account2 getAdjustment(final int index) {
        for (final Account2 account : this.adjustments) {
            if (account.getIndex() == index) {
                return account;
            }
        }
        return null;
    }

    public boolean hasLine(final BudgetLine line) {
        return this.lines.contains(line);
    }

    public abstract double computeCharge(final double p0);

    /**
     * Returns null, not an empty string, when the name is missing or only whitespace.
     */
    public String getDescription() {
        String description = null;
        if (this.getName() != null && this.getName().trim().length() > 0) {
            description = this.getName();
        }
        return description;
    }

    /**
     * The li element is left open so subclasses can append their own tags and close it. Zero
     * amounts, blank strings and a bitNo of -1 are left out. Each excluded group gets its own j
     * tag and each non-null excluded amount gets an l tag holding its key.
     */
    public String toXml() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("<li>");
        if (this.name != null && this.name.trim().length() > 0) {
            buffer.append("<a>" + WorkBook.escapeXml(this.name) + "</a>");
        }
        if (this.accountNumber != null && this.accountNumber.trim().length() > 0) {
            buffer.append("<b>" + WorkBook.escapeXml(this.accountNumber) + "</b>");
        }
        if (this.id != null && this.id.trim().length() > 0) {
            buffer.append("<c>" + WorkBook.escapeXml(this.id) + "</c>");
        }
        if (this.userExcluded != 0.0) {
            buffer.append("<f>" + this.userExcluded + "</f>");
        }
        if (this.worksheetExcluded != 0.0) {
            buffer.append("<g>" + this.worksheetExcluded + "</g>");
        }
        if (this.excludedGroups != null) {
            for (int i = 0; i < this.excludedGroups.size(); ++i) {
                if (this.excludedGroups.get(i)) {
                    buffer.append("<j>" + i + "</j>");
                }
            }
        }
        if (this.getExcludedAmounts() != null) {
            for (int i = 0; i < this.getExcludedAmounts().size(); ++i) {
                final ExcludedAmountData data = this.getExcludedAmounts().get(i);
                if (data != null) {
                    buffer.append("<l>" + data.toKey() + "</l>");
                }
            }
        }
        if (this.bitNo != -1) {
            buffer.append("<m>" + this.bitNo + "</m>");
        }
        return buffer.toString();
    }

    /**
     * Codes match the toXml tag letters. A value that NullValueReporter treats as null is recorded
     * instead of stored, codes not listed are ignored, and a value that does not parse as a number
     * throws NumberFormatException.
     */
    public void setField(final int field, final String value) {
        switch (field) {
            case 0: {
                if (!NullValueReporter.isNull(value)) {
                    this.name = value;
                    break;
                }
                // getClass returns the runtime class even when called through super, so the report
                // names the concrete subclass.
                NullValueReporter.recordNull(field, "Name", super.getClass().getSimpleName());
                break;
            }
            case 1: {
                if (!NullValueReporter.isNull(value)) {
                    this.accountNumber = value;
                    break;
                }
                NullValueReporter.recordNull(field, "Account number", super.getClass().getSimpleName());
                break;
            }
            case 2: {
                if (!NullValueReporter.isNull(value)) {
                    this.id = value;
                    break;
                }
                NullValueReporter.recordNull(field, "ID", super.getClass().getSimpleName());
                break;
            }
            case 5: {
                if (!NullValueReporter.isNull(value)) {
                    this.userExcluded = Double.parseDouble(value);
                    break;
                }
                NullValueReporter.recordNull(field, "User excluded amount", super.getClass().getSimpleName());
                break;
            }
            case 6: {
                if (!NullValueReporter.isNull(value)) {
                    this.worksheetExcluded = Double.parseDouble(value);
                    break;
                }
                NullValueReporter.recordNull(field, "Worksheet excluded amount", super.getClass().getSimpleName());
                break;
            }
            case 9: {
                if (!NullValueReporter.isNull(value)) {
                    if (this.excludedGroups == null) {
                        this.excludedGroups = new BitSet();
                    }
                    // Adds one group per call, so a run of j tags rebuilds the whole set one bit
                    // at a time.
                    this.excludedGroups.set(Integer.parseInt(value));
                    break;
                }
                NullValueReporter.recordNull(field, "Excluded groups", super.getClass().getSimpleName());
                break;
            }
            case 12: {
                if (!NullValueReporter.isNull(value)) {
                    this.bitNo = Integer.parseInt(value);
                    break;
                }
                NullValueReporter.recordNull(field, "BitNo", super.getClass().getSimpleName());
                break;
            }
        }
    }
}
