package unnamed;

import java.io.CharArrayWriter;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * SAX handler that maps the text of each n element to "name-sign", built from the c and s elements
 * that follow it.
 */
public class CurrencyParser
	implements ContentHandler
{

	private CharArrayWriter buffer = new CharArrayWriter();
	private boolean debug = false;	// print parse trace

	private String code=null;
	private String name=null;
	private String sign=null;

	private HashMap entries=new HashMap();

	// single-letter tag of the element being closed, -1 otherwise
	public int tag = -1;

	public CurrencyParser()
	{
		super();
	}

	// Ignore whitespace
	public void ignorableWhitespace( char[] ch, int start, int length )
	{
		for( int ii=start; ii<( start+length ); ii++ )
		{
			if( debug )
				System.out.print( ch[ ii ] );
		}
	}

	// Start document element
	public void startElement( String namespaceURI, String localName, String qName, Attributes atts )
	{
		if( atts.getLength() > 0 )
		{
			for( int ii=0; ii<atts.getLength(); ii++ )
			{
				if( debug )
					System.out.print( atts.getLocalName( ii ) + "=" + "'" + atts.getValue( ii ) + "'" );
			}
		}
	}

	// Start mapped character sequence for prefix
	public void startPrefixMapping( String prefix, String uri )
	{
		// Not needed
	}

	// Start parsing document
	public void startDocument()
	{
		// Not needed
	}

	// End document element
	public void endElement( String namespaceURI, String localName, String qName )
	{
		try
		{
			// Only one-letter element names are matched. Longer names give -1 and only clear the
			// buffer.
			tag = ( qName.length() > 1 ) ?-1 :( int )qName.charAt( 0 );
			switch( tag )
			{
			case ( int )'n' :
				code = buffer.toString().trim();
				break;
			case ( int )'c' :
				name = buffer.toString().trim();
				break;
			case ( int )'s' :
				sign = buffer.toString().trim();
				// An entry is stored only when s closes after both n and c. Otherwise the values
				// seen so far carry over to the next s. For n "EUR", c "Euro", s "€" the map gets
				// EUR -> "Euro-€". A repeated code replaces the earlier entry.
				if( code != null && name != null && sign != null )
				{

					// Test if one char sign
					if( sign.length() == 1 )
					{
						char c = sign.charAt( 0 );
						// Single-character signs 156 and 157 are replaced by the characters noted
						// below.
						if( c == ( char )156 )
							sign = "\u00a3";	// pound sterling
						else if( c == ( char )157 )
							sign = "\u00a5";	// japanese yen
					}

					// store in map
					entries.put( code, name + "-" + sign );

					// reset for next entry
					code = null;
					name = null;
					sign = null;

				}
				break;
			}
			tag = -1;
			// The buffer is cleared after every closing tag, so each element's text is whatever
			// arrived since the previous close. trim removes the whitespace around it.
			buffer.reset();
		}
		catch( ParseStateException ex )
		{
		}
	}

	// End mapped character sequence for prefix
	public void endPrefixMapping( String prefix )
	{
		// Not implemented
	}

	// Skipped entity
	public void skippedEntity( String name )
	{
		// Not used
	}

	// End parsing document
	public void endDocument()
	{
		// Not used
	}

	// Characters are any characters between the opening and closing element tags
	public void characters( char[] ch, int start, int length )
	{
		for( int ii=start; ii<( start+length ); ii++ )
		{
			if( debug )
				System.out.print( ch[ ii ] );
		}
		if( debug )
			System.out.print( "**" );
		// Text can arrive in several chunks for one element, so it is appended.
		buffer.write( ch, start, length );
	}

	// Document locator
	public void setDocumentLocator( Locator locator )
	{
		// Not needed
	}

	// Handle processing instructions
	public void processingInstruction( String target, String data )
	{
		// Not needed
	}
	public HashMap getEntries()
	{
		// Returns the map held by this parser, not a copy.
		return entries;
	}
}
