/*
 * Holds one line item (name, description, total, sequence number and id) and moves it between
 * forms: SAX parsing fills it through endElement, toXML and toXmlFragment write it out, and
 * setFieldValue fills it from indexed string values. The same class also serves as a Comparator
 * whose order is picked by the sortBy field, which delegates to the compareBy methods and the
 * null-tolerant compare helpers. New instances draw their id from the current sheet's cell or from
 * the shared BudgetAppState counter, so the order of construction decides the ids. A null name is
 * refused and reported with a message chosen by the instance's runtime type.
 */
package unnamed;

import com.bradania.data.XMLData;
import com.bradania.io.XMLWriter;
import com.bradania.util.XMLText;

import java.io.Writer;
import java.util.Comparator;

import org.xml.sax.SAXException;

public class LineItemData extends XMLData implements Expression, Cloneable, Comparator {
   private static final long serialVersionUID = -513695286408174569L;
  
   /**
    * Element names shared by endElement, toXML and toString; endElement matches them against the
    * local name only.
    */
   public static final String TAG_ROOT = "LINE_ITEM_DATA";
   public static final String TAG_ID = "id";
   public static final String TAG_SEQUENCE_NO = "sequence_no";
   public static final String TAG_TOTAL = "total";
   public static final String TAG_NAME = "name";
   public static final String TAG_DESCRIPTION = "description";
 
  
  
   /**
    * Indexes read by setFieldValue, where an index with no matching case is ignored.
    */
   public static final int FIELD_NAME = 0;
   public static final int FIELD_DESCRIPTION = 1;
   public static final int FIELD_TOTAL = 2;
   public static final int FIELD_SEQUENCE_NO = 3;
   public static final int FIELD_ID = 4;


   /**
    * In compare, SORT_BY_NAME orders by name and SORT_BY_DESCRIPTION by description. The values 3
    * and 4 order by total and by sequence number.
    */
   public static final int SORT_BY_NAME = 1;
   public static final int SORT_BY_DESCRIPTION = 2;
   /**
    * Selects the ordering in compare. The default 0 matches no case, so compare then returns 0 for
    * every pair.
    */
   public int sortBy = 0;

   /** The name. */
   public String name = null;
   /** A description for the line item record. */
   public String description = null;
   /** Total amount of this item. */
   public double total;
   /** Sequence number of this item. */
   public int sequenceNo = 0;

   /** Id of this item. */
   private int id = 0;

   /**
    * The id comes from the current sheet's cell when there is one. Otherwise (also with no
    * running program, as in a stand-alone main) it comes from the shared BudgetAppState.initCount,
    * which is then advanced so the next record gets the following number. While the application
    * is exiting, no id is assigned and it stays 0.
    */
   public LineItemData() {
      if (!BudgetAppState.getInstance().getExiting()) {
         if (BudgetAppState.getInstance().getStatusBar() == null || BudgetAppState.getInstance().getStatusBar().getCurrentSheet().getCell() == null) {
            setId(BudgetAppState.initCount);
            BudgetAppState.initCount++;
         } else {
            setId(BudgetAppState.getInstance().getStatusBar().getCurrentSheet().getCell().getNextId());
         }
      }
   }


   /**
    * Builds an instance meant for use as a Comparator. It only sets sortBy and, unlike the
    * no-argument constructor, neither reads BudgetAppState nor advances initCount, so the id stays
    * 0.
    */
   public LineItemData(int sortBy) {
      this.sortBy = sortBy;
   }

   /**
    * Fields go through the setters, so a null name is reported by setName and leaves name null.
    * The id always comes from the current sheet's cell here, with neither the initCount fallback
    * nor the exiting check of the no-argument constructor.
    */
   public LineItemData(String name, String desc, double total, int sequenceNo) {
      setName(name);
      setDescription(desc);
      setTotal(total);
      setSeqNo(sequenceNo);
      setId(BudgetAppState.getInstance().getStatusBar().getCurrentSheet().getCell().getNextId());

   }

   @Override
   public String toString() {
      try {
         StringBuffer sb = new StringBuffer();
         // Entries are appended in the order id, sequence number, total, name, description, each
         // as tag, colon and value; null strings print as null.
         sb.append(LineItemData.TAG_ID).append(": ").append(this.id);
         sb.append(LineItemData.TAG_SEQUENCE_NO).append(": ").append(this.sequenceNo);
         sb.append(LineItemData.TAG_TOTAL).append(": ").append(this.total);
         sb.append(LineItemData.TAG_NAME).append(": ").append(this.name);
         sb.append(LineItemData.TAG_DESCRIPTION).append(": ").append(this.description);
         return sb.toString();
      }
      catch (FieldAccessException faExc) {
         return null;
      }
   }

