package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * XmlHandler implementation for Report data model.
 * Employs standard Java SAX2 XML parsing.
 */
public class ReportXmlHandler implements ContentHandler {
    /**
     * Data model which this handler populates.
     */
    private Report context = null;

    /**
     * Temporary buffer in which element values are stored.
     */
    private java.io.CharArrayWriter textBuffer = null;

    /**
     * Type of element being parsed.
     */
    private int elementKind = -1;

    /**
     * Position of the current element name in the code alphabet, used as
     * field index.
     */
    private int matchIndex = -1;

    /**
     * Value of the "fl" attribute; selects the entry type for element kind 6.
     */
    private boolean flagged = false;

    /**
     * Used when parsing XML file to hold a line item.
     */
    private SetLineItemData currentLineItem = null;

    /**
     * Used when parsing XML file to hold a line item sub-entry.
     */
    private LocationLineItemXml currentSubItem = null;

    /**
     * Entry being parsed for element kind 3.
     */
    private CurrencyFormat currentFlaggedItem = null;

    /**
     * Used when parsing XML file to hold a unit item.
     */
    private UnitItem currentCode = null;

    /**
     * Entry being parsed for element kind 5.
     */
    private Account2 currentAmount = null;

    /**
     * Entry being parsed for element kind 6 when flagged.
     */
    private RateItem currentExcluded = null;

    /**
     * Entry being parsed for element kind 6 when not flagged.
     */
    private PercentFringeEntry currentIncluded = null;

    /**
     * Entry being parsed for element kind 7.
     */
    private LineItem2 currentMarker = null;

    /**
     * Used when parsing XML file to hold a shortcut line item.
     */
    private ShortcutLineItemData currentDetail = null;

    /**
     * Entry being parsed for element kind 9.
     */
    private ContractualCharge currentGroupItem = null;

    /**
     * Entry being parsed for element kind 21.
     */
    private BudgetItem2 currentIncludeGroup = null;

    /**
     * Used when parsing XML file to hold budget settings.
     */
    private BudgetSettings itemStore = null;

    /**
     * Used when parsing XML file to hold page settings.
     */
    private ReportPageSettings noteStore = null;

    /**
     * Used when parsing XML file to hold extra pane items.
     */
    private BudgetRecord extraStore = null;

    /**
     * Entry being parsed for element kind 17.
     */
    private GroupData currentCurrency = null;

    /**
     * Element names whose position in this string gives the field index.
     */
    private String codeAlphabet =
            "abcdefghijklmnopqrstuvwxyza1b1c1d1e1f1g1h1i1j1idvrblcyr";

    /**
     * Creates a new <code>ReportXmlHandler</code>.
     *
     * @param context data model for which this instance will populate data.
     */
    public ReportXmlHandler(Report context) {
        super();

        this.context = context;
        this.textBuffer = new java.io.CharArrayWriter();
        // The three settings stores are fetched once here, so text for kinds 0, 14 and 15 is
        // written into these same objects. The context must not be null.
        this.itemStore = context.getSettings();
        this.noteStore = context.getPageSettings();
        this.extraStore = context.getRecord();
    }


    /**
     * Interface method. Not used.
     */
    public void ignorableWhitespace(char[] ch,
                                    int start,
                                    int length) {
    }


