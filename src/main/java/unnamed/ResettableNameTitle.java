package unnamed;

/**
 * Adds two public fields that resetFields sets back to null.
 */
public class ResettableNameTitle extends ShortcutLineItemData {
    public String name5 = null;
    public String title = null;

    public void resetFields() {
        try {
            this.name5 = null;
            this.title = null;
        } catch (DocumentException a) {
            return;
        }
    }
}
