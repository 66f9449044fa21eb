/*
 * Encodes a single currency as a block flagged 601: a one-byte shortcut character, two secure
 * strings, a number and a short. readCurrency turns it into a `<ce>` element, decoding strings
 * with the checksum of the ChunkHeader passed at construction. writeCurrency writes the same
 * layout from a CurrencyFormat.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;

public class CurrencyRecord {

    public ChunkHeader header;
    public BudgetFile file;

    public CurrencyRecord(BudgetFile targetFile, ChunkHeader incomingHeader) throws IOException {
        file = targetFile;
        header = incomingHeader;
    }

    public String readCurrency() throws IOException {
        try {
            StringBuffer xml = new StringBuffer();

            BlockHeader chunk = new BlockHeader(file);
            chunk.read();
            int chunkFlags = chunk.flags;

            if (chunkFlags != 601) {
                throw new IOException("Bad Currency Type");
            }

            // The signed byte is cast to char, so a negative byte gives a character from the top
            // of the char range; a blank character is left out by the trim test below.
            int shortcut = (int) file.readByte();
            String currChar = ((char) shortcut) + "";
            String name = CryptoUtil.readSecureStringByteLen(file, header.checksum);
            String symbol = CryptoUtil.readSecureStringByteLen(file, header.checksum);
            Double rate = file.readNumber();
            int scale = file.readMmbShort();

            xml.append("<ce>");

            if (currChar != null && currChar.trim().length() > 0) {
                xml.append("<a>" + XMLText.convertTo(currChar) + "</a>");
            }
            if (name != null && name.trim().length() > 0) {
                xml.append("<b>" + XMLText.convertTo(name) + "</b>");
            }
            if (symbol != null && symbol.trim().length() > 0) {
                xml.append("<c>" + XMLText.convertTo(symbol) + "</c>");
            }
            // A null rate is emitted as 0.0, so `<d>` is always present, as is `<e>`.
            xml.append("<d>" + (rate != null ? rate.doubleValue() : 0.0) + "</d>");
            xml.append("<e>" + scale + "</e>");

            xml.append("</ce>");

            return (xml.toString());

        } catch (CurrencyException e) {
            return null;
        }        
    }

    public void writeCurrency(CurrencyFormat currency) throws IOException {
        try {

        BlockHeader chunk = new BlockHeader(file);
        chunk.set(0, 601, 1);
        chunk.write();

        // Only the first character of the name is stored; an empty name makes the array index
        // throw ArrayIndexOutOfBoundsException.
        file.writeByte(currency.getName().toCharArray()[0]);
        CryptoUtil.writeSecureStringByteLen(file, currency.describe());
        // The symbol slot holds an empty string, so readCurrency emits no `<c>` for records
        // written here.
        CryptoUtil.writeSecureStringByteLen(file, "");
        file.writeNumber(currency.getTotal());
        // The scale short is always written as 10, whatever the currency holds.
        int scale = 10;
        file.writeMmbShort((short) scale);

        chunk.finish();
        
        } catch (CurrencyException e) {
        }
    }
}
