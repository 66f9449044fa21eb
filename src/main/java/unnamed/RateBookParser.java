/*
 * Turns SAX events from a paymaster document into the PaymasterRatebook model: subclass tables,
 * rates and their lines, templates, and rows of production data. elementStack mirrors the open
 * elements. startElement always pushes exactly one object, a plain Object when the element is
 * unknown or its parent does not fit, and endElement pops one, so each handler finds its parent by
 * the type on top. Character data collects in text and is cleared at every end tag. A Row becomes
 * a ProductionRecord that gathers one field per Data element and, if it parses, is published to
 * the rate book when the Row closes.
 */
package unnamed;

import java.io.CharArrayWriter;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RateBookParser extends DefaultHandler
{
  public PaymasterRatebook paymaster;
  private CharArrayWriter text = new CharArrayWriter();
  private Stack elementStack = new Stack();
  /**
   * It is only passed on to TemplateNode when TEMPLATELEVEL elements are parsed.
   */
  private boolean checkOnly;

  public RateBookParser(PaymasterRatebook paymaster, boolean checkOnly)
  {
    this.paymaster = paymaster;
    this.checkOnly = checkOnly;
  }

  public void startElement (String uriName, String localName, String qName, Attributes attrs)
    throws SAXException
  {
    Object newObj = new Object();

    // Container elements such as PAYMASTER, RATEBOOK, TEMPLATES and Table push the paymaster's
    // existing objects without checking their parent, so their children attach to the current
    // model.
    if ("PAYMASTER".equals(localName))
    { 
      newObj = paymaster;
    }
    else if ("SUBCLASSARRAY".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof PaymasterRatebook)
        {
          // The new array is set on the paymaster and also pushed, so the SUBCLASS children that
          // follow are read against it.
          newObj = SubclassArray.createFromAttributes(attrs);
          ((PaymasterRatebook)top).setTable((SubclassArray)newObj);
        }
      }
    }
    else if ("SUBCLASS".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof SubclassArray)
        {
          newObj = ((SubclassArray)top).getSubclassFromAttributes(attrs);
        }
      }
    }
    else if ("RATEBOOK".equals(localName))
    {
      newObj = paymaster.getRatebook();
    }
    else if ("RATE".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof RateBook)
        {
          // The rate enters the book before its RATELINE children arrive. Adding lines later does
          // not change its sort key.
          Rate rate = new Rate(paymaster, attrs);
          ((RateBook)top).addRate(rate);
          newObj = rate;
        }
      }
    }
    else if ("RATELINE".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof Rate)
        {
          RateLine rateline = new RateLine(paymaster, attrs);
          ((Rate)top).addLine(rateline);
          newObj = rateline;
        }
      }
    }
    else if ("TEMPLATES".equals(localName))
    {
      newObj = paymaster.getTemplates();
    }
    else if ("TEMPLATE".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof TemplateList)
        {
          TemplateList list = (TemplateList)top;

          String name = attrs.getValue("name");
          Template t = new Template(name);

          // If the name is already in the list, the existing template is pushed instead, so the
          // TEMPLATELEVEL children that follow go to it rather than to a new one.
          Object o = list.find(t);

          if (o == null)
          {
            ((TemplateList)top).add(t);
            newObj = t;
          }
          else
          {
            newObj = o;
          }
        }
      }
    }
    else if ("TEMPLATELEVEL".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof TemplateNode)
          newObj = TemplateNode.parseChild((TemplateNode)top, paymaster, attrs, checkOnly);

        if (top instanceof Template)
          newObj = TemplateNode.parseTemplate((Template)top, paymaster, attrs, checkOnly);
      }
    }
    else if ("Table".equals(localName))
    {
      // Table pushes the rate book, so the Row children inside it find a RateBook on top.
      newObj = paymaster.getRatebook();
    }
    else if ("Row".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof RateBook)
        {
          newObj = new ProductionRecord(paymaster, (RateBook)top);
        }
      }
    }
    else if ("Cell".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof ProductionRecord)
        {
          // ss:Index is looked up by qualified name, and non-numeric text makes parseInt throw
          // NumberFormatException. A Cell without it leaves the record's field index unchanged.
          if (attrs.getIndex("ss:Index") > -1)
          {
            ((ProductionRecord)top).setFieldIndex(Integer.parseInt(attrs.getValue("ss:Index")));
          }

          // Cell and Data push the same record again, so a Data element inside a Cell still finds
          // the ProductionRecord on top.
          newObj = elementStack.peek();
        }
      }
    }
    else if ("Data".equals(localName))
    {
      if (elementStack.size() > 0)
      {
        Object top = elementStack.peek();

        if (top instanceof ProductionRecord)
        {
          newObj = elementStack.peek();
        }
      }
    }

    elementStack.push(newObj);
  }

  public void endElement (String uriName, String localName, String qName)
    throws SAXException 
  {
    Object top = null;

    if (elementStack.size() > 0)
      top = elementStack.pop();

    if ("Data".equals(localName))
    {
      if (top instanceof ProductionRecord)
      {
        ProductionRecord record = (ProductionRecord)top;

        ((ProductionRecord)top).addField(text.toString().trim());
      }
    }


    if ("Row".equals(localName))
    {
      if (top instanceof ProductionRecord)
      {
        // After the pop the parent is on top. A record is only created under a RateBook, so peek
        // has an element to return here.
        if (elementStack.peek() instanceof RateBook)
        {
          ProductionRecord record = (ProductionRecord)top;

          // Only a record whose parseRecord returns true is passed on, to publishDistant and then
          // publishStudio with the same book.
          if (record.parseRecord())
          {
            RateBook book = ((RateBook)elementStack.peek());

            record.publishDistant(book);
            record.publishStudio(book);
          }


        }
      }


    }

    // Clearing text at every end tag keeps one element's text out of the next element's text.
    text.reset();
  }

  public void characters(char buf[], int offset, int len)
    throws SAXException
  {
    try
    {
      text.write(buf, offset, len);
    }
    catch (ParseGuardException e) {}
  }
}
