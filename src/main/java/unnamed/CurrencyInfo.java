/*
 * Reads and writes one currency-information block of a budget file through the BudgetFile held in
 * reader, with entry supplying the checksum and subtype code used for the trailing string. readXml
 * checks the block header, then reads eight shorts, a four-byte symbol, three single bytes and,
 * from header count 2 on, a string, and renders them as a <ci> XML fragment. write emits fields in
 * that same order under a header whose length comes from computeSize, which uses sizeOf for its
 * string term. Neither method seeks, so each works from the reader's current file position.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;

public class CurrencyInfo {

    /**
     * Directory entry for this block; readXml takes its checksum for the trailing string and its
     * subtypeCode for the ver attribute.
     */
    public ChunkHeader entry;
    /**
     * Shared file handle used for both reading and writing; every call advances its position.
     */
    public BudgetFile reader;

    public CurrencyInfo(BudgetFile infile, ChunkHeader e) throws IOException {
        reader = infile;
        entry = e;
    }

    public int precision = 45;

    /**
     * write sets these to the values it writes: A and C true, B, D, E and F false. readXml neither
     * reads nor sets them.
     */
    public boolean flagA = false;
    public boolean flagB = false;
    public boolean flagC = false;
    public boolean flagD = false;
    public boolean flagE = false;
    public boolean flagF = false;

    public String readXml()    throws IOException{

        BlockHeader header = new BlockHeader(reader);
        header.read();

        // The block must carry flags value 602, the same value write sets; anything else is
        // rejected before any field is read.
        if (header.flags != 602) {
            throw new IOException("Bad Currency Info type");
        }

        //reads the currency info for the budget
        int f = reader.readMmbShort();
        int g = reader.readMmbShort();
        // Each of the six flag shorts becomes true only when it equals exactly 1, so 0, 2 or any
        // other value reads as false.
        boolean h = reader.readMmbShort() == 1;
        boolean i = reader.readMmbShort() == 1;
        boolean j = reader.readMmbShort() == 1;
        boolean k = reader.readMmbShort() == 1;
        boolean l = reader.readMmbShort() == 1;
        boolean m = reader.readMmbShort() == 1;
        //The currency-character as a four byte field
        byte[] currencyChar = new byte[4];
        reader.read(currencyChar);

        // Masking with 0xFF maps each signed byte to a char from 0 to 255, so byte 0xA3 (-93)
        // becomes char 163 instead of a sign-extended value. Zero bytes become NUL chars, which
        // the later trim removes.
        String n = "" + (char) (currencyChar[0] & 0xFF) + (char) (currencyChar[1] & 0xFF) + (char) (currencyChar[2] & 0xFF) + (char) (currencyChar[3] & 0xFF);

        //o separator
        String o = null;

        try {
            byte separator = reader.readByte();
            Integer.parseInt(String.valueOf(separator));

            // The stored value is the byte's decimal text, not the character: a ',' byte (44)
            // gives "44", and bytes above 127 come out negative, so 0xFF gives "-1".
            o = String.valueOf(separator);
        } catch (NumberFormatException ex) {
            throw new IOException("Bad Separator");
        }
        //p decimal point

        String p = null;

        try {
            // Rendered as decimal text in the same way as the separator above.
            byte decPoint = reader.readByte();
            Integer.parseInt(String.valueOf(decPoint));

            p = String.valueOf(decPoint);
        } catch (NumberFormatException ex) {
            throw new IOException("Bad Separator");
        }

        //q line separator

        String q = null;

        try  {
            // Rendered as decimal text in the same way as the separator above.
            byte lineSeparator = reader.readByte();
            Integer.parseInt(String.valueOf(lineSeparator));
            q = String.valueOf(lineSeparator);
        } catch (NumberFormatException ex) {
            throw new IOException("Bad Separator");
        }

        //r only present from chunk version 2 on

        String r = null;

        // The trailing string is present only when the header count is 2 or more. For lower counts
        // r stays null and no <r> element is written.
        if (2 <= header.count) {
            r = CryptoUtil.readSecureStringByteLen(reader, entry.checksum);
        }

        //XML output
        StringBuffer docStr = new StringBuffer();
        docStr.append("<ci>");
        docStr.append("<f>" + f + "</f>");
        docStr.append("<g>" + g + "</g>");
        docStr.append("<h>" + h + "</h>");
        docStr.append("<i>" + i + "</i>");
        docStr.append("<j>" + j + "</j>");
        docStr.append("<k>" + k + "</k>");
        docStr.append("<l>" + l + "</l>");
        docStr.append("<m>" + m + "</m>");
        
        // The symbol is trimmed before output, so "$" followed by three zero bytes yields
        // <n>$</n>, and a field of only zero bytes yields no <n> element.
        if (null != n)
        if (n.trim().length() > 0)
        docStr.append("<n>" + XMLText.convertTo(n.trim()) + "</n>");
        // o, p and q each hold at least one digit once reached, so these checks always pass and
        // their elements are always written.
        if (null != o)
        if (o.trim().length() > 0)
        docStr.append("<o>" + XMLText.convertTo(o) + "</o>");
        if (null != p)
        if (p.trim().length() > 0)
        docStr.append("<p>" + XMLText.convertTo(p) + "</p>");
        if (null != q)
        if (q.trim().length() > 0)
        docStr.append("<q>" + XMLText.convertTo(q) + "</q>");

        // The <r> element records the entry's subtypeCode in its ver attribute.
        if (null != r)
        if (r.trim().length() > 0)
        docStr.append("<r ver='" + entry.subtypeCode + "'>" + XMLText.convertTo(r) + "</r>");
        
        docStr.append("</ci>");

        return docStr.toString();
    }

    public void write(CurrencyFormat currency) throws IOException {

        try {

            // Subtracting CHUNK_COUNTER from computeSize leaves 21 bytes, whatever the symbol is.
            int contentLength = computeSize() - ChunkConstants.CHUNK_COUNTER;

            BlockHeader header = new BlockHeader(reader);
            
            // The header gets the content length, the type 602 that readXml checks, and 2 as its
            // third value. readXml reads the trailing string only when header.count is 2 or more.
            header.set(
                    contentLength,
                    602,
                    2);
            header.write();

            // The first two shorts, read back as f and g, are always written as 0 and 2.
            reader.writeMmbShort((short) 0);

            reader.writeMmbShort((short)
            2);

            // Each flag is assigned and then written as 1 or 0, which readXml reads back as true
            // or false. The resulting pattern is A and C true, and B, D, E and F false.
            flagA = true;
            int fa = (flagA == true) ? 1 : 0;
            reader.writeMmbShort((short)fa);

            flagB = false;
            int fb = (flagB == true) ? 1 : 0;
            reader.writeMmbShort((short)fb);

            flagC = true;
            int fc = (flagC == true) ? 1 : 0;
            reader.writeMmbShort((short)fc);

            flagD = false;
            int fd = (flagD == true) ? 1 : 0;
            reader.writeMmbShort((short)fd);

            flagE = false;
            int fe = (flagE == true) ? 1 : 0;
            reader.writeMmbShort((short)fe);

            flagF = false;
            int ff = (flagF == true) ? 1 : 0;
            reader.writeMmbShort((short)ff);

            String sym = currency.getSymbol();
            int iSymbolSize = 4;
            byte[] symbolBuf = new byte[iSymbolSize];

            // Only one symbol byte is kept. A multi-character symbol such as "USD" is replaced by
            // "$", and the char is narrowed to its low 8 bits. A null or empty symbol gives four
            // zero bytes.
            if (null != sym && sym.length() > 0){

                if (sym.length() > 1)
                    sym = "$";
                symbolBuf[0] = (byte)sym.toCharArray()[0];
                for (int s = 1; s < symbolBuf.length; ++s){
                    symbolBuf[s] = 0;
                }
            }
            else {
                for (int s = 0; s < symbolBuf.length; ++s){
                    symbolBuf[s] = 0;
                }
            }

            reader.writeRaw(symbolBuf);            

            // The three bytes go out in the order readXml reads them as o, p and q. Each is logged
            // with the file pointer taken after that byte is written.
            reader.writeByte(',');
            ExportToMMB.mmbWriter.logChar(reader.getFilePointer(), ',', "writeByte");
            reader.writeByte('.');
            ExportToMMB.mmbWriter.logChar(reader.getFilePointer(), '.', "writeByte");
            reader.writeByte(';');
            ExportToMMB.mmbWriter.logChar(reader.getFilePointer(), ';', "writeByte");
            
            // The trailing string is the symbol exactly as getSymbol returns it, not the
            // one-character form put in symbolBuf, so "USD" is written here in full.
            CryptoUtil.writeSecureStringByteLen(reader, currency.getSymbol());

            header.finish();
        } catch (CurrencyInfoException ex){
        }
    }

    /**
     * Sums CHUNK_COUNTER, eight 2-byte shorts, four single bytes and sizeOf("") = 1, giving
     * CHUNK_COUNTER + 21. The symbol passed to write has no effect on the result.
     */
    public final int computeSize(){

        try {
            int size = 0;
            size += ChunkConstants.CHUNK_COUNTER;

            size +=2;

            size +=2;
            size +=2;
            size +=2;
            size +=2;
            size +=2;
            size +=2;
            size +=2;

            size += 1;
            size += 1;
            size += 1;
            size += 1;

            size += sizeOf("");

            return size;
        } catch (CurrencyInfoException ex){
        }

        return 0;
    }

    /**
     * Returns one length byte plus one byte per character, with the character count capped at 127.
     * "USD" gives 4 and a 200-character string gives 128. A null str throws NullPointerException.
     */
    public int sizeOf(String str){

        int size = 0;

        ++size;

        int strSize = str.length();

        // length is capped at 127
        if (strSize > 127)
            strSize = 127;

        size += strSize * 1;

        return size;
    }
}
