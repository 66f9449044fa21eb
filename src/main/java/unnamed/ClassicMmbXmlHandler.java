/*
 * Builds a budget model from a classic-format XML budget file in two phases. As a SAX content
 * handler, startElement records routing attributes (section id, type code, object and source ids)
 * in fields that keep their values until overwritten, characters collects text into one buffer,
 * and endElement dispatches on the section id and the single-character end-tag name to fill
 * records, lookup maps and budget settings. Cross-references are kept as string keys during the
 * parse, since the records they name can appear anywhere in the file. importAll must then be
 * called once after parsing to turn keys into links, bitsets and formulas, attach accounts and
 * detail lines to categories, add summary categories and clear the handler's state.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.CharArrayWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * Parser state lives in fields so that end events can use attributes seen at earlier start events;
 * one instance serves one document and one importAll call.
 */
public class ClassicMmbXmlHandler implements ContentHandler {

  /**
   * Target model; the constructor reads its maps and page settings, and importAll sets this field
   * to null when it finishes.
   */
  private Report budget = null;

  /**
   * Holds all character data received since the previous end event, including text that comes
   * before nested child start tags; endElement reads it and then resets it after every end event.
   */
  private CharArrayWriter textBuffer = new CharArrayWriter();

  /**
   * Sequence numbers from the hi and ei attributes; importAll compares them with each currency's
   * seqNo, which is the size of the currency map when that currency record began.
   */
  private int baseCurrencyIndex, conversionCurrencyIndex;

  /**
   * Set from an id or lineitem_id attribute and kept until another one arrives, so every later end
   * tag, nested or not, is routed to the same section branch.
   */
  private int elementId = -1; // workspace element; 0 = template, 16 = lineitemid

  private int endTag = -1; // workspace element end tag flag

  /**
   * Persists until the next tp attribute; branches test it to choose record kinds, such as 702 for
   * a fringe versus 703 for a rate.
   */
  private int typeCode = -1; // workspace tp attribute value

  /**
   * Key under which finished accounts and detail lines are filed in itemsByObject and
   * detailsByObject.
   */
  private String objectId = null; // workspace oid attribute

  /**
   * Key under which group and fringe id tokens collect in groupLists and fringeLists.
   */
  private String sourceId = null; // source id of children

  /**
   * Categories in document order; importAll walks the list by index and then hands it to the
   * budget.
   */
  private ArrayList categories = new ArrayList();

  /**
   * Maps an oid value to accounts; importAll looks it up with each category's id text.
   */
  private HashMap itemsByObject = new HashMap(); // parent object lookup to its child data

  /**
   * Maps an oid value to detail lines; importAll looks it up with each account's tag 97 text.
   */
  private HashMap detailsByObject = new HashMap(); // parent object lookup to its child data

  /**
   * Expression name to formula text, filled pairwise in section 4 and used in importAll to resolve
   * the three formula keys of each detail line.
   */
  private HashMap expressionMap = new HashMap();

  /**
   * sid to an ordered list of fringe id strings; the key is matched against a detail line's
   * fringeKey and a magic key's fringeListId.
   */
  private HashMap fringeLists = new HashMap();

  /**
   * sid to an ordered list of group id strings; the key is matched against a detail line's
   * groupKey and a magic key's title.
   */
  private HashMap groupLists = new HashMap();

  /**
   * Fringe id token to its fringe or rate record; both kinds are registered here at their tag 98.
   */
  private HashMap fringeById = new HashMap();

  private HashMap groupById = new HashMap();

  /**
   * fcid to formula text, stored only while the fid attribute is cft; importAll parses these
   * values as doubles for category and grand-total fringe amounts.
   */
  private HashMap formulaValues = new HashMap();

  /**
   * These four maps come from the budget in the constructor, and parsed currencies, setups, units
   * and magic keys are put into them as each record's key tag arrives.
   */
  private HashMap currencies = null;

  private HashMap globalSetups = null;

  private HashMap units = null;

  private HashMap magicKeys = null;

  /**
   * Record under construction; each current field is created on the first routed tag of its
   * section and set to null on the tag that ends the record, so the next tag starts a new one.
   */
  private ResettableSheetName currentCategory = null;

  /**
   * Most recent line item category (tp 1009); later formula category tags copy variance, name and
   * description into it.
   */
  private ResettableSheetName lineCategory = null;

  /**
   * Most recent formula category (tp 1007); cleared after its tag 106.
   */
  private ResettableSheetName subCategory;

  private ResettableText currentAccount = null;

  private DetailRecord currentDetail = null;

  private ResettableNameTitle currentMagicKey = null;

  private ContractualCharge currentBudgetLine = null;

  private CurrencyFormat currentCurrency = null;

  private ResettableName currentFringeRate = null;

  private ResettableNamePair currentFringe = null;

  private UnitItem currentUnit = null;

  private DefinedName currentSetup = null;

  private ResettableTitle currentGroup = null;

  private ReportPageSettings settings = null;

  /**
   * statusLevel defaults to 3 and comes from pst; importAll decrements it to give the budget id
   * and skips the final sheet refresh when the result is 1. defaultInput and conditionInput come
   * from defIn and conIn.
   */
  private int levelValue = -1, statusLevel = 3, defaultInput = 0, conditionInput = 0;

  /**
   * The pending pair buffers one expression in section 4; importAll later reuses pendingExprValue
   * to pass the resolved formula to applyTagRefs. formulaId holds the last fcid attribute.
   */
  private String pendingExprName = null, pendingExprValue = null, formulaId = null;

  /**
   * Prints literal rates without grouping separators and with at most eight fraction digits, e.g.
   * 1250.50 prints as 1250.5, giving the formula =1250.5.
   */
  private DecimalFormat priceFormat = new DecimalFormat("###0.########");

  private ProgressDialog logger; // status display

  /**
   * Balances read from tp 1008 category tags; importAll turns them into summary category totals.
   */
  private double openingValue, totalValue, closingValue;

  /**
   * Passed as the sub-account width when budget info tag 106 ends.
   */
  private int defaultMode = 6;

  /**
   * isCft follows the latest fid attribute; hasSubCategories becomes true once a formula category
   * appears and, with flag 2, makes importAll add the subtotal categories.
   */
  private boolean isCft, verbose = false, hasSubCategories = false; // workspace flags for internal use

  /**
   * Caches the budget's maps and page settings and blanks the top sheet header regions and all
   * report header and footer regions, so the appendLine calls for top sheet tags start from empty
   * text.
   */
  public ClassicMmbXmlHandler(Report budget, ProgressDialog logger) {
    /**
     * Constructor, basic initialization
     */
    this.budget = budget;
    this.logger = logger;
    currencies = budget.getCurrencies(); // load needed attachment chains
    globalSetups = budget.getDefinedNames();
    units = budget.getUnits();
    magicKeys = budget.getShortcuts();
    settings = budget.getPageSettings();
    // clear all header and footer regions
    settings.setTopsheetHeaderCenter("");
    settings.setTopsheetHeaderLeft("");
    settings.setTopsheetHeaderRight("");
    settings.setReportHeaderCenter("");
    settings.setReportHeaderLeft("");
    settings.setReportHeaderRight("");
    settings.setReportFooterCenter("");
    settings.setReportFooterLeft("");
    settings.setReportFooterRight("");
  }

  /**
   * Whitespace is only echoed in verbose mode; it is never added to textBuffer.
   */
  public void ignorableWhitespace(char[] chars, int start, int length) {
    for (int loop = start; loop < (start + length); loop++)
      if (verbose) System.out.print(chars[loop]);
  }

