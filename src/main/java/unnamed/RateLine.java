/*
 * Holds one rate entry: a rate string, an exdate string and a unit. A line is built either from
 * explicit values or from SAX attributes, with the unit name looked up in the paymaster's units.
 * writeXml emits it as a self-closing RATELINE element using the same attribute names.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.Attributes;

public class RateLine implements Cloneable
{
  public String rate;
  public String exdate;
  public Subclass unit;

  public RateLine(String rate, String exdate, Subclass unit)
  {
    this.rate = rate;
    this.exdate = exdate;
    this.unit = unit;
  }
  
  public RateLine(PaymasterRatebook paymaster, Attributes ratelineAtts)
  {
    rate = ratelineAtts.getValue("rate");
    exdate = ratelineAtts.getValue("exdate");
    String unit = ratelineAtts.getValue("unit");
    
    // Only the resolved Subclass is kept, not the unit name read from the attribute.
    this.unit = paymaster.getUnits().findSubclass(unit);
  }

  public String getRate()
  {
    return rate;
  }

  public String getExdate()
  {
    return exdate;
  }

  public Subclass getUnit()
  {
    return unit;
  }

  public final void setRate(String v)
  {
    try
    {
      rate = v;
    }
    catch (RateLineGuardException ex)
    {
      ;
    }
  }

  public final void setExdate(String v)
  {
    try
    {
      exdate = v;
    }
    catch (RateLineGuardException ex)
    {
      ;
    }
  }

  public final void setUnit(Subclass v)
  {
    try
    {
      unit = v;
    }
    catch (RateLineGuardException ex)
    {
      ;
    }
  }

  public final void writeXml(OutputStream os) throws IOException
  {
    XmlUtil.writeLine(os, "<RATELINE");

    XmlUtil.writeAttribute(os, "rate", this.getRate(), true, true);

    XmlUtil.writeAttribute(os, "exdate", this.getExdate(), true, true);

    // A null unit leaves out the unit attribute, while rate and exdate are always passed to
    // writeAttribute.
    if (this.getUnit() != null)
      XmlUtil.writeAttribute(os, "unit", this.getUnit().getName(), true, true);

    XmlUtil.writeLine(os, "/>\r\n");
  }

  public final void dump()
  {
    try
    {
      // The exdate value is printed under the label "start date".
      System.out.println("start date: " + exdate + " rate: " + rate + " unit: " + unit);
    }
    catch (RateLineGuardException ex)
    {
      ;
    }
  }
  
  public Object clone() throws CloneNotSupportedException 
  {
    try
    {
      // The copy refers to the same Subclass object as this line.
      return new RateLine(rate, exdate, unit);
    }
    catch (RateLineGuardException ex)
    {
      return null;
    }
  }  

  public String toString()
  {
    try
    {
      return rate + " per " + unit + " valid from " + exdate;
    }
    catch (RateLineGuardException ex)
    {
      return null;
    }
  }  
}
