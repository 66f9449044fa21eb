package unnamed;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Writes an object graph as a sequence of entries, one per object met, the first one being the
 * object written. Values that refer to other objects are replaced by those objects' references,
 * so an object met again is written once.
 */
public abstract class WriterBase implements ObjectWriter {

    private final Map<Class, ? extends ValueConverter> converters;
    private final Map<Class, String> classNames;
    private Map<Object, ObjectRef> refs;
    private LinkedList<Object> pending;

    public WriterBase(Map<Class, ? extends ValueConverter> converters, Map<Class, String> cnMap) {
        this.converters = converters;
        this.classNames = cnMap;
    }

    /**
     * @param value The object to write; it gets the first reference.
     * @param seed  The context passed to every ValueConverter.
     */
    @Override
    public void write(Object value, Object seed) throws IOException {
        refs = new IdentityHashMap<Object, ObjectRef>();
        pending = new LinkedList<Object>();
        writeHeader();
        refFor(value);
        while (!pending.isEmpty()) {
            Object object = pending.removeFirst();
            Class type = object.getClass();
            ValueConverter converter = converterFor(converters, type);
            if (converter == null)
                throw new CodecFormatException("No converter for " + type.getName() + ".");
            DataWriter content = new DataWriter(type);
            converter.encode(object, content, seed);
            DataWriter entry = new DataWriter(type);
            entry.setVersion(converter.getVersion());
            for (Object key : content.keys())
                entry.put(refFor(key), refFor(content.get(key)));
            for (int i = 0; i < content.size(); i++)
                entry.add(refFor(content.get(i)));
            writeEntry(refs.get(object), entry);
        }
        writeFooter();
    }

    public abstract void writeHeader() throws IOException;

    public abstract void writeFooter() throws IOException;

    /**
     * @return True if the object is written as an entry of its own and referred to.
     */
    public abstract boolean isWritable(Object object);

    public abstract ObjectRef assignRef(Object object);

    public abstract void writeEntry(ObjectRef key, DataWriter writer) throws IOException;

    /**
     * @return The name the class is written under: its alias, else its Java name.
     */
    protected String nameOf(Class type) {
        String name = (classNames == null) ? null : classNames.get(type);
        return (name != null) ? name : type.getName();
    }

    /// Returns the object's reference, giving it one and queueing it the first time it is met.
    private Object refFor(Object object) {
        if (!isWritable(object))
            return object;
        ObjectRef ref = refs.get(object);
        if (ref == null) {
            ref = assignRef(object);
            refs.put(object, ref);
            pending.add(object);
        }
        return ref;
    }

    /**
     * Finds the converter of a class: the one mapped to the class itself, else to its nearest
     * superclass or interface; arrays fall back on the converter of Object[].
     */
    static ValueConverter converterFor(Map<Class, ? extends ValueConverter> map, Class type) {
        if (map == null)
            return null;
        for (Class c = type; c != null; c = c.getSuperclass()) {
            ValueConverter converter = interfaceConverter(map, c);
            if (converter != null)
                return converter;
        }
        return type.isArray() ? map.get(Object[].class) : null;
    }

    private static ValueConverter interfaceConverter(Map<Class, ? extends ValueConverter> map, Class type) {
        ValueConverter converter = map.get(type);
        for (int i = 0; converter == null && i < type.getInterfaces().length; i++)
            converter = interfaceConverter(map, type.getInterfaces()[i]);
        return converter;
    }
}
