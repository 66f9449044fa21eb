/*
 * Adds a public id field to the category; resetName sets it back to null.
 */
package unnamed;

public class ResettableSheetName extends BudgetCategory {
    public String id = null;

    public void resetName() {
        try {
            this.id = null;
        } catch (ActionException b) {
            return;
        }
    }
}
