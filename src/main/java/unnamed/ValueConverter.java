package unnamed;

/**
 ** An interface to convert object values
 ** to and from DataWriters.
 **/
public
interface ValueConverter {

// Methods.

/**
 ** Get the version number of this converter; incrementing it
 ** implies that its associated object's encoded values are
 ** encoded differently from the previous version.
 **
 ** @return The version number of this converter.
 **/
	abstract
	int getVersion();

/**
 ** Describe the content of value in writer.
 **
 ** @param value An object handled by this converter.
 ** @param writer A DataWriter to receive the object's content.
 **
 ** @throws CodecFormatException if the value cannot be encoded.
 **/
	abstract
	void encode(Object value, DataWriter writer, Object locale)
	    throws CodecFormatException;

/**
 ** Recreate an object from a DataWriter.
 **
 ** @param reader A DataWriter that encodes details of the object to read.
 ** @param rc The ReadContext the object is being read from.
 **
 ** @return A reconstructed object.
 **/
	abstract
	Object readFrom(DataWriter reader, ReadContext rc, Object ref)
	    throws CodecFormatException;

/**
 ** Fill target with the content described by reader.
 **
 ** @param target An instance of the Class that this converter understands.
 ** @param reader A DataWriter that encodes the details of the object to read.
 **/
	abstract
	void decode(Object target, DataWriter reader, Object vCr)
	    throws CodecFormatException;}