   /** Clear contents. */
   public void clear() {
      try {
         // Resets every data field to its default but leaves sortBy, so a cleared instance still
         // sorts the same way.
         name = null;
         description = null;
         total = (double) 0;
         sequenceNo = 0;
         id = 0;
      }
      catch (FieldAccessException faExc) {
      }
   }

   public void endElement(String ns, String localName, String qName) throws SAXException {
      try {
         // Reaching the closing root tag ends this record. Control of the parser goes back to the
         // parent handler, which then also receives this end event so it can finish its own state.
         // With no parent, this handler stays in place.
         if (localName.equals(LineItemData.TAG_ROOT)) {
            // End of this tag, switch to parent handler
            if (super.parent != null) {
               super.parser.setContentHandler(super.parent);
               super.parent.endElement(ns, localName, qName);
            }
         } else if (localName.equals(LineItemData.TAG_ID)) {
            // Numeric text is parsed directly, and malformed text throws NumberFormatException out
            // of this method, since only FieldAccessException is caught. The id is assigned
            // directly rather than through setId.
            id = Integer.parseInt(super.contents.toString());
         } else if (localName.equals(LineItemData.TAG_SEQUENCE_NO)) {
            setSeqNo(Integer.parseInt(super.contents.toString()));
         } else if (localName.equals(LineItemData.TAG_NAME)) {
            // Name and description text is converted with XMLText.convertFrom before it is stored.
            // A tag name that matches none of these cases is ignored.
            setName(XMLText.convertFrom(super.contents.toString()));
         } else if (localName.equals(LineItemData.TAG_DESCRIPTION)) {
            setDescription(XMLText.convertFrom(super.contents.toString()));
         } else if (localName.equals(LineItemData.TAG_TOTAL)) {
            setTotal(Double.parseDouble(super.contents.toString()));
         }
      }
      catch (FieldAccessException faExc) {
      }

   }

   public void toXML(Writer w) throws Exception {
      XMLWriter xw = null;
      // An XMLWriter that is passed in is written to as is; any other Writer is wrapped.
      if (w instanceof XMLWriter) {
         xw = (XMLWriter) w;
      } else {
         xw = new XMLWriter(w);
      }

      xw.openElement(LineItemData.TAG_ROOT);

      // Id and total are always written, while sequence number, name and description go through
      // writeElementIfData. The element order here differs from toString.
      xw.writeElement(LineItemData.TAG_ID, this.id);
      xw.writeElementIfData(LineItemData.TAG_SEQUENCE_NO, this.sequenceNo);
      xw.writeElementIfData(LineItemData.TAG_NAME, this.name);
      xw.writeElementIfData(LineItemData.TAG_DESCRIPTION, this.description);
      xw.writeElement(LineItemData.TAG_TOTAL, this.total);

      xw.closeElement(LineItemData.TAG_ROOT);
      // Flushing makes the output reach the underlying writer before the method returns.
      xw.flush();
   }

   /**
    * Builds a compact form with short tags. It leaves out a blank name or description, a zero
    * total, and a sequence number or id that is not positive. For name "Rent", total 0, sequence
    * number 2 and id 0, the result is <a>Rent</a><d>2</d>. When every field is left out, it
    * returns null instead of an empty string.
    */
   public String toXmlFragment() {

      StringBuffer buf = new StringBuffer();

      if ((name != null) && (name.trim().length() > 0)) {
         buf.append("<a>");
         // Text is escaped with WorkBook.escapeXml, but it is the stored, untrimmed value that
         // gets written.
         buf.append(WorkBook.escapeXml(name));
         buf.append("</a>");
      }

      if ((description != null) && (description.trim().length() > 0)) {
         buf.append("<b>");
         buf.append(WorkBook.escapeXml(description));
         buf.append("</b>");
      }

      if (total != 0) {
         buf.append("<c>");
         // The total is appended in Java's default double form, so 12.5 stays 12.5 and 100 becomes
         // 100.0.
         buf.append(total);
         buf.append("</c>");
      }

      if (sequenceNo > 0) {
         buf.append("<d>");
         buf.append(sequenceNo);
         buf.append("</d>");
      }

      if (id > 0) {
         buf.append("<id>");
         buf.append(id);
         buf.append("</id>");
      }
      if (buf.length() > 0) {
         return buf.toString();
      } else {
         return null;
      }

   }

