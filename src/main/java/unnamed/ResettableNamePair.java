/*
 * Adds public id and title fields on top of the parent; resetFields clears both back to null
 * together.
 */
package unnamed;

public class ResettableNamePair extends RateItem {
    public String id = null;
    public String title = null;

    public void resetFields() {
        try {
            this.id = null;
            this.title = null;
        } catch (ListingException t) {
            return;
        }
    }
}
