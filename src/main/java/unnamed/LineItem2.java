/*
 * Holds a line item that adds a calc formula, a unit, a group id, display, in-use and original
 * flags, decimals, usage, a second sequence number and a counter to the shared line-item fields.
 * Values arrive by numeric code through setFieldValue, through setters, or from XML through the
 * SAX endElement callback. endElement fills the common fields and, at the LINE_ITEM_DATA end tag,
 * hands parsing back to the parent handler. toXML writes only the common fields, while
 * toXmlFragment writes this class's fields in a short-tag <li> form. compare picks its ordering
 * from the parent's sortBy code.
 */
package unnamed;

import com.bradania.io.XMLWriter;
import com.bradania.util.XMLText;

import java.io.Serializable;
import java.io.Writer;

import org.xml.sax.SAXException;

/**
 * LineItem2
 *
 * Line item with a calculation, a unit, a group id and display / usage flags.
 */
public class LineItem2 extends LineItemData implements Serializable
{
    private static final long serialVersionUID = -912095012876782539L;
    public static final String CALC_NAME = "calc";
    public static final String IN_USE_NAME = "in_use";
    public static final String DECIMAL_NAME = "decimal";
    public static final String GROUP_ID_NAME = "group_id";
    public static final String DISPLAY_NAME = "display";
    public static final String UNIT_NAME = "unit";
    public static final String ORIGINAL_NAME_KEY = "original_name";
    public static final String USAGE_NAME = "usage";
    public static final int CALC_CODE = 5;
    public static final int UNIT_CODE = 6;
    public static final int USAGE_CODE = 7;
    public static final int GROUP_ID_CODE = 8;
    public static final int DISPLAY_CODE = 9;
    public static final int SORT_CODE = 10;
    /**
     * Calc and unit start empty rather than null, and setCalc and setUnit refuse null, so through
     * those paths they stay non-null.
     */
    private String calc = "";
    private String unit = "";
    /**
     * Group id stays null until set; setGroupId ignores null.
     */
    private String group_id;
    /**
     * This description is separate from the parent's description that toXML writes; getDescription
     * returns only this one.
     */
    private String description = null;
    /**
     * -1 means no sequence number: toXmlFragment omits <h> for negative values, and the USAGE_CODE
     * field code resets to -1 on empty input.
     */
    private int sequenceNo2 = -1;
    private int decimals = 0;
    private int usage = 0;
    /**
     * Starts at 1; nextCounter returns the current value and then increments, giving 1, 2, 3 on
     * successive calls.
     */
    private int counter = 1;
    private boolean display = false;
    private boolean inUse = false;
    private boolean original = false;

    public LineItem2()
    {   }

    public LineItem2(int sequenceNo)
    {	super(sequenceNo);  }

    public LineItem2(String name, String description, double total, boolean display,
                     String calc, String unit, int sequenceNo, int sort, String groupId, boolean inUse)
    {
        super(name,description,total,sort);
        setGroupId(groupId);
        setDisplay(display);
        setCalc(calc);
        setUnit(unit);
        setSequenceNo(sequenceNo);
        setInUse(inUse);
    }

    //Clone method for use by other classes
    @Override
    public Object clone()
    {
        try
        {
            // If the parent clone throws ItemException, clone returns null, so callers must check
            // for null.
            return (LineItem2) super.clone();
        }
        catch(ItemException exc)
        {   return null;   }
    }

 /**
     * End of an element.
     */
    @Override
    public void endElement(String nameSpaceUri, String localName, String qName)
            throws SAXException
    {
        try
        {
            // The LINE_ITEM_DATA and id tags store nothing here; other tags read the text gathered
            // in contents.
            if (localName.equals("LINE_ITEM_DATA"))
            { }
            else if (localName.equals("id")){ }
            else if(localName.equals("sequence_no"))
                setSeqNo(Integer.parseInt(contents.toString()));
            else if(localName.equals("name"))
                setName(XMLText.convertFrom(contents.toString()));
            else if(localName.equals("description"))
                setDescription(XMLText.convertFrom(contents.toString()));
            else if(localName.equals("total"))
                setTotal(Double.parseDouble(contents.toString()));

            // On the closing LINE_ITEM_DATA tag, the parent handler is restored and receives the
            // same end event, so it also sees the item's end; with no parent, parsing stays with
            // this object.
            if (localName.equals("LINE_ITEM_DATA") && parent != null)
            {
                parser.setContentHandler(parent);
                parent.endElement(nameSpaceUri,localName,qName);
            }
        }
        catch(ItemException exc){ }   //Nevermind the errors
    }

