/*
 * Keeps the rates sorted by Rate.compareTo and notifies registered ArrayChangeListener objects
 * when rates are added or removed. Adding fires contentsChanged and removing fires contentsReset,
 * each after the set operation, whether or not the set actually changed. writeTo wraps writeRates
 * in a RATEBOOK element, which writes each rate in full in sorted order. Both fields are public,
 * so changes made on them directly send no events.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

public class RateBook
{
  public TreeSet rates = new TreeSet();

  public EventListenerList listeners = new EventListenerList();

  public final void writeTo(OutputStream os) throws IOException
  {
    try
    {
      XmlUtil.writeLine(os, "<RATEBOOK");
  
      XmlUtil.writeLine(os, ">\r\n");
  
      writeRates(os);
  
      XmlUtil.writeLine(os, "</RATEBOOK>\r\n");
    }
    catch (RateBookGuardException ex)
    {
      ;
    }
  }

  public final void writeRates(OutputStream os) throws IOException
  {
    try
    {
      for (Iterator it = rates.iterator(); it.hasNext();)
      {
        ((Rate) it.next()).writeXml(os, true);
      }
    }
    catch (RateBookGuardException ex)
    {
      ;
    }
  }
  
  /**
   * TreeSet.add ignores a rate that ties with one already held, for example two rates that both
   * lack a position, yet listeners are still told.
   */
  public final void addRate(Rate rate)
  {
    try
    {
      rates.add(rate);
      fireRateAdded();
    }
    catch (RateBookGuardException ex)
    {
      ;
    }
  }

  public final void removeRate(Rate rate)
  {
    try
    {
      rates.remove(rate);
      fireRateRemoved();
    }
    catch (RateBookGuardException ex)
    {
      ;
    }
  }

  public final Object[] getRates()
  {
    try
    {
      return rates.toArray();
    }
    catch (RateBookGuardException ex)
    {
      return null;
    }
  }

  /**
   * Scans in sorted order and returns the first rate whose id equals the argument, or null. Every
   * held rate needs a non-null id, because equals is called on it.
   */
  public final Rate findRate(String id)
  {
    for (Iterator it = rates.iterator(); it.hasNext();)
    {
      Rate rate = (Rate) it.next();

      if (rate.getId().equals(id))
        return rate;
    }

    return null;
  }

  public final void addListener(ArrayChangeListener l)
  {
    try
    {
      listeners.add(ArrayChangeListener.class, l);
    }
    catch (RateBookGuardException ex)
    {
      ;
    }
  }

  public final void removeListener (ArrayChangeListener l)
  {
    try
    {
      listeners.remove(ArrayChangeListener.class, l);
    }
    catch (RateBookGuardException ex)
    {
      ;
    }
  }

  public final void fireRateAdded()
  {
      ArrayChangeEvent e=null;

      // getListenerList returns listener classes and listeners in alternating slots, so the loop
      // steps by two and reads each listener at i+1.
      Object[] ll = listeners.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = ll.length-2; i>=0; i-=2) {
          if (ll[i]==ArrayChangeListener.class) {
              // Each matching listener gets its own new event object.
              e = new ArrayChangeEvent(this);
              ((ArrayChangeListener)ll[i+1]).contentsChanged(e);
          }
      }
      e=null;
  }
  
  public final void fireRateRemoved()
  {
      ArrayChangeEvent e=null;

      Object[] ll = listeners.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = ll.length-2; i>=0; i-=2) {
          if (ll[i]==ArrayChangeListener.class) {
              e = new ArrayChangeEvent(this);
              ((ArrayChangeListener)ll[i+1]).contentsReset(e);
          }
      }
      e=null;
  }

  public final void dump()
  {
    System.out.println("dumping out rates:");
    System.out.println("number to dump is: " + rates.size());

    for (Iterator it = rates.iterator(); it.hasNext();)
    {
      ((Rate) it.next()).dump();
    }
  }
}
