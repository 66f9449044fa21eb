/*
 * Converts one charge record between its binary form in a BudgetFile and a compact XML fragment,
 * and builds the block header that tags such a record. toXml reads the fields in a fixed slot
 * order and writeCharge writes the same slot order: a short type, three numbers, a label, a
 * number, a label, a number, two shorts and a final number. Both use the shared file; toXml also
 * reads header.checksum as the token for its two labels.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;

public class ChargeCodec {
    /**
     * Source of the checksum token that toXml passes when reading each label string.
     */
    public ChunkHeader header;
    /**
     * Stream every read and write in this class goes through, at its current position.
     */
    public BudgetFile file;
    /**
     * Reused scratch buffer; toXml empties it on each call, so the returned string holds only the
     * latest record.
     */
    public StringBuffer buffer = new StringBuffer();

    public ChargeCodec(BudgetFile file, ChunkHeader header)
    {
        this.file = file;
        this.header = header;
    }

    /**
     * Consumes exactly one charge record from the current file position and returns it as a cc
     * element. The type is checked before any other field is read. A null number becomes 0.0, for
     * example a missing labor value yields <i>0.0</i>.
     */
    public String toXml() throws IOException {
        // Without this clear, a second call would return the previous record followed by the new
        // one.
        buffer.delete(0, buffer.length());
        int typeOfCharges =file.readMmbShort();
        // Only types 1 and 2 are accepted, the same two values writeCharge produces; any other
        // value stops the read after two bytes with no XML built.
        if (typeOfCharges != 1 && typeOfCharges != 2) {
            throw new IOException("Bad Charge type data");
        }
        Double labor = file.readNumber();
        Double consulting = file.readNumber();
        Double materials = file.readNumber();
        // Labels are decoded with the header checksum, so a header with a different checksum would
        // yield different label text.
        String flatFeeLabel = CryptoUtil.readSecureStringByteLen(file, header.checksum);
        Double flatFee = file.readNumber();
        String flatPercentLabel = CryptoUtil.readSecureStringByteLen(file, header.checksum);
        Double flatPercent = file.readNumber();
        int displayPercentFlag = file.readMmbShort();
        int excludedFlag = file.readMmbShort();
        Double total = file.readNumber();

        buffer.append("<cc>");
        buffer.append("<h>"+typeOfCharges+"</h>");
        // Double.toString formats the value, so 12.5 becomes 12.5 and a null becomes 0.0.
        buffer.append("<i>"+(labor != null ? labor.doubleValue() : 0.0)+"</i>");
        buffer.append("<j>"+(consulting != null ? consulting.doubleValue() : 0.0)+"</j>");
        buffer.append("<k>"+(materials != null ? materials.doubleValue() : 0.0)+"</k>");
        // A label that is null or only whitespace leaves out its element entirely, so readers of
        // the XML must treat l and o as optional while every other element is always present.
        if (flatFeeLabel != null && flatFeeLabel.trim().length() > 0) {
            buffer.append("<l>"+ XMLText.convertTo(flatFeeLabel)+"</l>");
        }
        buffer.append("<m>" + (flatFee != null ? flatFee.doubleValue() : 0.0) + "</m>");
        if (flatPercentLabel != null && flatPercentLabel.trim().length() > 0) {
            buffer.append("<o>" + XMLText.convertTo(flatPercentLabel) + "</o>");
        }
        buffer.append("<p>" + (flatPercent != null ? flatPercent.doubleValue() : 0.0) + "</p>");
        buffer.append("<q>"+displayPercentFlag+"</q>");
        buffer.append("<r>"+excludedFlag+"</r>");
        buffer.append("<s>" + (total != null ? total.doubleValue() : 0.0) + "</s>");
        buffer.append("</cc>");

        return buffer.toString();
    }

    /**
     * Only prepares a header in memory and does not write it; a ChunkParseException from the
     * constructor yields null, so callers must check for null.
     */
    public BlockHeader createChunk() throws IOException {
        try
        {
            BlockHeader block = new BlockHeader(file);
            // 0x03eb is 1003, the value of ChunkConstants.MISC_CODE_4; readers compare this second
            // argument against block.flags.
            block.set(0x0000, 0x03eb, 0x0001);
            return block;
        }
        catch(ChunkParseException cpe)
        {
            return null;
        }
    }

    /**
     * Writes one charge record for the contract referenced by item, looked up in the session's
     * tertiary list. If that entry is not a ContractualCharge, nothing is written and the file
     * position does not move.
     */
    public void writeCharge(BudgetLine item, RowListModel session) throws IOException {
        // item must be a BudgetCategory or the cast throws ClassCastException before anything is
        // written.
        int contractId = ((BudgetCategory)item).getContractId();
        BudgetItem obj = (BudgetItem) session.getTertiaryList().get(contractId);
        // instanceof is also false for a null entry, so a missing contract id is skipped without
        // error.
        if (obj instanceof ContractualCharge) {
            ContractualCharge cont = (ContractualCharge) obj;
            int chargeType = 1;
            // Flat-fee charges get type 2 and every other charge type gets 1, matching the two
            // values toXml accepts.
            if (cont.getChargeType() == ContractualCharge.FLAT_FEE_TYPE) {
                chargeType = 2;
            }
            file.writeMmbShort((short) chargeType);
            // Percentage, flat fee and computed charge fill the three number slots that toXml
            // reports as i, j and k.
            double fee = cont.getPercentage();
            file.writeNumber(fee);


            double rate = cont.getFlatFee();
            file.writeNumber(rate);

            // The charge is computed once here and written twice, in the third number slot and
            // again as the final total.
            double charge = cont.calculateCharge(session);
            file.writeNumber(charge);

            // value of 'l'
            CryptoUtil.writeSecureStringByteLen(file, "** not implemented yet **");

            // value of 'm'
            double weightedRate = 0.0;
            file.writeNumber(weightedRate);

            // value of 'o'
            CryptoUtil.writeSecureStringByteLen(file, "** not implemented yet **");

            // value of 'p'
            double weightedPercent = 0.0;
            file.writeNumber(weightedPercent);
            // 'q' flag indicating whether or not the percentage is displayed
            int percentVisible = (cont.isDisplayPercentage() ? 1 : 0);
            file.writeMmbShort((short) percentVisible);


            int displayExcluded = (cont.isDisplayExcluded() ? 1 : 0);
            file.writeMmbShort((short) displayExcluded);
            // This last number is the slot toXml reads as the total s.
            file.writeNumber(charge);
        }
    }
}
