package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 ** A ValueConverter that knows how to read and write Maps.
 **/
public
class MapConverter extends AbstractNamedCodec {

/// The MapConverter singleton.
	public static final
	MapConverter INSTANCE;

	private static final int version = 1;

// Static initializer.

	static	{MapConverter instance = null;
		try {instance = new MapConverter();}
		catch (ConversionException2 x)
			{}
		INSTANCE = instance;}

// Constructor(s).

	public
	MapConverter()
	    {super();}

// Implementation of ValueConverter.

/// One more than the base version.
	@Override
	public
	int getVersion()
	    {try {return super.getVersion() + 1;}
	    catch (ConversionException2 x)
		{return 0;}}

/// Write each of the map's entries as a key/value pair.
	@Override
	public
	void encode(Object v, DataWriter writer, Object locale)
	    {try {for (Map.Entry element : ((Map<?,?>) v).entrySet())
		writer.put(element.getKey(), element.getValue());}
	    catch (ConversionException2 x)
		{}}

/// Return a new instance of the Map class but don't populate it.
	@Override
	public
	Object readFrom(DataWriter reader, ReadContext rc, Object ref)
	    throws CodecFormatException
	    {try {return newInstance(reader.getType());}
	    catch (ConversionException2 x)
		{return null;}}

/// Put content into target from reader.
	@Override
	public
	void decode(Object target, DataWriter reader, Object vCr)
{Map targetMap = (Map) target;
		Object key;
		for (Iterator keys = reader.keys().iterator(); keys.hasNext();)
			{key = keys.next();
			targetMap.put(key, reader.get(key));}}}
