package unnamed;

/**
 * Serializer for the components of a calculator object.
 */
public abstract class AbstractCalcSettings extends AbstractNamedSettings {

    // Constants:
    private static final int VERSION = 0;

    // Handler keys:
    private static final String DISPLAY_KEY = "display";
    private static final String CALC_KEY = "calc";
    private static final String UNIT_KEY = "unit";
    private static final String DECIMALS_KEY = "decimals";
    private static final String GROUP_ID_KEY = "groupID";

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
        } catch (CalcSettingsException x) {
            throw new IllegalStateException(x);
        }
    }

    /**
     * Writes the state of the accounting line item to the setting stream.
     *
     * @param value   The value object to be encoded.
     * @param writer  The target setting stream.
     * @param context The writing context.
     */
    @Override
    public void writeSettings(Object value, DataWriter writer, Object context) throws CodecFormatException {
        try {
            super.writeSettings(value, writer, context);
            // Any value that is not a LineItem2 throws ClassCastException, which is not caught
            // here.
            LineItem2 val = (LineItem2) value;
            writer.put(DISPLAY_KEY, Boolean.valueOf(val.isDisplay()));
            writer.put(CALC_KEY, val.getCalc());
            writer.put(UNIT_KEY, val.getUnit());
            // The sequence number is stored under "decimals", and readSettings maps that key back
            // to setSequenceNo.
            writer.put(DECIMALS_KEY, Integer.valueOf(val.getSequenceNo()));
            writer.put(GROUP_ID_KEY, val.getGroupId());
        } catch (CalcSettingsException x) {
            throw new IllegalStateException(x);
        }
    }

    @Override
    public Object createSettings(DataWriter reader, ReadContext context, Object u) throws CodecFormatException {
        try {
            // The entry is created empty; subclasses inherit this factory unless they override it.
            return new LineItem2();
        } catch (CalcSettingsException x) {
        }
        return null;
    }

    @Override
    public void readSettings(Object value, DataWriter reader, Object context) throws CodecFormatException {
        try {
            // Named fields are read first, by the parent.
            super.readSettings(value, reader, context);
            LineItem2 val = (LineItem2) value;
            val.setDisplay(getBoolean(reader, DISPLAY_KEY));
            val.setCalc((String) reader.get(CALC_KEY));
            val.setUnit((String) reader.get(UNIT_KEY));
            val.setGroupId((String) reader.get(GROUP_ID_KEY));
            // This is read last, so a failed unboxing leaves all earlier fields already set.
            val.setSequenceNo(getNumber(reader, DECIMALS_KEY).intValue());
        } catch (CalcSettingsException x) {
            throw new IllegalStateException(x);
        }
    }

}
