/*
 * Reads and writes the fixed fields of one summary record: an id, a number, a flags short, a
 * second number and a second id. readXml outputs the XML elements in a different order from the
 * one it reads them in. write emits the fields in read order from a DetailLine, with packFlags
 * deriving the short from the line's fringe range. readHeader only builds a header value and
 * neither reads nor writes it.
 */
package unnamed;

import java.io.IOException;

public class SummaryRecord {

    public ChunkHeader entry;
    public BudgetFile reader;

    public StringBuffer xml = new StringBuffer();


    public SummaryRecord(BudgetFile infile, ChunkHeader e) throws IOException {
        reader = infile;
        entry = e;
    }

    public String readXml() throws IOException {

        try {
            //a
            long summaryLineBudgetLIId = reader.readMmbLong();

            // A negative leading id aborts the read before any other field is read.
            if (summaryLineBudgetLIId < 0)
                throw new IOException("Bad Object ID");

            //p
            Double totWFAbs = reader.readNumber();

            int zerol = reader.readMmbShort();

            //q
            Double s = reader.readNumber();

            long youBudgetLIId = reader.readMmbLong();

            // xml is cleared first, so each call returns only this record's elements.
            xml.delete(0, xml.length());
            xml.append("<a>" + summaryLineBudgetLIId + "</a>");
            xml.append("<g>" + youBudgetLIId + "</g>");
            xml.append("<o>" + zerol + "</o>");
            // A null number prints as 0.0, because the int 0 is widened to double in the
            // conditional.
            xml.append("<p>" + ((null != totWFAbs) ? totWFAbs.doubleValue() : 0) + "</p>");
            xml.append("<q>" + ((null != s) ? s.doubleValue() : 0) + "</q>");

            return xml.toString();
        } catch (SummaryRecordException ex){
        }

        return null;
    }

    public BlockHeader readHeader()    throws IOException{

        try {
            BlockHeader header = new BlockHeader(reader);
            header.set(0, 1005, 1);

            return header;
        } catch (SummaryRecordException ex){
        }
        
        return null;
    }

    public void write(BudgetLine li) throws IOException {

        try {
            // li must be a DetailLine, or the cast throws ClassCastException. Fields go out in the
            // order readXml reads them, so <p> reads back as 0.0, <q> as the line total and <g> as
            // 0.
            DetailLine lItem = (DetailLine) li;
            
            reader.writeMmbLong(li.getId());
            reader.writeNumber(0.0);
            
            short flags = packFlags(lItem);
                reader.writeMmbShort(flags);

            reader.writeNumber(lItem.getTotal());
            reader.writeMmbLong(0);
        } catch (SummaryRecordException ex){
        }
    }

    /**
     * Starts at DEFAULT_MODE_A and ORs in B for term type 1, C for type 4, and both B and C for
     * type 5 or 7. Type 2 ORs A again, which leaves the value unchanged, as does every other type.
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

        return flags;
    }
}