    /**
     * Writes the object as XML.
     *
     * Example :
     * <LINE_ITEM_DATA>
     * 	  <sequence_no>0</sequence_no>
     * 	  <name>Monthly Income/Rent</name>
     * 	  <description>Monthly rent</description>
     * 	  <total>44.0</total>
     * </LINE_ITEM_DATA>
     */
    @Override
    public void toXML(Writer writer)
            throws Exception
    {
        //Initializes the XML output writer if necessary
        XMLWriter xmlWriter = ((Object)writer instanceof XMLWriter)?(XMLWriter)(Object)writer:new XMLWriter(writer);

        //Composes the XML
        xmlWriter.openElement("LINE_ITEM_DATA");
        // Sequence number, name and description are written only if they hold data, while total is
        // always written.
        xmlWriter.writeElementIfData("sequence_no",super.sequenceNo);
        xmlWriter.writeElementIfData("name",super.name);
        xmlWriter.writeElementIfData("description",super.description);
        xmlWriter.writeElement("total",super.total);
        xmlWriter.closeElement("LINE_ITEM_DATA");

        //Finalize the XML string
        xmlWriter.flush();
    }

    @Override
    public String toXmlFragment()
    {
        StringBuffer buffer = new StringBuffer();
        String fragment = super.toXmlFragment();

        buffer.append("<li>");
        if(fragment!=null)
            buffer.append(fragment);

        // Display is written only when true, as "<e>t</e>".
        if(display)
            buffer.append("<e>t</e>");
        // A calc made only of whitespace is left out, as is a blank unit.
        if(calc!=null && calc.trim().length()>0)
            buffer.append("<f>" + WorkBook.escapeXml(calc) + "</f>");
        if(unit!=null && unit.trim().length()>0)
            buffer.append("<g>" + WorkBook.escapeXml(unit) + "</g>");
        if(sequenceNo2>=0)
            buffer.append("<h>" + sequenceNo2 + "</h>");

        // Always written, with XML escaping. A null group id appears as the text "null".
        buffer.append("<i>" + (group_id == null ? group_id : WorkBook.escapeXml(group_id)) + "</i>");
        buffer.append("</li>");

        return buffer.toString();
    }

    @Override
    public void setFieldValue(int fieldCode, String value)
    {
        // Field codes not listed here are ignored.
        switch(fieldCode)
        {   //Passes to the parent all common fields
            case FIELD_NAME:
            case FIELD_DESCRIPTION:
            case FIELD_TOTAL:
            case FIELD_SEQUENCE_NO:
            case 46:
            {   super.setFieldValue(fieldCode,value);
                break;
            }
            case 4:{
                // Code 4 ignores the value and sets both display and in-use to true.
                this.display = true;
				this.inUse = true;
				break;
            }
            case CALC_CODE:
            {
                if (NullValueReporter.isNull(value))
                    NullValueReporter.recordNull(fieldCode, "", getClass().getSimpleName());
                else{
                     // A bare "=" becomes "=0", so an empty formula is stored as zero.
                     if(value.equalsIgnoreCase("="))
                         value = "=0";

                    //Only the conversions needed by the formula are applied.
                    if(value.indexOf('%')>-1)
                        value = FormulaParser.convertPercentages(value);
                    if(value.indexOf('&')>-1)
                        value = FormulaParser.stripAmpersand(value);
                    if(value.indexOf('^')>-1)
                        value = FormulaParser.evaluatePower(value);
                    this.calc = value;
                }
                break;
            }
            case UNIT_CODE:
            {
                if (NullValueReporter.isNull(value))
                    NullValueReporter.recordNull(fieldCode, "Unit", getClass().getSimpleName());
                else
                    unit = value;
                break;
            }
            case USAGE_CODE:
            {
                // USAGE_CODE sets the second sequence number, not the usage field; "3" stores 3
                // and is written as <h>3</h>, while null or "" stores -1.
                if (value != null && value.length() != 0)
                    sequenceNo2 = Integer.parseInt(value);
                else
                    sequenceNo2 = -1;
                break;
            }
            case GROUP_ID_CODE:
            {
                if (NullValueReporter.isNull(value))
                    NullValueReporter.recordNull(fieldCode, "Group ID", getClass().getSimpleName());
                else
                {
                    group_id = value;
                    // The description is copied from the current name when the group id is set; a
                    // null name becomes the text "null".
                    description = String.valueOf(super.name);
                }
                break;
            }
        }
    }

