/*
 * A line item that reads and writes its XML under its own element tag, TAG_NAME2, rather than its
 * parent class's tag. While parsing, endElement hands control back to the enclosing handler once
 * that tag closes and leaves every other tag to LineItemData. toXML writes the inherited fields
 * inside that element, and toXmlFragment wraps the parent's fragment in an li element.
 */
package unnamed;

import com.bradania.data.XMLData;
import com.bradania.io.XMLWriter;

import java.io.Serializable;
import java.io.Writer;

import org.xml.sax.SAXException;

public class SetLineItemData
    extends LineItemData
    implements Serializable {
    public SetLineItemData() {
    }

	/**
	 * All values go straight to LineItemData, which owns the fields that toXML writes.
	 */
	public SetLineItemData(String seqNo, String name, double total, int beneficiaryIndex) {
		super(seqNo, name, total, beneficiaryIndex);
	}
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void endElement(String uri, String localName, String qname) throws SAXException {
		try {
	        // Closing this element ends the handler's scope: the parser's content handler goes
	        // back to the parent, which also receives the same end event so it can finish its own
	        // element. With no parent, the closing tag is dropped and this handler stays
	        // installed.
	        if (localName.equals(TAG_NAME2)) {
	            if (this.parent != null) {
	                this.parser.setContentHandler(this.parent);
	                parent.endElement(uri, localName, qname);
	            }
	        }
	        else {
	            // Any other closing tag is a field inside this element, parsed by LineItemData.
	            super.endElement(uri, localName, qname);
	        }
		} catch (QuietException ex) {
		}
    }

	@Override
	public void toXML(Writer xml) throws Exception {
		try {
			// An XMLWriter that is passed in is reused so nested objects share one writer; any
			// other Writer is wrapped.
			XMLWriter xmlOut = xml instanceof XMLWriter ? (XMLWriter) xml : new XMLWriter(xml);
			// The inherited fields go out as LineItemData writes them, under this class's tag.
			xmlOut.openElement(TAG_NAME2);
			// The id and total are always written; sequence number, name and description go
			// through writeElementIfData instead.
			xmlOut.writeElement(TAG_ID, getId());
			xmlOut.writeElementIfData(TAG_SEQUENCE_NO, sequenceNo);
			xmlOut.writeElementIfData(TAG_NAME, name);
			xmlOut.writeElementIfData(TAG_DESCRIPTION, description);
			xmlOut.writeElement(TAG_TOTAL, total);
			xmlOut.closeElement(TAG_NAME2);
			// Flushing pushes the wrapped writer's output through to the caller's Writer before
			// returning.
			xmlOut.flush();
		} catch (QuietException ex) {
		}
	}
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public String toXmlFragment() {
        StringBuffer buffer = new StringBuffer();
		// A null parent fragment still yields an empty "<li></li>".
		String childXml = super.toXmlFragment();
		buffer.append("<li>");
        if (childXml != null) {
            buffer.append(childXml);
        }
        buffer.append("</li>");
        return buffer.toString();
    }
//----------------------------------------------------------------------------------------------------------------------

	public static final String TAG_NAME2 = "SET_LINE_ITEM_DATA";
}
