/*
 * Reads and writes a location line item as XML under its own LOCATION_LINE_ITEM_DATA element.
 * During SAX parsing, other end tags go to LineItemData's handling. When this element closes,
 * control of the parser is handed back to the parent handler. toXML writes the inherited fields
 * inside this class's element, and toXmlFragment wraps the parent class's fragment in an li
 * element.
 */
package unnamed;

import com.bradania.data.XMLData;
import com.bradania.io.XMLWriter;

import java.io.Serializable;
import java.io.Writer;

import org.xml.sax.SAXException;

public class LocationLineItemXml extends LineItemData implements Serializable {

    public static final String LINE_ITEM_DATA_TAG = "LOCATION_LINE_ITEM_DATA";

    public LocationLineItemXml() {
        super();
    }

    public LocationLineItemXml(
        String accountKey,
        String accountName,
        double serviceCharge,
        int displayOrder
    ) {
        super(accountKey, accountName, serviceCharge, displayOrder);
    }

    @Override
    public void endElement(String uri, String elementName, String qName) throws SAXException {
        try {
            // Handle XML parsing end element event
            if (elementName.equals(LINE_ITEM_DATA_TAG)) {
                // Sets the parser's content handler back to the parent, then passes this end event
                // on so the parent sees its child close. With no parent, the end tag is consumed
                // here and parsing events keep coming to this object.
                if (((XMLData) this).parent != null) {
                    ((XMLData) this).parser.setContentHandler(((XMLData) this).parent);
                    ((XMLData) this).parent.endElement(uri, elementName, qName);
                }
                return;
            } else {
                // Call the superclass's endElement method
                super.endElement(uri, elementName, qName);
            }
        } catch (XmlEndSignal e) {
        }
    }

    @Override
    public void toXML(Writer writer) throws Exception {
        try {
            // An existing XMLWriter is reused rather than wrapped again, so output nested in a
            // larger document goes through the caller's writer.
            XMLWriter xmlWriter = null;
            // Check if writer is already an XMLWriter
            if (writer instanceof XMLWriter) {
                xmlWriter = (XMLWriter)writer;
            } else {
                xmlWriter = new XMLWriter(writer);
            }

            // Generate XML elements for location line item data
            xmlWriter.openElement(LINE_ITEM_DATA_TAG);
            // The inherited fields go out as LineItemData writes them, under this class's tag.
            xmlWriter.writeElement(TAG_ID, getId());
            // The id and total are always written. The sequence number, name and description go
            // through writeElementIfData.
            xmlWriter.writeElementIfData(TAG_SEQUENCE_NO, sequenceNo);
            xmlWriter.writeElementIfData(TAG_NAME, name);
            xmlWriter.writeElementIfData(TAG_DESCRIPTION, description);
            xmlWriter.writeElement(TAG_TOTAL, total);
            xmlWriter.closeElement(LINE_ITEM_DATA_TAG);

            // Flush the writer
            xmlWriter.flush();
        } catch (XmlEndSignal e) {
        }
    }

    @Override
    public String toXmlFragment() {
        StringBuffer sb = new StringBuffer();
        // When the parent class's fragment is null, the result is just "<li></li>".
        String parentFragment = super.toXmlFragment();
        sb.append("<li>");
        if (parentFragment != null) {
            sb.append(parentFragment);
        }
        sb.append("</li>");
        return sb.toString();
    }
}
