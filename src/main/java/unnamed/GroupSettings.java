package unnamed;

/**
 * Serializer for descriptive data on a group (account).
 */
public class GroupSettings extends AbstractNamedSettings {

    // Constants:
    private static final int VERSION = 1;

    // Handler keys:
    private static final String GROUP_ID_KEY = "groupID";
    private static final String INCLUDE_KEY = "include";
    private static final String COLOR_KEY = "color";
    private static final String NUMBER_KEY = "number";
    private static final String LINES_KEY = "lines";

    // Overridden methods##################################################################################################

    /**
     * Returns the version number of this serializer.
     *
     * @return The version number.
     */
    @Override
    public int getVersion() {
        try {
            // This level adds 1. For example, if AbstractNamedCodec reports 3, the result is 3 + 0
            // + 1 = 4.
            return super.getVersion() + VERSION;
        } catch (GroupSettingsException x) {
            return 0;
        }
    }

    /**
     * Writes the state of the accounting item to the setting stream.
     *
     * @param value   The value object to be encoded.
     * @param writer  The target setting stream.
     * @param context The writing context.
     */
    @Override
    public void writeSettings(Object value, DataWriter writer, Object context) throws CodecFormatException {
        try {
            super.writeSettings(value, writer, context);
            // Any value that is not an Account2 throws ClassCastException, which is not caught
            // here.
            Account2 val = (Account2) value;
            // The ID is written from getDisplayId and read back through setId, so both must address the
            // same field for a round trip.
            writer.put(GROUP_ID_KEY, val.getDisplayId());
            writer.put(INCLUDE_KEY, Boolean.valueOf(val.isActive()));
            writer.put(COLOR_KEY, Integer.valueOf(val.getColor()));
            // The index is stored under "number" and restored through setBitNo.
            writer.put(NUMBER_KEY, Integer.valueOf(val.getIndex()));
            writer.put(LINES_KEY, Integer.valueOf(val.getLines()));
        } catch (GroupSettingsException x) {
        }
    }

    /**
     * Creates a new accounting object from the setting stream.
     *
     * @param reader  The source setting stream.
     * @param context The reading context.
     * @return An identical object as the one that was serialized.
     */
    @Override
    public Object createSettings(DataWriter reader, ReadContext context, Object u) throws CodecFormatException {
        try {
            // The reader and context are not consulted; the account is created empty.
            return new Account2();
        } catch (GroupSettingsException x) {
        }
        return null;
    }

    /**
     * Reads the state of the accounting item from the setting stream.
     *
     * @param value   The object to be populated.
     * @param reader  The source setting stream.
     * @param context The reading context.
     */
    @Override
    public void readSettings(Object value, DataWriter reader, Object context) throws CodecFormatException {
        try {
            // Named fields are read first, by the parent.
            super.readSettings(value, reader, context);
            Account2 val = (Account2) value;
            val.setId((String) reader.get(GROUP_ID_KEY));
            val.setActive(getBoolean(reader, INCLUDE_KEY));
            // Each number is unboxed without a null check. A failure part way leaves the fields
            // read before it already set.
            val.setColor(getNumber(reader, COLOR_KEY).intValue());
            val.setLines(getNumber(reader, LINES_KEY).intValue());
            val.setBitNo(getNumber(reader, NUMBER_KEY).intValue());
        } catch (GroupSettingsException x) {
        }
    }

}
