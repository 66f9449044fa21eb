/*
 * Reads a page record from the stream into an XML fragment and writes account page records, using
 * the page definition header for formatting. The XML buffer is reused, so each buildPageXml call
 * replaces the previous result.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;

public class PageWriter
{
   public ChunkHeader pageDef;
   public BudgetFile stream;
   public StringBuffer xmlBuffer = new StringBuffer();


   public PageWriter(BudgetFile stream, ChunkHeader pageDef)
              throws IOException
   {
      this.stream = stream;
      this.pageDef = pageDef;
   }

   /**
    * Reads a record's XML, then a comment string, then a group number. The group number is only
    * present when globalIndex is above 1; otherwise it is 0. For example, globalIndex 3 with a
    * stored short of 2 gives <g v='3'>2</g>.
    */
   public String buildPageXml(int globalIndex)
                       throws IOException
   {
      xmlBuffer.delete(0, xmlBuffer.length());
      xmlBuffer.append(ObjectRecordWriter.readRecordXml(stream, pageDef));
      // Passes pageDef.checksum as the format argument of the string reader.
      String comment = CryptoUtil.readSecureStringByteLen(stream, pageDef.checksum);
      int groupIndex = 0;
      if (globalIndex > 1)
      {
         groupIndex = stream.readMmbShort();
         // A negative group number stops the read with an IOException.
         if (groupIndex < 0)
         {
            throw new IOException("Bad page number");
         }
      }

      // A null or all-whitespace comment produces no f element.
      if ((comment != null) && (comment.trim().length() > 0))
      {
         xmlBuffer.append("<f>" + XMLText.convertTo(comment) + "</f>");
      }
      xmlBuffer.append("<g v='" + globalIndex + "'>" + groupIndex + "</g>");
      return xmlBuffer.toString();
   }

   /**
    * Returns a header set with 0, 1001, 2 but not yet written; the caller must write it.
    */
   public BlockHeader startPageChunk()
                              throws IOException
   {
      try
      {
         BlockHeader pageContainer = new BlockHeader(stream);
         pageContainer.set(0, 1001, 2);
         return pageContainer;
      }
      catch (ChunkException2 ex)
      {
         return null;
      }
   }

   /**
    * line must be an Account, since it is cast without a check. The record header, the name and a
    * zero short are written in that order.
    */
   public void writePageChunk(BudgetLine line)
                       throws IOException
   {
      try
      {
         Account a = (Account) line;
   
         ObjectRecordWriter.writeRecordHeader(stream, a);
   
         CryptoUtil.writeSecureStringByteLen(stream, a.getName());
   
         stream.writeMmbShort((short) 0);
      }
      catch (ChunkException2 localChunkException2)
      {
      }
   }
}
