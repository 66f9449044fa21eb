/*
 * Holds one budget account: its fringe, original, variance and page values, its detail lines (each
 * pointing back to it) and a running map of totals keyed by a set/currency string. Copies come
 * from clone (deep, details and totals duplicated), cloneWithoutDetails (two placeholder rows
 * instead of the details) and combine (details passed through a transform), and each keeps the
 * detail back-references on the new account. The remaining methods turn the account into text,
 * delimited rows or XML, rolling detail amounts into set/currency subtotals where asked.
 * setFieldValue parses loaded values by numeric field id.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Account extends BudgetLine implements Serializable, Cloneable {
   
   public static int DEFAULT_COUNT = 1;

   // math amounts go here
   private double fringe;
   private double original;
   private double variance;
   private short page;

   // all the other objects we need to join with
   private ArrayList<DetailLine> details = new ArrayList<>();
   /**
    * Raw map from a set/currency key to a Double sum; stays null until the first addAmount, and
    * clearTotals returns it to null.
    */
   private HashMap totals; // hash of totals by Set, Curr
   private BudgetCategory category;
   
       /**
        * Creates the map on first use and adds onto any existing sum: addAmount("A", 100) then
        * addAmount("A", 50) leaves 150.0 under "A".
        */
       public void addAmount(String setcur, double amount)
       {
           if (totals == null)
           {
               totals = new HashMap();
           }
           Double thisAmount = (Double)totals.get(setcur);
           if (thisAmount == null)
           {
               totals.put(setcur, new Double(amount));
           }
           else 
           {
               double adding = thisAmount.doubleValue();
               adding += amount;
               totals.put(setcur, new Double(adding));
           }
       }

       /**
        * Returns the live map, not a copy, and null before any addAmount or after clearTotals.
        */
       public HashMap getTotals()
       {
           return totals;
       }

       /**
        * Returns null for a null key, for no map, and for a key never added, so callers must tell
        * null apart from a sum of zero.
        */
       public Double getTotal(String sSetCur)
       {
           if (sSetCur == null)
           {
               return null;
           }
           if (totals == null)
           {
               return null;
           }
           return (Double)totals.get(sSetCur);
       }

       /**
        * Drops the map instead of emptying it, so getTotals reads null afterwards.
        */
       public void clearTotals()
       {
           totals = null;
       }
   
   // the account constructor doesn't do anything  -- use the base class
   
   // deep copy of the account together with its details and set/currency totals
   @Override
   public Object clone()
   {
      // The base clone copies fields shallowly, so the clone would share the details list and
      // totals map until both are replaced below.
      Account newAccount = (Account)super.clone();

      // A new list keeps adds and removes on the copy from reaching the original's details; clone
      // reads details.size() directly, so details must not be null here.
      newAccount.details = new ArrayList<>();
      for (int i = 0; i < details.size(); ++i)
      {
         DetailLine orig = details.get(i);

         DetailLine newD = (DetailLine)orig.clone();
         // Without this the copied details would still point back at the original account.
         newD.setAccount(newAccount);
         newAccount.details.add(newD);   
      }

         if (totals != null)
         {
              // Drops the map shared by the shallow copy; otherwise addAmount below would add each
              // sum into the original's own map and double it.
              newAccount.totals = null;
              if (EPBudgeting.verbose)
              {   System.out.println("\nhi\n"); }
             Iterator iter = totals.keySet().iterator();
             while(iter.hasNext())
             {
                  if (EPBudgeting.verbose)
                  {  System.out.println("hi hi"); }
                  String sSetCur = (String)iter.next();
                  newAccount.addAmount(sSetCur, ((Double)totals.get(sSetCur)).doubleValue());
             }       
         }

      return newAccount;
   }
   
   /**
    * Shallow clone with no note whose detail list, if it had one, is replaced by a total row
    * captioned from CaptionDialog and a plain row, each added with amount 0.
    */
   public Object cloneWithoutDetails()
   {
      // create the initial clone object
      Account newAccount = (Account)super.clone();
      // When the original has no list the copy keeps null, and no placeholder rows are added
      // further down.
      if (details != null)
      {
         // A list of its own is needed before the clear below, which would otherwise empty the
         // original account's details.
         newAccount.details = new ArrayList<>();
      }

      // get rid of the note
      newAccount.setNote((String)null);
      
      // get rid of all the detail elements, but leave a note to the user
      ArrayList details = newAccount.getDetails();
      if (details != null)
      {
            details.clear();

            // The total row goes in before the plain row, so the copy's details list holds them in
            // that order.
            BudgetDataManager.addDetailLine(newAccount, CODE_TOTAL, CaptionDialog.getCaptionText(CaptionDialog.DETAIL_SECTION_INDEX, CaptionDialog.DETAIL_TOTAL), 0, false);
            BudgetDataManager.addDetailLine(newAccount, TYPE_PLAIN, null, 0, false);
      }

      return newAccount;
   }

   // combine through the base class, then copy the details with the transform applied
   @Override
   public Expression combine(ProjectData source, ProjectData transform)
      throws DuplicateElementException
   {
      // Combines through the base class, detaches the result from any category, then rebuilds the
      // details with the transform's copy and points each one at the new account;
      // DuplicateElementException can come from either step.
      Account newA = (Account)super.combine(source, transform);
      newA.category = null;
      newA.details = (ArrayList)transform.copyAndApply(details, source);
      for (Iterator iter = newA.details.iterator(); iter.hasNext();)
      {
         ((DetailLine)iter.next()).setAccount(newA);
      }
      
      return newA;
   }

   // apply the visitor to this object (it doesn't travel any farther)
   public void applyVisitor(ProjectData theTransform)
   {
      // Runs each detail's rate formulas against the transform; nothing below the details is
      // visited.
      ArrayList<DetailLine> details = getDetails();
      for (Iterator iter = details.iterator(); iter.hasNext();)
      {
         ((DetailLine)iter.next()).applyRateFormulas(theTransform);
      }
   }
   
   /**
    * A sequenceNo of 0 means no number has been given yet, so the first call takes the next shared
    * count and later calls return the same marked string.
    */
   public String getRefId()
   {
       if (sequenceNo == 0)
       {
           // The count is BudgetLine's, shared with the categories, so sheet keys stay unique.
           ++instanceCount;
           sequenceNo = instanceCount;
       }

       return BudgetUtil.toMarkedString(sequenceNo);
   }

   /**
    * Writes two rows: the account row with 0 in its total column, then a row with the set-column
    * padding, the base currency name and the total at 0 decimals; with ',' as separator, a set
    * width of 3 and base currency USD, the second row begins ",,,   ,USD," before the total.
    */
   public String toTextSummary(char sepChar, Report aDoc)
   {
       StringBuffer buf = null;
       BudgetSettings theSettings = aDoc.getSettings();

       String sETcur = "";  // padding for the set column
       for (int i=0; i < theSettings.getSetWidth(); ++i)
       {
           sETcur += " ";
       }
       // The char is added to a String, so this concatenates text; it does not add a number.
       sETcur += sepChar + theSettings.getBaseCurrency().getName();

       buf = new StringBuffer();
       // account line is a " comma blank comma blank" line
       buf.append(
           String.valueOf(sepChar) + sepChar + 
           BudgetUtil.emptyIfNull(name) + sepChar + 
           BudgetUtil.quoteIfNeeded(description, sepChar) +
           sepChar + 0 + sepChar + // zero instead of the total on this line
           sepChar + "\r\n");

       // then display the etcur and total for this account
       buf.append(
          String.valueOf(sepChar) + sepChar + sepChar + 
          sETcur + sepChar +
          BudgetUtil.buildPlainFormat(false, 0).format(total) + sepChar + 
          sepChar + "\r\n");

      return buf == null ? null : buf.toString();
   }

   /** The objective here is to print per set and currency the subtotals for each */
   public String toXmlSummary(boolean bIncludeBudget, boolean bShowSetBreakDown, Report aDoc)
   {
      StringBuffer buf = new StringBuffer();
      HashMap totalsBin= new HashMap();
      BudgetSettings theSettings = aDoc.getSettings();

      String sSet = null;
      String sCurrency = null;
      SetLineItemData o1 = null;
      CurrencyFormat o2 = null;
      String sBase= theSettings.getBaseCurrency().getName();
         
      buf.append("<account type='" + type + "'>");
      
      // display the account level
      if (name != null && name.trim().length() > 0)
      {
        buf.append("<acct>" +  WorkBook.escapeXml(name) + "</acct>");
      }
      if (description != null && description.trim().length() > 0)
      {
        buf.append("<desc>" +  WorkBook.escapeXml(description) + "</desc>");
      }

      // roll up the set subtotals
      for(int i=0; details != null && i < details.size(); ++i)
      {
         DetailLine d = details.get(i);
         // Deleted and null entries are skipped, so they never reach a subtotal.
         if (d == null || d.isDeleted())
            continue;

         if (d.getType() == TYPE_PLAIN ||
               d.getType() == TYPE_SUBTOTAL_ADJUSTMENT ||
               d.getType() == CODE_TOTAL_FRINGES)
         {
            // Zero-total lines are skipped even when their native amount is not zero.
            if ( d.getTotal() != 0)
            {
               sSet = null;
               sCurrency = null;
               o1 = d.getSet();
               o2 = d.getCurrency();
               if (o1 != null)
               {
                  sSet = o1.getName();
               }
               // Without the set breakdown every line is keyed by the base currency, so all lines
               // of one set add into a single subtotal.
               if (bShowSetBreakDown)
               {
                  if (o2 != null)
                  {
                     sCurrency = o2.getName().equals(sBase) ? sBase
                           : o2.getName(); // make sure to use the GUI label for base
                                       // curr
                  }
                  else
                  {
                     sCurrency = sBase;
                  }
               }
               // simply use the base currency if we're not showing currency
               // breakdown
               else
               {
                  sCurrency = sBase;
               }

               /*ok, at this point sSet is the set and
                  sCurrency is the currency for this account DetailLine */
               String sSetCur = sSet + sCurrency;
               Subtotal aTotal = (Subtotal) totalsBin
                     .get(sSetCur);
               // With the breakdown, non-fringe lines add their native amount and fringe lines
               // their total: plain lines of 100 and 50 native in "AEUR" make 150.
               double total= 0;
               if (aTotal != null)
               {
                  total = aTotal.getTotal();
                  if (bShowSetBreakDown && d.getType() != CODE_TOTAL_FRINGES) // show
                                                                  // the
                                                                  // detail
                                                                  // line
                                                                  // item
                                                                  // totals
                  {
                     total += d.getNativeAmount();
                  }
                  else // don't show the detail line item total
                  {
                     total += d.getTotal();
                  }
               }
               else
               {
                  if (bShowSetBreakDown
                     && d.getType() != CODE_TOTAL_FRINGES) // show the
                                                                     // detail
                                                                     // line
                                                                     // item
                                                                     // totals
                  {
                     total = d.getNativeAmount();
                  }
                  else // don't show the detail line item total
                  {
                     total = d.getTotal();
                  }
               }

               // Each step stores a new Subtotal carrying the running sum and replaces the old
               // one.
               totalsBin
                     .put(sSetCur,new Subtotal(sSet, sCurrency, total));
            }
         }
      }
      
      // display the subtotals if there are any
      if (totalsBin != null && totalsBin.size() > 0)
      {
            buf.append("<subtotal>"); // start the subtotals
            // HashMap iteration order is unspecified, so the subtotal elements need not follow
            // detail order.
            Iterator iter = totalsBin.keySet().iterator();
            while (iter.hasNext())
            {
               String sSetCur = iter.next().toString();
               if (EPBudgeting.verbose)
                System.out.println("2. sSetCurName=" + sSetCur);
             
               Subtotal theSub = (Subtotal) totalsBin.get(sSetCur);
               if(theSub != null)
               {
                  // Subtotals are formatted with 2 decimals, while the account total below uses 0.
                  buf.append("<total value=\"" + BudgetUtil.buildPlainFormat(false, 2).format(theSub.getTotal()) + "\" ");
                  if (theSub.getSet() != null)
                  {
                     buf.append("set=\"" + WorkBook.escapeXml(theSub.getSet()) + "\" ");
                  }
                  if (theSub.getCurrency() != null)
                  {
                     buf.append("curr=\"" + WorkBook.escapeXml(theSub.getCurrency()) + "\" ");
                  }
                  buf.append("/>");
               }
            }
            buf.append("</subtotal>"); // stop subtotals
      }

      // display the account level totals
      if (total != 0)
      {
        buf.append("<total>" + BudgetUtil.buildPlainFormat(false, 0).format(total) + "</total>");
      }

      buf.append("</account>");
      
      return buf.toString();
   }   

   /**
    * Flat account record whose category and account ids come from the caller; unlike the summary,
    * the amount elements are always written, zero or not.
    */
   public void appendXml(StringBuffer buf, int nOrgNode, int nSequence)
   {
      buf.append("<account>");
      buf.append("<categoryID>"+nOrgNode+"</categoryID>");
      buf.append("<aID>"+nSequence+"</aID>");
      if (name != null && name.trim().length() > 0)
      {
        buf.append("<aNumber>" +  WorkBook.escapeXml(name) + "</aNumber>");
      }
      if (description != null && description.trim().length() > 0)
      {
        buf.append("<aDescription>" +  WorkBook.escapeXml(description) + "</aDescription>");
      }
      buf.append("<aFringe>" + TableUtil.formatDouble(fringe) + "</aFringe>");
      buf.append("<aOriginal>" + TableUtil.formatDouble(original) + "</aOriginal>");
      buf.append("<aTotal>" + BudgetUtil.buildPlainFormat(false, 0).format(total) + "</aTotal>");
      buf.append("<aVariance>" + TableUtil.formatDouble(variance) + "</aVariance>");
      buf.append("</account>");
   }   

   /**
    * With the set breakdown it writes the account row and then one row per set/currency subtotal,
    * with no detail rows; otherwise it writes the account row and, if bIncludeBudget, the detail
    * rows of types passing isUnder100.
    */
   public String toDelimited(char sepChar, boolean bIncludeBudget, boolean bShowSetBreakDown, boolean bDualFormat, boolean print, Report aDoc)
   {
      StringBuffer buf = new StringBuffer();

      if (bShowSetBreakDown) // this regardless of bDualFormat
      {
         HashMap totalsBin= new HashMap();
         BudgetSettings thesets = aDoc.getSettings();

         String sSet = null;
         String sCurrency = null;
         SetLineItemData o1 = null;
         CurrencyFormat o2 = null;
         String sBase= thesets.getBaseCurrency().getName();
         // Stands in for the set when a detail has none, so the currency stays in the same column.
         String sETcur = "";  // padding used when the detail has no set
         
         for (int i=0; i < thesets.getSetWidth(); ++i)
         {
             sETcur += " ";
         }
         
         // roll up the set subtotals
         for(int i=0; i < details.size(); ++i)
         {
            DetailLine d = details.get(i);
            if (d == null || d.isDeleted())
               continue;
            
            // A non-fringe line in dual format adds its native amount and every other line its
            // total, the same rule as in the XML summary.
            if (d.getType() == TYPE_PLAIN ||
               d.getType() == TYPE_SUBTOTAL_ADJUSTMENT ||
               d.getType() == CODE_TOTAL_FRINGES)
            {
               if ( d.getTotal() != 0)
               {
                  sSet = null;
                  sCurrency = null;
                  o1 = d.getSet();
                  o2 = d.getCurrency();
                  if (o1 != null)
                  {
                     sSet = o1.getName();
                  }
                  else
                  {
                      sSet = sETcur;
                  }
                  if (bDualFormat)
                  {
                     if (o2 != null)
                     {
                        sCurrency = o2.getName().equals(sBase) ? sBase
                              : o2.getName(); // make sure to use the GUI
                                          // label for base curr
                     }
                     else
                     {
                        sCurrency = sBase;
                     }
                  }
                  // simply use the base currency if we're not showing
                  // currency breakdown
                  else
                  {
                     sCurrency = sBase;
                  }
   
                        /*ok, at this point sSet is the set and
                           sCurrency is the currency for this account DetailLine */
                  String sSetCur = sSet + sepChar + sCurrency;
                  Double aTotal = (Double)totalsBin.get(sSetCur);

                  if (aTotal != null)
                  {
                     if (bDualFormat && d.getType() != CODE_TOTAL_FRINGES) // show the detail line item totals
                     {
                        totalsBin.put(sSetCur, new Double(aTotal.doubleValue() + d.getNativeAmount()));
                     }
                     else // don't show the detail line item total
                     {
                        totalsBin.put(sSetCur, new Double(aTotal.doubleValue() + d.getTotal()));
                     }
                  }
                  else 
                  {
                     if (bDualFormat && d.getType() != CODE_TOTAL_FRINGES) // show the detail line item totals
                     {
                        totalsBin.put(sSetCur, new Double(d.getNativeAmount()));
                     }
                     else // don't show the detail line item total
                     {
                        totalsBin.put(sSetCur, new Double(d.getTotal()));
                     }
                  }
               }
            }
         } 
         
         // print the account line, then the subtotals
         buf.append(
            String.valueOf(sepChar) + sepChar +
            BudgetUtil.emptyIfNull(name) + sepChar +
            BudgetUtil.quoteIfNeeded(description, sepChar) +
            sepChar + (type == TYPE_PLAIN ? "0" : 
                        BudgetUtil.buildPlainFormat(false, 0).format(total)) +
            sepChar + sepChar + "\r\n");
 
        Iterator iter = totalsBin.keySet().iterator();
        while (iter.hasNext())
        {
           String sSetCur = iter.next().toString();
           Double theValue = (Double)totalsBin.get(sSetCur);
           
            // print selects 2 decimals for the subtotal rows; otherwise they are rounded to whole
            // units.
            if (print)
            {
               buf.append(
                  String.valueOf(sepChar) + sepChar + sepChar +
                  sSetCur + sepChar +
                  BudgetUtil.buildPlainFormat(false, 2).format(theValue.doubleValue()) +
                  sepChar + sepChar + "\r\n");                
            }
            else 
            {
               buf.append(
                  String.valueOf(sepChar) + sepChar + sepChar +
                  sSetCur + sepChar +
                  BudgetUtil.buildPlainFormat(false, 0).format(theValue.doubleValue()) +
                  sepChar + sepChar + "\r\n");                
            }
         }
      }
      else
      {
         // A tab separator gets one more leading empty column than other separators.
         if (sepChar == '\t')
            buf.append(
               String.valueOf(sepChar) + sepChar + sepChar +
               BudgetUtil.emptyIfNull(name) + sepChar + 
               BudgetUtil.quoteIfNeeded(description, sepChar) +
               sepChar + BudgetUtil.buildPlainFormat(false, 0).format(total) + sepChar + 
               sepChar + "\r\n");
         else
            buf.append(
               String.valueOf(sepChar) + sepChar +
               BudgetUtil.emptyIfNull(name) + sepChar + 
               BudgetUtil.quoteIfNeeded(description, sepChar) +
               sepChar + BudgetUtil.buildPlainFormat(false, 0).format(total) + sepChar + 
               sepChar + "\r\n");

         // then display any details
         if (bIncludeBudget)
         {
            for (int i = 0; i < details.size(); ++i)
            {
               DetailLine d = details.get(i); 
               if (isUnder100(d.getType()))
               {
                   buf.append(d.toDelimited(sepChar));
               }
            }   
         }
      }               
      
      return buf.toString();
   }

   @Override
   public String toXmlFragment()
   {
      // sequenceNo reads as 0 while the fragment is built and is put back afterwards, so any
      // number assigned during the build is overwritten.
      int nSequence = sequenceNo;
      sequenceNo = 0;

      StringBuffer buf = new StringBuffer();
      
      buf.append("<li id='1'>");
      buf.append( super.toXmlFragment());

      // account amounts
      if (original != 0)
      {
        buf.append("<n>" + original + "</n>");
      }
      if (variance != 0)
      {
        buf.append("<o>" + variance + "</o>");
      }
      if (page > 0)
      {
        buf.append("<k1>" + page + "</k1>");
      }
      if (details != null && details.size() > 0)
      {
        buf.append("<dtl>");
        for (int i=0; i < details.size(); ++i)
        {
          buf.append((details.get(i).toXmlFragment()));
        }
        buf.append("</dtl>");
      }
      buf.append("</li>");

      sequenceNo = nSequence;
      return buf.toString();
   }

    @Override
    public void setFieldValue(int fieldId, String value)
    {
        // Ids 0-11, 36, 38 and 48 go to the base class; 12 and 46 both set the page; 13 and 14 set
        // original and variance; any other id is ignored.
        switch(fieldId)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 36:
            case 38:
            case 48:
                super.setFieldValue(fieldId, value);
                break;
            case 12: // page
               // A null value is reported and leaves the field unchanged; malformed text, or a
               // page outside the short range -32768 to 32767, throws NumberFormatException.
               if (!NullValueReporter.isNull(value))
               {
                    page = java.lang.Short.parseShort(value);
               }
               else
               {
                   NullValueReporter.recordNull(fieldId, "Page", getClass().getSimpleName());
               }
               break;
            case 13: // original
               if (!NullValueReporter.isNull(value))
               {
                    original = java.lang.Double.parseDouble(value);
               }
               else
               {
                   NullValueReporter.recordNull(fieldId, "Original total", getClass().getSimpleName());
               }
               break;
            case 14: // variance
               if (!NullValueReporter.isNull(value))
               {
                    variance = java.lang.Double.parseDouble(value);
               }
               else
               {
                   NullValueReporter.recordNull(fieldId, "Variance total", getClass().getSimpleName());
               }
               break;
            case 46: // page
               if (!NullValueReporter.isNull(value))
               {
                    page = java.lang.Short.parseShort(value);
               }
               else
               {
                   NullValueReporter.recordNull(fieldId, "Page", getClass().getSimpleName());
               }
               break;
        }
    }   
    
   public short getPage()
   {
      return page;
   }

   public void setPage(short page)
   {
      this.page = page;
   }

   public double getFringe()
   {
      return fringe;
   }

   public void setFringe(double fringe)
   {
      this.fringe = fringe;
   }

   public double getOriginal()
   {
      return original;
   }

   public void setOriginal(double original)
   {
      this.original = original;
   }

   public double getVariance()
   {
      return variance;
   }

   public void setVariance(double variance)
   {
      this.variance = variance;
   }

   /**
    * Returns the live list, so changes through it alter this account.
    */
   public ArrayList<DetailLine> getDetails()
   {
      return details;
   }

   /**
    * Unlike addDetail, this does not set each detail's back-reference to this account.
    */
   public void setDetails(ArrayList<DetailLine> details)
   {
      this.details = details;
   }

   public void addDetail(DetailLine detail)
   {
      details.add(detail);
      detail.setAccount(this);
   }   

   public BudgetCategory getCategory()
   {
      return category;
   }

   public void setCategory(BudgetCategory category)
   {
      this.category = category;
   }
   
   /**
    * One running set/currency sum for toXmlSummary; as a non-static inner class each instance also
    * refers to its Account.
    */
   class Subtotal 
   {
      public String set;
      public String currency; 
      public double total;
      
      public Subtotal(String setParam, String currencyParam, double subTotalParam)
      {
         set = setParam;
         currency = currencyParam; 
         total = subTotalParam;       
      }
      
      public String getSet()
      {
         return set;
      }
      
      public String getCurrency()
      {
         return currency;
      }

      public double getTotal()
      {
         return total;
      }
      
   }
}
