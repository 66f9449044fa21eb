/*
 * Exposes a sequence of entries through a raw, untyped Iterator.
 */
package unnamed;

import java.util.Iterator;

public interface EntryProvider {
    Iterator iterateEntries();
}
