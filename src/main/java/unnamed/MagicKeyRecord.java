/*
 * Reads and writes a shortcut-key record in a block flagged 801: a key character, a secure label,
 * three shorts and two ints. readMagicKey decodes the label with the checksum of the header from
 * the second constructor and returns an `<li>` fragment echoing every number. writeMagicKey looks
 * the entry up by name in the workbook's name map and writes its mode and on/off flags. It encodes
 * the group and fringe selections as list ids obtained from SmgrChunk and FormatManager.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;

public class MagicKeyRecord {

    public ChunkHeader header;
    public BudgetFile file;

    /**
     * Leaves header null; readMagicKey dereferences header, so this constructor suits writing
     * only.
     */
    public MagicKeyRecord(BudgetFile targetFile) {
        file = targetFile;
    }

    public MagicKeyRecord(BudgetFile targetFile, ChunkHeader incomingHeader) throws IOException {
        file = targetFile;
        header = incomingHeader;
    }

    public String readMagicKey()
            throws IOException {

        try {

            BlockHeader chunk = new BlockHeader(file);
            chunk.read();
            int chunkFlags = chunk.flags;

            if (chunkFlags != 801) {
                throw new IOException("Bad Magic Key type");
            }

            int shortcut = (int) file.readByte();
            // key is never null here; a blank key is dropped from the XML by the trim test.
            String key = ((char) shortcut) + "";
            String label = CryptoUtil.readSecureStringByteLen(file, header.checksum);
            
            int addToRecognizedSum = file.readMmbShort();
            int fringeFlag = file.readMmbShort();
            int labelFlag = file.readMmbShort();
            
            int labelSettings = file.readMmbLong();
            int fringeSelection = file.readMmbLong();

            StringBuffer sb = new StringBuffer("<li>");

            if (key != null && key.trim().length() > 0) {
                sb.append("<a>" + XMLText.convertTo(key) + "</a>");
            }

            if (label != null && label.trim().length() > 0) {
                sb.append("<b>" + XMLText.convertTo(label) + "</b>");
            }

            // The three shorts and two ints are emitted unconditionally as `<c>` to `<g>`, in read
            // order.
            sb.append("<c>" + addToRecognizedSum + "</c>");
            sb.append("<d>" + fringeFlag + "</d>");
            sb.append("<e>" + labelFlag + "</e>");
            sb.append("<f>" + labelSettings + "</f>");
            sb.append("<g>" + fringeSelection + "</g>");

            sb.append("</li>");

            return sb.toString();

        } catch (ReadException ex) {
            throw new IOException(ex);
        }
    }

    public void writeMagicKey(RowListModel w, String name) throws IOException {
        BlockHeader chunk = new BlockHeader(file);
        chunk.set(0, 801, 1);
        chunk.write();

        // name must be a key of the name map holding a ShortcutLineItemData; a missing key leaves
        // data null and the next line throws NullPointerException.
        ShortcutLineItemData data = (ShortcutLineItemData) w.getNameMap().get(name);

        file.writeByte(data.getName().toCharArray()[0]);
        // Logs the character together with the file pointer taken after the byte was written.
        ExportToMMB.mmbWriter.logChar(file.getFilePointer(), data.getName().toCharArray()[0], "writeByte");

        CryptoUtil.writeSecureStringByteLen(file, data.describe());

        short flag = (short) 1;
        // First short is 0 in MODE_ADD and 1 otherwise; the next two are 1 when grouping or
        // fringes are on, else 0.
        if (data.getAddReport() == ShortcutLineItemData.MODE_ADD) {
            flag = (short) 0;
        }
        file.writeMmbShort(flag);

        flag = (short) 0;
        if (data.getGroupOn()) {
            flag = (short) 1;
        }
        file.writeMmbShort(flag);

        flag = (short) 0;
        if (data.getFringeOn()) {
            flag = (short) 1;
        }
        file.writeMmbShort(flag);

        //GroupBits
        SparseObjectArray primaryList = w.getPrimaryList();
        IntList displayGroupBits = new IntList(new ArrayList());

        // The group selection is encoded against the primary list and the returned id is narrowed
        // to int before writing.
        long grpBits = SmgrChunk.writeSubgroupBits(data.getGroupSettings(), primaryList, displayGroupBits);

        file.writeMmbLong((int) grpBits);

        //FringeBits
        BitSet displayFringeBits = data.getFringeSettings();
        SparseObjectArray secondaryList = w.getSecondaryList();
        IntList visibleFringes = new IntList(new ArrayList());

        // A null fringe selection makes encodeSelection return -1, which is written as is.
        int fringeBits = FormatManager.encodeSelection(displayFringeBits, secondaryList, visibleFringes);

        file.writeMmbLong(fringeBits);

        chunk.finish();
    }
}
