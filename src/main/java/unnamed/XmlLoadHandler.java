/*
 * Turns SAX events into entry objects added to a ProjectData. startElement clears the text buffer
 * and records the entry kind from an "id" attribute and the fringe flag from "fl". characters
 * collects the element text. endElement looks the element name up in the field alphabet, stores
 * the text in the entry being built for the current kind, and on "li" hands that entry to the
 * project and drops it. Kind and flag persist until a later attribute replaces them, so field
 * elements inherit the kind of the last element that carried an "id".
 */
package unnamed;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * SAX handler for the properties section of a library file. It reads the element scheme of
 * ReportXmlHandler (the "id" attribute gives the kind of the entries that follow, single-letter
 * elements give their fields, and "li" closes an entry) into the lists of a ProjectData. Kinds
 * that only a budget holds are skipped.
 */
public class XmlLoadHandler implements ContentHandler {

    /**
     * Element names whose position in this string gives the field index.
     */
    private static final String codeAlphabet =
            "abcdefghijklmnopqrstuvwxyza1b1c1d1e1f1g1h1i1j1idvrblcyr";

    /**
     * Receives each finished entry; rate-fringe fields also get it through setField.
     */
    private ProjectData project;

    /**
     * Text can arrive in several characters calls, so the chunks are appended here and read whole
     * in endElement.
     */
    private CharArrayWriter textBuffer = new CharArrayWriter();

    /**
     * Holds -1 until the first "id" attribute is seen; -1 matches no case, so any element before
     * that is ignored.
     */
    private int elementKind = -1;

    /**
     * Value of the "fl" attribute; selects the fringe type for element kind 6.
     */
    private boolean flagged = false;

    /**
     * One entry in progress per kind. Each is created on the first end tag under its kind and set
     * back to null when "li" closes it, so fields of different kinds never mix.
     */
    private SetLineItemData currentAct = null;

    private LocationLineItemXml currentLocation = null;

    private CurrencyFormat currentCurrency = null;

    private UnitItem currentUnit = null;

    private Account2 currentAccount = null;

    private RateItem currentRateFringe = null;

    private PercentFringeEntry currentPercentFringe = null;

    private DefinedName currentGlobal = null;

    private ContractualCharge currentCharge = null;

    private BudgetItem2 currentCredit = null;

    private GroupData currentGroup = null;

    public XmlLoadHandler(ProjectData project) {
        this.project = project;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Clearing here drops any text that came before a child element, so a parent's text never
        // ends up in a child's field.
        this.textBuffer.reset();
        for (int i = 0; i < atts.getLength(); i++) {
            if (atts.getLocalName(i).equals("id")) {
                // Integer.parseInt throws NumberFormatException on a non-numeric id, which stops
                // the parse.
                this.elementKind = Integer.parseInt(atts.getValue(i));
            } else if (atts.getLocalName(i).equals("fl")) {
                // Any value other than "yes" clears the flag; an element without "fl" leaves it
                // unchanged.
                this.flagged = atts.getValue(i).equals("yes");
            }
        }
    }

