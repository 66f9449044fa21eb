package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 ** An ObjectWriter that produces encoded data represented by a
 ** sequential character stream.
 **/
public
class TextWriter extends WriterBase {

// Instance fields.

/// The stream to which encoded data is written.
	private Writer out;
/// Not used.
	private String stringBuffer;
/// The reference number to assign to the next object.
	private int nextRefId = 1;



// Constructor(s).

/**
 ** A writer that outputs encoded data on the given stream.
 **/
	public
	TextWriter(Writer out)
	    {this(out, null, null);}
	
/**
 ** A writer that outputs encoded data on the given stream.
 **
 ** @param out The Writer to which encoded text should be sent.
 ** @param converters A map from Class objects to ValueConverters which may be used in the process of writing an object of the Class.
 ** @param cnMap A map from Class objects to Strings that name those Classes.
 **/
	public 
	TextWriter(Writer out, Map<Class,? extends ValueConverter> converters, Map<Class,String> cnMap)
{super(converters, cnMap);
this.out = out;}

// Implementation of WriterBase.

	@Override
	public
	void writeHeader()
	    throws IOException
{try {out.write(String.valueOf(1) + "\n");}
catch (WriterAbortException x) {}}

	@Override
	public
	void writeFooter()
	    throws IOException
	    {try {out.write('*');
		out.write('\n');
		out.flush();}
	    catch (WriterAbortException x) {}}

/**
 ** Tell whether an object may require a reference.
 ** Objects are written as references instead of values,
 ** except for some value classes.
 **
 ** @param obj The object to test for referenceability.
 ** @return True if the object may require a reference.
 **/
	@Override
	public
	boolean isWritable(Object obj)
	    {return needsReference(obj);}

	public static
	boolean needsReference(Object obj)
	    {return (obj != null)
		&& !(obj instanceof Boolean)
		&& !(obj instanceof Character)
		&& !(obj instanceof Number)
		&& !(obj instanceof String)
		&& !(obj instanceof Class);}

/**
 ** Assigns the next available reference number, if required, to
 ** any object that needs such an assignment.
 */
@Override
public
ObjectRef assignRef(Object object)
{try {if (needsReference(object)) return new ObjectRef(nextRefId++); else return null;}
catch (WriterAbortException x) {return null;}}

/**
 * Writes an entry: a header line with its class, reference and version,
 * then one line per key/value pair and one line per element.
 *
 * @param key The reference of the entry.
 * @param writer The source of the entry's class and content.
 */
@Override
public void writeEntry(ObjectRef key, DataWriter writer)
throws IOException {

	out.write('*');
	out.write(nameOf(writer.getType()));
	out.write(':');
	out.write('$');
	out.write(key.toString());
	out.write(';');
	out.write(':'); out.write(String.valueOf(writer.getVersion()));
	out.write('\n');

	Object propKey;
	for (Iterator i = writer.keys().iterator(); i.hasNext();)		{
		propKey = i.next();
		writeValue(propKey);
		out.write('=');
		writeValue(writer.get(propKey));
		out.write('\n');}

	int I = writer.elementCount();
	for (int i = 0; i < I; i++)		{
		writeValue(writer.element(i));
		out.write('\n');}}


private final void writeValue(Object v)
throws IOException, CodecFormatException
{try {
	if (v == null)		{
		out.append('$');
		out.append(';');}

	else if (v instanceof ObjectRef)		{
		out.write('$');
		writeEscaped(v.toString());
		out.write(';');}

	else		{
		writeEscaped(nameOf(v.getClass()));
		out.write(':');

		if (v instanceof Boolean || v instanceof Number
			|| v instanceof String || v instanceof Character)
		writeEscaped(v.toString());

		else if (v instanceof Class)
		writeEscaped(nameOf((Class) v));

		else throw new CodecFormatException("Can't write " + v.getClass().getName() + ".");

		out.write(';');}}
catch (WriterAbortException x) {}}



private
final
void writeEscaped(String s)
	throws IOException
{int L = s.length();
	char ch;
	for (int i = 0; i < L; i++)
		{ch = s.charAt(i);
		if (Character.isISOControl(ch) && ch != 127)
			{out.append('&');
			out.append(String.valueOf((int) ch));
			out.append(';');}
		else
			{switch (ch)
				{case '$':
				case '&':
				case ';':
				case '\\':
				case ':':
				case '=':
					out.append('\\');
				default:
					break;}
			out.append(ch);}}}


/// End of class
}
