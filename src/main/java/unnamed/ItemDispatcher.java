package unnamed;

/**
 * Single shared instance created on the first getInstance call.
 */
public class ItemDispatcher {
    private static ItemDispatcher instance;

    private ItemDispatcher() {
        // Singleton: obtain via getInstance()
    }

    public static ItemDispatcher getInstance() {
        if (instance == null) {
            instance = new ItemDispatcher();
        }
        return instance;
    }

    /**
     * Routes a line to an apply method by runtime type, and a null item does nothing.
     * BudgetCategory is tested before Account, so a line that is both skips the isHandled check.
     * Any other line is cast to DetailLine.
     */
    public void dispatch(BudgetLine element, BudgetItem item) {
        try {
            if (item != null) {
                if (element instanceof BudgetCategory) {
                    applyCategory((BudgetCategory)element, item);
                } else if (element instanceof Account) {
                    applyAccount((Account)element, item);
                } else {
                    applyDetailLine((DetailLine)element, item);
                }
            }
        } catch (DispatchSignal e) {
        }
    }

    private final void applyCategory(BudgetCategory category, BudgetItem item) {
        try {
            item.addLine(category);
        } catch (DispatchSignal e) {
        }
    }

    private final void applyAccount(Account account, BudgetItem item) {
        if (!isHandled(account, item)) {
            item.addLine(account);
        }
    }

    private final void applyDetailLine(DetailLine detailLine, BudgetItem item) {
        // Deleted detail lines and lines the item already covers are never added.
        if (isHandled(detailLine, item)
            || detailLine.isDeleted()) {
            // Skip processing if already handled or if the line is deleted
            return;
        }
        item.addLine(detailLine);
    }

    /**
     * Adds the account as an adjustment to every non-null item whose excluded groups include the
     * account's group index. Slots up to capacity() may be empty, hence the null check.
     */
    public void applyToList(DetailLine line, SparseObjectArray items, Account2 account) {
        if (items != null) {
            for (int i = 0; i < items.capacity(); i++) {
                BudgetItem budgetItem = (BudgetItem)items.get(i);
                if (budgetItem != null) {
                    if (budgetItem.getExcludedGroups() != null) {
                        if (budgetItem.isExcludedGroup(account.getIndex())) {
                            budgetItem.addAdjustment(account);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only ContractualCharge items can report a line as handled. An Account counts if the item
     * holds its category. A DetailLine counts if the item holds its account or, through one
     * recursive step, that account's category.
     */
    private final boolean isHandled(BudgetLine budgetLine, BudgetItem item) {
        if (item instanceof ContractualCharge) {
            // Determine which type of budget line we're dealing with
            if (budgetLine instanceof Account) {
                // Cast budgetLine to Account to get its category
                Account account = (Account) budgetLine;
                BudgetCategory category = account.getCategory();

                // Check if the budget item has the category
                return item.hasLine(category);
            } else if (budgetLine instanceof DetailLine) {
                // Get the account associated with the detail line
                Account account = ((DetailLine) budgetLine).getAccount();

                // Check if the budget item has the account directly
                if (item.hasLine(account)) {
                    return true;
                }

                // If not found directly, recursively check the account
                return isHandled(account, item);
            }
        }
        // Default return value if none of the conditions are met
        return false;
    }
}
