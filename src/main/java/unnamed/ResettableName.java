package unnamed;

/**
 * Adds one public field that resetName sets back to null.
 */
public class ResettableName extends PercentFringeEntry {
    public String name3 = null;

    public void resetName() {
        try {
            this.name3 = null;
        } catch (ThreadException t) {
            return;
        }
    }
}