   public void setFieldValue(int fieldIdx, String value) {


      try {
         // Each case stores the value only when NullValueReporter.isNull returns false. Otherwise
         // the null is recorded with the index, a field label and the runtime class's simple name,
         // and the old value stays.
         switch (fieldIdx) {
            case FIELD_NAME: {
               if (!NullValueReporter.isNull(value)) {
                  name = value;
               } else {
                  NullValueReporter.recordNull(fieldIdx, "Name", super.getClass().getSimpleName());
               }
            }
            break;
            case FIELD_DESCRIPTION: {
               if (!NullValueReporter.isNull(value)) {
                  description = value;
               } else {
                  NullValueReporter.recordNull(fieldIdx, "Description", super.getClass().getSimpleName());
               }
            }
            break;
            case FIELD_TOTAL: {
               if (!NullValueReporter.isNull(value)) {
                  // Parse errors for total, sequence number and id propagate as
                  // NumberFormatException.
                  total = Double.parseDouble(value);
               } else {
                  NullValueReporter.recordNull(fieldIdx, "Total", super.getClass().getSimpleName());
               }
            }
            break;

            case FIELD_SEQUENCE_NO: {
               if (!NullValueReporter.isNull(value)) {
                  sequenceNo = Integer.parseInt(value);
               } else {
                  NullValueReporter.recordNull(fieldIdx, "SeqNo", super.getClass().getSimpleName());
               }
            }
            break;
            // The id is set for the index values 46 and 48.
            case 46:
            case 48: {
               if (!NullValueReporter.isNull(value)) {
                  id = Integer.parseInt(value);
               } else {
                  NullValueReporter.recordNull(fieldIdx, "ID", super.getClass().getSimpleName());
               }
            }
            break;
         }
      }
      catch (FieldAccessException faExc) {
      }

   }

   @Override
   public Object clone() {
      try {
         // Makes a shallow field copy through Object.clone, so the copy keeps the same id and
         // sortBy and shares the same strings.
         return (LineItemData) super.clone();
      }
      catch (CloneNotSupportedException cnsExc) {
         throw new AssertionError("Cloneable threw CloneNotSupportedException??");
      }

   }


   /**
    * Returns a clone of this item and reads neither argument.
    */
   @Override
   public Expression combine(ProjectData current, ProjectData next) throws DuplicateElementException {
      Expression line = null;

      try {
         line = (Expression) super.clone();
      }
      catch (CloneNotSupportedException e) {
         throw new AssertionError("Clone not supported?");
      }

      return line;
   }




   /**
    * Both arguments must be LineItemData, or the cast throws ClassCastException.
    */
   @Override
   public int compare(Object o1, Object o2) {
      try {
         int result = 0;

         LineItemData item1 = (LineItemData) o1;
         LineItemData item2 = (LineItemData) o2;

         // The values 3 and 4 pick total and sequence number. Any sortBy without a case leaves the
         // result at 0.
         switch (sortBy) {
            case SORT_BY_NAME:
               result = compareByName(item1, item2);
               break;
            case SORT_BY_DESCRIPTION:
               result = compareByDescription(item1, item2);
               break;
            case 3:
               result = compareByTotal(item1, item2);
               break;
            case 4:
               result = compareBySeqNo(item1, item2);
               break;
         }


         return result;
      }
      catch (FieldAccessException faExc) {
         return 0;
      }
   }



   /**
    * Names are compared trimmed and ignoring case, with null taken as empty, so " Rent" and "rent"
    * compare equal.
    */
   public int compareByName(LineItemData source, LineItemData target) {
      try {
         int result = -1;

         String name1 = source.getName();
         String name2 = target.getName();
         return compareStringsIgnoreCase(name1, name2);
      }
      catch (FieldAccessException faExc) {
         return 0;
      }
   }



   public int compareByDescription(LineItemData source, LineItemData target) {
      try {
         int result = -1;
         // Uses describe(), which returns the description field.
         String desc1 = trimOrEmpty(source.describe());
         String desc2 = trimOrEmpty(target.describe());
         return compareStringsIgnoreCase(desc1, desc2);
      }
      catch (FieldAccessException faExc) {
         return 0;
      }
   }



   public int compareByTotal(LineItemData source, LineItemData target) {
      try {
         int result = -1;
         double value1 = source.getTotal();
         double value2 = target.getTotal();
         // Double.compareTo orders -0.0 before 0.0, puts NaN after every other value, and treats
         // NaN as equal to NaN.
         return compareDoubles(Double.valueOf(value1), Double.valueOf(value2));
      }
      catch (FieldAccessException faExc) {
         return 0;
      }
   }


   /**
    * Compare sequence numbers between source and target LineItemData items.
    */

   public int compareBySeqNo(LineItemData source, LineItemData target) {
      try {
         int result = -1;
         // Orders by ascending sequence number; for example, 2 against 5 gives a negative result.
         int value1 = source.getSeqNo();
         int value2 = target.getSeqNo();
         return compareIntegers(Integer.valueOf(value1), Integer.valueOf(value2));
      }
      catch (FieldAccessException faExc) {
         return 0;
      }
   }



