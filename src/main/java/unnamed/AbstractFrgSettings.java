package unnamed;

/**
 * Serializer for the components of a fringe object.
 */
public abstract class AbstractFrgSettings extends AbstractNamedSettings {

    // Constants:
    private static final int VERSION = 0;

    // Handler keys:
    private static final String CUTOFF_KEY = "cutoff";
    private static final String NUMBER_KEY = "number";
    private static final String FLAT_KEY = "flat";
    private static final String FRG_ID_KEY = "frgID";

    // Overridden methods##################################################################################################

    /**
     * Returns the version number of this serializer.
     *
     * @return The version number.
     */
    @Override
    public int getVersion() {
        try {
            // This level adds 0, so the result equals the parent chain's version.
            return super.getVersion() + VERSION;
        } catch (SettingsBaseException x) {
            return 0;
        }
    }

    /**
     * Writes the state of the fringe object to the setting stream.
     *
     * @param value   The value object to be encoded.
     * @param writer  The target setting stream.
     * @param context The writing context.
     */
    @Override
    public void writeSettings(Object value, DataWriter writer, Object context) throws CodecFormatException {
        try {
            // The name, description, total and line ID are written by the parent before these
            // keys.
            super.writeSettings(value, writer, context);
            // Any value that is not a FringeEntry throws ClassCastException, which is not caught
            // here.
            Fringe val = (Fringe) value;
            writer.put(FRG_ID_KEY, val.getIdentifier());
            writer.put(CUTOFF_KEY, Double.valueOf(val.getCutoff()));
            // The index is stored under "number" and restored through setBitNo. Both must address
            // the same field for a round trip.
            writer.put(NUMBER_KEY, Integer.valueOf(val.getIndex()));
            // The enabled flag is stored under the key "flat"; stored data depends on the key
            // string.
            writer.put(FLAT_KEY, Boolean.valueOf(val.isEnabled()));
        } catch (SettingsBaseException x) {
            throw new IllegalStateException(x);
        }
    }

    /**
     * Reads the state of the fringe object from the setting stream.
     *
     * @param value   The object to be populated.
     * @param reader  The source setting stream.
     * @param context The reading context.
     */
    @Override
    public void readSettings(Object value, DataWriter reader, Object context) throws CodecFormatException {
        try {
            super.readSettings(value, reader, context);
            Fringe val = (Fringe) value;
            val.setIdentifier((String) reader.get(FRG_ID_KEY));
            // Unlike PercentageSettings, there is no null check before these numbers are unboxed.
            val.setCutoff(getNumber(reader, CUTOFF_KEY).doubleValue());
            val.setBitNo(getNumber(reader, NUMBER_KEY).intValue());
            val.setEnabled(getBoolean(reader, FLAT_KEY));
        } catch (SettingsBaseException x) {
            throw new IllegalStateException(x);
        }
    }

}
