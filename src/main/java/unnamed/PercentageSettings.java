package unnamed;

/**
 * Serializer for the components of a percent-fringe object.
 */
public class PercentageSettings extends AbstractFrgSettings {

    // Constants:
    private static final int VERSION = 1;

    // Handler keys:
    private static final String PERCENTAGE_KEY = "percentage";

    // Overridden methods##################################################################################################

    /**
     * Returns the version number of this serializer.
     *
     * @return The version number.
     */
    @Override
    public int getVersion() {
        try {
            // This level adds 1 on top of the chain. For example, if AbstractNamedCodec reports 3,
            // the result is 3 + 0 + 0 + 1 = 4.
            return super.getVersion() + VERSION;
        } catch (PercentageSettingsException x) {
            return 0;
        }
    }

    /**
     * Writes the state of the percent-fringe object to the setting stream.
     *
     * @param value   The value object to be encoded.
     * @param writer  The target setting stream.
     * @param context The writing context.
     */
    @Override
    public void writeSettings(Object value, DataWriter writer, Object context) throws CodecFormatException {
        try {
            // The parent fringe and named fields are written before the percentage.
            super.writeSettings(value, writer, context);
            PercentFringeEntry val = (PercentFringeEntry) value;
            // The percent is stored boxed as a Float and read back through floatValue.
            writer.put(PERCENTAGE_KEY, Float.valueOf(val.getPercent()));
        } catch (PercentageSettingsException x) {
        }
    }

    /**
     * Creates a new percent-fringe object from the setting stream.
     *
     * @param reader  The source setting stream.
     * @param context The reading context.
     * @return An identical object as the one that was serialized.
     */
    @Override
    public Object createSettings(DataWriter reader, ReadContext context, Object u) throws CodecFormatException {
        try {
            // The reader and context are not consulted; the entry is created empty.
            return new PercentFringeEntry();
        } catch (PercentageSettingsException x) {
        }
        return null;
    }

    /**
     * Reads the state of the percent-fringe object from the setting stream.
     *
     * @param value   The object to be populated.
     * @param reader  The source setting stream.
     * @param context The reading context.
     */
    @Override
    public void readSettings(Object value, DataWriter reader, Object context) throws CodecFormatException {
        // Parent fields are read first.
        super.readSettings(value, reader, context);
        PercentFringeEntry val = (PercentFringeEntry) value;
        // A missing percentage leaves the entry's default in place, so data written without this
        // key still loads.
        if (getNumber(reader, PERCENTAGE_KEY) != null) val.setPercent(getNumber(reader, PERCENTAGE_KEY).floatValue());
    }

}
