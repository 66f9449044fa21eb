package unnamed;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * A handler to load text to a <code>StringBuilder</code> object
 * that retrieves its data from the <code>note</code> elements
 * of an XML document.
 */
public class NoteTextHandler
	implements ContentHandler
{
	/** Streams the character data of the <code>note</code>
	 * element */
	private CharArrayWriter textBuffer =
		new CharArrayWriter();
	
	/** The target object of the handler */
	private StringBuilder noteSink;
	
	/**
	 * Constructs a handler that will append the characters of
	 * <code>note</code> elements to the specified
	 * <code>StringBuilder</code> object.
	 * @param noteSink - the <code>StringBuilder</code>
	 * to store the contents of the <code>note</code> tag
	 * in.
	 */
	public NoteTextHandler(StringBuilder noteSink)
	{
		// The sink is appended to and never cleared. Several note elements are joined with no
		// separator between them.
		this.noteSink = noteSink;
	}
	
	/**
	 * Issued to receive ignorable white space.
	 * @param ch the characters
	 * @param start the start index
	 * @param end the number of characters
	 * @see ContentHandler
	 */
	public void ignorableWhitespace(char[] ch, int start, int end) {}

	/** Does nothing
	  * @see ContentHandler */
	public void startElement(String uri, String name, String v,
		Attributes atts) {}

	/** Does nothing
	  * @see ContentHandler */
	public void startPrefixMapping(String s1, String s2) {}

	/** Does nothing */
	public void startDocument() {}

	/** Appends the contents of the output stream buffer
	  * if a <code>note</code> element closes, then resets the buffer
	  * @see ContentHandler */
	public void endElement(String uri, String localName,
		String name)
	{
		// assign the contents of the char buffer
		if(localName.equals("note"))
			noteSink.append(textBuffer.toString());
		
		// The buffer is reset on every closing element, not only on note. A note therefore keeps
		// only the text after its last child element closes.
		textBuffer.reset();
	}

	/** Does nothing
	  * @see ContentHandler */
	public void endPrefixMapping(String s) {}
	/** Does nothing
	  * @see ContentHandler */
	public void skippedEntity(String name) {}
	/** Does nothing
	  * @see ContentHandler */
	public void endDocument() {}

	/** Stores the specified characters in the character
	  * data buffer. */
	public void characters(char[] ch, int start, int end)
	{
		try {
		// The third argument is a length. Repeated calls for one element append to each other.
		textBuffer.write(ch, start, end);
		} catch(StreamException e) {}
	}

	/** Does nothing
	  * @see ContentHandler */
	public void setDocumentLocator(Locator locator) {}

	/** Does nothing
	  * @see ContentHandler */
	public void processingInstruction(String target, String data) {}
}
