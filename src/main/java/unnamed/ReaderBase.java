package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the entries written by a WriterBase, then rebuilds the objects from them: each object is
 * created by its converter, registered under its reference, and filled once the references among
 * its values are resolved, so objects met again are shared as they were when written.
 */
public abstract class ReaderBase implements ReadContext {

    private final Map<Class, ValueConverter> converters;
    private final Map<String, Class> classes;
    private final Map<ObjectRef, DataWriter> entries = new HashMap<ObjectRef, DataWriter>();
    private final Map<ObjectRef, Object> objects = new HashMap<ObjectRef, Object>();
    private Object seed;

    public ReaderBase(Map<Class, ValueConverter> converters, Map<String, Class> icMap) {
        this.converters = converters;
        this.classes = icMap;
    }

    @Override
    public Object read(Object seed) throws IOException {
        this.seed = seed;
        readContent(seed);
        return readObject(seed);
    }

    public abstract Object readObject(Object seed) throws CodecFormatException;

    public abstract void readContent(Object seed) throws IOException, CodecFormatException;

    public abstract void populate(Object ref, Object value) throws CodecFormatException;

    public abstract Object resolve(Object ref, Object seed) throws CodecFormatException;

    protected void addEntry(ObjectRef ref, DataWriter entry) {
        entries.put(ref, entry);
    }

    /**
     * @return The object of the reference, built from its entry the first time it is asked for.
     */
    protected Object resolveRef(ObjectRef ref, Object seed) throws CodecFormatException {
        if (objects.containsKey(ref))
            return objects.get(ref);
        DataWriter entry = entryOf(ref);
        Object object = converterOf(entry).readFrom(entry, this, seed);
        objects.put(ref, object);
        fill(object, entry, seed);
        return object;
    }

    /**
     * Fills value, instead of a new object, from the entry of the reference.
     */
    protected void populateRef(ObjectRef ref, Object value) throws CodecFormatException {
        DataWriter entry = entryOf(ref);
        objects.put(ref, value);
        fill(value, entry, seed);
    }

    /**
     * @return The class written under the name: the aliased class, else the Java class.
     */
    protected Class classForName(String name) throws ClassNotFoundException {
        Class type = (classes == null) ? null : classes.get(name);
        return (type != null) ? type : Class.forName(name);
    }

    private DataWriter entryOf(ObjectRef ref) throws CodecFormatException {
        DataWriter entry = entries.get(ref);
        if (entry == null)
            throw new CodecFormatException("No entry for $" + ref + ";");
        return entry;
    }

    private ValueConverter converterOf(DataWriter entry) throws CodecFormatException {
        ValueConverter converter = WriterBase.converterFor(converters, entry.getType());
        if (converter == null)
            throw new CodecFormatException("No converter for " + entry.getType().getName() + ".");
        return converter;
    }

    private void fill(Object target, DataWriter entry, Object seed) throws CodecFormatException {
        DataWriter content = new DataWriter(entry.getType());
        content.setVersion(entry.getVersion());
        for (Object key : entry.keys())
            content.put(resolve(key, seed), resolve(entry.get(key), seed));
        for (int i = 0; i < entry.size(); i++)
            content.add(resolve(entry.get(i), seed));
        converterOf(entry).decode(target, content, seed);
    }
}
