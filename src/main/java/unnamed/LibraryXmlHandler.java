package unnamed;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * A <code>ContentHandler</code> that writes the values of XML elements
 * into budget objects and adds them to a list.
 *
 * @see ContentHandler
 */
public class LibraryXmlHandler
	implements ContentHandler
{
	/** The project data passed to the leaf objects */
	private ProjectData library;
	/** This value streams character tag data */
	private CharArrayWriter textBuffer;
	/** Holds the most recent unassigned root object */
	private BudgetCategory topLevel;
	/** Holds the most recent unassigned middle level object */
	private Account middle;
	/** Holds the most recent unassigned leaf object */
	private DetailLine leaf;
	/** The current depth level */
	private int level = 0;
	/** The current index of the character array of tags */
	private int charIndex = -1;
	/**
	 * Receives every object that has no parent when it is created; the caller owns this list and
	 * it is only appended to.
	 */
	private ArrayList<Expression> roots;

	/** The characters that signify the XML value tags. The
	  * <code>indexOf</code> position of a tag name in this constant
	  * is the label index passed to the object being read. */
	private static final String tagCodes = "abcdefghijklmnopqrstuvwxyza1b1c1d1e1f1";

	/** The relative depth level of the root element in the data tree */
	public static final int LEVEL_ROOT = 0;
	/** The relative depth level of the first element following the
	  * root element in the data tree */
	public static final int LEVEL_MIDDLE = 1;
	/** The relative depth level of the leaf elements in the data tree */
	public static final int LEVEL_LEAF = 2;

	/**
	 * Constructs a handling object that will write data using the
	 * specified project data and list.
	 * @param library the project data passed to leaf objects
	 * @param roots the list to insert objects into as they are
	  * read in
	 */
	public LibraryXmlHandler(ProjectData library,
		ArrayList<Expression> roots)
	{
		// The project data is handed only to leaf objects, in loadAttribute.
		this.library = library;
		this.roots = roots;
		textBuffer = new CharArrayWriter();
	}

	/**
	 * Issued to receive ignorable white space.
	 * @param ch the characters
	 * @param start the start index
	 * @param end the number of characters
	 * @see ContentHandler
	 */
	public void ignorableWhitespace(char[] ch, int start, int end) {}

	/**
	 * Issued prior to reading an element
	 * @see ContentHandler
	 */
	public void startElement(String uri, String name, String v,
		Attributes atts)
	{
		textBuffer.reset();
		// retrieve the depth level of the element
		for(int i = 0; i < atts.getLength(); i++)
		{
			String label = atts.getLocalName(i);
			if(label.equals("id"))
			{
				// A non-numeric id throws NumberFormatException out of this method; elements
				// without an id keep the level of the previous element.
				level = Integer.parseInt(atts.getValue(i));
			
				// Clearing the slot for this level makes the next closing element at this level
				// create a new object. Levels other than 0, 1 and 2 clear nothing, and endElement
				// then ignores them.
				if(level == LEVEL_ROOT)
					 topLevel = null;
				else if(level == LEVEL_MIDDLE)
					middle = null;
				else if(level == LEVEL_LEAF)
					leaf = null;
			}
		}
	}

	public void startPrefixMapping(String s1, String s2) {}
	public void startDocument() {}

	/** Called after reading an element. Creates the object for the
	  * current level if needed and writes the character data value
	  * of the element into it. */
	public void endElement(String uri, String localName, String name)
	{
		try {
		// search for the label index corresponding to the
		// tag name
		charIndex = tagCodes.indexOf(localName);
		
		// charIndex is the first position of the tag name in tagCodes. For example, "c" gives 2
		// and "b1" gives 28, and any substring matches, so "1b" gives 27.
		switch(level)
		{
		case LEVEL_ROOT:
		{
			// The root object is created on the first closing element at level 0, not on the
			// opening one.
			if(topLevel == null)
			{
				topLevel = new BudgetCategory();
				roots.add(topLevel);
			}
			
			// write character data if text value corresponds
			// to a label index
			if(charIndex > -1)
				topLevel.loadAttribute(charIndex, textBuffer.toString());
		}	break;
		
		case LEVEL_MIDDLE:
		{
			if(middle == null)
			{
				middle = new Account();
				
				// topLevel is not cleared when a middle element starts, so a middle object joins
				// the last root seen earlier in the document. It becomes its own root only if
				// there is none.
				if(topLevel != null)
					topLevel.addLineItem(middle);
				else
					roots.add(middle);
			}
			
			// write character data if text value corresponds
			// to a label index
			if(charIndex > -1)
				middle.loadAttribute(charIndex, textBuffer.toString());
		}	break;
		
		case LEVEL_LEAF:
		{
			if(leaf == null)
			{
				leaf = new DetailLine();
				
				// As with middle objects, a leaf joins the last middle object seen. It is added to
				// roots only when there is none.
				if(middle != null)
					middle.addDetail(leaf);
				else
					roots.add(leaf);
			}
			
			if(charIndex > -1)
				leaf.setAttribute(charIndex,
					textBuffer.toString(), library);
		}	break;
		}
		
		// prepare for next element
		charIndex = -1;
		// The buffer is reset on every closing element, so a parent keeps only the text that
		// follows its last child.
		textBuffer.reset();
		} catch(HandlerException e) {}
	}

	public void endPrefixMapping(String s) {}
	public void skippedEntity(String name) {}
	public void endDocument() {}

	/** Stores the specified characters in the character
	  * data buffer. */
	public void characters(char[] ch, int start, int end)
	{
		try {
		// The third argument is a length, not an end index. Text from repeated calls is appended.
		textBuffer.write(ch, start, end);
		} catch(HandlerException e) {}
	}

	public void setDocumentLocator(Locator locator) {}
	public void processingInstruction(String target, String data) {}
}
