package unnamed;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * This class implements object handling for XML parsing.
 */
public class PageListHandler implements ContentHandler {
    private CharArrayWriter buffer = new CharArrayWriter();

    private ArrayList currentList = null;

    private HashMap pages;

    private int pageNumber = -1;

    private int itemCount = -1;

    public PageListHandler() {
        // Pages go straight into the shared registry map, keyed by page number.
        pages = BudgetAppState.getInstance().getRegistry();
    }

    /*
    * Ignorable whitespace is not collected. Character content may arrive in
    * several characters() calls, so it is appended to a buffer and used when
    * the ending tag is encountered.
    */
    public void ignorableWhitespace(char[] ch, int start, int length) {
    } // end ignorableWhitespace

    /**
     * Receive notification of the beginning of an element.
     */
    public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes atts) {

        if (atts.getLength() > 0) {
            for (int i = 0; i < atts.getLength(); i++) {
                // Each element carrying a tp attribute starts a new list under that number, and a
                // repeated number replaces the earlier list. The value must parse as an int.
                if (atts.getLocalName(i).equals("tp")) {
                    currentList = new ArrayList();
                    pages.put(new Integer(Integer.parseInt(atts.getValue(i))), currentList);
                }
            }
        }
    } // end startElement


    /**
     * Begin the scope of a prefix-URI Namespace mapping.
     */
    public void startPrefixMapping(java.lang.String a, java.lang.String b) {
    }

    /**
     * Receive notification of the start of a document.
     */
    public void startDocument() {
    }

    /**
     * Receive notification of the end of an element.
     */
    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {

        // Text gathered since the previous end tag becomes one item of the current list, and
        // whitespace-only text counts too. An element with tp must come first, or currentList is
        // still null.
        if (buffer.toString().length() > 0) {
            //add text item to currentList
            TextItem item = new TextItem();

            item.setTextAt(0, buffer.toString());
            currentList.add(item);
        }

        // Cleared on every end tag, so text is never carried into the next element.
        buffer.reset();
    }// end endElement


    /**
     * End the scope of a prefix-URI mapping.
     */
    public void endPrefixMapping(java.lang.String a) {
    }

    /**
     * Receive notification of a skipped entity.
     */
    public void skippedEntity(java.lang.String name) {
    }

    /**
     * Receive notification of the end of a document.
     */
    public void endDocument() {
    }


    public void characters(char[] ch, int start, int length) {
        try {
            buffer.write(ch, start, length);
        } catch (WriterException e) {
        }
    }


    /**
     * Receive notification of SAX Locator.
     */
    public void setDocumentLocator(Locator arg0) {
    }

    /**
     * Receive notification of a processing instruction.
     */
    @Override
    public void processingInstruction(String s, String s1) {
    }
}