    public void endElement(String uri, String localName, String qName) {
        // indexOf gives the first position of the name in the alphabet: "a" gives 0, "c" gives 2,
        // and a name not found gives -1. An empty local name, which SAX may report when namespace
        // processing is off, gives 0.
        int matchIndex = codeAlphabet.indexOf(localName);
        String text = this.textBuffer.toString();
        // "li" closes an entry only when it is not found in the alphabet, so a field match always
        // takes precedence.
        boolean closing = matchIndex < 0 && "li".equals(localName);

        // Kinds without a case fall to default, and their elements are dropped.
        switch (this.elementKind) {
            case 1: {
                // The entry is created on any end tag under this kind, even one that neither
                // matches nor closes, so an empty entry may wait for later fields.
                if (this.currentAct == null) {
                    this.currentAct = new SetLineItemData();
                }
                if (matchIndex > -1) {
                    this.currentAct.setFieldValue(matchIndex, text);
                } else if (closing) {
                    this.project.putAct(this.currentAct);
                    this.currentAct = null;
                }
                break;
            }

            case 2: {
                if (this.currentLocation == null) {
                    this.currentLocation = new LocationLineItemXml();
                }
                if (matchIndex > -1) {
                    this.currentLocation.setFieldValue(matchIndex, text);
                } else if (closing) {
                    this.project.putEntry(this.currentLocation);
                    this.currentLocation = null;
                }
                break;
            }

            case 3: {
                if (this.currentCurrency == null) {
                    this.currentCurrency = new CurrencyFormat();
                }
                if (matchIndex > -1) {
                    this.currentCurrency.setFieldValue(matchIndex, text);
                } else if (closing) {
                    this.project.putCurrencyFormat(this.currentCurrency);
                    this.currentCurrency = null;
                }
                break;
            }

            case 4: {
                if (this.currentUnit == null) {
                    this.currentUnit = new UnitItem();
                }
                if (matchIndex > -1) {
                    this.currentUnit.setFieldValue(matchIndex, text);
                } else if (closing) {
                    this.project.putUnit(this.currentUnit);
                    this.currentUnit = null;
                }
                break;
            }

            case 5: {
                if (this.currentAccount == null) {
                    this.currentAccount = new Account2();
                }
                if (matchIndex > -1) {
                    this.currentAccount.setFieldValue(matchIndex, text);
                } else if (closing) {
                    this.project.putAccount(this.currentAccount);
                    this.currentAccount = null;
                }
                break;
            }

            case 6: {
                // The flag is read again on every end tag, so it must stay the same throughout an
                // entry or its fields go to the other fringe type.
                if (this.flagged) {
                    if (this.currentRateFringe == null) {
                        this.currentRateFringe = new RateItem();
                    }
                    if (matchIndex > -1) {
                        this.currentRateFringe.setField(matchIndex, text, this.project);
                    } else if (closing) {
                        this.project.putFringe(this.currentRateFringe);
                        this.currentRateFringe = null;
                    }
                } else {
                    if (this.currentPercentFringe == null) {
                        this.currentPercentFringe = new PercentFringeEntry();
                    }
                    if (matchIndex > -1) {
                        this.currentPercentFringe.setFieldValue(matchIndex, text);
                    } else if (closing) {
                        this.project.putFringe(this.currentPercentFringe);
                        this.currentPercentFringe = null;
                    }
                }
                break;
            }

            case 7: {
                if (this.currentGlobal == null) {
                    this.currentGlobal = new DefinedName();
                }
                if (matchIndex > -1) {
                    this.currentGlobal.setFieldValue(matchIndex, text);
                } else if (closing) {
                    // A defined name whose name was never set is discarded instead of stored.
                    if (this.currentGlobal.getName() != null) {
                        this.project.putDefinedName(this.currentGlobal);
                    }
                    this.currentGlobal = null;
                }
                break;
            }

            case 9: {
                if (this.currentCharge == null) {
                    this.currentCharge = new ContractualCharge();
                }
                if (matchIndex > -1) {
                    this.currentCharge.setField(matchIndex, text);
                } else if (closing) {
                    this.project.putItem(this.currentCharge);
                    this.currentCharge = null;
                }
                break;
            }

            case 21: {
                if (this.currentCredit == null) {
                    this.currentCredit = new BudgetItem2();
                }
                if (matchIndex > -1) {
                    this.currentCredit.setField(matchIndex, text);
                } else if (closing) {
                    this.project.putItem(this.currentCredit);
                    this.currentCredit = null;
                }
                break;
            }

            case 17: {
                if (this.currentGroup == null) {
                    this.currentGroup = new GroupData();
                }
                if (matchIndex > -1) {
                    this.currentGroup.setField(matchIndex, text);
                } else if (closing) {
                    // Groups are keyed by their id as a string, so a later group with the same id
                    // replaces the earlier one.
                    this.project.getGroupMap().put(String.valueOf(this.currentGroup.getId()), this.currentGroup);
                    this.currentGroup = null;
                }
                break;
            }

            default: {
                break;
            }
        }

        // With this reset, text between two end tags in a row is collected from empty.
        this.textBuffer.reset();
    }

    public void characters(char[] ch, int start, int length) {
        // Appends rather than replaces, because one text node may be delivered in several calls.
        this.textBuffer.write(ch, start, length);
    }

    /**
     * Ignorable whitespace is not added to the buffer, unlike text passed to characters.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void startPrefixMapping(String prefix, String uri) {
    }

    public void endPrefixMapping(String prefix) {
    }

    public void startDocument() {
    }

    public void endDocument() {
    }

    public void skippedEntity(String name) {
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void processingInstruction(String target, String data) {
    }
}
