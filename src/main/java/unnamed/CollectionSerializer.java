/*
 * Writes a collection as its elements in iteration order, and rebuilds it by instantiating the
 * recorded collection class and then adding each entry by index from the reader; create must run
 * before read.
 */
package unnamed;

import java.util.Collection;

/**
 * Handles serialisation of all collections.
 */
public class CollectionSerializer extends AbstractNamedCodec {

    /**
     * Singleton instance of this serializer.
     */
    public static final CollectionSerializer INSTANCE = new CollectionSerializer();

    /**
     * Version of this serializer.
     */
    private static final int VERSION = 1;

    @Override
    public int getVersion() {
        try {
            // Adds VERSION (1) to the base codec's version.
            return super.getVersion() + VERSION;
        } catch (CollectionException e) {
            return 0;
        }
    }

    @Override
    public void write(Object value, DataWriter writer, Object referenceContext) {
        // The cast throws ClassCastException for any value that is not a Collection.
        Collection c = (Collection) value;
        for (Object o : c) {
            writer.writeObject(o);
        }
    }

    @Override
    public Object create(DataWriter writer, ReadContext referenceContext, Object value) throws CodecFormatException {
        try {
            return newInstance(writer.getObjectClass());
        } catch (CollectionException e) {
            return null;
        }
    }

    @Override
    public void read(Object value, DataWriter writer, Object referenceContext) {
        try {
            Collection c = (Collection) value;
            // Entries are added in index order from 0 to count minus one, so a list keeps the
            // written order while a set drops duplicates.
            int numEntries = writer.getEntryCount();
            for (int i = 0; i < numEntries; i++) {
                c.add(writer.readObject(i));
            }
        } catch (CollectionException e) {
        }
    }
}
