package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Serializer for general descriptive data on a line-item object.
 */
public abstract class AbstractNamedSettings extends AbstractNamedCodec {

    // Constants:
    private static final int VERSION = 0;

    // Handler keys:
    private static final String NAME_KEY = "name";
    private static final String DESCR_KEY = "descr";
    private static final String TOTAL_KEY = "total";
    private static final String LINE_ID_KEY = "lineID";

    // Overridden methods##################################################################################################

    /**
     * Returns the version number of this serializer.
     *
     * @return The version number.
     */
    @Override
    public int getVersion() {
        try {
            // This level adds 0 to AbstractNamedCodec's version.
            return super.getVersion() + VERSION;
        } catch (NamedSettingsException x) {
        }
        return 0;
    }

    /**
     * Writes the state of the POJO to the setting stream.
     *
     * @param value   The value object to be encoded.
     * @param writer  The target setting stream.
     * @param context The writing context.
     */
    @Override
    public void writeSettings(Object value, DataWriter writer, Object context) throws CodecFormatException {
        try {
            // There is no super.writeSettings call, so these four keys are the root fields every
            // subclass writes.
            LineItemData val = (LineItemData) value;
            writer.put(NAME_KEY, val.getName());
            // The description is written from describe() and read back through setDescription.
            writer.put(DESCR_KEY, val.describe());
            writer.put(TOTAL_KEY, Double.valueOf(val.getTotal()));
            writer.put(LINE_ID_KEY, Integer.valueOf(val.getId()));
        } catch (NamedSettingsException x) {
            throw x;
        }
    }

    @Override
    public void readSettings(Object value, DataWriter reader, Object context) throws CodecFormatException {
        try {
            LineItemData val = (LineItemData) value;
            // A missing name becomes the empty string, while a missing description stays null.
            val.setName((String) reader.get(NAME_KEY) == null ? "" : (String) reader.get(NAME_KEY));
            val.setDescription((String) reader.get(DESCR_KEY));
            // The total and ID are unboxed without a null check.
            val.setTotal(getNumber(reader, TOTAL_KEY).doubleValue());
            val.setId(getNumber(reader, LINE_ID_KEY).intValue());
        } catch (NamedSettingsException x) {
            throw x;
        }
    }

    /**
     * Generates a list of {@link Double} values derived from the constituent elements of a {@link DoubleVector}.
     *
     * @param array The source vector.
     * @return A list of the values in the array. Null if the value is null or the array is empty.
     */
    public static List<Double> toDoubleList(DoubleVector array) {
        int i;
        if (array == null) return null;
        int size = array.size();
        // Both null and empty input return null, never an empty list, so callers must handle null.
        if (size == 0) return null;
        ArrayList list = new ArrayList(size);
        // Elements are copied in index order. For example, a vector holding 2.5 and 4.0 gives
        // [2.5, 4.0].
        for (i = 0; i < size; i++)
            list.add(new Double(array.get(i)));
        return list;
    }

    /**
     * Generates a list of {@link Object}s derived from the constituent elements of a {@link SparseObjectArray}.
     *
     * @param array The source array.
     * @return A list of the values in the array. Null if the value is null or the array is empty.
     */
    public static List<Object> toObjectList(SparseObjectArray array) {
        try {
            int i;
            if (array == null) return null;
            // The length comes from capacity(), so every slot index below it is copied.
            int size = array.capacity();
            if (size == 0) return null;
            ArrayList list = new ArrayList(size);
            for (i = 0; i < size; i++)
                list.add(array.get(i));
            return list;
        } catch (NamedSettingsException x) {
        }
        return null;
    }

    /**
     * Generates a list of {@link Integer} values derived from the constituent elements of a {@link GrowableIntArray}.
     *
     * @param array The source array.
     * @return A list of the values in the array. Null if the value is null or the array is empty.
     */
    public static List<Integer> toIntegerList(GrowableIntArray array) {
        try {
            int i;
            if (array == null) return null;
            int size = array.size();
            // Both null and empty input return null, never an empty list.
            if (size == 0) return null;
            ArrayList list = new ArrayList(size);
            for (i = 0; i < size; i++)
                list.add(new Integer(array.get(i)));
            return list;
        } catch (NamedSettingsException x) {
        }
        return null;
    }

    // Array conversion methods############################################################################################

    /**
     * Generates a {@link DoubleVector} array derived from the values contained in a {@link List} of {@link Double}
     * values.
     *
     * @param list The source list.
     * @return The array containing the same values.
     */
    public static DoubleVector toDoubleArray(List<Double> list) {
        int i;
        try {
            // Empty maps to null in both directions, so an empty list and a null round-trip alike.
            if (list == null) return null;
            int size = list.size();
            if (size == 0) return null;
            DoubleVector array = new DoubleVector(size);
            for (i = 0; i < size; i++)
                array.set(i, list.get(i).doubleValue());
            return array;
        } catch (NamedSettingsException x) {
        }
        return null;
    }

    /**
     * Generates a {@link GrowableIntArray} array derived from the values contained in a {@link List} of {@link Integer}
     * values.
     *
     * @param list The source list.
     * @return The array containing the same values.
     */
    public static GrowableIntArray toIntArray(List<Integer> list) {
        int i;
        if (list == null) return null;
        int size = list.size();
        if (size == 0) return null;
        GrowableIntArray array = new GrowableIntArray(size);
        for (i = 0; i < size; i++)
            array.set(i, list.get(i).intValue());
        return array;
    }

    /**
     * Generates a {@link SparseObjectArray} array derived from the values contained in a {@link List} of
     * {@link Object}s.
     *
     * @param list The source list.
     * @return The array containing the same values.
     */
    public static SparseObjectArray toObjectArray(List<Object> list) {
        int i;
        if (list == null) return null;
        int size = list.size();
        if (size == 0) return null;
        SparseObjectArray array = new SparseObjectArray(size);
        for (i = 0; i < size; i++)
            array.set(i, list.get(i));
        return array;
    }

    // Serialization methods###############################################################################################

    /**
     * Generates a {@link BitSet} bitmask with a number set for each element of the specified element indices.
     *
     * @param list The source list.
     * @return The bitset. NULL if the source list was empty.
     */
    public static BitSet toBitSet(List<? extends Indexed> list) {
        // Null or empty input gives null, not an empty BitSet.
        if (list == null || list.size() == 0) return null;
        BitSet set = new BitSet();
        int size = list.size();
        for (int i = 0; i < size; i++)
            set.set(list.get(i).getIndex());
        return set;
    }

    /**
     * Generates a comma-separated list of the names of the line items contained in a {@link List}.
     *
     * @param list The source list.
     * @return The comma-separated names. NULL if the source list was empty.
     */
    public static String toNameList(List<? extends LineItemData> list) {
        if (list == null || list.size() == 0) return null;
        StringBuilder buf = new StringBuilder();
        String delim = "";
        for (int i = 0, is = list.size(); i < is; i++) {
            // Commas are added with no space and names are not escaped. For example, names A and B
            // give "A,B". A null name appends "null".
            if (i > 0) buf.append(',');
            buf.append(list.get(i).getName());
        }
        return buf.toString();
    }

}
