/*
 * Builds a report from SAX events for budget XML. An element whose "id" attribute is 0, 1 or 2
 * clears the current category, account or detail line. Later end tags are routed by that id:
 * endElement creates the cleared object if needed, attaches it to its parent, and stores the
 * buffered text in the field that the tag name selects through tagOrder. Parents must appear
 * before children, because a child is added to a list taken from its parent.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class BudgetXmlHandler implements ContentHandler {

	/**
	 * Used both as values of mode and as element ids 0 and 1.
	 */
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_ITEM = 1;
	
	private Report sink = null;
	private CharArrayWriter textBuffer = null;

	private BudgetCategory currentCategory = null;
	private Account currentGroup = null;
	private DetailLine currentItem = null;
	private ArrayList groups = null;
	private ArrayList items = null;
	/**
	 * Keeps the last id seen, so later tags without an id still update that same object.
	 */
	private int elementId = 0;
	private int fieldIndex = -1;
	private int mode;

	// A tag's position in this string is the index of the field it sets
	private String tagOrder = "abcdefghijklmnopqrstuvwxyza1b1c1d1e1f1g1h1i1j1k1id";

	private boolean verbose = false;
	private ProgressDialog statusListener;

	public BudgetXmlHandler(Report sink, ProgressDialog statusListener, int mode) {
		this.sink = sink;
		this.mode = mode;
		this.statusListener = statusListener;
		textBuffer = new CharArrayWriter();
	}

	@Override
	public void ignorableWhitespace(char[] chars, int start, int length) {
		try {

			if (verbose) {
				for (int i = start; i < start + length; i++) {
					System.out.print(chars[i]);
				}
			}

		} catch (XmlReadException e) {
		}
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes a) {
		try {

			if (verbose) {
				System.out.print("\n<" + qName);
				if (a.getLength() > 0) {
					for (int i = 0; i < a.getLength(); i++) {
						System.out.print(" " + a.getLocalName(i) + "='"+ a.getValue(i) + "'");
					}
				}
				System.out.print(">");
			}

			// Clears text left over from earlier content, so the buffer holds only what follows
			// this tag.
			textBuffer.reset();

			if (a.getLength() > 0) {
				for (int i = 0; i < a.getLength(); i++) {
					if (a.getLocalName(i).equals("id")) {

						elementId = Integer.parseInt(a.getValue(i));

						// Setting the current object to null makes the next endElement for this id
						// create a new one.
						if (elementId == TYPE_CATEGORY)
							currentCategory = null;
						else if (elementId == TYPE_ITEM)
							currentGroup = null;
						else if (elementId == 2)
							currentItem = null;
					}
				}
			}

		} catch (XmlReadException e) {
		}
	}

	@Override
	public void startPrefixMapping(String arg0, String arg1) {
	}

	@Override
	public void startDocument() {
		if (verbose && EPBudgeting.verbose)
			System.out.println("<?xml version='1.0'?>");
	}

	@Override
	public void endElement(String uri, String name, String qName) {

		if (verbose)
			System.out.print("\n</" + qName + ">");

		// The field number is the tag's character position in the string, for example "c" gives 2
		// and "a1" gives 26. An unknown tag gives -1, which still creates the object but sets no
		// field.
		fieldIndex = tagOrder.indexOf(name);

		switch (elementId) {

		case 0: // Category

			if (currentCategory == null) {
				currentCategory = new BudgetCategory();
				groups = currentCategory.getLineItems();
				sink.addCategory(currentCategory);
			}

			if (fieldIndex > -1) {
				currentCategory.setFieldValue(fieldIndex, textBuffer.toString());
				// After tag "b" (index 1), the listener shows the category name that was just
				// stored.
				if(fieldIndex == 1 && statusListener != null) statusListener.setMessage((currentCategory.getName() != null ? 
			"Category : " + currentCategory.getName() + "  " : " "));
				}
			break;

		case 1: // Group

			if (currentGroup == null) {
				currentGroup = new Account();
				items = currentGroup.getDetails();
				// groups must already hold the category's list, so a category element has to come
				// first.
				groups.add(currentGroup);
				currentGroup.setCategory(currentCategory);
			}

			if (fieldIndex > -1) {
				currentGroup.setFieldValue(fieldIndex, textBuffer.toString());

			}
			break;

		case 2: // Line Item

			// In TYPE_ITEM mode detail lines are skipped completely.
			if (mode == TYPE_CATEGORY) {

				if (currentItem == null) {
					currentItem = new DetailLine();
					items.add(currentItem);
					currentItem.setAccount(currentGroup);
				}

				if (fieldIndex > -1) {
					currentItem.setAttributeWithReport(fieldIndex,
							textBuffer.toString(), sink);
				}
			}

			break;
		default:

			break;

		}

		// Reset here so text from a closed tag does not carry into the next field.
		fieldIndex = -1;
		textBuffer.reset();
	}

	@Override
	public void endPrefixMapping(String arg0) {
	}

	@Override
	public void skippedEntity(String arg0) {
	}

	public void endDocument() {
	}

	public void characters(char chars[], int start, int length) {
		try {

			if (verbose) {
				for (int i = start; i < start + length; i++) {
					System.out.print(chars[i]);
				}
			}

			// Text for detail lines is not buffered in TYPE_ITEM mode, matching endElement's skip.
			if (mode == TYPE_ITEM && elementId == 2) {
				return;
			}

			textBuffer.write(chars, start, length);

		} catch (XmlReadException e) {
		}
	}

	@Override
	public void setDocumentLocator(Locator arg0) {

	}

	@Override
	public void processingInstruction(String arg0, String arg1) {
		if (verbose)
			System.out.print("<?" + arg0 + " " + arg1 + "?>");
	}

}