    @Override
    public String toString()
    {
        try
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(super.toString());
            // The parent's text comes first, followed by one line each for group id, display, calc
            // and unit.
            buffer.append("\n").append(GROUP_ID_NAME).append(": ").append(group_id);
            buffer.append("\n").append(DISPLAY_NAME).append(": ").append(display);
            buffer.append("\n").append(CALC_NAME).append(": ").append(calc);
            buffer.append("\n").append(UNIT_NAME).append(": ").append(unit);
            return buffer.toString();
        }
        catch(ItemException exc){ return null;}
    }

    /**
     * Item comparison method
     * Compares two line items - expects that o1 and o2 are line items.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        try
        {
            // An unknown sortBy value gives 0 for every pair.
            int diff = 0;
            LineItem2 l1 = (LineItem2)o1;
            LineItem2 l2 = (LineItem2)o2;

            // Codes 1, 2 and 4 use the parent's comparison, and the others compare this class's
            // fields.
            switch (super.sortBy)
            {
                case 1:
                case 2:
                case 4:
                    diff = super.compare(l1,l2);
                    break;
                case 3: //Total
                {
                    // An original item's total is replaced by -9.9999999999E09, so it compares as
                    // lower than any total above that value.
                    Double d1 = new Double((l1.isOriginal())?-9.9999999999E09:l1.getTotal());
                    Double d2 = new Double((l2.isOriginal())?-9.9999999999E09:l2.getTotal());
                    diff = super.compareDoubles(d1,d2);
                    break;
                }
                case 5: //Calc
                    diff = super.compareStringsIgnoreCase(l1.getCalc(),l2.getCalc());
                    break;
                case 6: //In Use
                    diff = this.compareFlags(l1.isInUse(),l2.isInUse());
                    break;
                case 7: //Usage
                    // Despite the "Usage" label, this compares getSequenceNo, the second sequence
                    // number, not the usage field.
                    diff = super.compareIntegers(new Integer(l1.getSequenceNo()),new Integer(l2.getSequenceNo()));
                    break;
                case 8: //Display
                    diff = this.compareFlags(l1.isDisplay(),l2.isDisplay());
                    break;
                case 9: //Unit
                    diff= super.compareStringsIgnoreCase(l1.getUnit(),l2.getUnit());
                    break;
                case 10: //Decimal
                    diff = super.compareIntegers(new Integer(l1.getDecimals()),new Integer(l2.getDecimals()));
                    break;
            }
            return diff;
        }
        catch (ItemException exc){ return 0; }
    }

    public int compareFlags(boolean d1, boolean d2)
    {
        try
        {
            // False orders before true: (false, true) gives -1, (true, false) gives 1, and equal
            // flags give 0.
            int diff = -1;
            if (d1 == d2) diff = 0;
            else if (d1) diff = 1;
            return diff;
        }
        catch (ItemException exc){ return 0; }
    }

    @Override
    public void finalize()
            throws Throwable
    {
        super.finalize();
    }

    public void setDescriptionIfNotNull(String description)
    {
        // A null argument keeps the current description.
        if(description!=null)
            this.description = description;
    }

    public String getDescription(){ return description; }

    public void setDecimals(int decimals)
    {
       try{ this.decimals = decimals; }
       catch(ItemException exc){ }
    }

    public int getDecimals(){ return decimals; }

    public void setUsage(int usage)
    {
       try{ this.usage = usage; }
       catch(ItemException exc){ }
    }

    public int getUsage(){ return usage; }

    public void setGroupId(String groupId){
        if(groupId!= null)
            this.group_id = groupId;
    }

    public void setDisplay(boolean display)
    {
       try{ this.display = display; }
       catch(ItemException exc){ }
    }

    public void setCalc(String calc)
    {
        // A null calc is rejected with a message and a printed stack trace, and the previous calc
        // is kept; setUnit follows the same rule.
        if(calc!=null)
            this.calc = calc;
        else
        {
            NullValueReporter.showMessage("Global calc cannot be empty");
            new Exception().printStackTrace();
        }
    }

    public void setUnit(String unit)
    {
        try
        {
            if(unit!=null)
                this.unit = unit;
            else
            {
                NullValueReporter.showMessage("Global unit cannot be empty");
                new Exception().printStackTrace();
            }
        }
        catch(ItemException exc){ }
    }

    public void setSequenceNo(int sequenceNo)
    {
        try{ this.sequenceNo2 = sequenceNo; }
        catch(ItemException exc){ }
    }

    public void setInUse(boolean inUse)
    {
        try{ this.inUse = inUse; }
        catch(ItemException exc){ }
    }

    public void setOriginal(boolean original)
    {
        try{ this.original = original; }
        catch(ItemException exc){ }
    }

    public String getGroupId()
    {
        return group_id;
    }

    public boolean isDisplay()
    {
        return display;
    }

    public String getCalc()
    {
        return calc;
    }

    public String getUnit(){ return unit; }

    public int getSequenceNo(){ return sequenceNo2; }

    public boolean isInUse(){ return inUse; }

    public boolean isOriginal(){ return original; }

    public int nextCounter(){

		try{ return this.counter++; }
        catch(ItemException exc){ }
        return 0;
	}

    public int getCounter(){return this.counter;}
}
