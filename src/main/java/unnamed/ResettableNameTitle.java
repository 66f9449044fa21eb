/*
 * Adds public fringeListId and title fields on top of the parent; resetFields sets both back to
 * null in a single call.
 */
package unnamed;

public class ResettableNameTitle extends ShortcutLineItemData {
    public String fringeListId = null;
    public String title = null;

    public void resetFields() {
        try {
            this.fringeListId = null;
            this.title = null;
        } catch (DocumentException a) {
            return;
        }
    }
}