    /**
     * Interface method. Detects element type, and sets marker variables.
     *
     * @param uri       document URI.
     * @param localName element being parsed.
     * @param qName     qualified element name.
     * @param atts      element attributes.
     */
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts) {
        // Attributes are read in order, so if one element carries several kind-setting attributes,
        // the last one decides the kind. The kind and the "fl" flag are never cleared, so they
        // stay in force for every following element until another attribute changes them.
        if (atts.getLength() > 0) {
            for (int i = 0; i < atts.getLength(); i++) {
                if (atts.getLocalName(i).equals("id")) {
                    // A non-numeric id throws NumberFormatException, which is not caught here.
                    this.elementKind = Integer.parseInt(atts.getValue(i));
                } else if (atts.getLocalName(i).equals("lineitem_id")) {
                    // Kinds 16 and 18 to 20 take the value straight from the attribute. Element
                    // text read later under the same kind overwrites it.
                    this.elementKind = 16;

                    int refId = Integer.parseInt(atts.getValue(i));

                    this.context.setLineItemId(refId);
                } else if (atts.getLocalName(i).equals("vr")) {
                    this.elementKind = 18;
                    this.context.setVr(atts.getValue(i));
                } else if (atts.getLocalName(i).equals("bl")) {
                    this.elementKind = 19;
                    this.context.setBl(atts.getValue(i));
                } else if (atts.getLocalName(i).equals("cyr")) {
                    this.elementKind = 20;
                    this.context.setCyr(atts.getValue(i));
                } else if (atts.getLocalName(i).equals("pl")) {
                    // The password protection level the budget was saved with.
                    this.context.setProtectionLevel(Integer.parseInt(atts.getValue(i)));
                } else if (atts.getLocalName(i).equals("fl")) {
                    // Any value other than exactly "yes" (case-sensitive) clears the flag.
                    this.flagged = atts.getValue(i).equals("yes");
                }
            }
        }
    }


    /**
     * Interface method. Not used.
     */
    public void startPrefixMapping(String prefix,
                                   String uri) {
    }


    /**
     * Interface method. Not used.
     */
    public void startDocument() {
    }


    /**
     * Interface method. Stores the collected text according to type of element
     * being parsed.
     *
     * @param uri       document URI.
     * @param localName type of element being parsed.
     * @param qName     qualified name of current element.
     */
    public void endElement(String uri,
                           String localName,
                           String qName) {
        try {
            // indexOf matches substrings, so each name maps to where it first occurs: "a" gives 0,
            // "z" gives 25, "a1" gives 26, "j1" gives 44 and "vr" gives 48. "li" occurs nowhere
            // and gives -1, which is what lets the record-closing branches below detect it.
            this.matchIndex = this.codeAlphabet.indexOf(localName);

            // element kind comes from the attributes of the enclosing element
            switch (this.elementKind) {
                case 16: {
                    String text = this.textBuffer.toString().trim();

                    // Every element that ends while the kind is 16 with non-blank text has its
                    // text parsed as an integer, and that value replaces the id.
                    if (text.length() > 0) {
                        this.context.setLineItemId(Integer.parseInt(text));
                    }

                    break;
                }

                case 18: {
                    String text = this.textBuffer.toString();

                    this.context.setVr(text);

                    break;
                }

                case 19: {
                    String text = this.textBuffer.toString();

                    this.context.setBl(text);

                    break;
                }

                case 20: {
                    String text = this.textBuffer.toString();

                    this.context.setCyr(text);

                    break;
                }

                // Kind 0 writes directly into the shared budget settings. Element names not in the
                // alphabet are ignored.
                case 0: {
                    if (this.matchIndex > -1) {
                        this.itemStore.applySetting(this.matchIndex, this.textBuffer.toString(),
                                this.context);
                    }

                    break;
                }

                case 1: {
                    // Record-building pattern used by the entry kinds below. The entry is created
                    // at the first end tag seen under the kind, and each coded child sets one
                    // field. The closing "li" stores the entry and clears it, so the next "li"
                    // starts a fresh one.
                    if (this.currentLineItem == null) {
                        this.currentLineItem = new SetLineItemData();
                    }

                    if (this.matchIndex > -1) {
                        this.currentLineItem.setFieldValue(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        // Keys are upper-cased, so names that differ only in case share one key.
                        this.context.getSets().put(this.currentLineItem.getName().toUpperCase(),
                                this.currentLineItem);
                        this.currentLineItem = null;
                    }

                    break;
                }

                case 2: {
                    if (this.currentSubItem == null) {
                        this.currentSubItem = new LocationLineItemXml();
                    }

                    if (this.matchIndex > -1) {
                        this.currentSubItem.setFieldValue(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        this.context.getLocations().put(this.currentSubItem.getName().toUpperCase(),
                                this.currentSubItem);
                        this.currentSubItem = null;
                    }

                    break;
                }

                case 3: {
                    if (this.currentFlaggedItem == null) {
                        this.currentFlaggedItem = new CurrencyFormat();
                    }

                    if (this.matchIndex > -1) {
                        this.currentFlaggedItem.setFieldValue(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        this.context.getCurrencies().put(this.currentFlaggedItem.getName().toUpperCase(),
                                this.currentFlaggedItem);

                        // A currency marked as base also becomes the budget's base currency.
                        if (this.currentFlaggedItem.getBase()) {
                            this.context.getSettings().setBaseCurrency(this.currentFlaggedItem);
                        }

                        this.currentFlaggedItem = null;
                    }

                    break;
                }

                case 4: {
                    if (this.currentCode == null) {
                        this.currentCode = new UnitItem();
                    }

                    if (this.matchIndex > -1) {
                        this.currentCode.setFieldValue(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        // Units are keyed by their name as read, without the upper-casing used for
                        // the other named entries.
                        this.context.getUnits().put(this.currentCode.getName(),
                                this.currentCode);
                        this.currentCode = null;
                        this.matchIndex = -1;
                    }

                    break;
                }

                case 5: {
                    if (this.currentAmount == null) {
                        this.currentAmount = new Account2();
                    }

                    if (this.matchIndex > -1) {
                        this.currentAmount.setFieldValue(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        // Accounts go into the list at their own index rather than in document
                        // order.
                        this.context.getGroups().set(this.currentAmount.getIndex(),
                                this.currentAmount);
                        this.currentAmount = null;
                    }

                    break;
                }

                case 6: {
                    // The flag comes from the last "fl" attribute seen, which may belong to an
                    // earlier element.
                    if (this.flagged) {
                        if (this.currentExcluded == null) {
                            this.currentExcluded = new RateItem();
                        }

                        if (this.matchIndex > -1) {
                            this.currentExcluded.setField(this.matchIndex, this.textBuffer.toString(),
                                    this.context);
                        } else if ("li".equals(localName)) {
                            this.context.getFringes().set(this.currentExcluded.getIndex(),
                                    this.currentExcluded);
                            this.currentExcluded = null;
                        }
                    } else {
                        if (this.currentIncluded == null) {
                            this.currentIncluded = new PercentFringeEntry();
                        }

                        if (this.matchIndex > -1) {
                            this.currentIncluded.setFieldValue(this.matchIndex, this.textBuffer.toString());
                        } else if ("li".equals(localName)) {
                            this.context.getFringes().set(this.currentIncluded.getIndex(),
                                    this.currentIncluded);
                            this.currentIncluded = null;
                        }
                    }

                    break;
                }

                case 7: {
                    if (this.currentMarker == null) {
                        this.currentMarker = new DefinedName();
                    }

                    if (this.matchIndex > -1) {
                        this.currentMarker.setFieldValue(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        // Entries that end without a name are dropped.
                        if (this.currentMarker.getName() != null) {
                            this.context.getDefinedNames().put(this.currentMarker.getName().toUpperCase(),
                                    this.currentMarker);
                        }

                        this.currentMarker = null;
                    }

                    break;
                }

                case 21: {
                    if (this.currentIncludeGroup == null) {
                        this.currentIncludeGroup = new BudgetItem2();
                    }

                    if (this.matchIndex > -1) {
                        this.currentIncludeGroup.setField(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(
                            localName)) {
                        // Kinds 21 and 9 both add into the charges list, each at the entry's own
                        // index.
                        this.context.getCharges().set(this.currentIncludeGroup.getIndex(),
                                this.currentIncludeGroup);
                        this.currentIncludeGroup = null;
                    }

                    break;
                }

                case 10: {
                    if (this.currentDetail == null) {
                        this.currentDetail = new ShortcutLineItemData();
                    }

                    if (this.matchIndex > -1) {
                        this.currentDetail.applyValue(this.matchIndex, this.textBuffer.toString(),
                                this.context);
                    } else if ("li".equals(localName)) {
                        this.context.getShortcuts().put(this.currentDetail.getName().toUpperCase(),
                                this.currentDetail);
                        this.currentDetail = null;
                    }

                    break;
                }

                case 9: {
                    if (this.currentGroupItem == null) {
                        this.currentGroupItem = new ContractualCharge();
                    }

                    if (this.matchIndex > -1) {
                        this.currentGroupItem.setField(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        this.context.getCharges().set(this.currentGroupItem.getIndex(),
                                this.currentGroupItem);
                        this.currentGroupItem = null;
                    }

                    break;
                }

                case 11: {
                    String text = this.textBuffer.toString();

                    // Empty text is skipped. Otherwise the text is a number whose flag is switched
                    // on. Flags are only ever set here, never cleared.
                    if (text.length() > 0) {
                        this.context.setAccountFlag(Integer.parseInt(text), true);
                    }

                    break;
                }

                case 12: {
                    String text = this.textBuffer.toString();

                    if (text.length() > 0) {
                        this.context.setFringeFlag(Integer.parseInt(text), true);
                    }

                    break;
                }

                case 13: {
                    String text = this.textBuffer.toString();

                    if (text.length() > 0) {
                        this.context.setFlag(Integer.parseInt(text), true);
                    }

                    break;
                }

                case 14: {
                    if (this.matchIndex > -1) {
                        // Page settings and the budget record are updated in place. An element
                        // name outside the alphabet changes nothing.
                        this.noteStore.setField(this.matchIndex, this.textBuffer.toString());
                    }

                    break;
                }

                case 15: {
                    if (this.matchIndex > -1) {
                        this.extraStore.setFieldValue(this.matchIndex, this.textBuffer.toString());
                    }

                    break;
                }

                case 17: {
                    if (this.currentCurrency == null) {
                        this.currentCurrency = new GroupData();
                    }

                    if (this.matchIndex > -1) {
                        this.currentCurrency.setField(this.matchIndex, this.textBuffer.toString());
                    } else if ("li".equals(localName)) {
                        // Categories are keyed by the numeric id in decimal form, e.g. id 7 gives
                        // "7".
                        this.context.getGroupMap().put(String.valueOf(this.currentCurrency.getId()),
                                this.currentCurrency);
                        this.currentCurrency = null;
                    }

                    break;
                }

                default: {
                    break;
                }
            }

            // Cleared after every end tag, so one element's text and index never carry into the
            // next.
            this.matchIndex = -1;

            this.textBuffer.reset();
        }
        catch (WriteException ex) {
            ;
        }
    }


    /**
     * Interface method. Not used.
     */
    public void endPrefixMapping(String prefix) {
    }


    /**
     * Interface method. Not used.
     */
    public void skippedEntity(String name) {
    }


    /**
     * Interface method. Not used.
     */
    public void endDocument() {
    }


    /**
     * Interface method. Collects element text into the buffer.
     *
     * @param ch     characters to operate on.
     * @param start  start of range to operate on.
     * @param length length of range to operate on.
     */
    public void characters(char[] ch,
                           int start,
                           int length) {
        try {
            // A parser may deliver one element's text in several pieces, so the pieces are
            // appended here and only cleared in endElement.
            this.textBuffer.write(ch, start, length);
        }
        catch (WriteException ex) {
            ;
        }
    }


    /**
     * Interface method. Not used.
     */
    public void setDocumentLocator(Locator locator) {
    }


    /**
     * Interface method. Not used.
     */
    public void processingInstruction(String target,
                                      String data) {
    }
}