  /**
   * Reads attributes only; text handling and dispatch happen in characters and endElement.
   * Attributes that are absent leave the previous values, so the section id, type code and keys
   * carry over to nested and following elements.
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    /**
     * New elements being started, grab all attributes
     */
    if (attributes.getLength() > 0) {
      for (int loop = 0; loop < attributes.getLength(); loop++) {
        // The try sits inside the loop, so a malformed number drops only that attribute and the
        // remaining attributes are still read.
        try {
          if (attributes.getLocalName(loop).equals("id"))
            elementId = Integer.parseInt(attributes.getValue(loop));
          else if (attributes.getLocalName(loop).equals("lineitem_id")) {
            elementId = 16;
            budget.setLineItemId(Integer.parseInt(attributes.getValue(loop)));
          } else if (attributes.getLocalName(loop).equals("tp"))
            typeCode = Integer.parseInt(attributes.getValue(loop));
          else if (attributes.getLocalName(loop).equals("oid"))
            objectId = attributes.getValue(loop);
          else if (attributes.getLocalName(loop).equals("sid"))
            sourceId = attributes.getValue(loop);
          else if (attributes.getLocalName(loop).equals("pst"))
            statusLevel = Integer.parseInt(attributes.getValue(loop));
          else if (attributes.getLocalName(loop).equals("defIn"))
            defaultInput = Integer.parseInt(attributes.getValue(loop));
          else if (attributes.getLocalName(loop).equals("conIn"))
            conditionInput = Integer.parseInt(attributes.getValue(loop));
          else if (attributes.getLocalName(loop).equals("fid"))
            isCft = "cft".equals(attributes.getValue(loop));
          else if (attributes.getLocalName(loop).equals("fcid"))
            formulaId = attributes.getValue(loop);
          else if (attributes.getLocalName(loop).equals("hi"))
            baseCurrencyIndex = Integer.parseInt(attributes.getValue(loop));
          else if (attributes.getLocalName(loop).equals("ei"))
            conversionCurrencyIndex = Integer.parseInt(attributes.getValue(loop));
        }
        catch (NumberFormatException e) {
        } // malformed numbers are ignored
      }
    }
  }

  public void startPrefixMapping(String prefix, String uri) {
  }

  public void startDocument() {
  }

  /**
   * Dispatches first on elementId, the section chosen by the last id attribute, and then on
   * endTag. Each branch copies textBuffer into the current record or into the budget, and some
   * tags end a record by nulling its current field.
   */
  public void endElement(String uri, String localName, String qName) {
    /**
     * Element is done, grab any character data accumulated
     */
    endTag = (qName.length() > 1) ? -1 : (int) qName.charAt(0);
    // A NumberFormatException from any parse abandons the rest of the branch, but the reset steps
    // after the try still run, so the next element starts with an empty buffer.
    try {
      switch (elementId) {
        // The account's tag 97 text is its own key, later matched against the oid of detail lines,
        // and the account itself is filed under the current oid, which importAll matches to a
        // category id.
        case 1: // accounts
          // Tags above 103 carry no account fields and are skipped here, before they could create
          // a new account record.
          if (endTag > -1 && endTag <= 103) { // normal branch
            if (currentAccount == null) {
              currentAccount = new ResettableText();
              currentAccount.setType(BudgetLine.TYPE_PLAIN);
            }
            switch (endTag) { // xml tag for Account object
              case 97: // list of linked detail lines
                currentAccount.text = textBuffer.toString();
                ArrayList children = (ArrayList) itemsByObject.get(objectId);
                // The first account for an oid creates the list; later ones append, keeping
                // document order.
                if (children == null) { // add new list
                  children = new ArrayList();
                  itemsByObject.put(objectId, children);
                }
                children.add(currentAccount);
                break;
              case 98: // total
                currentAccount.setTotal(Double.parseDouble(textBuffer.toString()));
                break;
              case 99: // original (held) amount
                currentAccount.setOriginal(Double.parseDouble(textBuffer.toString()));
                break;
              case 100: // description
                currentAccount.setDescription(textBuffer.toString());
                logger.setMessage("Accounts : " + (currentAccount.getName() != null ? (currentAccount.getName() + "  ") : ""));
                break;
              case 102: // account name
                currentAccount.setName(textBuffer.toString());
                break;
              // Nulling here makes the next routed tag create a new plain account.
              case 103: // end of account
                currentAccount = null;
                break;
            }
          }
          break;

        // The record type is chosen from tp only when the record starts: 1006 gives a subtotal
        // adjustment, 1005 a subtotal and anything else a plain line.
        case 2: // detail lines for accounts
          if (endTag > -1 && endTag <= 111) { // normal branch
            if (currentDetail == null) {
              currentDetail = new DetailRecord();
              if (typeCode == 1006) {
                currentDetail.setType(BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT);
              } else if (typeCode == 1005) {
                currentDetail.setType(BudgetLine.TYPE_SUBTOTAL);
              } else {
                currentDetail.setType(BudgetLine.TYPE_PLAIN);
              }
            }
            switch (endTag) { // xml tag for DetailLine object
              // Tag 97 carries the detail's own label and files the line under the current oid,
              // which importAll matches to an account's tag 97 text.
              case 97:
                currentDetail.label = textBuffer.toString();
                ArrayList children = (ArrayList) detailsByObject.get(objectId);
                if (children == null) { // add new list
                  children = new ArrayList();
                  detailsByObject.put(objectId, children);
                }
                children.add(currentDetail);
                break;
              case 98:
                currentDetail.setTotal(Double.parseDouble(textBuffer.toString()));
                break;
              case 100:
                currentDetail.setDescription(textBuffer.toString());
                logger.setMessage("Detail : " + currentDetail.describe());
                break;
              case 102:
                currentDetail.fringeKey = textBuffer.toString();
                break; // fringe table id
              case 103: // group key
                // Subtotal lines keep no group key, so importAll gives them no group flags, group
                // list or colour.
                if (currentDetail.getType() != BudgetLine.TYPE_SUBTOTAL) {
                  currentDetail.groupKey = textBuffer.toString();
                }
                break;
              // Literal rate with commas removed, e.g. 1,250.50 becomes the formula =1250.5; it
              // survives importAll only when a rate key was given but is not found in the
              // expression map, as otherwise importAll overwrites it.
              case 104:
                currentDetail.setRateFormula0("=" + priceFormat.format(Double.parseDouble(stripCommas(textBuffer.toString()))));
                break;
              case 105:
                currentDetail.rateKey = textBuffer.toString();
                break; // id to be mapped later to formula data
              case 106:
                currentDetail.unitName = textBuffer.toString();
                break; // unit label to be mapped
              case 107:
                currentDetail.setRateFormula1("=" + priceFormat.format(Double.parseDouble(stripCommas(textBuffer.toString()))));
                break;
              case 108:
                currentDetail.factorKey = textBuffer.toString();
                break; // id to be mapped later to formula data
              case 109:
                currentDetail.setRateFormula2("=" + priceFormat.format(Double.parseDouble(stripCommas(textBuffer.toString()))));
                break;
              case 110:
                currentDetail.valueKey = textBuffer.toString();
                break; // id to be mapped later to formula data
              // Maps the classic level code onto a fringe range: 1, 5, 9 and 13 give 1; 2, 6, 10
              // and 14 give 4; 3, 7, 11 and 15 give 5; any other value gives 2, e.g. 10 becomes 4.
              // This tag also ends the detail record.
              case 111:
                int lvl = Integer.parseInt(textBuffer.toString()); // translate to budget model level value
                if (currentDetail.getType() != BudgetLine.CODE_TOTAL) {
                  switch (lvl) {
                    case 1:
                    case 5:
                    case 9:
                    case 13:
                      lvl = 1;
                      break;
                    case 2:
                    case 6:
                    case 10:
                    case 14:
                      lvl = 4;
                      break;
                    case 3:
                    case 7:
                    case 11:
                    case 15:
                      lvl = 5;
                      break;
                    default:
                      lvl = 2;
                  }
                  currentDetail.setFringeRange((byte) lvl);
                }
                currentDetail = null;
                break;
            }
          }
          break;

        // Settings tags write straight to the budget; a repeated tag overwrites the earlier value,
        // except 68 to 70, which each append a line.
        case 3: // budget info
          switch (endTag) {
            case 98: // name
              budget.setTitle(textBuffer.toString());
              budget.setStatusCode(-2);
              break;
            case 99: // fringe label mode
              logger.setMessage("Budget Info Information");
              // Modes 1 and 2 select a fringe label; any other value leaves the label unchanged.
              int mode = Integer.parseInt(textBuffer.toString());
              if (mode == 1)
                budget.getSettings().setFringeLabel("Sum of Fringe Percentage");
              else if (mode == 2) budget.getSettings().setFringeLabel("Fringe total / Line total");
              break;
            case 100:
              budget.getSettings().setPercentageCutoff(Double.parseDouble(textBuffer.toString().trim()));
              break;
            case 101:
              budget.getSettings().setFringeAccount(textBuffer.toString());
              break; // fringe account
            case 102:
              // Only the exact text true sets these flags; flag 2 is read again in importAll to
              // decide whether the three subtotal categories are added.
              budget.getSettings().putFlag("2", new Boolean("true".equals(textBuffer.toString())));
              break; // subtotals
            case 103:
              budget.getSettings().putFlag("3", new Boolean("true".equals(textBuffer.toString())));
              break;
            case 104:
              budget.getSettings().setAccountWidth(Integer.parseInt(textBuffer.toString()));
              break;
            case 105:
              budget.getSettings().setCategoryWidth(Integer.parseInt(textBuffer.toString()));
              break;
            // The sub-account width comes from defaultMode rather than the text; the text selects
            // the separator: a single space gives 1, a hyphen 2, and anything else, including
            // empty text, 0. A non-zero separator makes importAll refresh all data.
            case 106:
              budget.getSettings().setSubAccountWidth(defaultMode);
              String ch = textBuffer.toString();
              int mode2 = 0; // treat anything else as default, blank
              if (ch.equals(" ")) mode2 = 1;
              else if (ch.equals("-")) mode2 = 2;
              budget.getSettings().setSeparator(mode2);
              break;
            case 107:
              budget.getSettings().setRate(Double.parseDouble(textBuffer.toString()));
              break;
            case 108:
              // Values above 8 are stored as -1; lower values pass through unchanged, and the same
              // rule applies to tag 109.
              levelValue = Integer.parseInt(textBuffer.toString()); // translate to budget model level value
              if (levelValue > 8) levelValue = -1; // disabled
              budget.getSettings().setAboveCutoff(levelValue);
              break;
            case 109:
              levelValue = Integer.parseInt(textBuffer.toString()); // translate to budget model level value
              if (levelValue > 8) levelValue = -1; // disabled
              budget.getSettings().setBelowCutoff(levelValue);
              break;
            // Tags 65 to 67 replace a top sheet region outright, while 68 to 70 append a decoded
            // line, so several 68 tags build a multi-line left header.
            case 65:
              budget.getPageSettings().setTopsheetHeaderLeft(textBuffer.toString());
              break; // TOP sheet headers & footers
            case 66:
              budget.getPageSettings().setTopsheetHeaderCenter(textBuffer.toString());
              break;
            case 67:
              budget.getPageSettings().setTopsheetFooterCenter(textBuffer.toString());
              break;
            case 68: {
              ReportPageSettings pageSettings = budget.getPageSettings();
              pageSettings.setTopsheetHeaderLeft(appendLine(pageSettings.getTopsheetHeaderLeft(), textBuffer));
              break;
            }
            case 69: {
              ReportPageSettings pageSettings = budget.getPageSettings();
              pageSettings.setTopsheetHeaderCenter(appendLine(pageSettings.getTopsheetHeaderCenter(), textBuffer));
              break;
            }
            case 70: {
              ReportPageSettings pageSettings = budget.getPageSettings();
              pageSettings.setTopsheetHeaderRight(appendLine(pageSettings.getTopsheetHeaderRight(), textBuffer));
              break;
            }
            // Report header text carries ^<, ^| and ^> markers; splitSections returns the left,
            // center and right parts in that order.
            case 71: { // Report headers & footers
              String[] parts = splitSections(textBuffer.toString());
              ReportPageSettings pageSettings = budget.getPageSettings();
              pageSettings.setReportHeaderLeft(parts[0]);
              pageSettings.setReportHeaderCenter(parts[1]);
              pageSettings.setReportHeaderRight(parts[2]);
              break;
            }
            case 72: {
              String[] parts = splitSections(textBuffer.toString());
              ReportPageSettings pageSettings = budget.getPageSettings();
              if (parts[0] != null) {
                String value = parts[0];
                if (value.startsWith(ReportPageSettings.getProductCopyright())) {
                  pageSettings.setReportFooterLeft(ReportPageSettings.getCompanyBanner()); // hard-coded string
                  pageSettings.setReportFooterCenter("");
                  pageSettings.setReportFooterRight("");
                } else {
                  pageSettings.setReportFooterLeft(parts[0]);
                  pageSettings.setReportFooterCenter(parts[1]);
                  pageSettings.setReportFooterRight(parts[2]);
                }
              } else {
                pageSettings.setReportFooterLeft(parts[0]);
                pageSettings.setReportFooterCenter(parts[1]);
                pageSettings.setReportFooterRight(parts[2]);
              }
              break;
            }
            case 121:
              budget.getPageSettings().setTopsheetFooterLeft(textBuffer.toString());
              break;
            case 122:
              budget.getPageSettings().setTopsheetFooterRight(textBuffer.toString());
              break;
          }
          break;

        // Tag 97 holds a name and 98 its formula; the pair is committed at the start of a later
        // end event in this section once both are set, so a pair is saved only when some end tag
        // in section 4, of any name length, follows its value.
        case 4: // expression map
          if (pendingExprName != null && pendingExprValue != null) {
            logger.setMessage("Expression Information");
            expressionMap.put(pendingExprName, pendingExprValue);
            pendingExprValue = null;
            pendingExprName = null; // clear for next cycle
          }
          switch (endTag) {
            case 97: // expression name plus formula string value
              pendingExprName = textBuffer.toString();
              break;
            case 98:
              pendingExprValue = textBuffer.toString();
              break;
          }
          break;

        // A record starts on the first routed tag, and its seqNo is the map size at that moment,
        // which importAll compares with hi and ei. Tags 113 and 114 both end it.
        case 6: // currencies
          if (endTag > -1) { // normal branch
            if (currentCurrency == null) {
              logger.setMessage("Currency Information");
              currentCurrency = new CurrencyFormat();
              currentCurrency.setSeqNo(currencies.size());
            }
            // Unlike most sections, currency text is trimmed before use.
            String token = textBuffer.toString().trim(); // isolated token of character data
            switch (endTag) {
              // Tag 97 is both the map key and the initial name; a later tag 98 replaces the name
              // but not the key.
              case 97: // currency code string, key value of currencies map
                currencies.put(token, currentCurrency);
                currentCurrency.setName(token);
                break;
              case 98: // display name
                currentCurrency.setName(token);
                break;
              case 100: // exchange rate
                currentCurrency.setTotal(Double.parseDouble(token));
                break;
              case 106: // IsDefault
                currentCurrency.setActive(Boolean.parseBoolean(token));
                break;
              case 110: // symbol for currency
                // A lone question mark is stored as an empty symbol.
                if (token.equals("?")) token = "";
                currentCurrency.setSymbol(token);
                break;
              // Separators arrive as decimal character codes and are cast straight to char.
              case 111: // thousands separator
                currentCurrency.setSeparator((char) Integer.parseInt(token));
                break;
              case 112: // decimal separator
                currentCurrency.setDecimal((char) Integer.parseInt(token));
                break;
              case 113: // end of a currency
              case 114:
                currentCurrency = null;
                break;
            }
          }
          break;

        case 7: // units
          if (endTag > -1 && endTag <= 101) { // normal branch
            if (currentUnit == null) {
              logger.setMessage("Unit Information");
              currentUnit = new UnitItem();
              currentUnit.setSeqNo(units.size());
            }
            switch (endTag) { // xml tag for Unit object
              // The unit is keyed by its untrimmed abbreviation text; tag 101 sets the factor and
              // ends the unit.
              case 98: // abbreviation code for unit, key value of units map
                units.put(textBuffer.toString(), currentUnit);
                currentUnit.setName(textBuffer.toString());
                break;
              case 99:
                currentUnit.setSingular(textBuffer.toString());
                break;
              case 100:
                currentUnit.setPlural(textBuffer.toString());
                break;
              case 101: // end of unit
                currentUnit.setFactor(Double.parseDouble(textBuffer.toString()));
                currentUnit = null;
                break;
            }
          }
          break;

        // Tag 97 adds an id token to the list for the current sid; the other tags build a group
        // record, which is registered at its id tag (98) and ended at 105.
        case 8: // groups
          if (endTag > -1 && endTag <= 105) { // normal branch
            if (endTag == 97) { // source id's group list, add it to global
              logger.setMessage("Group Information");
              ArrayList groups = (ArrayList) groupLists.get(sourceId);
              if (groups == null) {
                groups = new ArrayList();
                groupLists.put(sourceId, groups);
              }
              groups.add(textBuffer.toString()); // add id string token
            } else {
              if (currentGroup == null) {
                currentGroup = new ResettableTitle();
              }
              switch (endTag) { // xml tag for Group object
                case 98: // group id code
                  currentGroup.id = textBuffer.toString();
                  groupById.put(currentGroup.id, currentGroup);
                  // Registration happens as soon as the id arrives, so the budget holds the group
                  // while its name and other fields are still being filled.
                  int bitNo = budget.nextGroupId();
                  ((Account2) currentGroup).bitNo = bitNo;
                  currentGroup.setSeqNo(budget.getLevelCount());
                  budget.addGroup(bitNo, currentGroup);
                  break;
                case 99: // group marker string
                  // Spaces not lying between two word characters become underscores, so A B is
                  // kept, while A  B (two spaces) becomes A__B and a leading space becomes an
                  // underscore.
                  currentGroup.setName(textBuffer.toString().replaceAll("\\B[ ]|[ ]\\B", "_"));
                  break;
                case 100: // group description
                  currentGroup.setDescription(textBuffer.toString());
                  break;
                case 101: // group title
                  // The lookup key in groupById stays the tag 98 text held in the id field.
                  currentGroup.setId(textBuffer.toString());
                  break;
                case 102: // group visibility true/false
                  currentGroup.setActive("1".equals(textBuffer.toString()));
                  break;
                case 103: // sort order
                  currentGroup.setColor(Integer.parseInt(textBuffer.toString()));
                  break;
                case 104: // column number
                  currentGroup.setLines(Integer.parseInt(textBuffer.toString()));
                  break;
                case 105: // column width, end of Group
                  currentGroup.setTotal(Double.parseDouble(textBuffer.toString()));
                  currentGroup = null;
                  break;
              }
            }
          }
          break;

        // Fringe records (tp 702) and rate records (tp 703) share tags; each tag writes to
        // whichever record the current type code selects, and tag 97 instead adds an id token to
        // the list for the current sid.
        case 9: // fringes or rates (fringe rates)
          if (endTag > -1 && endTag <= 107) { // normal branch
            if (endTag == 97) { // it's the fringe list, add it to global
              logger.setMessage("Fringe Information");
              ArrayList fringes = (ArrayList) fringeLists.get(sourceId);
              if (fringes == null) {
                fringes = new ArrayList();
                fringeLists.put(sourceId, fringes);
              }
              fringes.add(textBuffer.toString()); // add id string token
            } else {
              if (currentFringe == null && typeCode == 702) {
                currentFringe = new ResettableNamePair(); // is Fringe item type
              } else if (currentFringeRate == null && typeCode == 703) {
                currentFringeRate = new ResettableName(); // is Rate item type
              }
              switch (endTag) { // xml tag for ResettableName subtypes objects
                case 98: // fringe/rate id
                  Fringe fringeRate = null;
                  if (typeCode == 702) {
                    currentFringe.id = textBuffer.toString();
                    fringeById.put(currentFringe.id, currentFringe); // Fringe token string
                    fringeRate = currentFringe;
                  } else if (typeCode == 703) {
                    currentFringeRate.id = textBuffer.toString();
                    fringeById.put(currentFringeRate.id, currentFringeRate); // Rate token string
                    fringeRate = currentFringeRate;
                  }
                  // Both kinds draw their index from the same budget fringe counter and are added
                  // to the budget as soon as the id arrives.
                  int bitNo = budget.nextFringeIndex();
                  fringeRate.bitNo = bitNo;
                  fringeRate.setSeqNo(budget.getFringeCount());
                  budget.addFringe(bitNo, fringeRate);
                  break;
                case 99:
                  if (typeCode == 702) {
                    currentFringe.setName(textBuffer.toString());
                  } else if (typeCode == 703) {
                    currentFringeRate.setName(textBuffer.toString());
                  }
                  break;
                case 100:
                  if (typeCode == 702) {
                    currentFringe.setDescription(textBuffer.toString());
                  } else if (typeCode == 703) {
                    currentFringeRate.setDescription(textBuffer.toString());
                  }
                  break;
                case 101:
                  if (typeCode == 702) {
                    currentFringe.setIdentifier(textBuffer.toString());
                  } else if (typeCode == 703) {
                    currentFringeRate.setIdentifier(textBuffer.toString());
                  }
                  break;
                // For rates the value is a percentage stored as a fraction only when positive:
                // 7.65 becomes 0.0765, while 0 or a negative value leaves the percent unset.
                case 102:
                  if (typeCode == 702) {
                    currentFringe.setRate(Float.parseFloat(textBuffer.toString()));
                  } else if (typeCode == 703) {
                    float pcent = Float.parseFloat(textBuffer.toString());
                    if (pcent > 0.0f) currentFringeRate.setPercent(pcent / 100.0f);
                  }
                  break;
                // Tag 103 ends a rate record; a fringe record continues to tag 104.
                case 103:
                  if (typeCode == 702) {
                    currentFringe.setCutoff(Double.parseDouble(textBuffer.toString()));
                  } else if (typeCode == 703) {
                    currentFringeRate.setCutoff(Double.parseDouble(textBuffer.toString()));
                  }
                  currentFringeRate = null;
                  break;
                // The fringe's unit name is kept in title, which importAll resolves with findUnit;
                // this tag ends the fringe.
                case 104:
                  if (typeCode == 702) {
                    currentFringe.title = textBuffer.toString();
                  }
                  currentFringe = null;
                  break;
                // The value is filed under the last fcid attribute and only while the latest fid
                // attribute was cft.
                case 107: // CFT formula value keyed by the fcid attribute
                  if (isCft) formulaValues.put(formulaId, textBuffer.toString());
                  break;
              }
            }
          }
          break;

        // Each setup gets the map size as its sequence number when its first routed tag arrives.
        case 10: // global setups
          if (endTag > -1 && endTag <= 102) { // normal branch
            if (currentSetup == null) {
              logger.setMessage("GlobalSetupTable Information");
              currentSetup = new DefinedName();
              currentSetup.setSeqNo(globalSetups.size());
            }
            switch (endTag) { // xml tag for DefinedName object
              // Only the text 1 marks a setup as in use, displayed and at depth 1; any other value
              // leaves those settings as the new record had them.
              case 97: // coded flag for locked/defined/in-use records
                if ("1".equals(textBuffer.toString())) {
                  currentSetup.setInUse(true);
                  currentSetup.setDisplay(true);
                  currentSetup.setDepth(1);
                }
                break;
              case 98: // name of defined setup, key value of globalSetups map
                // Setups are keyed by upper-cased name, so names that differ only in case share
                // one entry, while the stored name keeps its case.
                globalSetups.put(textBuffer.toString().toUpperCase(), currentSetup);
                currentSetup.setName(textBuffer.toString());
                break;
              case 99: // first comment string
                currentSetup.setDescription(textBuffer.toString());
                break;
              case 100: // formula
                currentSetup.setCalc("=" + textBuffer.toString());
                break;
              case 101: // where defined
                currentSetup.setDescriptionIfNotNull(textBuffer.toString());
                break;
              case 102: // slot index, end of setup
                if (!"65535".equals(textBuffer.toString())) // cannot process 0xFFFF value
                  currentSetup.setSequenceNo(Integer.parseInt(textBuffer.toString()));
                currentSetup = null;
                break;
            }
          }
          break;

        // Each key starts with empty fringe and group bitsets; tags 102 and 103 store list ids
        // that importAll turns into bits.
        case 12: // magic keys
          if (endTag > -1 && endTag <= 104) { // normal branch
            if (currentMagicKey == null) {
              logger.setMessage("Magic Key Information");
              currentMagicKey = new ResettableNameTitle();
              currentMagicKey.setSeqNo(magicKeys.size());
              currentMagicKey.setFringeSettings(new BitSet());
              currentMagicKey.setGroupSettings(new BitSet());
            }
            switch (endTag) { // xml tag for Magic Key object
              case 97: // magic key
                // The map key is the raw text, while the displayed name is trimmed.
                magicKeys.put(textBuffer.toString(), currentMagicKey);
                currentMagicKey.setName(textBuffer.toString().trim());
                break;
              case 98: // caption to display for key
                currentMagicKey.setDescription(textBuffer.toString());
                break;
              case 99: // sequence position as index
                currentMagicKey.setAddReport(Integer.parseInt(textBuffer.toString()));
                break;
              case 100: // favorite flag as boolean
                currentMagicKey.setGroupOn("1".equals(textBuffer.toString()));
                break;
              case 101: // enabled flag as boolean
                currentMagicKey.setFringeOn("1".equals(textBuffer.toString()));
                break;
              case 102: // group list id token
                currentMagicKey.title = textBuffer.toString();
                break;
              case 103: // fringe list id token, end of key
                currentMagicKey.fringeListId = textBuffer.toString();
                currentMagicKey = null;
                break;
            }
          }
          break;

        // Sections 13 and 14 only report progress.
        case 13: // unknown
          logger.setMessage("Unknown Data");
          if (verbose && EPBudgeting.verbose) System.out.println("objecID");
          break;

        case 14: // unknown
          logger.setMessage("Unknown Data");
          if (verbose && EPBudgeting.verbose) System.out.println("header");
          break;

        case 16: // line item id, then continues with the category handling below
          // A non-numeric text abandons this end event, including the category handling that
          // follows.
          int lineItemId = Integer.parseInt(textBuffer.toString());
          budget.setLineItemId(lineItemId);
          // falls through
        case 0: // template; values accumulate under budget categories
          // Tag 97 starts a new category, its type chosen by tp (1009 line item, 1007 formula,
          // 1003 contractual charge, else plain); its text becomes the id that importAll matches
          // to account oids.
          if (endTag >= 0 && endTag <= 116) { // normal branch
            if (endTag == 97) {
              currentCategory = new ResettableSheetName();
              if (typeCode == 1009) { // line item
                currentCategory.setType(BudgetLine.CODE_PRODUCTION_FRINGES);
                lineCategory = currentCategory;
              } else if (typeCode == 1007) { // formula category
                currentCategory.setType(BudgetLine.TYPE_PRODUCTION_TOTAL);
                subCategory = currentCategory;
                hasSubCategories = true;
              } else if (typeCode == 1003) { // contractual charge category
                currentCategory.setType(BudgetLine.TYPE_CHARGE);
              } else
                currentCategory.setType(BudgetLine.TYPE_PLAIN);
            }
            switch (endTag) { // xml tag for SheetName object
              case 97: // recdata
                currentCategory.id = textBuffer.toString();
                categories.add(currentCategory);
                break;
              case 98:
                currentCategory.setTotal(Double.parseDouble(textBuffer.toString()));
                break;
              case 99:
                currentCategory.setVariance(Double.parseDouble(textBuffer.toString()));
                break;
              case 100: // Category description
                // For a charge category with non-blank text the description is cut at the last
                // colon, so Legal Fees: 5% becomes Legal Fees; other categories keep the full
                // text.
                if (textBuffer.toString().trim().length() > 0 && currentCategory.getType() == BudgetLine.TYPE_CHARGE) {
                  int seppos = textBuffer.toString().lastIndexOf(':');
                  if (seppos != -1) { // normal token
                    currentCategory.setDescription(textBuffer.toString().substring(0, seppos));
                  } else
                    currentCategory.setDescription(textBuffer.toString());
                } else
                  currentCategory.setDescription(textBuffer.toString());
                logger.setMessage("Category : " + (currentCategory.getName() != null ? (currentCategory.getName() + "  ") : "") + currentCategory.getId());
                break;
              case 102: // category code
                currentCategory.setName(textBuffer.toString());
                break;
              // For a charge category this creates the charge, registers it under a new budget
              // index, links the category to it and copies the description and trimmed code; for
              // any other category it clears currentCategory, and later tags act only through
              // lineCategory, subCategory or currentBudgetLine.
              case 103: // start of contractual charge record
                if (typeCode == 1003) {
                  currentBudgetLine = new ContractualCharge();
                  currentBudgetLine.setBitNo(budget.nextChargeIndex());
                  budget.putItem(currentBudgetLine.getIndex(), currentBudgetLine);
                  currentCategory.setContractId(currentBudgetLine.getIndex());
                  currentBudgetLine.setName(((LineItemData) currentCategory).description);
                  if (currentCategory.getName() != null) currentBudgetLine.setAccountNumber(currentCategory.getName().trim());
                } else {
                  currentCategory = null;
                }
                break;
              // On formula categories, tags 104 to 106 copy variance, name and description into
              // both the last line item category and the current formula category; on charges they
              // set the charge type and its amount.
              case 104:
                if (typeCode == 1007) { // formula variance
                  double value = Double.parseDouble(textBuffer.toString());
                  if (lineCategory != null) lineCategory.setVariance(value);
                  if (subCategory != null) subCategory.setOriginalProductionFringe(value);
                } else if (currentBudgetLine != null) { // charge type boolean
                  // Text 1 gives charge type 0, which takes a percentage at tag 105; anything else
                  // gives 1, which takes a flat fee at tag 106.
                  currentBudgetLine.setChargeType((textBuffer.toString().equals("1")) ? 0 : 1);
                }
                break;
              case 105:
                if (typeCode == 1007) { // formula
                  if (lineCategory != null) lineCategory.setName(textBuffer.toString());
                  if (subCategory != null) subCategory.setProductionFringeAccount(textBuffer.toString());
                } else if (currentBudgetLine != null && currentBudgetLine.getChargeType() == 0) {
                  currentBudgetLine.setPercentage(Double.parseDouble(textBuffer.toString()));
                }
                break;
              case 106:
                if (typeCode == 1007) { // line item description
                  if (lineCategory != null) lineCategory.setDescription(textBuffer.toString());
                  if (subCategory != null) subCategory.setProductionFringeDescription(textBuffer.toString());
                  subCategory = null; // clear for next
                } else if (currentBudgetLine != null && currentBudgetLine.getChargeType() == 1) {
                  currentBudgetLine.setFlatFee(Double.parseDouble(textBuffer.toString()));
                }
                break;
              case 107:
                // The excluded amount becomes a one-entry list and also the user-excluded value;
                // the list is only attached when a charge is current.
                ArrayList amounts = new ArrayList();
                ExcludedAmountData amount = new ExcludedAmountData();
                amount.setAmount(Double.parseDouble(textBuffer.toString()));
                amounts.add(amount);
                if (currentBudgetLine != null) {
                  currentBudgetLine.setExcludedAmounts(amounts);
                  currentBudgetLine.setUserExcluded(amount.getAmount());
                }
                break;
              case 113:
                if (typeCode == 1008) { // opening balance
                  openingValue = Double.parseDouble(textBuffer.toString());
                } else if (currentBudgetLine != null) {
                  currentBudgetLine.setDisplayPercentage("1".equals(textBuffer.toString().trim()));
                }
                break;
              case 114:
                if (typeCode == 1008) { // closing balance
                  closingValue = Double.parseDouble(textBuffer.toString());
                } else if (currentBudgetLine != null) {
                  currentBudgetLine.setDisplayExcluded("1".equals(textBuffer.toString().trim()));
                }
                // Tag 114 ends both the charge and the category, so the next tag 97 starts afresh.
                currentBudgetLine = null;
                currentCategory = null;
                break;
              case 116:
                if (typeCode == 1008) { // current balance
                  totalValue = Double.parseDouble(textBuffer.toString());
                }
                break;
            } // end endTag branches
          } // end tag tracker
          break;

        default:
          break;
      } // end master elementId switch
    } catch (NumberFormatException e) {
    }
    // Runs after every end event, whether or not a case matched or a parse failed.
    endTag = -1;
    textBuffer.reset();
  }

  public void endPrefixMapping(String prefix) {
  }

  public void skippedEntity(String name) {
  }

  /**
   * Only posts a status message; the conversion runs when importAll is called.
   */
  public void endDocument() {
    /**
     * Xml document is finished, report the final conversion step
     */
    try {
      logger.setMessage("Assimilating Classic MMB Data to MMB, please wait.");
    } catch (ParseFailure v) {
    }
  }

  /**
   * Appends every chunk, since a parser may split one text node across several calls; the full
   * text is known only at the end tag.
   */
  public void characters(char[] chars, int start, int length) {
    for (int i = start; i < (start + length); i++)
      if (verbose) System.out.print(chars[i]);
    if (verbose) System.out.print("**");
    textBuffer.write(chars, start, length);
  }

  public void setDocumentLocator(Locator locator) {
  }

  public void processingInstruction(String target, String data) {
  }

  /**
   * Converts the parsed XML document contents into the budget
   *
   * @return true if completed successfully, false if not
   */
  public boolean importAll() throws InterruptedException {
    Object[] values = null;
    Object temp = null;
    ResettableText item;
    ResettableSheetName stuff;
    DetailRecord line;
    BudgetSettings config;
    RowStyler styler;
    WorkBook wb;

    // A password-protected budget needs the password confirmed first; a refusal returns false
    // before any parsed data is moved.
    if (budget.getPassword() != null) {
      BudgetAppState appState = BudgetAppState.getInstance();
      if (!BudgetInternalFrame.checkPassword(appState.getMainFrame(), budget.getBudgetName(), budget.getPassword())) return false;
    }
    values = null;
    // Fringe records, not rates, are linked to the unit named in their title, matched
    // case-insensitively; an unknown name falls back to Allow, and if that is not found either the
    // fringe is given a null unit.
    values = fringeById.values().toArray();
    for (int loop = 0; loop < values.length; loop++) { // attach each fringe to its unit, falling back to "Allow"
      if (values[loop] instanceof ResettableNamePair) {
        currentFringe = (ResettableNamePair) values[loop];
        currentUnit = findUnit(currentFringe.title);
        if (currentUnit == null) {
          currentFringe.title = "Allow";
          currentUnit = findUnit(currentFringe.title);
        }
        currentFringe.setDetail(currentUnit);
      }
    }

    values = null;
    // Each magic key's stored list ids are resolved: every fringe id found in fringeById sets that
    // fringe's index in the key's fringe bitset, and every group id found in groupById sets the
    // group's index; unknown ids are skipped.
    values = magicKeys.values().toArray();
    for (int loop1 = 0; loop1 < values.length; loop1++) { // replace lists of fringe and group keys with bitsets
      ResettableNameTitle key = (ResettableNameTitle) values[loop1];
      ArrayList list = (ArrayList) fringeLists.get(key.fringeListId);
      if (list != null) for (int loop2 = 0; loop2 < list.size(); loop2++) {
        String id = (String) list.get(loop2);
        if (id != null) {
          Fringe charge = (Fringe) fringeById.get(id);
          if (charge != null) key.getFringeSettings().set(charge.getIndex());
        }
      }
      list = (ArrayList) groupLists.get(key.title);
      if (list != null) for (int loop2 = 0; loop2 < list.size(); loop2++) {
        String id = (String) list.get(loop2);
        if (id != null) {
          currentGroup = (ResettableTitle) groupById.get(id);
          if (currentGroup != null) key.getGroupSettings().set(currentGroup.getIndex());
        }
      }
    }

    config = budget.getSettings();
    int hits = 0;
    values = currencies.values().toArray();
    // The currency whose seqNo equals hi becomes base and the one equal to ei becomes conversion,
    // each adding a hit. With currencies at seqNo 0 and 1 and hi=0, ei=1, hits is 2; if hi and ei
    // are both 0, that single currency takes both roles and hits is still 2.
    for (int loop = 0; loop < values.length; loop++) { // pick up two currency values
      temp = values[loop];
      currentCurrency = (CurrencyFormat) temp;
      if (currentCurrency.getSeqNo() == baseCurrencyIndex) {
        currentCurrency.setBase(true);
        config.setBaseCurrency(currentCurrency);
        hits++;
      }
      if (currentCurrency.getSeqNo() == conversionCurrencyIndex) {
        currentCurrency.setReversed(true);
        config.setConversionCurrency(currentCurrency);
        hits++;
      }
    }
    // Any count other than two adds a one-to-one US dollar currency and makes it both base and
    // conversion.
    if (hits != 2) { // add USD item as default
      currentCurrency = new CurrencyFormat("US", "United States Dollars", "$", 1.0, 0);
      currencies.put(currentCurrency.getName(), currentCurrency);
      currentCurrency.setBase(true);
      currentCurrency.setReversed(true);
      config.setBaseCurrency(currentCurrency);
      config.setConversionCurrency(currentCurrency);
    }
    // The pre-decrement changes statusLevel itself: the default 3 gives budget id 2, and a pst of
    // 2 gives 1, which later skips the sheet refresh.
    config.setBudgetId(--statusLevel);
    config.setGroupUnmark(defaultInput);
    config.setGroupConflict(conditionInput);
    config.setGroupTotalType(0);

    styler = new RowStyler(budget);
    wb = budget.getWorkBook();
    try {
      // For each category: attach its fringe formula value, gather its accounts by category id,
      // append a total account, then for each account gather its detail lines by account text,
      // append a total line and resolve fringe, unit, group and formula keys.
      for (int loop = 0; loop < categories.size(); loop++) {
        stuff = (ResettableSheetName) categories.get(loop);
        if (stuff != null) {
          // The formula text filed under this category's id is parsed as a double; a non-numeric
          // text throws and ends the import with false.
          temp = formulaValues.get(stuff.id); // fetch total amount if any
          if (temp != null) stuff.setOriginalCategoryFringe(Double.parseDouble((String) temp));

          // A line item category takes the next entry, when there is one, as the current category.
          if (stuff.getType() == BudgetLine.CODE_PRODUCTION_FRINGES && loop + 1 < categories.size()) currentCategory = (ResettableSheetName) categories.get(loop + 1);

          values = null;
          ArrayList children = (ArrayList) itemsByObject.get(stuff.id); // get corresponding category text
          // A category with no accounts gets one plain placeholder account so it still has a row.
          if (children == null) { // doesn't exist yet, create and add an item
            children = new ArrayList();
            item = new ResettableText();
            item.setType(BudgetLine.TYPE_PLAIN);
            children.add(item); // append
          }
          // The total account is created before summing but appended after, so the sum covers only
          // the real accounts.
          item = new ResettableText(); // add an item for Manual to attach to
          item.setDescription(CaptionDialog.getCaptionText(CaptionDialog.ACCOUNT_SECTION_INDEX, CaptionDialog.ACCOUNT_SUMMARY_TOTAL));
          item.setType(BudgetLine.CODE_TOTAL);

          double total = 0;
          for (int ploop = 0; ploop < children.size(); ploop++) { // total up children
            total += ((Account) children.get(ploop)).getOriginal();
          }
          // When the budget name setting is Category the category fringe is included: accounts at
          // 100 and 250 with a fringe of 30 give 380, otherwise 350.
          if (config.getBudgetName().equals("Category")) {
            item.setOriginal(total + stuff.getOriginalCategoryFringe());
          } else {
            item.setOriginal(total);
          }

          children.add(item); // append
          stuff.setLineItems(children);
          for (int ploop = 0; ploop < children.size(); ploop++) {
            item = (ResettableText) children.get(ploop);
            if (item != null) {
              item.setCategory(stuff);
              // Detail lines were filed under the oid current at their tag 97, and that oid must
              // equal this account's tag 97 text for them to attach here.
              ArrayList lines = (ArrayList) detailsByObject.get(item.text);
              // An account with no lines gets one plain placeholder line at fringe range 5.
              if (lines == null) { // doesn't exist yet, create and add an item
                lines = new ArrayList();
                line = new DetailRecord(); // add a default detail line
                line.setFringeRange((byte) 5);
                line.setType(BudgetLine.TYPE_PLAIN);
                lines.add(line); // append
              }
              line = new DetailRecord(); // add a detail line for Manual charges
              line.setDescription(CaptionDialog.getCaptionText(CaptionDialog.DETAIL_SECTION_INDEX, CaptionDialog.DETAIL_TOTAL));
              line.setType(BudgetLine.CODE_TOTAL);
              lines.add(line); // append
              item.setDetails(lines);
              for (int bloop = 0; bloop < lines.size(); bloop++) {
                line = (DetailRecord) lines.get(bloop);
                if (line != null) {
                  line.setAccount(item);
                  // Sets a fringe flag per resolved id and builds a readable list: fringe ids F1
                  // and F2 with identifiers A and B set both indexes and give the list A, B; a
                  // fringe with no identifier shows its name.
                  if (line.fringeKey != null) {
                    ArrayList fringes = (ArrayList) fringeLists.get(line.fringeKey);
                    if (fringes != null) {
                      String list = new String();
                      for (int kloop = 0; kloop < fringes.size(); kloop++) {
                        list = (list.length() > 0) ? (list + ", ") : list; // lay down comma separator for all but first
                        String key = (String) fringes.get(kloop);
                        if (key != null) {
                          Fringe fringe = (Fringe) fringeById.get(key);
                          if (fringe != null) {
                            line.setFringeFlag(fringe.getIndex(), true);
                            list = list + (fringe.getIdentifier() == null ? fringe.getName() : fringe.getIdentifier());
                          }
                        }
                      }
                      line.setFringeList(list);
                    }
                  }
                  if (line.unitName != null) {
                    // A unit name that matches no unit's singular or plural is kept as a plain
                    // string.
                    Object unit = findUnit(line.unitName);
                    if (unit == null) { // not a standard unit, store name
                      unit = line.unitName;
                    }
                    line.setUnit0(unit);
                  }
                  // Same scheme as the fringe list: a flag per resolved group index and a
                  // comma-separated list of display ids, falling back to names.
                  if (line.groupKey != null) {
                    ArrayList groups = (ArrayList) groupLists.get(line.groupKey);
                    if (groups != null) {
                      String list = new String();
                      for (int kloop = 0; kloop < groups.size(); kloop++) {
                        list = (list.length() > 0) ? (list + ", ") : list; // lay down comma separator for all but first
                        String key = (String) groups.get(kloop);
                        if (key != null) {
                          currentGroup = (ResettableTitle) groupById.get(key);
                          if (currentGroup != null) {
                            line.setGroupFlag(currentGroup.getIndex(), true); // bucket flag is the group number
                            list = list + (currentGroup.getDisplayId() == null ? currentGroup.getName() : currentGroup.getDisplayId());
                            // The line colour comes only from the first id in the list, and only
                            // when that id resolves.
                            if (kloop == 0) line.setColor(currentGroup.getColor()); // assign first one
                          }
                        }
                      }
                      line.setGroupList(list);
                    }
                  }
                  // When a key resolves in the expression map, the formula is set with commas
                  // removed, recalculated, passed to applyTagRefs through pendingExprValue, which
                  // must be set first, and marked unevaluated. Without a key, fields 0 and 1
                  // default to 1 and field 2 to 0; a key that does not resolve leaves the parsed
                  // literal.
                  if (line.rateKey != null) {
                    pendingExprValue = (String) expressionMap.get(line.rateKey);
                    if (pendingExprValue != null) {
                      line.setRateFormula0("=" + stripCommas(pendingExprValue));
                      line.recalculate();
                      applyTagRefs(wb, line, 0);
                      line.setEvaluated(false);
                    }
                  } else {
                    line.setRate0(1.0); // reset default value without formula
                    line.setRateFormula0("1");
                  }
                  if (line.factorKey != null) {
                    pendingExprValue = (String) expressionMap.get(line.factorKey);
                    if (pendingExprValue != null) {
                      line.setRateFormula1("=" + stripCommas(pendingExprValue));
                      line.recalculate();
                      applyTagRefs(wb, line, 1);
                      line.setEvaluated(false);
                    }
                  } else {
                    line.setRate1(1.0); // reset default value without formula
                    line.setRateFormula1("1");
                  }
                  if (line.valueKey != null) {
                    pendingExprValue = (String) expressionMap.get(line.valueKey);
                    if (pendingExprValue != null) {
                      line.setRateFormula2("=" + stripCommas(pendingExprValue));
                      line.recalculate();
                      applyTagRefs(wb, line, 2);
                      line.setEvaluated(false);
                    }
                  } else {
                    line.setRate2(0.0); // reset default value without formula
                    line.setRateFormula2("0");
                  }
                  // Field 3 has no classic source and is set to 1 for every line.
                  line.setRate3(1.0); // reset default value
                  line.setRateFormula3("1");
                  // buildTagString reads all three formulas, so it must follow their final
                  // assignment above.
                  buildTagString(line);
                  styler.applyRowStyle(line, null, 0, false);
                  line.finish();
                }
              }
              item.clearText(); // not needed anymore
            }
          }
          stuff.resetName();
        }
      }
    } catch (Exception e3) {
      // Any failure stops the remaining categories and the import returns false.
      e3.printStackTrace(System.err);
      // The categories list is not handed to the budget on this path.
      return false;
    }

    // Categories are handed over only after every category has converted without an exception.
    budget.setCategories(categories);
    if (config.getSeparator() != 0) BudgetDataManager.refreshAll();

    temp = null;
    // With a formula category present and flag 2 on, three summary categories come from the tp
    // 1008 balances: opening 200 and closing 900 give 700 above the line, 200 below and 900 for
    // both together.
    if (hasSubCategories && config.getFlag("2")) { // add subtotal categories
      BudgetCategory sum = BudgetDataManager.createCategory(budget, BudgetLine.CODE_TOTAL_ABOVE_THE_LINE, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_ABOVE_THE_LINE), categories.size());
      sum.setOriginalTotal(closingValue - openingValue);
      sum = BudgetDataManager.createCategory(budget, BudgetLine.CODE_TOTAL_BELOW_THE_LINE, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_BELOW_THE_LINE), categories.size());
      sum.setOriginalTotal(openingValue);
      sum = BudgetDataManager.createCategory(budget, BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_ABOVE_AND_BELOW), categories.size());
      sum.setOriginalTotal(closingValue);
    }
    // The Total Fringes row above the grand total, which the classic file does not hold.
    BudgetDataManager.createCategory(budget, BudgetLine.CODE_TOTAL_FRINGES, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_FRINGES), categories.size());
    // The grand total takes the current balance; its fringe comes from the formula value filed
    // under the fcid equal to Integer.MAX_VALUE written in decimal, when present.
    BudgetCategory brief = BudgetDataManager.createCategory(budget, BudgetLine.CODE_TOTAL, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_GRAND_TOTAL), categories.size());
    brief.setOriginalTotal(totalValue);
    temp = formulaValues.get(String.valueOf(Integer.MAX_VALUE)); // brief category's fringe formula key
    if (temp != null) {
      brief.setOriginalBudgetFringe(Double.parseDouble((String) temp));
    }

    // Uses the decremented statusLevel, so a refresh happens for every result except 1.
    if (statusLevel != 1) {
      BudgetDataManager.refreshSheet(budget, null, config.getBudgetName());
    }

    // State is released once the budget holds the results, so importAll cannot be run a second
    // time on this handler.
    settings = null; // load object references to null for garbage collection
    textBuffer = null;
    currentCategory = null;
    lineCategory = null;
    subCategory = null;
    currentAccount = null;
    currentDetail = null;
    currentMagicKey = null;
    currentBudgetLine = null;
    currentCurrency = null;
    currentFringeRate = null;
    currentFringe = null;
    currentUnit = null;
    currentSetup = null;
    currentGroup = null;
    settings = null;
    itemsByObject.clear(); // clear remaining load aids
    detailsByObject.clear();
    expressionMap.clear();
    fringeLists.clear();
    groupLists.clear();
    fringeById.clear();
    groupById.clear();
    formulaValues.clear();
    styler = null;
    wb = null;
    budget = null;
    logger = null;
    currencies = null;
    globalSetups = null;
    units = null;
    magicKeys = null;
    categories = null;
    currencies = null;
    globalSetups = null;
    units = null;
    magicKeys = null;
    temp = null;
    return true;
  }

  /**
   * Case-insensitive match of a name against each unit's plural, then its singular; the first unit
   * found in the map's iteration order wins, and null input or no match returns null.
   */
  private final UnitItem findUnit(String value) {
    if (value != null) {
      UnitItem item = null;
      value = value.toLowerCase();
      Object[] array = units.values().toArray();
      for (int loop = 0; loop < array.length; loop++) {
        item = (UnitItem) array[loop];
        if (value.equals(item.getPlural().toLowerCase())) return item;
        if (value.equals(item.getSingular().toLowerCase())) return item;
      }
    }
    return null;
  }

  /**
   * A position of -1 marks a marker absent from the text.
   */
  class Delimiter { // delimiter token and its position, sortable for header and footer sections
    public String token;
    public int position;

    public Delimiter(String token, int position) {
      this.token = token;
      this.position = position;
    }
  }

  /**
   * Sorts ascending by position, so absent markers at -1 come first and the found sections are cut
   * from left to right.
   */
  private class DelimiterOrder implements Comparator { // sorter that orders the sections

    public int compare(Object first, Object second) { // order delimiters by position in string
      try {
        Delimiter a = (Delimiter) first;
        Delimiter b = (Delimiter) second;
        if (a.position < b.position) return -1;
        if (a.position == b.position) return 0;
        return 1;
      }
      catch (ParseFailure ex) {
        return 0;
      }
    }
  }

  /**
   * Each section runs from just past the previous found marker to its own marker and is stored at
   * index 0, 1 or 2 for ^<, ^| or ^>; text after the last marker is dropped. L^<C^|R^> gives L, C,
   * R, and X^|Y gives null, X, null, since the absent markers sort first and X starts at 0.
   */
  private final String[] splitSections(String info) { // decode the format for report header regions
    try {
      int type, first = info.indexOf("^<"),
          second = info.indexOf("^|"),
          third = info.indexOf("^>");
      if (first == -1 && second == -1 && third == -1)
        return new String[] { decodeEscapes(info), "", "" }; // all empty except first subfield
      // load unordered types, ordering delimiters by position
      Delimiter first2 = new Delimiter("^<", first),
          second2 = new Delimiter("^|", second),
          third2 = new Delimiter("^>", third);
      DelimiterOrder comparator = new DelimiterOrder();
      Delimiter[] sub = new Delimiter[] { first2, second2, third2 };
      Arrays.sort(sub, comparator);
      String[] parts = new String[sub.length]; // section values in standard order
      // publish to places based on markers
      for (int loop = 0; loop < sub.length; loop++) {
        if (sub[loop].token.equals("^<"))
          type = 0;
        else if (sub[loop].token.equals("^|"))
          type = 1;
        else
          type = 2;
        // An absent marker leaves its part null; decodeEscapes passes nulls through.
        if (sub[loop].position != -1) {
          if (loop == 0) {
            parts[type] = info.substring(0, sub[loop].position); // first section
          } else {
            int antePos = 0;
            if (sub[loop - 1].position > -1)
              antePos = sub[loop - 1].position + 2;
            parts[type] = info.substring(antePos, sub[loop].position);
          }
        }
      }
      for (int loop = 0; loop < parts.length; loop++) {
        parts[loop] = decodeEscapes(parts[loop]); // replace marker codes
      }
      return parts;
    }
    catch (ParseFailure e) {
      return null;
    }
  }

  /**
   * Each call adds the decoded text and a newline, so two calls with Title and Date yield two
   * lines, each ending in a newline.
   */
  private final String appendLine(String buffer, Object val) { // decode token and append it with a line break
    if (buffer == null)
      buffer = ""; // make sure string is not null
    String text = decodeEscapes(val.toString());
    return buffer + text + "\n";
  }

  /**
   * Applies replaceCode for each entry of ChunkConstants.MARKERS in order; a null value stops the
   * loop and is returned.
   */
  private final String decodeEscapes(String value) { // drive iteration of substitution... OK for null value
    for (int loop = 0; loop < ChunkConstants.MARKERS.length && value != null; loop++)
      value = replaceCode(ChunkConstants.MARKERS[loop], value);
    return value;
  }

  /**
   * Maps a caret code to its brace placeholder, e.g. ^N to {P} and ^P to {BN}; a code not in the
   * chain gets an empty replacement, and TokenExpander.replaceOccurrences does the substitution.
   */
  private final String replaceCode(String search,
      String text) { // replace all instances of terms with place-holders
    if (text == null) return null;
    String result = "";
    if (search.equals("^D")) {
      result = "{D}";
    } else if (search.equals("^C")) {
      result = "{C}";
    } else if (search.equals("^F")) {
      result = "{F}";
    } else if (search.equals("^M")) {
      result = "{M}";
    } else if (search.equals("^N")) {
      result = "{P}";
    } else if (search.equals("^R")) {
      result = "{REV#}";
    } else if (search.equals("^T")) {
      result = "{BT}";
    } else if (search.equals("^V")) {
      result = "{V}";
    } else if (search.equals("^P")) {
      result = "{BN}";
    }
    return TokenExpander.replaceOccurrences(search, result, text);
  }

  /**
   * For each of the three formulas every identifier found is prefixed with a colon, a closing
   * colon follows when any exist, and a semicolon ends the field, with one more at the end: A and
   * B in field 0, none in field 1 and C in field 2 give :A:B:;;:C:;;.
   */
  private final void buildTagString(DetailLine line) {
    /**
     * Makes a tag string from the identifiers of the three formula fields
     */
    try {
      StringBuffer sb = new StringBuffer();
      for (int loop = 0; loop < 3; loop++) { // 3 tag fields for value, rate, or factor
        ArrayList ids = BudgetUtil.findIdentifiers(line.getRateFormula(loop));
        if (ids.size() > 0) {
          for (int l2 = 0; l2 < ids.size(); l2++)
            sb.append(":" + ids.get(l2));
          sb.append(":");
        }
        sb.append(";");
      }
      sb.append(";");
      line.setSpec(sb.toString());
    }
    catch (ParseFailure e) {
    }
  }

  /**
   * Reads pendingExprValue rather than a parameter, so the caller sets that field first. Each
   * identifier is looked up as a defined name and the list is added as an entry for this field's
   * rate column; the field's flag is set when the workbook evaluates the expression to a non-empty
   * array.
   */
  private final void applyTagRefs(WorkBook book, DetailLine line, int type) {
    try {
      String[] tags = book.evaluateArrayFormula(pendingExprValue);
      ArrayList tmp = BudgetUtil.findIdentifiers(pendingExprValue);
      ArrayList found = new ArrayList(0);
      for (int ploop = 0; ploop < tmp.size(); ploop++) {
        String key = (String) tmp.get(ploop);
        found.add(budget.findDefinedName(key));
      }
      if (found.size() > 0) line.getEntryList().addEntry(DetailSheetFrame.RATE_COLUMNS[type], found, false);
      if (tags == null) tags = new String[0];
      if (tags.length > 0) line.setFlag(type, true);
    }
    catch (InvalidException f2) {
      f2.printStackTrace();
    }
  }

  /**
   * Removes every comma, so 1,250.50 becomes 1250.50; null input yields an empty string.
   */
  private final String stripCommas(String raw) {
    try {
      StringBuffer sb = new StringBuffer();
      if (raw != null) {
        char[] array = raw.toCharArray();
        for (int loop = 0; loop < array.length; loop++)
          if (array[loop] != ',') sb.append(array[loop]);
      }
      return sb.toString();
    }
    catch (ParseFailure e) {
    }
    return null;
  }
}
