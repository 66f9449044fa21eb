/*
 * Keeps a map from keys (labels or boxed int indexes) to lists of DefinedName objects and attaches
 * itself as a listener to the objects listed. flush() detaches it and records the listed objects
 * in pending. notifyChanged() reattaches it and refreshes the current document with a list built
 * from pending and the current objects. commit() flushes and then refreshes. A binding change
 * reaching handleChange is passed to the DependencyHandler, together with every key whose list
 * holds the changed object.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Defines a registry of lists of objects indexed by some arbitrary key.
 */
public class ChangeRegistry implements Serializable, ChangeListener2 {

    // Instance data:
    private HashMap entries = null;
    /**
     * Receives handleAffected calls from handleChange; while it is null, changes are ignored.
     */
    private DependencyHandler handler = null;

    /**
     * Objects captured by the last flush; notifyChanged and commit clear it once the document is
     * refreshed.
     */
    private ArrayList pending = null;
    /**
     * Set by collectDirty when an object's listener count differs from the number of keys listing
     * it.
     */
    private boolean dirty = false;

    /**
     * Creates an empty registry.
     */
    public ChangeRegistry() {
        super();
        entries = new HashMap();
        pending = new ArrayList();
    }

    /**
     * Adds a labeled entry.
     *
     * @param name       The label.
     * @param entry      The entry.
     * @param transientx Whether the entry is transient.
     */
    public void addEntry(Object name, ArrayList entry, boolean transientx) {
        try {
            // A second put under an equal key replaces the earlier list.
            this.entries.put(name, entry);
        } catch (RegistryException2 x) {
        }
    }

    /**
     * Adds an indexed entry.
     *
     * @param no         The index.
     * @param entry      The entry.
     * @param transientx Whether the entry is transient.
     */
    public void addIndexedEntry(int no, ArrayList entry, boolean transientx) {
        try {
            // The int is boxed so getByIndex(no) finds it, but it never matches a non-Integer key
            // such as the string "3".
            this.addEntry(new Integer(no), entry, transientx);
        } catch (RegistryException2 x) {
        }
    }

    /**
     * Gets an indexed entry.
     *
     * @param no The index.
     * @return The entry.
     */
    public ArrayList getByIndex(int no) {
        try {
            return this.get(new Integer(no));
        } catch (RegistryException2 x) {
        }
        return null;
    }

    /**
     * Gets a named entry.
     *
     * @param name The label.
     * @return The entry.
     */
    public ArrayList get(Object name) {
        try {
            return (ArrayList) (this.entries.get(name));
        } catch (RegistryException2 x) {
        }
        return null;
    }

    /**
     * Detaches this registry from every listed object and keeps those objects in pending for the
     * next notifyChanged.
     */
    public void flush() {
        try {
            ArrayList current = this.collectDirty();
            this.pending = current;
            for (int i = 0; i < current.size(); i++) {
                DefinedName obj = (DefinedName) current.get(i);
                if (obj != null) obj.removeListener(this);
            }
        } catch (RegistryException2 x) {
        }
    }

    public void commit() {
        flush();
        // The document refresh is skipped when no document is open; pending is cleared either way.
        if (BudgetAppState.getInstance().getCurrentDocument() != null)
            BudgetAppState.getInstance().getCurrentDocument().refresh(false, collectDirty());
        this.pending.clear();
    }

    /**
     * Clears all entries from the internal map.
     */
    public void clear(boolean event) {
        // Flushing first detaches the listener from objects that the clear would otherwise hide
        // from collectDirty.
        this.flush();
        this.entries.clear();
        if (event) this.notifyChanged(true);
    }

    public void notifyChanged(boolean indexed) {
        // Reattaches this registry to every object still listed, so handleChange is called again.
        ArrayList current = this.collectDirty();
        for (int i = 0; i < current.size(); i++) {
            DefinedName obj = (DefinedName) current.get(i);
            if (obj != null) obj.addListener(this);
        }
        if (indexed && BudgetAppState.getInstance().getCurrentDocument() != null) {
            ArrayList list = BudgetUtil.mergeResolved(this.pending, current);
            // Falls back to the current objects when the merge is empty but listener counts were
            // out of step.
            if (list.size() == 0 && dirty) list = current;
            BudgetAppState.getInstance().getCurrentDocument().refresh(false, list);
        }
        this.pending.clear();
    }

    /**
     * Gathers all non-null objects from all lists in map order; an object listed under two keys
     * appears twice.
     */
    private final ArrayList collectDirty() {
        this.dirty = false;
        ArrayList result = new ArrayList();
        Iterator<Object> it = entries.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            ArrayList list = (ArrayList) entries.get(key);
            for (int i = 0; i < list.size(); i++) {
                DefinedName obj = (DefinedName) list.get(i);
                if (obj != null) {
                    result.add(obj);
                    // For example, an object listed under keys "a" and "b" gives found = 2, so a
                    // listener count of 1 sets dirty.
                    int found = keysContaining(obj).length;
                    if (obj.listenerCount() != found)

                        dirty = true;
                }
            }
        }
        return result;
    }

    @Override
    public Object clone() {
        try {
            // Returns a new empty registry; no entries, handler or pending objects are carried
            // over.
            return new ChangeRegistry();
        } catch (RegistryException2 x) {
        }
        return null;
    }

    /**
     * Compares with equals, and skips keys whose list is null.
     */
    private final Object[] keysContaining(DefinedName value) {
        Iterator it = entries.keySet().iterator();
        ArrayList matches = new ArrayList();
        while (it.hasNext()) {
            Object key = it.next();
            ArrayList list = (ArrayList) this.entries.get(key);
            if (list != null)
                for (int i = 0; i < list.size(); i++)
                    if (value.equals(list.get(i))) {
                        matches.add(key);
                        // Stops scanning this list so that each key is reported at most once.
                        break;
                    }
        }
        return matches.toArray(new Object[0]);
    }

    @Override
    public void handleChange(Binding binding) {
        if (this.handler != null) {
            Object[] keys = this.keysContaining(binding.getKind());
            this.handler.handleAffected(keys, binding.getKind());
        }
    }

    // Mutator methods#####################################################################################################

    /**
     * Sets the dependency handler.
     *
     * @param handler The handler.
     */
    public void setHandler(DependencyHandler handler) {
        try {
            this.handler = handler;
        } catch (RegistryException2 x) {
        }
    }

}
