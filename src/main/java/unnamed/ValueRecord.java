/*
 * Reads and writes one value record: a common record part handled by ObjectRecordWriter, followed
 * by three rates each paired with a formula id, a unit string after the first pair, a flags short
 * and two list ids. readXml starts with the common part's XML and then renders the ten fields read
 * after it. write emits those fields in the same order from a DetailLine and the row model's
 * lists. The formula and list ids come from ExpressionStream.registerValue,
 * FormatManager.encodeSelection and SmgrChunk.writeSubgroupBits, packFlags builds the short, and
 * mapType is a separate code mapping.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;
import java.util.ArrayList;

public class ValueRecord {

    public ChunkHeader entry;
    public BudgetFile reader;

    public StringBuffer xml = new StringBuffer();

    public ValueRecord(BudgetFile infile, ChunkHeader e) throws IOException {
        reader = infile;
        entry = e;
    }

    public String readXml()  throws IOException {
        Double c = null;

        // xml is cleared and restarted with the common record part on every call.
        xml.delete(0, xml.length());

        xml.append(ObjectRecordWriter.readRecordXml(reader, entry));

        Double b = reader.readNumber();

        long bi = reader.readMmbLong();

        String s = CryptoUtil.readSecureStringByteLen(reader, entry.checksum);

        Double d = reader.readNumber();

        long f = reader.readMmbLong();

        Double g = reader.readNumber();

        long h = reader.readMmbLong();

        int i = reader.readMmbShort();

        long m = reader.readMmbLong();

        long n = reader.readMmbLong();
    
        // The last two ids are output first; given write's order, <f> holds the fringe list id and
        // <g> the group list id.
        xml.append("<f>" + m + "</f>");
        xml.append("<g>" + n + "</g>");

        // A null number prints as 0.0, because the int 0 is widened to double.
        xml.append("<h>" + ((null != b) ? b.doubleValue() : 0) + "</h>");
        xml.append("<i>" + bi + "</i>");

        // The unit string is left out when it is null or blank.
        if (null != s)
            if (s.trim().length() > 0)
        xml.append("<j>" + XMLText.convertTo(s) + "</j>");

        xml.append("<k>" + ((null != d) ? d.doubleValue() : 0) + "</k>");
        xml.append("<l>" + f + "</l>");

        xml.append("<m>" + ((null != g) ? g.doubleValue() : 0) + "</m>");
        xml.append("<n>" + h + "</n>");

        xml.append("<o>" + i + "</o>");

        return xml.toString();
    }

    public BlockHeader readHeader()    throws IOException{

        try {
            BlockHeader header = new BlockHeader(reader);
            header.set(0, 1004, 1);

            return header;
        } catch (ValueRecordException ex){
        }

        return null;
    }

    public void write(BudgetLine li, RowListModel wb) throws IOException {

        try {

            // li must be a DetailLine, or the cast throws ClassCastException.
            DetailLine lItem = (DetailLine) li;
            
            ObjectRecordWriter.writeRecordHeader(reader, lItem);

            reader.writeNumber(lItem.getRate0());

            // Each rate is followed by the id that registerValue returns for its formula, rate and
            // line id. readXml reads these ids back as <i>, <l> and <n>.
            int rate0FormulaId = ExpressionStream.registerValue(lItem.getRateFormula0(), lItem.getRate0(), li.getId());
            reader.writeMmbLong(rate0FormulaId);

            String plural = "";

            // The unit is written as a UnitItem's plural, as another object's toString text, or as
            // an empty string for null, using writeSecureStringMax38.
            Object o = lItem.getUnit0();

            if (o instanceof UnitItem)
                 plural = ((UnitItem) o).getPlural();
            else
                plural = (null != o) ? o.toString() : ""; 

             CryptoUtil.writeSecureStringMax38(reader, plural);

            reader.writeNumber(lItem.getRate1());

            int rate1FormulaId = ExpressionStream.registerValue(lItem.getRateFormula1(), lItem.getRate1(), li.getId());
            //serialize the id
            reader.writeMmbLong(rate1FormulaId);

            reader.writeNumber(lItem.getRate2());

            int rate2FormulaId = ExpressionStream.registerValue(lItem.getRateFormula2(), lItem.getRate2(), li.getId());
            //serialize the id
            reader.writeMmbLong(rate2FormulaId);

            short flags = packFlags(lItem);
            
            reader.writeMmbShort(flags);

            // Each list id is built with a fresh empty IntList. The row model's secondary list
            // pairs with the fringe bits and its primary list with the group bits.
            int fringeListId = FormatManager.encodeSelection(lItem.getFringeBits(), wb.getSecondaryList(), new IntList(new ArrayList()));

            reader.writeMmbLong(fringeListId);

            int groupListId = SmgrChunk.writeSubgroupBits(lItem.getGroupBits(), wb.getPrimaryList(), new IntList(new ArrayList()));
            reader.writeMmbLong(groupListId);

        } catch (ValueRecordException ex){
        }
    }

    /**
     * Starts at DEFAULT_MODE_A. Term type 1 adds B, 4 adds C, 5 or 7 add B and C, and 2 re-adds A. D
     * and E are added independently of the term type.
     */
    private final short packFlags(DetailLine lItem){
        
        short flags = (short) ChunkConstants.DEFAULT_MODE_A;
        
        byte termType = lItem.getFringeRange();

        if (termType == 1)
            flags = (short) (flags | ChunkConstants.DEFAULT_MODE_B);
        else if (termType == 4)
            flags = (short) (flags | ChunkConstants.DEFAULT_MODE_C);
        else if ((termType == 5) || (termType == 7))
            flags = (short) (flags | ChunkConstants.DEFAULT_MODE_B | ChunkConstants.DEFAULT_MODE_C);
        else if (termType == 2)
            flags = (short) (flags | ChunkConstants.DEFAULT_MODE_A);

        if (lItem.hasFringeSelected()){
            flags = (short) (flags | ChunkConstants.DEFAULT_MODE_D);
        }
        
        if (lItem.hasGroupSelected())
            flags = (short) (flags | ChunkConstants.DEFAULT_MODE_E);
        return flags;
    }

    /**
     * Maps code 1 to 1, 4 to 2 and 5 to 3. Every other value, such as 7 or 0, maps to 4.
     */
    public static int mapType(int t){

        try {
            if (t == 1)
                return 1;

            if (t == 4)
                return 2;

            if (t == 5)
                return 3;
            
            return 4;
            
        } catch (ValueRecordException ex){
        }

        return 0;
    }
}
