/*
 * Keyed values and positional elements live in separate collections, so get(Object) and get(int)
 * read different data; the String-keyed and alternative-named methods only delegate to put, get,
 * add and size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One encoded object of the text codec: its class, the version of its converter, its keyed
 * values in the order they were put, and its ordered elements.
 */
public class DataWriter {

    private final Class type;
    /**
     * Stays 0 until setVersion is called.
     */
    private int version;
    /**
     * Insertion order is kept, so keys() iterates in first-put order; putting an existing key
     * replaces its value without moving it.
     */
    private final Map<Object, Object> values = new LinkedHashMap<Object, Object>();
    private final List<Object> elements = new ArrayList<Object>();

    public DataWriter(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }

    public Class getObjectClass() {
        return getType();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void put(Object key, Object value) {
        values.put(key, value);
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object get(Object key) {
        return values.get(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    /**
     * The key set is a live view of the map, not a copy.
     */
    public Collection keys() {
        return values.keySet();
    }

    public void add(Object element) {
        elements.add(element);
    }

    public void writeObject(Object element) {
        add(element);
    }

    /**
     * An int argument picks this overload, but a boxed Integer picks get(Object). Indices outside
     * 0 to size()-1 throw.
     */
    public Object get(int index) {
        return elements.get(index);
    }

    public Object element(int index) {
        return get(index);
    }

    public Object readObject(int index) {
        return get(index);
    }

    public int size() {
        return elements.size();
    }

    public int elementCount() {
        return size();
    }

    /**
     * Counts elements only; keyed values are not included.
     */
    public int getEntryCount() {
        return size();
    }
}
