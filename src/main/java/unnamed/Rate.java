/*
 * Models one pay rate: free-text fields, five Subclass categories looked up in the
 * PaymasterRatebook's tables, and an ordered list of RateLine entries. A Rate is built directly or
 * from the attributes of a RATE element during parsing, gains lines through addLine, and is
 * written back by writeXml under the same attribute names the parsing constructor reads. Its
 * natural order is its toString text compared without case, which is how RateBook's TreeSet sorts
 * rates and decides which ones count as the same. The last line in the list is the one getLastRate
 * and getLastUnit report.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

public class Rate implements Comparable
{
  private String id;
  private String position;
  private String occupation;
  private String local;
  private String notes;
  private String paymasterBm;
  private Subclass locale;
  private Subclass type;
  private Subclass dept;
  private Subclass location;
  private Subclass union;
  /**
   * Every reader casts each element to RateLine, so the list is expected to hold only RateLine
   * objects, kept in insertion order.
   */
  private ArrayList lines;

  // minimal constructor
  public Rate(String id)
  {
    this.id = id;
    lines = new ArrayList();
  }

  // maximal constructor
  public Rate(String id, String position, String occupation, String local, String notes, String paymasterBm, Subclass locale, Subclass type, Subclass dept, Subclass location, Subclass union)
  {
    this.id = id;
    this.position = position;
    this.occupation = occupation;
    this.local = local;
    this.notes = notes;
    this.paymasterBm = paymasterBm;
    this.locale = locale;
    this.type = type;
    this.dept = dept;
    this.location = location;
    this.union = union;

    lines = new ArrayList();
  }

  /**
   * Absent attributes leave the matching field null. Each category name that is present is
   * resolved through its own table on the paymaster, for example locale through getLocales and
   * union through getUnions. These attribute names must match those in writeXml, where occupation
   * is stored as occup.
   */
  public Rate(PaymasterRatebook paymaster, Attributes attrs)
  {
    id = attrs.getValue("id");
    position = attrs.getValue("position");
    occupation = attrs.getValue("occup");
    local = attrs.getValue("local");
    notes = attrs.getValue("notes");
    paymasterBm = attrs.getValue("paymasterbm");

    String locale = attrs.getValue("locale");

    if (locale != null)
      this.locale = paymaster.getLocales().findSubclass(locale);

    String type = attrs.getValue("type");

    if (type != null)
    this.type = paymaster.getTypes().findSubclass(type);

    String dept = attrs.getValue("dept");

    if (dept != null)
      this.dept = paymaster.getDepts().findSubclass(dept);

    String location = attrs.getValue("location");

    if (location != null)
      this.location = paymaster.getLocations().findSubclass(location);

    String union = attrs.getValue("union");

    if (union != null)
      this.union = paymaster.getUnions().findSubclass(union);

    lines = new ArrayList();
  }

  /**
   * Occupation Carpenter, position Foreman and local 12 describe as Carpenter Foreman(12). That
   * sorts before Electrician Foreman(12) and ties with carpenter foreman(12). A non-Rate argument
   * compares as 0, and rates that tie are held as a single entry in RateBook's TreeSet.
   */
  public int compareTo (Object o)
  {
    try
    {
      if (!(o instanceof Rate))
        return 0;
    
      return describe().compareToIgnoreCase(((Rate) o).describe());
    }
    catch (RateGuardException ignore) {}

    return 0;
  }

  public final String describe()
  {
    return toString();
  }

  public final void addLine(RateLine line)
  {
    try
    {
      lines.add(line);
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  public final void removeLine(RateLine line)
  {
    try
    {
      lines.remove(line);
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  /**
   * Only the first match is removed, and the loop stops right after it, so the index shift from
   * remove does no harm. A null argument throws NullPointerException from equals unless the list
   * is empty.
   */
  public final void removeLineByExdate(String exdate)
  {
    try
    {
      for (int n = 0; n < lines.size(); n++)
      {
        if (exdate.equals(((RateLine)lines.get(n)).getExdate()))
        {
          lines.remove(n);
          break;
        }
      }
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  /**
   * The array is new, but its elements are the rate's own RateLine objects, so editing one changes
   * this rate.
   */
  public Object[] getLines()
  {
    try
    {
      return lines.toArray();
    }
    catch (RateGuardException ex)
    {
      return null;
    }
  }

  /**
   * Each clone copies the rate, exdate and unit references, so the unit Subclass stays shared with
   * the original. A slot whose clone throws CloneNotSupportedException is left null.
   */
  public final Object[] copyLines()
  {
    Object[] obj = new Object[lines.size()];
    
    for (int n = 0; n < lines.size(); n++)
    {
      try
      {
        obj[n] = ((RateLine)lines.get(n)).clone();
      }
      catch (CloneNotSupportedException ex)
      {
        ;
      }
    }

    return obj;
  }

  /**
   * The list is cleared before the array is read, so a null array throws NullPointerException
   * after leaving the rate with no lines.
   */
  public final void setLines(Object[] o)
  {
    try
    {
      lines.clear();
    
      for (int n = 0; n < o.length; n++)
        lines.add(o[n]);
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  /**
   * The last-added line counts as current: after adding lines with rates 20 and then 25 this
   * returns 25, and with no lines it returns null.
   */
  public String getLastRate()
  {
    try
    {
      if (lines.size() > 0)
        return ((RateLine)lines.get(lines.size() - 1)).getRate();
    }
    catch (RateGuardException ignore) {}

    return null;
  }

  /**
   * Follows the same last-line rule, but returns the unit's toString text, so the last line must
   * have a non-null unit.
   */
  public String getLastUnit()
  {
    try
    {
      if (lines.size() > 0)
        return ((RateLine)lines.get(lines.size() - 1)).getUnit().toString();
    }
    catch (RateGuardException ignore) {}

    return null;
  }

  public String getId()
  {
    return id;
  }

  public String getPosition()
  {
    return position;
  }

  public String getOccupation()
  {
    return occupation;
  }

  public String getLocal()
  {
    return local;
  }

  public String getNotes()
  {
    return notes;
  }

  public String getPaymasterBm()
  {
    return paymasterBm;
  }

  public Subclass getLocale()
  {
    return locale;
  }

  public Subclass getType()
  {
    return type;
  }

  public Subclass getDept()
  {
    return dept;
  }

  public Subclass getLocation()
  {
    return location;
  }

  public Subclass getUnion()
  {
    return union;
  }

  public final void setId(String v)
  {
    try
    {
      id = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  public final void setPosition(String v)
  {
    try
    {
      position = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  /**
   * Occupation, position and local make up the compareTo key. Changing them while the rate sits in
   * RateBook's TreeSet leaves it at a stale place that lookups rely on, so take it out of the set
   * first and add it back afterwards.
   */
  public final void setOccupation(String v)
  {
    try
    {
      occupation = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }
  
  public final void setLocal(String v)
  {
    try
    {
      local = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }
  
  public final void setNotes(String v)
  {
    try
    {
      notes = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }
  
  public final void setPaymasterBm(String v)
  {
    try
    {
      paymasterBm = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  public final void setLocale(Subclass v)
  {
    try
    {
      locale = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }
  
  public final void setType(Subclass v)
  {
    try
    {
      type = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }
  
  public final void setDept(Subclass v)
  {
    try
    {
      dept = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  public final void setLocation(Subclass v)
  {
    try
    {
      location = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  public final void setUnion(Subclass v)
  {
    try
    {
      union = v;
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  /**
   * With normal false only id is written, and every other field is left out of the output. With
   * normal true, position is always written and the other null fields are skipped. Categories are
   * written as getName(), the string the parsing constructor passes to findSubclass.
   */
  public final void writeXml(OutputStream os, boolean normal) throws IOException
  {
    XmlUtil.writeLine(os, "<RATE");

    XmlUtil.writeAttribute(os, "id", this.getId(), true, true);

    if (normal)
    {
      XmlUtil.writeAttribute(os, "position", this.getPosition(), true, true);

      if (this.getOccupation() != null)
        XmlUtil.writeAttribute(os, "occup", this.getOccupation(), true, true);

      if (this.getLocal() != null)
        XmlUtil.writeAttribute(os, "local", this.getLocal(), true, true);

      if (this.getLocale() != null)
        XmlUtil.writeAttribute(os, "locale", this.getLocale().getName(), true, true);

      if (this.getType() != null)
        XmlUtil.writeAttribute(os, "type", this.getType().getName(), true, true);

      if (this.getDept() != null)
        XmlUtil.writeAttribute(os, "dept", this.getDept().getName(), true, true);

      if (this.getLocation() != null)
        XmlUtil.writeAttribute(os, "location", this.getLocation().getName(), true, true);

      if (this.getUnion() != null)
        XmlUtil.writeAttribute(os, "union", this.getUnion().getName(), true, true);

      if (this.getNotes() != null)
        XmlUtil.writeAttribute(os, "notes", this.getNotes(), true, true);

      if (this.getPaymasterBm() != null)
        XmlUtil.writeAttribute(os, "paymasterbm", this.getPaymasterBm(), true, true);

    }

    XmlUtil.writeLine(os, ">\r\n");
        
    // Lines are written in list order, so reloading them through addLine gives back the same last
    // line.
    for (Iterator it = lines.iterator(); it.hasNext();)
    {
      ((RateLine) it.next()).writeXml(os);
    }
        
    XmlUtil.writeLine(os, "</RATE>\r\n");
  }
  
  public final void dump()
  {
    try
    {
      System.out.println("rate:");
      System.out.println("  id: " + id);
      System.out.println("  position: " + position);
      System.out.println("  occupation: " + occupation);
      System.out.println("  local: " + local);
      System.out.println("  notes: " + notes);
      System.out.println("  paymaster book mark: " + paymasterBm);

      if (locale == null)
        System.out.println("  locale is null");
      else
      {
        System.out.println("  locale:");
        locale.dump();
      }

      if (type == null)
        System.out.println("  type is null");
      else
      {
        System.out.println("  type:");
        type.dump();
      }

      if (dept == null)
        System.out.println("  dept is null");
      else
      {
        System.out.println("  dept:");
        dept.dump();
      }

      if (location == null)
        System.out.println("  location is null");
      else
      {
        System.out.println("  location:");
        location.dump();
      }


      if (union == null)
        System.out.println("  union is null");
      else
      {
        System.out.println("  union:");
        union.dump();
      }

      System.out.println("rate lines:");
    
      for (Iterator it = lines.iterator(); it.hasNext();)
      {
        ((RateLine) it.next()).dump();
      }
    }
    catch (RateGuardException ex)
    {
      ;
    }
  }

  /**
   * Any rate lacking an occupation or position describes as empty text, so all such rates tie in
   * compareTo. A null local prints as the word null, as in Carpenter Foreman(null).
   */
  public String toString()
  {
    try
    {
      if (getOccupation() == null || getPosition() == null)
        return "";
  
      return getOccupation() + " " + getPosition() + "(" + getLocal() + ")";
    }
    catch (RateGuardException ign)
    {
      return null;
    }
  }
}
