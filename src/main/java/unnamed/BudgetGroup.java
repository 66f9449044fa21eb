/*
 * Holds a titled node that may refer to a budget category and a budget item, plus a list of
 * children.
 */
package unnamed;

import java.util.ArrayList;

public class BudgetGroup {
    private BudgetCategory category;
    private BudgetItem item;
    /**
     * This is a raw type, so nothing checks what the children are. The constructor starts it
     * empty, setChildren swaps in the caller's own list, and getChildren returns that same list
     * for in-place edits.
     */
    private ArrayList children;
    private String title;

    public BudgetGroup() {
        this.children = new ArrayList();
    }

    public BudgetCategory getCategory() {
        return this.category;
    }

    public void setCategory(final BudgetCategory category) {
        this.category = category;
    }

    public BudgetItem getItem() {
        return this.item;
    }

    public void setItem(final BudgetItem item) {
        this.item = item;
    }

    public ArrayList getChildren() {
        return this.children;
    }

    public void setChildren(final ArrayList children) {
        this.children = children;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
