package unnamed;

/**
 * Adds one public field that resetName sets back to null.
 */
public class ResettableTitle extends Account2 {
    public String name4 = null;

    public void resetName() {
        try {
            this.name4 = null;
        } catch (ResetException r) {
            return;
        }
    }
}
