// Stand-in for the maker's com.bradania.data.XMLData: the base of the program's XML records. While
// a record parses, contents holds the text of the element being read; parser and parent let the
// record hand the SAX events back to the handler that gave them to it.
package com.bradania.data;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLData extends DefaultHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	public transient XMLReader parser;
	public transient ContentHandler parent;
	public StringBuffer contents = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		contents.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		contents.append(ch, start, length);
	}
}