   /**
    * Compares integers. Simply calls Integer.compareTo() method but treats
    * null values as zero.
    *
    * @param value1 First Integer object.
    * @param value2 Second Integer object.
    * @return -1 if value1 less than value2, 0 if both equal, 1 if value1
    * greater than value2.
    */
   public int compareIntegers(Integer value1, Integer value2) {
      int result = -1;
      try {
         if (value1 == null) {
            value1 = Integer.valueOf(0);
         }

         if (value2 == null) {
            value2 = Integer.valueOf(0);
         }

         result = value1.compareTo(value2);
      }
      catch (NullPointerException npExc) {
         result = -1;
      }
      return result;
   }


   public int compareDoubles(Double d1, Double d2) {
      int result = -1;
      try {
         // A null in either argument throws inside compareTo and is caught, so the result is -1
         // whichever side is null.
         result = d1.compareTo(d2);
      }
      catch (NullPointerException npExc) {
         result = -1;
      }
      return result;
   }

   /**
    * Compares trimmed strings case insensitive, treating null as an empty string.
    *
    * @param value1 First string instance.
    * @param value2 Second string instance.
    * @return a negative value if value1 less than value2, 0 if both equal, a
    * positive value if value1 greater than value2.
    */
   public int compareStringsIgnoreCase(String value1, String value2) {
      int result = -1;
      try {
         result = trimOrEmpty(value1).compareToIgnoreCase(trimOrEmpty(value2));
      }
      catch (NullPointerException npExc) {
         result = -1;
      }
      return result;
   }
   /**
    * Returns non-null trimmed string value.
    *
    * @param value Pointer to string instance to check for null value.
    * @return Returns <code>value == null ? "" : value.trim()</code>
    */
   public String trimOrEmpty(String value) {
      if (value == null) {
         value = "";
      }
      return value.trim();
   }

   /** Set Id. */
   public void setId(int id) {
      try {
         this.id = id;
      }
      catch (FieldAccessException faExc) {
      }
   }

   public void setSortBy(int sortBy) {
      try {
         this.sortBy = sortBy;
      }
      catch (FieldAccessException faExc) {
      }
   }

   /** Set name. */
   public void setName(String name) {
      try {
         // Only a null name is refused; an empty or blank string is stored as given.
         if (name != null) {
            this.name = name;
         } else {

            // When the name is null, the old name stays. Each instanceof check that matches the
            // runtime type shows its own message, so a type that matches several checks shows
            // several messages.
            if (this instanceof CurrencyFormat) {


               NullValueReporter.showMessage("Currency name cannot be empty");
            }

            if (this instanceof Fringe) {
               NullValueReporter.showMessage("Fringe name cannot be empty");
            }

            if (this instanceof LineItem2) {
               NullValueReporter.showMessage("Global name cannot be empty");
            }

            if (this instanceof Account2) {
               NullValueReporter.showMessage("Group name cannot be empty");
            }

            if (this instanceof LocationLineItemXml) {
               NullValueReporter.showMessage("Location name cannot be empty");
            }
            if (this instanceof SetLineItemData) {
               NullValueReporter.showMessage("Set name cannot be empty");
            }

            if (this instanceof ShortcutLineItemData) {
               NullValueReporter.showMessage("Shortcut name cannot be empty");
            }

            if (this instanceof UnitItem) {
               NullValueReporter.showMessage("Unit name cannot be empty");
            }
            if (this instanceof BudgetCategory) {
               NullValueReporter.showMessage("Category name cannot be empty");
            }


            if (this instanceof Account) {
               NullValueReporter.showMessage("Account name cannot be empty");
            }
            // Prints the stack trace of a fresh exception to show which caller passed the null
            // name; nothing is thrown.
            Exception e = new Exception();
            e.printStackTrace();

         }
      }
      catch (FieldAccessException faExc) {
      }
   }

   /** Set Description. */
   public void setDescription(String desc) {
      try {
         this.description = desc;
      }
      catch (FieldAccessException faExc) {
      }
   }

   /** Set Total. */
   public void setTotal(double tot) {
      try {
         this.total = tot;
      }
      catch (FieldAccessException faExc) {
      }
   }

   /** Sequence No. */
   public void setSeqNo(int val) {
      try {
         this.sequenceNo = val;
      }
      catch (FieldAccessException faExc) {
      }
   }

   public int getSortBy() {
      return sortBy;
   }




   public int getId() {
      return id;
   }



   public String getName() {
      return name;
   }

   /**
    * Returns the description field, which compareByDescription sorts by.
    */
   @Override
   public String describe() {
      return description;
   }

   public double getTotal() {
      return total;
   }

   public int getSeqNo() {
      return sequenceNo;
   }
}
