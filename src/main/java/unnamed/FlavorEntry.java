/*
 * Ties a DataFlavor and an index to an IndexChecker that decides which integers the entry accepts;
 * all three fields are public and can be reassigned.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;

public class FlavorEntry {
    public DataFlavor flavor;
    public IndexChecker checker;
    public int index;

    public FlavorEntry(DataFlavor flavor, IndexChecker checker, int index) {
        this.flavor = flavor;
        this.checker = checker;
        this.index = index;
    }

    /**
     * A CheckFailure from the checker counts as rejection and returns false; any other exception
     * still propagates.
     */
    public final boolean accepts(int n) {
        try {
            return this.checker.accepts(n);
        }
        catch (CheckFailure checkFailure) {
            return false;
        }
    }

    public final DataFlavor getFlavor() {
        return this.flavor;
    }

    public final int getIndex() {
        return this.index;
    }
}
