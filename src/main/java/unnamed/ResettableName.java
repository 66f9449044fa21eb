/*
 * Adds a public id field on top of the parent; resetName sets it back to null.
 */
package unnamed;

public class ResettableName extends PercentFringeEntry {
    public String id = null;

    public void resetName() {
        try {
            this.id = null;
        } catch (ThreadException t) {
            return;
        }
    }
}
