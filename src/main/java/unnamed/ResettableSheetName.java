package unnamed;

/**
 * Adds one public field that resetName sets back to null.
 */
public class ResettableSheetName extends BudgetCategory {
    public String name6 = null;

    public void resetName() {
        try {
            this.name6 = null;
        } catch (ActionException b) {
            return;
        }
    }
}
