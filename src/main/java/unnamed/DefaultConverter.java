package unnamed;

/**
 * The class that converts <code>LocationLineItemXml</code> objects
 * to and from a data file.
 * @see LocationLineItemXml
 */
public class DefaultConverter
	extends AbstractNamedSettings
{
	/**
	 * The amount added to the version of the superclass converter.
	 */
	private static final int VERSION = 1;
	
	/**
	 * Returns the version number that this converter identifies.
	 * @return the version of the superclass converter plus one
	 */
	@Override
	public int getVersion()
	{
		try {
		// For example, a superclass version of 3 gives 4. The result is 0 only if a
		// DefaultConverterException is thrown.
		return super.getVersion() + VERSION;
		} catch(DefaultConverterException e) {
			return 0;
		}
	}
	
	/**
	 * Writes the settings of the specified object to the specified
	 * data writer.
	 * @param value - the <code>LocationLineItemXml</code>
	 * object to save
	 * @param writer - the location to save the data to
	 * @param context - the resource container of the object
	 * @throws CodecFormatException if errors occur writing the object
	 */
	@Override
	public void writeSettings(Object value, DataWriter writer,
		Object context)
		throws CodecFormatException
	{
		try {
		// This converter writes only the superclass settings; it adds no keys of its own.
		super.writeSettings(value, writer, context);
		} catch(DefaultConverterException e) {}
	}
	
	/**
	 * Creates a new location line item object.
	 * @param value - the location to read data from
	 * @param context - the read context
	 * @param copyObject - the resource container of the object
	 * @throws CodecFormatException if errors occur creating
	 * the object
	 */
	@Override
	public Object unmarshal(DataWriter value, ReadContext context,
		Object copyObject)
		throws CodecFormatException
	{
		try {
		// Always returns a new empty object. The reader, context and copyObject arguments are not
		// used.
		return new LocationLineItemXml();
		} catch(DefaultConverterException e) {
			return null;
		}
	}
}
