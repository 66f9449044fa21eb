/*
 * Writes any Java array as its elements in index order, and rebuilds one by first allocating an
 * array of the recorded component type and entry count, then filling each slot by index from the
 * reader; create must run before read.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * Handles serialisation of all arrays.
 */
public class ArraySerializer extends AbstractNamedCodec {

    /**
     * Singleton instance of this serializer.
     */
    public static final ArraySerializer INSTANCE = new ArraySerializer();

    /**
     * Version of this serializer.
     */
    private static final int VERSION = 1;

    @Override
    public int getVersion() {
        try {
            // Adds this serializer's VERSION (1) to the base codec's version, so a base version of
            // 2 reports 3.
            return super.getVersion() + VERSION;
        } catch (ArrayException e) {
            return 0;
        }
    }

    @Override
    public void write(Object value, DataWriter writer, Object referenceContext) {
        try {
            // java.lang.reflect.Array handles primitive and object arrays alike, and Array.get
            // boxes primitive elements before they are written.
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                writer.writeObject(Array.get(value, i));
            }
        } catch (ArrayException e) {
        }
    }

    @Override
    public Object create(DataWriter writer, ReadContext referenceContext, Object value) throws CodecFormatException {
        try {
            // The entry count becomes the array length, and read later fills exactly that many
            // slots.
            return Array.newInstance(writer.getObjectClass().getComponentType(), writer.getEntryCount());
        } catch (ArrayException e) {
            return null;
        }
    }

    @Override
    public void read(Object value, DataWriter writer, Object referenceContext) {
        try {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                Array.set(value, i, writer.readObject(i));
            }
        } catch (ArrayException e) {
        }
    }
}
