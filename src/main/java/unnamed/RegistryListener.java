package unnamed;

import java.util.ArrayList;

/**
 * Defines the interface for an event listener that responds to object map events.
 */
public interface RegistryListener {

    /**
     * Adds a named entry to the map.
     *
     * @param oid        The string key.
     * @param value      The object.
     * @param transientx Whether the entry is transient or not.
     */
    void addEntry(Object oid, ArrayList value, boolean transientx);

    /**
     * Adds an indexed entry to the map.
     *
     * @param oid        The integer key.
     * @param value      The object.
     * @param transientx Whether the entry is transient or not.
     */
    void addIndexedEntry(int oid, ArrayList value, boolean transientx);

    /**
     * Notifies of a change to the map.
     *
     * @param suppress Whether the current document is notified.
     */
    void notifyChanged(boolean suppress);

}
