/*
 * Reads and writes one attribute record held in a block whose header flag is 201. readAttrib
 * consumes the block header, four secure strings, an id short and, unless the block count is 1, a
 * rank short. It returns an XML `<li>` fragment and rebuilds the AttribSummary that getSummary
 * hands out, so getSummary reflects the last successful read. writeAttrib builds the same block
 * with count 2 from the DefinedName passed to the second constructor.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;

public class AttribEntry {

    public BudgetFile file = null;
    public BlockHeader chunk;
    public String name;
    public String detail;
    public String note;
    public String extra;
    public byte attribType;
    public int attribId;
    public int rank;
    public DefinedName attrib = null;
    /**
     * Replaced at the start of every readAttrib call, so no value from an earlier record carries
     * into the next summary.
     */
    private AttribSummary summary = new AttribSummary();

    /**
     * Reading constructor: the type byte is passed as the decoding argument of every secure string
     * read, and attrib stays null, so writeAttrib needs an entry built by the other constructor.
     */
    public AttribEntry(BudgetFile targetFile, byte type) throws IOException {
        attribType = type;
        file = targetFile;
    }

    /**
     * Writing constructor; attribType stays 0 because nothing here reads strings.
     */
    public AttribEntry(BudgetFile targetFile, DefinedName attribute) throws IOException {
        file = targetFile;
        attrib = attribute;
    }

    /**
     * The block header is consumed before the flag check, so a mismatch throws IOException with
     * the stream already past the header.
     */
    public String readAttrib() throws IOException {

        StringBuffer toXml = new StringBuffer();
        summary = new AttribSummary();

        chunk = new BlockHeader(file);
        chunk.read();
        int chunkFlags = chunk.flags;

        if (chunkFlags == 201) {

            name = CryptoUtil.readSecureStringByteLen(file, attribType);
            detail = CryptoUtil.readSecureStringByteLen(file, attribType);
            note = CryptoUtil.readSecureStringByteLen(file, attribType);
            extra = CryptoUtil.readSecureStringByteLen(file, attribType);
            attribId = file.readMmbShort();

            // A count of 1 marks a record without the rank short, so rank becomes 0 and reading
            // stops after the id; count 2, as writeAttrib produces, reads one more short.
            if (chunk.getCount() != 1) {
                rank = file.readMmbShort();
            } else {
                rank = 0;
            }

            // Null strings become empty so the equals tests below and the summary never see null.
            if (name == null) {
                name = "";
            }
            if (note == null) {
                note = "";
            }
            if (detail == null) {
                detail = "";
            }
            if (extra == null) {
                extra = "";
            }

            String nameValue = name;
            String detailValue = detail;
            String noteValue = note;
            String extraValue = extra;
            String rankValue = (rank + "");
            int idValue = attribId;

            // `<a>` id and `<f>` rank are always emitted; `<b>` name, `<c>` note, `<d>` detail and
            // `<e>` extra appear only when non-empty, in that order, which differs from the read
            // order name, detail, note, extra.
            toXml.append("<li>");
            toXml.append("<a>" + attribId + "</a>");
            if (!name.equals("")) {
                toXml.append("<b>" + XMLText.convertTo(name) + "</b>");
            }
            if (!note.equals("")) {
                toXml.append("<c>" + XMLText.convertTo(note) + "</c>");
            }
            if (!detail.equals("")) {
                toXml.append("<d>" + XMLText.convertTo(detail) + "</d>");
            }
            if (!extra.equals("")) {
                toXml.append("<e>" + XMLText.convertTo(extra) + "</e>");
            }
            toXml.append("<f>" + rank + "</f>");
            toXml.append("</li>");

            // The summary mirrors the XML: empty strings leave their setter uncalled, while the id
            // and rank are always set as decimal text.
            summary.setAttribId(idValue + "");

            if (!name.equals("")) {
                summary.setName(nameValue);
            }
            if (!note.equals("")) {
                summary.setNote(noteValue);
            }
            if (!detail.equals("")) {
                summary.setDetail(detailValue);
            }
            if (!extra.equals("")) {
                summary.setExtra(extraValue);
            }
            summary.setRank(rankValue);

            return toXml.toString();

        } else {
            throw new IOException("Bad Global Attrib Type");
        }

    }

    public AttribSummary getSummary() {
        return summary;
    }

    public void writeAttrib() throws IOException {
        BlockHeader chunk = new BlockHeader(file);
        chunk.set(0, 201, 2);
        chunk.write();

        //name
        CryptoUtil.writeSecureStringByteLen(file, attrib.getName());
        //formula
        String formula = attrib.getCalc();

        if (formula != null) {
            // Drops a leading equals sign. For example, "=A+B" is written as "A+B".
            if (formula.startsWith("=")) {
                formula = formula.substring(1);
            }
        }
        // Strings go out as name, formula, describe() and description, filling the slots
        // readAttrib reads back as name, detail, note and extra.
        CryptoUtil.writeSecureStringByteLen(file, formula);

        CryptoUtil.writeSecureStringByteLen(file, attrib.describe());

        CryptoUtil.writeSecureStringMax38(file, attrib.getDescription());

        //is visible
        int visFlag = (attrib.isDisplay() ? 1 : 0);
        file.writeMmbShort((short) visFlag);
        
        int indFlag = 0xFFFF;

		// The sequence number goes through its decimal text, so a value outside the short range
		// makes Short.valueOf throw NumberFormatException instead of wrapping; 12 is written as
		// 12, 40000 fails.
		short aseq = Short.valueOf(String.valueOf(attrib.getSequenceNo())).shortValue();
		file.writeMmbShort(aseq);

        chunk.finish();

    }
}
