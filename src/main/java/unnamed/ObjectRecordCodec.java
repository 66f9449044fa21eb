/*
 * Converts one budget category record between the file and XML. readObjectRecord reads id,
 * original total, two secure strings, a short, two numbers and two more strings, then returns
 * sibling elements `<a>` to `<j>` with no wrapper. writeObjectRecord writes the same sequence from
 * a BudgetCategory. openChunk only prepares a BlockHeader flagged 1007 without writing it, so the
 * caller writes and finishes the block around the record.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;

public class ObjectRecordCodec {

    public ChunkHeader header;
    public BudgetFile file;

    public ObjectRecordCodec(BudgetFile targetFile, ChunkHeader incomingHeader) throws IOException {
        file = targetFile;
        header = incomingHeader;
    }

    public String readObjectRecord()
            throws IOException {

        Double totalAmount = null;
        Double budgetTotal = null;

        // A negative id throws before any other field is read.
        long lineId = file.readMmbLong();
        if (lineId < 0) {
            throw new IOException("Bad Object Id");
        }

        budgetTotal = file.readNumber();

        String name = CryptoUtil.readSecureStringByteLen(file, header.checksum);
        String note = CryptoUtil.readSecureStringByteLen(file, header.checksum);
        int sortOrder = file.readMmbShort();

        totalAmount = file.readNumber();
        Double productionFringe = file.readNumber();

        String fringeOverride = CryptoUtil.readSecureStringByteLen(file, header.checksum);
        String break2First = CryptoUtil.readSecureStringByteLen(file, header.checksum);

        StringBuffer toXml = new StringBuffer();

        toXml.append("<a>" + lineId + "</a>");
        // `<b>` holds the total read later and `<c>` the original total read second; a null number
        // becomes 0.0.
        toXml.append("<b>" + (totalAmount != null ? totalAmount.doubleValue() : 0.0) + "</b>");
        toXml.append("<c>" + (budgetTotal != null ? budgetTotal.doubleValue() : 0.0) + "</c>");

        if (name != null && name.trim().length() > 0) {
            toXml.append("<d>" + XMLText.convertTo(name) + "</d>");
        }
        // `<e>` is always 0, since the record holds no value for it.
        toXml.append("<e>0</e>");

        if (note != null && note.trim().length() > 0) {
            toXml.append("<f>" + XMLText.convertTo(note) + "</f>");
        }

        toXml.append("<g>" + sortOrder + "</g>");
        toXml.append("<h>" + (productionFringe != null ? productionFringe.doubleValue() : 0.0) + "</h>");

        if (fringeOverride != null && fringeOverride.trim().length() > 0) {
            toXml.append("<i>" + XMLText.convertTo(fringeOverride) + "</i>");
        }

        if (break2First != null && break2First.trim().length() > 0) {
            toXml.append("<j>" + XMLText.convertTo(break2First) + "</j>");
        }

        return toXml.toString();
    }

    /**
     * The header is prepared but not written; an ObjectException yields null.
     */
    public BlockHeader openChunk()
            throws IOException {

        try{
        BlockHeader chunk = new BlockHeader(file);
        chunk.set(0, 1007, 1);
        return chunk;
        }catch(ObjectException oe){
            return null;
        }
    }

    public void writeObjectRecord(BudgetLine line) throws IOException {
        try{
        // line must be a BudgetCategory, or the cast throws ClassCastException.
        BudgetCategory cat = (BudgetCategory) line;

        file.writeMmbLong(cat.getSeqNo());

        file.writeNumber(cat.getOriginalTotal());

        // describe() fills the first string slot and getName() the second, so readObjectRecord
        // reports describe() as `<d>` and the name as `<f>`.
        CryptoUtil.writeSecureStringByteLen(file, cat.describe());
        CryptoUtil.writeSecureStringByteLen(file, cat.getName());

        // The sort order slot is always written as 0, so records written here read back with
        // `<g>0</g>`.
        file.writeMmbShort((short) 0);

        file.writeNumber(cat.getTotal());
        file.writeNumber(cat.getOriginalProductionFringe());

        CryptoUtil.writeSecureStringByteLen(file, cat.getProductionFringeAccount());
        CryptoUtil.writeSecureStringByteLen(file, cat.getProductionFringeDescriptionOrDefault());
        }catch(ObjectException oe){
        }
    }
}
