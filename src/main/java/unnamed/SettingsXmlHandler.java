/*
 * Reads a layout-settings XML document through SAX and forwards each value to the LayoutSettings
 * object given at construction. startElement records only the numeric id and cl attributes, and
 * characters collects text into a buffer. endElement picks a branch from the remembered id and a
 * setter from the element's local name, then empties the buffer. Because id and cl are kept until
 * a later element carries its own, child elements are read in the context of the section element
 * that set them. When the document ends, the host's wsd option is switched on if any of three
 * flags is set.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.io.CharArrayWriter;
import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class SettingsXmlHandler implements ContentHandler {
    /**
     * Receives every parsed value; endElement and endDocument call it without a null check, so it
     * must be non-null.
     */
    private LayoutSettings host = null;
    /**
     * Collects recent-file paths across the whole document and is handed to the host when the
     * ReOpen element closes.
     */
    private ReopenMenu recentFiles = new ReopenMenu();
    /**
     * Holds the text seen since the previous end tag, so it can include whitespace that came
     * before a child's start tag; most branches trim it or parse it with Double.parseDouble, which
     * ignores surrounding whitespace.
     */
    private CharArrayWriter textBuffer = null;
    /**
     * Width, height, the point coordinates and maximized are staged by child elements and read
     * when the enclosing element closes; they keep their last value, so a window entry that omits
     * width reuses the previous window's width.
     */
    private int height = 0;
    private int width = 0;
    private int pointX = 0;
    private int pointY = 0;
    /**
     * The value -1 sends end tags to the default branch of endElement until an element with an id
     * attribute is seen.
     */
    private int elementId = -1;
    private int elementClass = -1;
    private boolean maximized = false;

    public SettingsXmlHandler(LayoutSettings layoutSettings) {
        host = layoutSettings;
        textBuffer = new CharArrayWriter();
    }

    public void ignorableWhitespace(char[] chars, int start, int length) {
    }

    /**
     * Only elements that carry id or cl change the current section; elements without them leave
     * both values in place. Values are parsed as decimal integers, so id="4" routes the following
     * end tags to the position branch.
     */
    public void startElement(String namespaceUri, String localName, String qName, Attributes atts) {
        int idx = 0;
        try {
            if (atts.getLength() > 0) {
                for (idx = 0; idx < atts.getLength(); idx++) {
                    if (atts.getLocalName(idx).equals("id")) {
                        elementId = Integer.parseInt(atts.getValue(idx));
                    } else if (atts.getLocalName(idx).equals("cl")) {
                        elementClass = Integer.parseInt(atts.getValue(idx));
                    }
                }
            }
        } catch (HandlerGuardException ex) {
        }
    }

    public void startPrefixMapping(String s1, String s2) {
    }

    public void startDocument() {
    }

    /**
     * Dispatches on the remembered section id; the second argument is the element's local name as
     * SAX supplies it, and the text is whatever arrived since the last end tag.
     */
    public void endElement(String namespaceUri, String navigationTo, String param) {
        String ardata = null;
        switch (elementId) {
            default: {
                // Unlisted ids pass the raw id, class and trimmed text to the host, which
                // interprets them.
                host.applySetting(elementId, elementClass, textBuffer.toString().trim());
                // These id/class pairs close their section
                if ((elementId == 1 && elementClass == 6) ||
                        (elementId == 2 && elementClass == 6) ||
                        (elementId == 3 && elementClass == 15) ||
                        (elementId == 0 && elementClass == 5)) {
                    // Only the id is reset, so the next element without an id attribute falls back
                    // to the default branch but keeps the last class value.
                    elementId = -1;
                }
                break;
            }
            case 4: {
                // Coordinates are staged by x and y children and applied when the named parent
                // closes; for example, x text 12.7 and y text 40 give Point(12, 40), because the
                // cast truncates toward zero.
                if ("x".equals(navigationTo)) {
                    ardata = textBuffer.toString();
                    pointX = (int) Double.parseDouble(ardata);
                } else if ("y".equals(navigationTo)) {
                    ardata = textBuffer.toString();
                    pointY = (int) Double.parseDouble(ardata);
                } else {
                    host.setPosition(navigationTo, new Point(pointX, pointY));
                }
                break;
            }
            case 5: {
                ardata = textBuffer.toString().trim();
                // Boolean values count only the exact lower-case text true; anything else,
                // including True, gives false.
                if ("width".equals(navigationTo)) {
                    width = (int) Double.parseDouble(ardata);
                } else if ("height".equals(navigationTo)) {
                    height = (int) Double.parseDouble(ardata);
                } else if ("maxm".equals(navigationTo)) {
                    maximized = "true".equals(ardata);
                } else if ("showOrigVar".equals(navigationTo)) {
                    host.setShowOrigVar("true".equals(ardata));
                } else if ("showNetTot".equals(navigationTo)) {
                    host.setShowNetTot("true".equals(ardata));
                } else if ("showFringeTot".equals(navigationTo)) {
                    host.setShowFringeTot("true".equals(ardata));
                } else {
                    // Any other name is a window name that receives the staged size and maximized
                    // flag, so width, height and maxm must close before it does.
                    host.setSize(navigationTo, new Dimension(width, height));
                    host.setFlag(navigationTo, maximized);
                }
                break;
            }
            case 6: {
                ardata = textBuffer.toString().trim();
                // Empty text and paths that do not exist on disk are skipped, so the menu lists
                // only files that existed at parse time.
                if (ardata.length() > 0) {
                    File file = new File(ardata);
                    if (null != file && file.exists()) {
                        recentFiles.addPath(ardata, false);
                    }
                }
                // ReOpen closes the list, so all paths are added first and the menu is built and
                // handed over once.
                if ("ReOpen".equals(navigationTo)) {
                    recentFiles.refreshMenu();
                    host.setReOpenState(recentFiles);
                }
                break;
            }
            case 7: {
                if ("skin".equals(navigationTo)) {
                    host.setSkin(textBuffer.toString());
                }
                break;
            }
            case 10: {
                try {
                    // A malformed number is reported on standard error and setNumber is not called
                    // for it, so one bad value does not stop the parse.
                    host.setNumber(navigationTo, Double.parseDouble(textBuffer.toString()));
                } catch (NumberFormatException nfe) {
                    System.err.println("Value of '" + navigationTo + "' is invalid: " + textBuffer);
                }
                break;
            }
            case 8: {
                // Paths are passed untrimmed, unlike the text in most other branches.
                if ("new".equals(navigationTo)) {
                    host.setNewPath(textBuffer.toString());
                } else if ("opn".equals(navigationTo)) {
                    host.setOpenPath(textBuffer.toString());
                } else if ("sav".equals(navigationTo)) {
                    host.setSavePath(textBuffer.toString());
                } else if ("exp".equals(navigationTo)) {
                    host.setExportPath(textBuffer.toString());
                } else if ("imp".equals(navigationTo)) {
                    host.setImportPath(textBuffer.toString());
                } else if ("cmp".equals(navigationTo)) {
                    host.setCompPath(textBuffer.toString());
                } else if ("pdf".equals(navigationTo)) {
                    host.setPdfPath(textBuffer.toString());
                } else if ("etc1".equals(navigationTo)) {
                    host.setEtc1Path(textBuffer.toString());
                } else if ("etc2".equals(navigationTo)) {
                    host.setEtc2Path(textBuffer.toString());
                } else if ("etc3".equals(navigationTo)) {
                    host.setEtc3Path(textBuffer.toString());
                } else if ("etc4".equals(navigationTo)) {
                    host.setEtc4Path(textBuffer.toString());
                }
                break;
            }
            case 9: {
                // The presence of these elements alone turns the option off; their text is
                // ignored.
                if ("fringe".equals(navigationTo)) {
                    host.setApplyFringe(false);
                } else if ("group".equals(navigationTo)) {
                    host.setApplyGroup(false);
                } else if ("cchg".equals(navigationTo)) {
                    host.setApplyChange(false);
                } else if ("acr".equals(navigationTo)) {
                    host.setApplyAcr(false);
                }
                break;
            }
        }
        // Clearing here keeps one element's text from leaking into the next value.
        textBuffer.reset();
    }

    public void endPrefixMapping(String s1) {
    }

    public void skippedEntity(String s1) {
    }

    public void endDocument() {
        // Any one of TSD, ACD or DTD is enough to turn wsd on; this method never turns it off.
        if (host.getFlag("TSD") ||
                host.getFlag("ACD") ||
                host.getFlag("DTD")) {
            host.setWsdOn(true);
        }
    }

    public void characters(char[] data, int off, int length) {
        try {
            textBuffer.write(data, off, length);
        } catch (HandlerGuardException he) {
        }
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void processingInstruction(String target, String data) {
    }
}
