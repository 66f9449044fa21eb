package unnamed;

/**
 * Adds two public fields that resetFields sets back to null.
 */
public class ResettableNamePair extends RateItem {
    public String name2 = null;
    public String title = null;

    public void resetFields() {
        try {
            this.name2 = null;
            this.title = null;
        } catch (ListingException t) {
            return;
        }
    }
}
