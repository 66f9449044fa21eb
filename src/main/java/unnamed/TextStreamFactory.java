package unnamed;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

/**
 ** A DocumentSource that produces encoder and/or decoder classes
 ** that act on streams of text.
 **/
public
class TextStreamFactory
	implements DocumentSource {

// Constructor(s).

public TextStreamFactory() {super();}



// Interface DocumentSource.

/**
 ** Create an ObjectWriter whose input will be an object sequence
 ** and whose output will be a character stream.
 **
 ** @param out The Writer to which encoded text shall be written.
 ** @param converters A map from Class objects to ValueConverters that handle objects of those Classes.
 ** @param cnMap A map from Class objects to Strings that name those Classes.
 ** @return An ObjectWriter that will write to <code>out</code> as encoded text, or null.
 **/
	@Override
	public
	ObjectWriter createWriter(Writer out, Map<Class,ValueConverter> converters, Map<Class,String> cnMap)
	    {try {return new TextWriter(out, converters, cnMap);}
	    catch (CreationException x)
		{return null;}}

/**
 ** Create a ReadContext whose input will be a character sequence
 ** and which will read and decode the input and recreate the
 ** objects that were encoded and written by an ObjectWriter.
 **
 ** @param in The Reader from which encoded text shall be read.
 ** @param converters A map from Class objects to ValueConverters that handle objects of those Classes.
 ** @param icMap A map from Strings that name Classes to such Class objects.
 ** @return A ReadContext that will read from <code>in</code> as encoded text, or null.
 **/
	@Override
	public
	ReadContext createReader(Reader in, Map<Class,ValueConverter> converters, Map<String,Class> icMap)
	    {try {return new TextReader(in, converters, icMap);}
	    catch (CreationException x)
		{return null;}}}
