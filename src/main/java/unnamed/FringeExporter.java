/*
 * Reads a fringe list chunk from a BudgetFile, turning each percent (702) or amount (703) line
 * into an object, kept in chunks and rendered as XML in xmlBuffer. Writing goes the other way:
 * writeFringeList stores the model, then groupPendingRanges turns the static pendingRanges detail
 * lines into rangesByAccount (fringe entry to detail lines) and sets capped amounts on those
 * lines, before each secondary-list entry is written with its ranges. setPendingRanges must
 * therefore be called before writeFringeList. pendingRanges is static, so every instance shares
 * it, and one export uses it up. PercentFringe and AmountFringe add their own value to the header
 * fields kept by FringeBase.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.util.EPMath;
import com.bradania.util.XMLText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class FringeExporter
{
   /**
    * Seeded by the int constructor or by the file's maximum id in readFringeList. The first line
    * read takes that id and later lines take nextId.
    */
   private FringeIdCounter idAllocator = new FringeIdCounter();
   /**
    * Each parsed PercentFringe or AmountFringe, appended in file order.
    */
   private ArrayList chunks = new ArrayList();
   /**
    * Grows across readFringeList calls. getXml hands out this same buffer.
    */
   private StringBuffer xmlBuffer = new StringBuffer();
   /**
    * Holds lists of DetailLine objects, shared by every instance. groupPendingRanges sets it to
    * null once it has walked it.
    */
   private static ArrayList pendingRanges;
   /**
    * Set only by writeFringeList. indexRange, indexRangeGroup and computeRangeAmount read its
    * secondary list, so they depend on that call having run first.
    */
   private RowListModel model = null;
   /**
    * Keyed by the entry object found in the model's secondary list. Each value is an ArrayList of
    * the DetailLine objects whose fringe bits point at that entry. writeFringeList looks entries
    * up here.
    */
   public HashMap rangesByAccount = new HashMap();


   /**
    * Starts pendingRanges as an empty list, so an export with no setPendingRanges call groups
    * nothing.
    */
   static
   {
      try
      {
         pendingRanges = new ArrayList();
      }
      catch (FringeException localFringeException)
      {
      }
   }
   /**
    * Create a new empty Fringe exporter;
    *
    */
   public FringeExporter()
   {
   }

   /**
    * Create a new Fringe exporter with a starting ID.
    *
    * @param startID The starting ID
    */
   public FringeExporter(int startID)
   {
      // readFringeList later overwrites this with the maximum id stored in the file.
      idAllocator.setCurrentId(startID);
   }

   /**
    * Read a fringe tax chunk from a BudgetFile object.
    *
    * @param reader BudgetFile to read from
    * @param version Major version of file
    *
    * @throws java.io.IOException on I/O error
    */
   public void readFringeList(BudgetFile reader, byte version)
                       throws IOException
   {
      try
      {
         // The container header comes first in the stream and must be consumed before the two
         // counts that follow it.
         BlockHeader containerChunkreader = new BlockHeader(reader);
         containerChunkreader.read();
   
         int maxFringeId = reader.readMmbLong();
         idAllocator.setCurrentId(maxFringeId);
   
         // The loop runs this many times. With zero, the XML is just an empty FLst element.
         long fringeLines = reader.readMmbLong();
   
         // This one header object is reused. Each read() refills headerLength, flags and count for
         // the next line.
         BlockHeader fringeChunkreader = new BlockHeader(reader);
         xmlBuffer.append("<FLst>");
   
         for (int i = 0; i < fringeLines; i++)
         {
            fringeChunkreader.read();
            // The flags value chooses the parser: 702 is a percent line and 703 is an amount line.
            // Any other value throws after <FLst> and earlier items are already in xmlBuffer.
            int type = fringeChunkreader.flags;
            if (EPBudgeting.verbose)
            {
               System.out.println("fringeChunkReader._iChunkSize=" + fringeChunkreader.headerLength);
            }
            if (EPBudgeting.verbose)
            {
               System.out.println("fringeChunkReader._iChunkType=" + fringeChunkreader.flags);
            }
            if (EPBudgeting.verbose)
            {
               System.out.println("fringeChunkReader._iChunkFormat=" + fringeChunkreader.count);
            }
            int currentID;
            if (i == 0)
            {
               currentID = idAllocator.getCurrentId();
            }
            else
            {
               currentID = idAllocator.nextId();
            }
            if (EPBudgeting.verbose)
            {
               System.out.println("i=" + i + ", currentID=" + currentID);
            }
            switch (type)
            {
               case 702 :
               {
                  PercentFringe et = new PercentFringe();
                  et.readFields(reader, fringeChunkreader, version);
                  // Each line becomes an li element with tp set to the type. Inside are b (id), c
                  // (name), optional d and e (detail and note, left out when empty), f (the
                  // value), g (rate) and further fields, followed by the contribution pool's own
                  // XML.
                  xmlBuffer.append("<li tp='" + type + "'>");
                  xmlBuffer.append("<b>" + et.fringeId + "</b>");
                  if (CryptoUtil.isNullOrEmpty(et.fringeName))
                  {
                     // The placeholder counts from 1, so an unnamed third line becomes BLANK3.
                     xmlBuffer.append("<c>BLANK" + (i + 1) + "</c>");
                  }
                  else
                  {
                     xmlBuffer.append("<c>" + XMLText.convertTo(et.fringeName) + "</c>");
                  }
   
                  if (!CryptoUtil.isNullOrEmpty(et.fringeDetail))
                  {
                     xmlBuffer.append("<d>" + XMLText.convertTo(et.fringeDetail) + "</d>");
                  }
   
                  if (!CryptoUtil.isNullOrEmpty(et.fringeNote))
                  {
                     xmlBuffer.append("<e>" + XMLText.convertTo(et.fringeNote) + "</e>");
                  }
   
                  xmlBuffer.append("<f>" + et.percent + "</f>");
                  xmlBuffer.append("<g>" + et.fringeRate + "</g>");
                  // Unlike d and e, the formula element is written even when the formula is empty.
                  xmlBuffer.append("<h>" + XMLText.convertTo(et.formula) + "</h>");
                  // The contribution here is the pool's value for Integer.MAX_VALUE, written as
                  // is. The amount branch scales that same value instead.
                  xmlBuffer.append("<i>" + et.fringeValues.getContrib(Integer.MAX_VALUE) + "</i>");
                  xmlBuffer.append(et.fringeValues.getXml());
                  xmlBuffer.append("</li>");
                  chunks.add(et);
                  break;
               }
   
               case 703 :
               {
                  AmountFringe et = new AmountFringe();
                  et.readFields(reader, fringeChunkreader, version);
                  xmlBuffer.append("<li tp='" + type + "'>");
                  xmlBuffer.append("<b>" + et.fringeId + "</b>");
                  if (CryptoUtil.isNullOrEmpty(et.fringeName))
                  {
                     xmlBuffer.append("<c>BLANK" + (i + 1) + "</c>");
                  }
                  else
                  {
                     xmlBuffer.append("<c>" + XMLText.convertTo(et.fringeName) + "</c>");
                  }
   
                  if (!CryptoUtil.isNullOrEmpty(et.fringeDetail))
                  {
                     xmlBuffer.append("<d>" + XMLText.convertTo(et.fringeDetail) + "</d>");
                  }
   
                  if (!CryptoUtil.isNullOrEmpty(et.fringeNote))
                  {
                     xmlBuffer.append("<e>" + XMLText.convertTo(et.fringeNote) + "</e>");
                  }
   
                  xmlBuffer.append("<f>" + et.amount + "</f>");
                  xmlBuffer.append("<g>" + et.fringeRate + "</g>");
                  // h holds the contribution times amount/100. For example, a contribution of 5000
                  // and an amount of 7.5 give 375.0.
                  xmlBuffer.append("<h>" + (et.fringeValues.getContrib(Integer.MAX_VALUE) * (et.amount / 100.0)) + "</h>");
                  xmlBuffer.append(et.fringeValues.getXml());
                  xmlBuffer.append("</li>");
                  chunks.add(et);
                  break;
               }
   
               default :
                  throw new IOException("Unknown Fringe Chunk Type");
            }
         }
         // The closing tag is appended only after every line has parsed.
         xmlBuffer.append("</FLst>");
      }
      catch (FringeException localFringeException)
      {
      }
   }

   /**
    * The buffer itself is returned, so text from later readFringeList calls shows up in it too.
    */
   public StringBuffer getXml()
   {
      return xmlBuffer;
   }

   /**
    * Write the object's data to a BudgetFile object.
    *
    * @param writer BudgetFile to write to
    *
    * @throws java.io.IOException on I/O error
    */
   public void writeFringeList(BudgetFile writer, RowListModel model)
                        throws IOException
   {
      try
      {
         BlockHeader fringesChunkWriter = new BlockHeader(writer);
         // The outer header (type 704) is written before the counts. finish is called on it only
         // after every line is written.
         fringesChunkWriter.set(0, 704, 1);
         fringesChunkWriter.write();
         this.model = model;
         // Grouping must come before the loop below, because the loop reads rangesByAccount. It
         // needs this.model, which the line above sets.
         groupPendingRanges();
         SparseObjectArray list = model.getSecondaryList();
         long maxID = maxFringeId(list);
         // count is the number of entries while the loop walks every slot up to capacity, skipping
         // empty ones, so both figures agree with a sparse list.
         long count = list.count();
   
         // Both values are narrowed to int before writing.
         writer.writeMmbLong((int) maxID);
   
         writer.writeMmbLong((int) count);
   
         for (int i = 0; i < list.capacity(); i++)
         {
            Object tf = list.get(i);
            if (tf != null)
            {
               BlockHeader fringeChunkWriter = new BlockHeader(writer);
   
               // A PercentFringeEntry is written with tag 703 through AmountFringe, and a RateItem
               // with tag 702 through PercentFringe. An entry of neither class gets no header
               // write.
               if (tf instanceof PercentFringeEntry)
               {
                  fringeChunkWriter.set(0, 703, 1);
                  fringeChunkWriter.write();
                  // The lookup returns null for an entry that no detail line's bits referred to,
                  // and that null is passed on unchanged.
                  new AmountFringe((PercentFringeEntry) tf).writeWithRanges(writer, fringesChunkWriter, (ArrayList) rangesByAccount.get(tf));
               }
               else if (tf instanceof RateItem)
               {
                  fringeChunkWriter.set(0, 702, 1);
                  fringeChunkWriter.write();
                  new PercentFringe((RateItem) tf).writeWithRanges(writer, fringesChunkWriter, (ArrayList) rangesByAccount.get(tf));
               }
               fringeChunkWriter.finish();
            }
         }
         fringesChunkWriter.finish();
      }
      catch (FringeException localFringeException)
      {
      }
   }

   /**
    * Returns the largest getIndex among non-empty slots, or 0 for a list with none. Every
    * non-empty slot is cast to Fringe.
    */
   private final long maxFringeId(SparseObjectArray list)
   {
      try
      {
         long value = 0L;
         for (int i = 0; i < list.capacity(); i++)
         {
            Fringe fl = (Fringe) list.get(i);
            if (fl != null)
            {
               if (value < fl.getIndex())
               {
                  value = fl.getIndex();
               }
            }
   
         }
   
         return value;
      }
      catch (FringeException localFringeException)
      {
         return 0;
      }
   }

   /**
    * Walks each pending list of detail lines in order. Range type 1 opens a group, 2 extends it, 4
    * closes it and folds the whole group into its first line, and 5 stands alone. A type 4 with no
    * open group is ignored; a type 2 with none is reported and ends the export with an IOException.
    */
   private final void groupPendingRanges()
                        throws IOException
   {
      // grp is declared outside both loops, so a group opened by type 1 in one pending list keeps
      // collecting lines from the next list until a type 4 closes it.
      DetailLine dl = null;
      ArrayList grp = null;
      if (pendingRanges != null)
      {
         for (int i = 0; i < pendingRanges.size(); i++)
         {
            ArrayList drl = (ArrayList) pendingRanges.get(i);
            for (int j = 0; j < drl.size(); j++)
            {
               dl = (DetailLine) drl.get(j);
               if (dl.getFringeRange() == 1)
               {
                  grp = new ArrayList();
                  grp.add(dl);
               }
               else if (dl.getFringeRange() == 2)
               {
                  if (grp == null)
                  {
                     JOptionPane.showMessageDialog(null, "Invalid Fringe Range on account " + dl.getAccount().getName()
                                                   + " with detail Description of \"" + dl.describe() + "\".\n" + "The export is not successful.");
                     throw new IOException("Invalid Fringe Range on account " + dl.getAccount().getName());
                  }
                  grp.add(dl);
               }
               else if (dl.getFringeRange() == 4)
               {
                  if (grp != null)
                  {
                     grp.add(dl);
                     indexRangeGroup(grp);
                     // The total for the whole group is stored on its opening line.
                     applyGroupAmounts((DetailLine) grp.get(0), grp);
                     grp = null;
                  }
               }
               else if (dl.getFringeRange() == 5)
               {
                  indexRange(dl);
                  applyRangeAmounts(dl);
               }
   
            }
   
         }
   
         // setPendingRanges keeps the caller's reference, so clear() empties the caller's list
         // too. After nulling, a later export skips grouping unless setPendingRanges is called
         // again.
         pendingRanges.clear();
         pendingRanges = null;
      }
   }

   /**
    * For each set bit i, the entry in slot i of the secondary list gets this line added to its
    * range list, once at most.
    */
   private final void indexRange(DetailLine dl)
   {
      BitSet bs = dl.getFringeBits();
      SparseObjectArray rd = model.getSecondaryList();
      if (bs != null)
      {
         // BitSet.size() is the allocated bit capacity, not the highest set bit, so clear bits are
         // skipped one by one.
         for (int i = 0; i < bs.size(); i++)
         {
            if (!bs.get(i))
            {
               continue;
            }
   
            Fringe fe = (Fringe) rd.get(i);
   
            if (fe != null)
            {
               ArrayList ranges = (ArrayList) rangesByAccount.get(fe);
   
               if (ranges == null)
               {
                  ranges = new ArrayList();
                  rangesByAccount.put(fe, ranges);
               }
               if (!ranges.contains(dl))
               {
                  ranges.add(dl);
               }
            }
   
         }
      }
   }

   /**
    * Uses the union of every group member's bits, but each matched entry records only the group's
    * first line. Example: if the first line sets bit 1 and the closing line sets bit 3, entries 1
    * and 3 both get the first line.
    */
   private final void indexRangeGroup(ArrayList variableindex)
   {
      BitSet bs = null;
      SparseObjectArray rd = null;
      for (int i = 0; i < variableindex.size(); i++)
      {
         bs = ((DetailLine) variableindex.get(i)).getFringeBits();
         rd = model.getSecondaryList();
         if (bs != null)
         {
            for (int j = 0; j < bs.size(); j++)
            {
               if (!bs.get(j))
               {
                  continue;
               }
   
               Fringe fe = (Fringe) rd.get(j);
   
               if (fe != null)
               {
                  ArrayList ranges = (ArrayList) rangesByAccount.get(fe);
   
                  if (ranges == null)
                  {
                     ranges = new ArrayList();
                     rangesByAccount.put(fe, ranges);
                  }
   
                  if (!ranges.contains(variableindex.get(0)))
                  {
                     ranges.add((DetailLine) variableindex.get(0));
                  }
               }
   
            }
   
         }
   
      }
   }

   private final void applyRangeAmounts(DetailLine dl)
   {
      try
      {
         // A fresh vector means the line's amounts come from this line alone.
         DoubleVector amounts = new DoubleVector();
         computeRangeAmount(dl, amounts);
         dl.setAmounts(amounts);
      }
      catch (FringeException localFringeException)
      {
      }
   }

   private final void applyGroupAmounts(DetailLine dl, ArrayList variableindex)
   {
      try
      {
         // One vector collects every member's share, so entries that several members hit are
         // summed (and capped) together before being stored on the first line passed in.
         DoubleVector amounts = new DoubleVector();
         for (int i = 0; i < variableindex.size(); i++)
         {
            computeRangeAmount((DetailLine) variableindex.get(i), amounts);
         }
         dl.setAmounts(amounts);
      }
      catch (FringeException localFringeException)
      {
      }
   }

   /**
    * Adds dl's share to amounts, with one slot per entry index, capped at that entry's ceiling.
    * Lines with code 201, 202 or 5, and marked lines (which take no fringe), add nothing.
    */
   private final void computeRangeAmount(DetailLine dl, DoubleVector amounts)
   {
      // Only lines of other types that are not marked reach the per-entry loop below.
      if (dl.getType() == BudgetLine.CODE_TOTAL)
      {
         return;
      }
      if (dl.getType() == BudgetLine.CODE_TOTAL_FRINGES)
      {
         return;
      }
      if (dl.getType() == BudgetLine.TYPE_SUBTOTAL)
      {
         return;
      }
      if (dl.isMarked())
      {
         return;
      }

      // Recomputed for each matched entry as the new addition plus what the slot already holds.
      double total = 0.0D;

      BitSet bs = dl.getFringeBits();
      SparseObjectArray rd = null;
      if (bs != null)
      {
         rd = model.getSecondaryList();
         for (int i = 0; i < bs.size(); i++)
         {
            if (!bs.get(i))
            {
               continue;
            }
   
            Fringe fe = (Fringe) rd.get(i);
   
            if (fe != null)
            {
               // Enabled entries are treated as RateItem, with ceiling = rate × cutoff, and add
               // the line's per-entry amount. Example: rate 2 and cutoff 500 give a ceiling of
               // 1000, so 900 already held plus 300 applied is capped at 1000.
               if (fe.isEnabled())
               {
                  double ceiling = ((RateItem) fe).getRate() * fe.getCutoff();
                  double applied = dl.getAmount(fe.getIndex());
                  // A zero or negative amount leaves the slot untouched.
                  if (applied > 0.0D)
                  {
                     total = applied + amounts.get(fe.getIndex());
                     // A ceiling of zero or less means no cap.
                     if (ceiling > 0.0D)
                     {
                        if (total > ceiling)
                        {
                           total = ceiling;
                        }
                     }
                     amounts.set(fe.getIndex(), total);
                  }
               }
               else
               {
                  ((PercentFringeEntry) fe).getPercent();
                  // Disabled entries use the cutoff alone as the ceiling and add the line's whole
                  // total instead of a per-entry amount.
                  double ceiling = fe.getCutoff();
                  double applied = dl.getTotal();
                  if (applied > 0.0D)
                  {
                     total = applied + amounts.get(fe.getIndex());
                     if (ceiling > 0.0D)
                     {
                        if (total > ceiling)
                        {
                           total = ceiling;
                        }
                     }
                     amounts.set(fe.getIndex(), total);
                  }
               }
            }
         }
      }
   }

   /**
    * Stores the caller's list itself, not a copy, for the next writeFringeList.
    */
   public static void setPendingRanges(ArrayList ranges)
   {
      pendingRanges = ranges;
   }

   class PercentFringe extends FringeBase
   {
      public double percent;
      public String formula;
      private RateItem sourceItem = null;


      /**
       * Keeps tf as sourceItem for fringeValues.write. The note comes from getIdentifier, the
       * detail from describe, percent from getRate, and fringeRate from getCutoff.
       */
      public PercentFringe(RateItem tf)
      {
         sourceItem = tf;
         fringeId = tf.getIndex();
         fringeNote = tf.getIdentifier();
         fringeName = tf.getName();
         fringeDetail = tf.describe();
         percent = tf.getRate();
         formula = tf.getDetail().getName();
         fringeRate = tf.getCutoff();
      }


      /**
       * Used when reading: readFields fills every field.
       */
      public PercentFringe()
      {
      }

      @Override
      public void readFields(BudgetFile reader, BlockHeader chunk, byte format)
                      throws IOException
      {
         try
         {
            // After the base fields, the file holds the percent as a number and then the formula
            // string.
            super.readFields(reader, chunk, format);
            Double value = reader.readNumber();
            // A missing number is read as 0.
            percent = (value == null) ? 0.0D : value.doubleValue();
            formula = CryptoUtil.readSecureStringByteLen(reader, format);
         }
         catch (FringeException localFringeException)
         {
         }
      }

      public void writeWithRanges(BudgetFile writer, BlockHeader chunk, ArrayList ranges)
                           throws IOException
      {
         try
         {
            super.writeFields(writer, chunk);
            // This short is the layout marker that FringeBase.readFields reads back as fringeType,
            // placed between the base fields and the pool data.
            writer.writeMmbShort((short) 2);
            fringeValues.write(writer, sourceItem, ranges);
            writer.writeNumber(percent);
            CryptoUtil.writeSecureStringMax38(writer, formula);
         }
         catch (FringeException localFringeException)
         {
         }
      }
   }

   class AmountFringe extends FringeBase
   {
      public double amount;
      public PercentFringeEntry sourceItem = null;


      /**
       * Same field mapping as PercentFringe, except that the value comes from getPercent and there
       * is no formula.
       */
      public AmountFringe(PercentFringeEntry tf)
      {
         sourceItem = tf;
         fringeId = tf.getIndex();
         fringeNote = tf.getIdentifier();
         fringeName = tf.getName();
         fringeDetail = tf.describe();
         amount = tf.getPercent();
         fringeRate = tf.getCutoff();
      }


      public AmountFringe()
      {
      }

      @Override
      public void readFields(BudgetFile reader, BlockHeader chunk, byte format)
                      throws IOException
      {
         try
         {
            super.readFields(reader, chunk, format);
            Double value = reader.readNumber();
            // A missing number is read as 0.
            amount = (value == null) ? 0.0D : value.doubleValue();
         }
         catch (FringeException localFringeException)
         {
         }
      }

      public void writeWithRanges(BudgetFile writer, BlockHeader chunk, ArrayList ranges)
                           throws IOException
      {
         try
         {
            super.writeFields(writer, chunk);
            writer.writeMmbShort((short) 1);
            fringeValues.write(writer, sourceItem, ranges);
            // The amount is multiplied by 100 and passed through EPMath.round with 2 before
            // writing. For example, 0.075 becomes 7.5 before rounding.
            writer.writeNumber(EPMath.round(amount * 100.0D, 2));
         }
         catch (FringeException localFringeException)
         {
         }
      }
   }

   /**
    * Holds the header fields common to both line kinds and reads them in the fixed order shared by
    * both.
    */
   class FringeBase
   {
      public String fringeName;
      public String fringeDetail;
      public String fringeNote;
      public double fringeRate;
      public int fringeId;
      public FringeContribPool fringeValues = new FringeContribPool();


      public void readFields(BudgetFile reader, BlockHeader chunk, byte format)
                      throws IOException
      {
         // The chunk's validity is checked before any field is read.
         Assert.check(chunk.isValid(), "Invalid Chunk Header in Fringe");

         fringeId = reader.readMmbLong();
         fringeName = CryptoUtil.readSecureStringByteLen(reader, format);
         fringeDetail = CryptoUtil.readSecureStringByteLen(reader, format);
         fringeNote = CryptoUtil.readSecureStringByteLen(reader, format);
         Double value = reader.readNumber();
         if (value == null)
         {
            fringeRate = 0.0D;
         }
         else
         {
            fringeRate = value.doubleValue();
         }
   
         // Reading the marker short keeps the stream position lined up with the pool data that
         // follows. Its value is only logged.
         int fringeType = reader.readMmbShort();
         if (EPBudgeting.verbose)
         {
            System.out.println("fringeType=" + fringeType);
         }
         fringeValues.read(reader);
      }

      /**
       * Writes only id, the three strings and the rate. Each subclass then writes the marker short
       * and the pool itself, matching the order readFields reads them in.
       */
      public void writeFields(BudgetFile writer, BlockHeader chunk)
                       throws IOException
      {
         try
         {
   
            writer.writeMmbLong(fringeId);
            CryptoUtil.writeSecureStringByteLen(writer, fringeName);
            CryptoUtil.writeSecureStringByteLen(writer, fringeDetail);
            CryptoUtil.writeSecureStringByteLen(writer, fringeNote);
            writer.writeNumber(fringeRate);
         }
         catch (FringeException localFringeException)
         {
         }
      }
   }
}
