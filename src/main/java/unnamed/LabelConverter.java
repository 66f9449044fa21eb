package unnamed;

/**
 * The class that converts the
 * settings for a <code>UnitItem</code> object to and
 * from a data file.
 */
public class LabelConverter
	extends AbstractNamedSettings
{
	/**
	 * The amount added to the version of the superclass converter.
	 */
	private static final int VERSION = 1;
	
	/** The key that identifies the singular unit item name in
	 * a data file */
	private static final String SINGULAR_KEY = "singular";
	/** The key that identifies the plural unit item name in
	 * a data file */
	private static final String PLURAL_KEY = "plural";
	
	/**
	 * Returns the version number that this converter identifies.
	 * @return the version of the superclass converter plus one
	 */
	@Override
	public int getVersion()
	{
		try {
		// For example, a superclass version of 3 gives 4. The result is 0 only if a
		// LabelConverterException is thrown.
		return super.getVersion() + VERSION;
		} catch(LabelConverterException e) {
			return 0;
		}
	}
	
	/**
	 * Writes the singular and plural names of the specified unit
	 * item to the specified data writer.
	 * @param value - the <code>UnitItem</code>
	 * object to save
	 * @param writer - the location to save the <code>UnitItem</code>
	 * data to
	 * @param context - the resource container of a <code>UnitItem</code>
	 * object
	 * @throws CodecFormatException if errors occur writing the object
	 * @see UnitItem
	 */
	@Override
	public void writeSettings(Object value, DataWriter writer,
		Object context)
		throws CodecFormatException
	{
		try {
		// The superclass settings are written before the two names; readSettings follows the same
		// order.
		super.writeSettings(value, writer, context);
		UnitItem unitItem = (UnitItem)value;
		
		// The names are written as returned, and one or both may be null.
		writer.putValue(SINGULAR_KEY,
			unitItem.getSingular());
		writer.putValue(PLURAL_KEY,
			unitItem.getPlural());
		} catch(LabelConverterException e) {}
	}
	
	/**
	 * Creates a new unit item object.
	 * @param value - the location to read data from
	 * @param context - the read context
	 * @param copyObject - the resource container of the unit
	 * item object to create
	 * @throws CodecFormatException if errors occur creating
	 * the object
	 * @see UnitItem
	 */
	@Override
	public Object unmarshal(DataWriter value, ReadContext context,
		Object copyObject)
		throws CodecFormatException
	{
		try {
		// Returns a new UnitItem whose names are set later by readSettings.
		return new UnitItem();
		} catch(LabelConverterException e) {
			return null;
		}
	}
	
	/**
	 * Initializes the singular and plural unit names of the
	 * specified <code>UnitItem</code> object.
	 * @param value - the <code>UnitItem</code> object
	 * @param reader - the location to read the values of the
	 * singular and plural names from
	 * @param settings - the resource container of the unit
	 * item object to initialize
	 * @see UnitItem
	 */
	@Override
	public void readSettings(Object value, DataWriter reader,
		Object settings)
		throws CodecFormatException
	{
		try {
		// Only LabelConverterException is caught. A ClassCastException from the casts below still
		// leaves the method.
		super.readSettings(value, reader, settings);
		UnitItem unitItem = (UnitItem)value;
		
		// Each value must be a String or be absent. Whatever getValue returns for a missing key
		// goes straight to the setter.
		unitItem.setSingular((String)reader
			.getValue(SINGULAR_KEY));
		unitItem.setPlural((String)reader
			.getValue(PLURAL_KEY));
		} catch(LabelConverterException e) {}
	}
}
