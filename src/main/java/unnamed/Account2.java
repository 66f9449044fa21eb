/*
 * Holds an account that adds a display id, an active flag, a packed RGB color, a line count, a bit
 * number, a balance and a vector of amounts to the shared line-item fields. Values arrive either
 * through the full constructor's setters or by numeric code through setFieldValue. setFieldValue
 * passes the common codes to the parent and reports null values to NullValueReporter instead of
 * storing them. toXmlFragment writes the fields back as an <li> element with short tags and leaves
 * out values still at their defaults, except color. getIndex exposes the bit number, and compare
 * orders accounts by name.
 */
package unnamed;

import java.awt.Color;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Account2
 * An account with an optional display id, a color, a bit number and a vector of amounts.
 */
public class Account2 extends LineItemData implements Indexed, Serializable, Comparator
{
    private static final long serialVersionUID = 1691224016194343656L;
    private String id2;
    private boolean active;
    private int color;
    private int lines;
    /**
     * Starts at -1, meaning no bit; toXmlFragment writes the <i> tag only for 0 or more, and
     * getIndex returns this value as is.
     */
    public int bitNo =-1;
    private double balance;
    private DoubleVector amounts = new DoubleVector();

    public Account2()
    {
        // Only this constructor sets the default color, black's packed ARGB value (-16777216); the
        // full constructor takes the caller's color.
        color = Color.black.getRGB();
    }

    public Account2(String name, String description, double total, String id2,
                   boolean active, int color, int lines, int sort, int bitNo)
    {
        super(name,description,total,sort);
        // setId trims the id and ignores null, so a null argument leaves id2 null and
        // getDisplayName falls back to the name.
        setId(id2);
        setActive(active);
        setColor(color);
        setLines(lines);
        setBitNo(bitNo);
    }

    @Override
    public String toXmlFragment()
    {
        StringBuffer buffer = new StringBuffer();
        // The parent's fragment goes first inside <li>, followed by the tags e to i in a fixed
        // order.
        String fragment = super.toXmlFragment();

        buffer.append("<li>");
        if(fragment!=null)
            buffer.append(fragment);
        if(id2!=null)
            buffer.append("<e>" + WorkBook.escapeXml(id2) + "</e>");
        // The active flag is written only when true, as "<f>true</f>"; an inactive account has no
        // <f> tag.
        if(active)
            buffer.append("<f>" + active + "</f>");

        // Color is the one field always written, so the default black appears as <g>-16777216</g>.
        buffer.append("<g>" + color + "</g>");

        // A zero or negative line count is left out.
        if(lines>0)
            buffer.append("<h>" + lines + "</h>");
        if(bitNo>-1)
            buffer.append("<i>" + bitNo + "</i>");
        buffer.append("</li>");

        return buffer.toString();
    }

    @Override
    public void setFieldValue(int fieldCode, String value)
    {
        try
        {
            switch(fieldCode)
            {   //Passes to the parent all common fields
                case FIELD_NAME:
                case FIELD_DESCRIPTION:
                case FIELD_TOTAL:
                case FIELD_SEQUENCE_NO:
                // Code 46 is handled by the parent along with the named common fields.
                case 46:
                {   super.setFieldValue(fieldCode,value);
                    break;
                }
                case 4:
                {
                    if (NullValueReporter.isNull(value))
                        NullValueReporter.recordNull(fieldCode, "ID", getClass().getSimpleName());
                    else
                        this.id2 = value;
                    break;
                }
                case 5:
                    // Code 5 ignores the value and always sets the account active; no code in this
                    // switch clears the flag.
                    this.active = true;
                    break;
                case 6:
                {
                    if (NullValueReporter.isNull(value))
                        NullValueReporter.recordNull(fieldCode, "Color", getClass().getSimpleName());
                    else
                        this.color = Integer.parseInt(value);
                    break;
                }
                case 7:
                {
                    if (NullValueReporter.isNull(value))
                        NullValueReporter.recordNull(fieldCode, "Lines in use", getClass().getSimpleName());
                    else
                        this.lines = Integer.parseInt(value);
                    break;
                }
                case 8:
                {
                    if (NullValueReporter.isNull(value))
                        NullValueReporter.recordNull(fieldCode, "BitNo", getClass().getSimpleName());
                    else
                        this.bitNo = Integer.parseInt(value);
                    break;
                }
            }
        }
        catch(AccountException exc){ }
    }

    /**
     * Item comparison method
     * Compares two accounts by name, ignoring case.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        // Example: names "apple" and "Banana" compare case-insensitively, giving a negative
        // result, so "apple" sorts first.
        int diff = -1;
        try
		{
			Account2 a1 = (Account2)o1;
			Account2 a2 = (Account2)o2;
			String s1 = a1.getName();
			String s2 = a2.getName();
			// A null name sorts before any other name; a null account gives -1 in either order.
			// Wrong types throw ClassCastException.
			int n1 = s1 == null ? (s2 == null ? 0 : -1) : s2 == null ? 1 : s1.compareToIgnoreCase(s2);
			diff = n1;
        }
        catch (NullPointerException ne)
		{
		        // A missing account makes the comparison fail.
				diff = -1;
        }
        return diff;
    }

    public String getDisplayName()
    {	return id2!=null && id2.length()>0?id2:super.name; }

    public String getDisplayId(){ return id2; }

    public void setId(String id2)
    {
        if(id2!= null)
            this.id2 = id2.trim();
    }

    public boolean isActive(){ return active; }

    public void setActive(boolean active)
    {
       try{ this.active = active; }
       catch(AccountException exc){ }
    }

    public int getColor(){ return color; }

    public void setColor(int color)
    {
        try{ this.color = color; }
        catch(AccountException exc){ }
    }

    public int getLines(){ return lines; }

    public void setLines(int lines)
    {
        try{ this.lines = lines; }
        catch(AccountException exc){ }
    }

    @Override
    public int getIndex(){ return bitNo; }

    public void setBitNo(int bitNo)
    {
        try{ this.bitNo = bitNo; }
        catch(AccountException exc){ }
    }

    public void setBalance(double balance)
    {
        try{ this.balance = balance; }
        catch(AccountException exc){ }
    }

    public double getBalance(){ return balance; }

    public double getAmountsTotal()
    {
        try{ return amounts.sum(); }
        catch(AccountException exc){ }
        return 0d;
    }

    public void addAmounts(DoubleVector amounts)
    {
        try{ this.amounts.addVector(amounts); }
        catch(AccountException exc){ }
    }    

    public void setAmount(int phase, double amount)
    {
        try{ this.amounts.addAt(phase,amount); }
        catch(AccountException exc){ }
    }

    /**
     * Returns the live vector, so changes made through it change this account's amounts.
     */
    public DoubleVector getAmounts(){ return this.amounts; }

    public void resetAmounts()
    {
        // Replaces the vector instead of clearing it, so a reference taken earlier from getAmounts
        // keeps the old values.
        try{ this.amounts =  new DoubleVector(); }
        catch(AccountException exc){ }
    }
}
