package unnamed;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 ** A ReaderBase that reads objects from a character sequence.
 **/
public
class TextReader
	extends ReaderBase {

/// Marks that no character is pushed back; also the end-of-stream value.
	private static final
	int NONE = -1;
/// The value which, if subtracted from an escaped character read from the input, produces its ordinal value.
	private static final
	int ESCAPE_OFFSET = 2097152;

// Instance fields.

/// The input from which we read our characters.
	private Reader source;
/// Scratch buffer.
	private StringBuilder buffer;
/// A character pushed back to be read again, or NONE.
	private int pushedBack;
/// The entry currently being read.
	private DataWriter entry;
/// The reference of the entry currently being read.
	private ObjectRef entryRef;
/// Scratch buffer to accumulate numeric character entity digits.
	private StringBuilder entityBuffer;



// Constructor(s).

/**
 ** Wrap this reader around a character stream reader
 ** with empty class seed maps.
 **
 ** @param in The Reader from which simple object encodings shall be read.
 **/
	public
	TextReader(Reader in)
	    {this(in, null, null);}
				
/**
 ** Wrap this reader around a character stream reader
 ** and a class-to-ValueConverter seed map, and an empty name map.
 **
 ** @param in The Reader from which simple object encodings shall be read.
 ** @param converters A map from Class objects to ValueConverters that handle objects of those Classes.
 **/
	public
	TextReader(Reader in, Map<Class,ValueConverter> converters)
	    {this(in, converters, null);}
				
/**
 ** Wrap this reader around a character stream reader
 ** and a class-to-ValueConverter seed map, and a name map.
 **
 ** @param in The Reader from which simple object encodings shall be read.
 ** @param converters A map from Class objects to ValueConverters that handle objects of those Classes.
 ** @param icMap A map from Strings that name Classes to such Class objects.
 **/
	public
	TextReader(Reader in, Map<Class,ValueConverter> converters, Map<String,Class> icMap)
	    {super(converters, icMap);
		source = new BufferedReader(in);
		buffer = new StringBuilder();
		this.pushedBack = NONE;}

// ReaderBase methods.

/**
 ** Resolves the root object (reference 1), using the given seed.
 **
 ** @param seed An object to use as the template for reconstructing the encoded object, or null.
 ** @return The object read, or null.
 **/
	@Override
	public
	Object readObject(Object seed)
	    throws CodecFormatException
	    {try {return resolveRef(new ObjectRef(1), seed);}
	    catch (ReadAbortException x)
		{return null;}}

	@Override
	public
	void readContent(Object seed)
	    throws IOException, CodecFormatException
	    {try {if (!readUntil('\n').equals(String.valueOf(1))) throw new CodecFormatException("File version too high");
		while (true)
		    {if (readIf('*')) {if (!readEntry()) return;}
		    else readField();}}
	    catch (ReadAbortException x) {}}

	@Override
	public
	void populate(Object ref, Object value)
	    throws CodecFormatException
	    {if (ReferenceUtil.isReference(ref)) populateRef((ObjectRef)ref, value);}

	@Override
	public
	Object resolve(Object ref, Object seed)
	    throws CodecFormatException
{try {if (ReferenceUtil.isReference(ref)) return resolveRef((ObjectRef)ref, seed); else return ref;}
catch (ReadAbortException x) {return null;}}

/// Stores the previous entry and reads the header of the next one; returns false at the end.
	private
	final
	boolean readEntry()
	    throws IOException, CodecFormatException
	    {try {if (entry != null) addEntry(entryRef, entry);
		entry = null;
		if (readIf('\n')) return false;
		Class cls = readClass();
		expect('$');
		String refString = readUntil(';');
		expect(':');
		String version = readUntil('\n');
		entryRef = new ObjectRef(parseIntegerField(refString));
		entry = new DataWriter(cls);
		entry.setVersion(parseIntegerField(version));
		return true;}
	    catch (ReadAbortException x)
		{return false;}}

/**
 ** Read a field from this reader's input. A field is of one of these forms,
 ** followed by a newline:
 ** <ul><li><code>[key] = [value]</code></li><li><code>[element]</code></li></ul>
 **/
	private
	final
	void readField()
	    throws IOException, CodecFormatException
	    {try {Object key = readValue();
		if (readIf('=')) entry.put(key, readValue());
		else entry.add(key);
	    expect('\n');}
	    catch (ReadAbortException x) {}}

/**
 ** Read an encoded value from this reader's input. An encoded value is of one of these forms:
 ** <ul><li><code>$;</code> (null)</li><li><code>$<i>number</i>;</code> (Identified object)</li><li><code><i>className</i>:<i>valueText</i>;</code> (value.)</li></ul>
 **/
	private
	final
	Object readValue()
	    throws IOException, CodecFormatException
	    {if (readIf('$'))
		{String number = readUntil(';');
		if (number.length() == 0) return null;
		else return new ObjectRef(parseIntegerField(number));}
		else
		    {Class cls = readClass();
		    String value = readUntil(';');
		    if (cls.equals(Character.class)) return new Character(value.charAt(0));
		    else if (cls.equals(Class.class))
			{try {return classForName(value);}
			catch (ClassNotFoundException x) {throw new CodecFormatException("Bad class ID", x);}}
		    else try {return cls.getConstructor(String.class).newInstance(value);}
	    	catch (NoSuchMethodException x) {throw new CodecFormatException("Can't construct object", x);}
		    catch (InstantiationException x) {throw new CodecFormatException("Can't construct object", x);}
		    catch (IllegalAccessException x) {throw new CodecFormatException("Can't construct object", x);}
		    catch (InvocationTargetException x) {throw new CodecFormatException("Can't construct object", x);}}}

/// A method to wrap a number parsing exception in the type that readValue() and readField() throw.
	private
	final
	int parseIntegerField(String n)
	    throws CodecFormatException
	    {try {return Integer.parseInt(n);}
	    catch (NumberFormatException x)
		{throw new CodecFormatException("Bad integer", x);}}

/// Reads a class ID terminated by a colon and looks up its class.
	private
	final
	Class readClass()
	    throws IOException, CodecFormatException
	    {try {return classForName(readUntil(':'));}
	    catch (ClassNotFoundException x)
		{throw new CodecFormatException("Bad class ID", x);}}

/**
 ** Reads characters from this reader's input until the specified
 ** terminator character is found.
 **
 ** @param terminator The character to look for.
 ** @return The String that was read.
 ** @throws IOException if an I/O error occurs in reading the stream.
 **/
	private
	final
	String readUntil(char terminator)
	    throws IOException
	    {try {buffer.setLength(0);
		int input;
		while ((input = readChar()) != terminator)
		buffer.append((char)input);
		return buffer.toString();}
	catch (ReadAbortException x) {return null;}}

/**
 ** Pushes back a character.
 ** <p/>
 ** This method should be called only immediately subsequent
 ** to a successful call to readChar().
 **
 ** @param input The character to push back.
 **/
	private
	final
	void pushBack(int input)
{try {pushedBack = input;}
catch (ReadAbortException x) {}}

/**
 ** Returns true and discards the next character from this reader's
 ** input if that character is the same as the specified testChar.
 **
 ** @param testChar The character to compare to the next input character.
 ** @return True if testChar was found and discarded.
 ** @throws IOException if an I/O error occurs in reading the stream.
 **/
	private
	final
	boolean readIf(char testChar)
	    throws IOException
	    {try {int input = readChar();
		if (input == testChar) return true; else {pushBack(input); return false;}}
		catch (ReadAbortException x) {return false;}}

/**
 ** Reads the next input character and throws an exception
 ** if it is not the given <code>testInput</code>.
 **
 ** @throws IOException if an I/O error occurs in reading the stream.
 ** @throws CodecFormatException if the character read is not the expected one.
 ** @param testInput A character to compare to the next input character.
 **/
	private
	final
	void expect(char testInput)
	    throws IOException, CodecFormatException
	    {try {int input = readChar();
	    if (input != testInput)
		throw new CodecFormatException("Unexpected character: " + input
			+ " (0x" + Integer.toHexString(input)
			+ "); s/b " + testInput + " (0x" + Integer.toHexString(testInput) + ")");}
		catch (ReadAbortException x) {}}

/**
 ** Reads a character from this reader's input.
 ** An escaped character is returned with ESCAPE_OFFSET added,
 ** so that it never matches a terminator.
 **
 ** @return The character read.
 ** @throws IOException if an I/O error occurs in reading the stream.
 **/
	private
	final
	int readChar()
	    throws IOException
	    {int answer;
		if (pushedBack != NONE)
		    {answer = pushedBack;
		    pushedBack = NONE;}
		else
		{answer = readRaw();
		if (answer == NONE) throw new EOFException();
		else if (answer == '\\')
		    {answer = readRaw();
		    if (answer >= 0) answer = answer + ESCAPE_OFFSET;
		    return answer;}
		else if (answer == '&')
		    {if (entityBuffer == null) entityBuffer = new StringBuilder();
			entityBuffer.setLength(0);
			while ((answer = readRaw()) != ';') entityBuffer.append((char) answer);
			answer = parseIntegerField(entityBuffer.toString());}}
	    return (char) answer;}

/**
 ** Read a character directly from the character stream.
 **
 ** @return The character read.
 ** @throws IOException if an I/O error occurs in reading the stream.
 **/
	private
	final
	char readRaw()
	    throws IOException
{try {int input = source.read();
		if (input == NONE)
			throw new EOFException();
		else
			return (char) input;}
catch (ReadAbortException x) {return (char) 0;}}}
