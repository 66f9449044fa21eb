package unnamed;

/**
 * Base of the value converters. Each of the three steps of a converter can be overridden under
 * any of the names the converters use (encode/write/writeSettings, readFrom/create/createSettings/
 * unmarshal, decode/read/readSettings); each name hands on to the next one.
 */
public abstract class AbstractNamedCodec implements ValueConverter {

    private static final int VERSION = 1;

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void encode(Object value, DataWriter writer, Object context) throws CodecFormatException {
        write(value, writer, context);
    }

    @Override
    public Object readFrom(DataWriter reader, ReadContext rc, Object seed) throws CodecFormatException {
        return create(reader, rc, seed);
    }

    @Override
    public void decode(Object target, DataWriter reader, Object context) throws CodecFormatException {
        read(target, reader, context);
    }

    public void write(Object value, DataWriter writer, Object context) throws CodecFormatException {
        writeSettings(value, writer, context);
    }

    public Object create(DataWriter reader, ReadContext rc, Object seed) throws CodecFormatException {
        return createSettings(reader, rc, seed);
    }

    public void read(Object target, DataWriter reader, Object context) throws CodecFormatException {
        readSettings(target, reader, context);
    }

    public void writeSettings(Object value, DataWriter writer, Object context) throws CodecFormatException {
    }

    public Object createSettings(DataWriter reader, ReadContext rc, Object seed) throws CodecFormatException {
        return unmarshal(reader, rc, seed);
    }

    public void readSettings(Object target, DataWriter reader, Object context) throws CodecFormatException {
    }

    /**
     * @return A new instance of the written class, made with its no-argument constructor.
     */
    public Object unmarshal(DataWriter reader, ReadContext rc, Object seed) throws CodecFormatException {
        return newInstance(reader.getType());
    }

    protected static Number getNumber(DataWriter reader, String key) {
        return (Number) reader.get(key);
    }

    protected static boolean getBoolean(DataWriter reader, String key) {
        return Boolean.TRUE.equals(reader.get(key));
    }

    protected static Object newInstance(Class type) throws CodecFormatException {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException x) {
            throw new CodecFormatException("Can't construct object", x);
        }
    }
}
