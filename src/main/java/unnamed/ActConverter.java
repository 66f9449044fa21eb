package unnamed;

/**
 * The class that converts act objects to and from data files.
 * @see Act
 */
public class ActConverter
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
		// For example, a superclass version of 3 gives 4. The result is 0 only if an
		// ActConverterException is thrown.
		return super.getVersion() + VERSION;
		} catch(ActConverterException e) {
			return 0;
		}
	}
	
	/**
	 * Writes the settings of the specified <code>Act</code> to the
	 * specified data writer.
	 * @param value - the <code>Act</code> object to save
	 * @param writer - the location to save the <code>Act</code> data to
	 * @param context - the resource container of an <code>Act</code>
	 * @throws CodecFormatException if errors occur writing the object
	 */
	@Override
	public void writeSettings(Object value, DataWriter writer,
		Object context)
		throws CodecFormatException
	{
		try {
		// Only the superclass settings are written for an Act; no extra keys are added.
		super.writeSettings(value, writer, context);
		} catch(ActConverterException e) {}
	}
	
	/**
	 * Creates a new <code>Act</code> object.
	 * @param value - the location to read data from
	 * @param context - the read context
	 * @param copyObject - the resource container of the <code>Act</code>
	 * object to create
	 * @throws CodecFormatException if errors occur creating the object
	 */
	@Override
	public Object unmarshal(DataWriter value, ReadContext context,
		Object copyObject)
		throws CodecFormatException
	{
		try {
		// Always returns a new Act. None of the arguments are read.
		return new SetLineItemData();
		} catch(ActConverterException e) {
			return null;
		}
	}
}
