/*
 * Reads and writes one expression block: an id, a formula string, a number, a short, and a counted
 * list of term ids. readXml renders the block as an <li> XML fragment and, in the same pass, fills
 * exprData, which getExprData then returns. Both xml and exprData are replaced at the start of
 * each readXml call. write emits the fields in the same order from a formula and a ValueHolder.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;
import java.util.ArrayList;

public class ExpressionRecord {

    public ChunkHeader entry;
    public BudgetFile reader;

    public StringBuffer xml = new StringBuffer();
    public ExpressionEntry exprData = new ExpressionEntry();

    public ExpressionRecord(BudgetFile infile, ChunkHeader e) throws IOException {
        reader = infile;
        entry = e;
    }

    public String readXml() throws IOException {

        BlockHeader header = new BlockHeader(reader);
        exprData = new ExpressionEntry();
        xml = new StringBuffer(0);

        header.read();

        // Only blocks whose header flags equal 301 are accepted, which is the value write sets.
        if (header.flags != 301)
            throw new IOException("Bad Expression Type");

        int exprId = reader.readMmbLong();

        String text = CryptoUtil.readSecureStringByteLen(reader, entry.checksum);

        Double userEntered = reader.readNumber();

        int wrkSht = reader.readMmbShort();

        //number of terms that follow
        long termCount = reader.readMmbLong();

        // A null formula becomes empty, which suppresses <b>. A null number is output as 0.0.
        if (null == text) text = "";
        double dUserEntered = (null != userEntered) ? userEntered.doubleValue() : 0.0;

        xml.append("<li>");

        xml.append("<a>" + exprId + "</a>");

        if (!text.equals(""))
            xml.append("<b>" + XMLText.convertTo(text) + "</b>");

        xml.append("<c>" + dUserEntered + "</c>");
        xml.append("<d>" + wrkSht + "</d>");

        // exprData stores the same values as strings: the id as label, the number as units and the
        // short as notes.
        exprData.setLabel(String.valueOf(exprId));
        exprData.setFormula(text);
        exprData.setUnits(String.valueOf(dUserEntered));
        exprData.setNotes(String.valueOf(wrkSht));

        long termId = 0;

        // A termCount below 1 produces no <e> elements.
        for (int i=0; i < termCount; ++i){

            termId = reader.readMmbLong();
            
            // An id of -1 marks a deleted term and is kept with bd='true', while any other
            // negative id aborts the read. For ids 5 then -1 the output is <e i='0'>5</e><e i='1'
            // bd='true'>-1</e>.
            if (termId == -1){
                //value deleted
                String data = "<e i='" + i  + "' bd='true'>" +  String.valueOf(termId) + "</e>";
                xml.append(data);
                exprData.addTerm(data);
            }
            else if (termId < 0){
                throw new IOException("Bad Object ID");
            }
            else {
                String data = "<e i='" + i  + "'>" +  String.valueOf(termId) + "</e>";
                xml.append(data);
                exprData.addTerm(data);
            }
        }

        xml.append("</li>");

        return xml.toString();
    }

    public ExpressionEntry getExprData(){
        return exprData;
    }

    public void write(String formula, ValueHolder vh) throws IOException {

        try {

            BlockHeader header = new BlockHeader(reader);
            header.set(0, 301, 1);
            header.write();

            reader.writeMmbLong(vh.getIndex());

            CryptoUtil.writeSecureStringByteLen(reader, formula);

            reader.writeNumber(vh.getRatio());
            
            // The short that readXml reads as <d> is always written as 0.
            reader.writeMmbShort((short) 0);

            //Id list
            ArrayList idx = vh.getItems();

            long propertyCount = idx.size();

            reader.writeMmbLong((int) propertyCount);

            for (int i = 0; i < propertyCount; ++i){

                // Each item must be an Integer, or the cast throws ClassCastException.
                int id = ((Integer)idx.get(i)).intValue();
                reader.writeMmbLong(id);
            }

            header.finish();
        } catch (BudgetGuardException ex){
        }
    }

}
