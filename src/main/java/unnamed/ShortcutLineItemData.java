/*
 * Extends a line item with shortcut options: an add/replace mode, five on/off flags, fringe and
 * group bit sets, and references to a location, a currency and a set. Values arrive three ways:
 * SAX end-element events carry the mode and flags and pass every other element to the parent
 * class; applyValue takes indexed string fields and resolves location, currency and set names
 * through a Report; and plain setters. Output is either a named XML element from toXML or a
 * compact fragment of one-letter tags from toXmlFragment.
 */
package unnamed;

import com.bradania.data.XMLData;
import com.bradania.io.XMLWriter;

import java.io.Serializable;
import java.io.Writer;
import java.util.BitSet;

import org.xml.sax.SAXException;

public
class ShortcutLineItemData extends LineItemData implements Serializable {
   public static final String ELEMENT_NAME = "SHORTCUT_LINE_ITEM_DATA";
   public static final String ADD_REPORT = "add_report";
   public static final String FRINGE_ON = "fringe_on";
   public static final String GROUP_ON = "group_on";
   public static final String LOCATION_ON = "location_on";
   public static final String SET_ON = "set_on";
   public static final String CURRENCY_ON = "currency_on";
   /**
    * MODE_ADD and MODE_REPLACE are 0 and 1; toXmlFragment writes addReport only when it is above
    * 0, so mode 0 is left out as the default.
    */
   public static final int MODE_ADD = 0;
   public static final int MODE_REPLACE = 1;
   private int addReport;
   private boolean fringeOn;
   private boolean groupOn;
   private boolean locationOn;
   private boolean setOn;
   private boolean currencyOn;
   /**
    * Bit j set means index j arrived through applyValue field 10 (fringe) or 11 (group); both sets
    * stay null until their first such value.
    */
   private BitSet fringeSettings;
   private BitSet groupSettings;
   /**
    * Filled by applyValue from the Report's lookup tables or by the setters; null while never
    * assigned.
    */
   private LocationLineItemXml location;
   private CurrencyFormat currency;
   private SetLineItemData set;

   public ShortcutLineItemData() {}

   public ShortcutLineItemData(String name,
         String image, float amount,
         int addReportMode, boolean fringeFlag,
         boolean groupFlag, boolean locationFlag,
         boolean setFlag, boolean currencyFlag,
         int nextId) {
      super(name, image, amount, nextId);
      addReport = addReportMode;
      fringeOn = fringeFlag;
      groupOn = groupFlag;
      locationOn = locationFlag;
      setOn = setFlag;
      currencyOn = currencyFlag;
   }

   @Override
   public void toXML(Writer out) throws Exception {
      XMLWriter writer = null;
      // Reuses the caller's XMLWriter when one is passed, so this element and the enclosing output
      // share one writer.
      if (out instanceof XMLWriter)
         writer = (XMLWriter)out;
      else
         writer = new XMLWriter(out);
      writer.openElement(ELEMENT_NAME);
      writer.writeElementIfData(ADD_REPORT, addReport);
      writer.writeElement(FRINGE_ON, fringeOn);
      writer.writeElement(GROUP_ON, groupOn);
      writer.writeElement(LOCATION_ON, locationOn);
      writer.writeElement(SET_ON, setOn);
      writer.writeElement(CURRENCY_ON, currencyOn);
      if (fringeSettings != null) {
         boolean isSet = false;
         for (int j = 0; j < fringeSettings.size(); j++) {
            isSet = fringeSettings.get(j);
            if (isSet) {
            }
         }
      }
      if (groupSettings != null) {
         boolean isSet = false;
         for (int j = 0; j < groupSettings.size(); j++) {
            isSet = groupSettings.get(j);
            if (isSet) {
            }
         }
      }
      // location, currency and set are dereferenced without a null check, so all three must be
      // assigned before toXML is called. They write to out, the writer passed in.
      location.toXML(out);
      currency.toXML(out);
      set.toXML(out);
      writer.closeElement(ELEMENT_NAME);
      writer.flush();
   }

