/*
 * Adds a public id field on top of the parent; resetName sets it back to null.
 */
package unnamed;

public class ResettableTitle extends Account2 {
    public String id = null;

    public void resetName() {
        try {
            this.id = null;
        } catch (ResetException r) {
            return;
        }
    }
}