   /**
    * contents holds the text gathered for the element just ended. On this item's own closing tag,
    * parsing is handed back to the parent handler and the same event is forwarded, so the parent
    * sees its child end.
    */
   @Override
   public void endElement(String namespaceURI,
         String sName, String qName) throws SAXException {
      if (sName.equals(ELEMENT_NAME)) {
         if (parent != null) {
            parser.setContentHandler(parent);
            parent.endElement(namespaceURI, sName, qName);
         }
      } else if (sName.equals(ADD_REPORT)) {
         // Non-numeric add_report text makes parseInt throw NumberFormatException, which
         // propagates out of the handler.
         setAddReport(Integer.parseInt(contents.toString()));
      } else if (sName.equals(FRINGE_ON)) {
         // parseBoolean yields true only for "true" in any letter case; anything else, including
         // empty text, gives false.
         setFringeOn(Boolean.parseBoolean(contents.toString()));
      } else if (sName.equals(GROUP_ON)) {
         setGroupOn(Boolean.parseBoolean(contents.toString()));
      } else if (sName.equals(LOCATION_ON)) {
         setLocationOn(Boolean.parseBoolean(contents.toString()));
      } else if (sName.equals(SET_ON)) {
         setSetOn(Boolean.parseBoolean(contents.toString()));
      } else if (sName.equals(CURRENCY_ON)) {
         setCurrencyOn(Boolean.parseBoolean(contents.toString()));
      } else
         super.endElement(namespaceURI, sName, qName);
   }

   @Override
   public void clear() {
      super.clear();
   }

   /**
    * Emits <li>, the parent's fragment, then one short tag per non-default value; e.g. with a null
    * parent fragment, addReport 1, fringeOn and fringe bits 2 and 5 give
    * <li><e>1</e><f>t</f><k>2</k><k>5</k></li>.
    */
   @Override
   public String toXmlFragment() {
      StringBuffer retVal = new StringBuffer();
      String parentXml = super.toXmlFragment();
      retVal.append("<li>");
      if (parentXml != null)
         retVal.append(parentXml);
      // Zero and negative modes, including MODE_ADD, are omitted.
      if (addReport > 0)
         retVal.append("<e>" + addReport + "</e>");
      if (fringeOn)
         retVal.append("<f>t</f>");
      if (groupOn)
         retVal.append("<g>t</g>");
      if (locationOn)
         retVal.append("<h>t</h>");
      if (setOn)
         retVal.append("<i>t</i>");
      if (currencyOn)
         retVal.append("<j>t</j>");
      if (fringeSettings != null) {
         boolean isSet = false;
         // size() is the bit capacity, not the count of set bits, so every bit up to that capacity
         // is checked and the indexes of set bits are written in ascending order.
         for (int j = 0; j < fringeSettings.size(); j++) {
            isSet = fringeSettings.get(j);
            if (isSet) {
               retVal.append("<k>" + j + "</k>");
            }
         }
      }
      if (groupSettings != null) {
         boolean isSet = false;
         for (int j = 0; j < groupSettings.size(); j++) {
            isSet = groupSettings.get(j);
            if (isSet) {
               retVal.append("<l>" + j + "</l>");
            }
         }
      }
      // Names are upper-cased and XML-escaped, so location, currency and set appear by name only,
      // not as nested elements.
      if (location != null)
         retVal.append("<m>" + WorkBook.escapeXml(
            location.getName().toUpperCase()) + "</m>");
      if (currency != null)
         retVal.append("<n>" + WorkBook.escapeXml(
            currency.getName().toUpperCase()) + "</n>");
      if (set != null)
         retVal.append("<o>" + WorkBook.escapeXml(
            set.getName().toUpperCase()) + "</o>");
      retVal.append("</li>");
      return retVal.toString();

   }

   /**
    * Sets one field from a string by index: 0 to 3 and 46 go to the parent class, 4 is the
    * add/replace mode, 5 to 9 switch a flag on whatever the value is, 10 and 11 add one bit to the
    * fringe or group set, and 12 to 14 look the value up in the report's locations, currencies or
    * sets. For 4 and 10 to 14, a value NullValueReporter treats as null is recorded instead of
    * stored. Any other index does nothing.
    */
   public void applyValue(int fieldIndex, String value,
         Report report) {
      try {
         switch (fieldIndex) {
           case 0:
           case 1:
           case 2:
           case 3:
           case 46:
              super.setFieldValue(fieldIndex, value);
              break;
           case 4:
              if (!NullValueReporter.isNull(value)) {
                 addReport = Integer.parseInt(value);
              } else {
                 NullValueReporter.recordNull(fieldIndex, "Add/Replace",
                    super.getClass().getSimpleName());
              }
              break;
           // Flags can only be turned on here; turning one off needs the setters.
           case 5:
              fringeOn = true;
              break;
           case 6:
              groupOn = true;
              break;
           case 7:
              locationOn = true;
              break;
           case 8:
              setOn = true;
              break;
           case 9:
              currencyOn = true;
              break;
           case 10:
              // Created lazily, so an item with no fringe entries keeps a null set, which
              // toXmlFragment skips.
              if (fringeSettings == null)
                 fringeSettings = new BitSet();
              if (!NullValueReporter.isNull(value)) {
                 // Each call adds one bit; e.g. values "2" then "5" leave bits 2 and 5 set. A
                 // negative number makes BitSet.set throw IndexOutOfBoundsException.
                 fringeSettings.set(Integer.parseInt(value));
              } else {
                 NullValueReporter.recordNull(fieldIndex,
                    "Fringe settings",
                    super.getClass().getSimpleName());
              }
              break;
           case 11:
              if (groupSettings == null)
                 groupSettings = new BitSet();
              if (!NullValueReporter.isNull(value)) {
                 groupSettings.set(Integer.parseInt(value));
              } else {
                 NullValueReporter.recordNull(fieldIndex,
                    "Group settings",
                    super.getClass().getSimpleName());
              }
              break;
           case 12:
              if (!NullValueReporter.isNull(value)) {
                 // The value is the key into the report's location table, and the result is cast
                 // to LocationLineItemXml.
                 location = (LocationLineItemXml)report.
                    getLocations().get(value);
              } else {
                 NullValueReporter.recordNull(fieldIndex,
                    "Location",
                    super.getClass().getSimpleName());

              }
              break;
           case 13:
              if (!NullValueReporter.isNull(value)) {
                 currency = (CurrencyFormat)report.getCurrencies().get(value);
              } else {
                 NullValueReporter.recordNull(fieldIndex,
                    "Currency",
                    super.getClass().getSimpleName());

              }
              break;
           case 14:
              if (!NullValueReporter.isNull(value)) {
                 set = (SetLineItemData)report.getSets().get(value);
              } else {
                 NullValueReporter.recordNull(fieldIndex,
                    "Set",
                    super.getClass().getSimpleName());

              }
              break;
         }
      } catch (ShortcutDataException x) {}
   }

   public int getAddReport() {
      return addReport;
   }

   public void setAddReport(int i) {
      try {
         this.addReport = i;
      } catch (ShortcutDataException x) {}
   }

   public boolean getFringeOn() {
      return fringeOn;
   }

   public void setFringeOn(boolean tf) {
      try {
         this.fringeOn = tf;
      } catch (ShortcutDataException x) {}
   }

   public boolean getGroupOn() {
      return groupOn;
   }

   public void setGroupOn(boolean tf) {
      try {
         this.groupOn = tf;
      } catch (ShortcutDataException x) {}
   }

   public boolean getLocationOn() {
      return locationOn;
   }

   public void setLocationOn(boolean tf) {
      try {
         this.locationOn = tf;
      } catch (ShortcutDataException x) {}
   }

   public boolean getSetOn() {
      return setOn;
   }

   public void setSetOn(boolean tf) {
      try {
         this.setOn = tf;
      } catch (ShortcutDataException x) {}
   }

   public boolean getCurrencyOn() {
      return currencyOn;
   }

   public void setCurrencyOn(boolean tf) {
      try {
         this.currencyOn = tf;
      } catch (ShortcutDataException x) {}
   }

   /**
    * Returns the live set rather than a copy, so a caller that modifies it changes this item.
    */
   public BitSet getFringeSettings() {
      return fringeSettings;
   }

   /**
    * Stores the reference as given; later changes made through it show up in toXmlFragment.
    */
   public void setFringeSettings(BitSet bs) {
      try {
         this.fringeSettings = bs;
      } catch (ShortcutDataException x) {}
   }

   public BitSet getGroupSettings() {
      return groupSettings;
   }

   public void setGroupSettings(BitSet bs) {
      try {
         this.groupSettings = bs;
      } catch (ShortcutDataException x) {}
   }

   public LocationLineItemXml getLocation() {
      return location;
   }

   public void setLocation(LocationLineItemXml loc) {
      try {
         this.location = loc;
      } catch (ShortcutDataException x) {}
   }

   public CurrencyFormat getCurrency() {
      return currency;
   }

   public void setCurrency(CurrencyFormat currency) {
      try {
         this.currency = currency;
      } catch (ShortcutDataException x) {}
   }

   public SetLineItemData getSet() {
      return set;
   }

   public void setSet(SetLineItemData set) {
      try {
         this.set = set;
      } catch (ShortcutDataException x) {}
   }
}
