package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;

/**
 * topsheet (totals transfer list) - handles both reading and writing data from
 * mmb file
 * reads the topsheet data from MMB into xml
 */
public class TopsheetChunk
{
    public ChunkHeader header;
    public BudgetFile stream;
    public RowListModel sheet;

    public int offset;
    public ArrayList chunks;
    public ChunkWriter exporter;

    /**
     * constructor for reading
     *
     * @throws IOException
     */
    public TopsheetChunk(BudgetFile stream, ChunkHeader header) throws IOException
    {
        sheet = null;
        offset = 0;
        chunks = null;
        exporter = null;

        this.stream = null;
        this.header = null;

        this.stream = stream;
        this.header = header;
    }

    public TopsheetChunk(BudgetFile stream, RowListModel sheet) throws IOException
    {
        this.sheet = null;
        offset = 0;
        chunks = null;
        exporter = null;

        this.stream = null;
        this.header = null;

        this.stream = stream;
        this.sheet = sheet;
    }

    /**
     * this is for importing - mmb to cfxml
     *
     * @throws IOException
     */
    public void writeTo(PipedOutputStream stream) throws IOException
    {
        String xml = getTopsheetXml();

        exporter = new ChunkWriter(this.stream, header);
        exporter.writeChildList(stream);
        stream.write(xml.getBytes());
    }

    /**
     * check whether chunk data is topsheet
     * returns it as xml with the node <tot>
     *
     * @throws IOException
     */
    public String getTopsheetXml() throws IOException
    {
        StringBuffer xml = new StringBuffer();
        header.readHeader();

        if (header.typeCode != 1008)
            throw new IOException("Bad Topsheet data chunk type");

        Double totalDouble = stream.readNumber();
        Double original_totalDouble = stream.readNumber();
        Double revenueDouble = stream.readNumber();
        Double taxDouble = stream.readNumber();

        xml.append("<tot tp='" + header.typeCode + "'>");
        xml.append("<q>" + (revenueDouble != null ? revenueDouble.doubleValue() : 0) + "</q>");
        xml.append("<r>" + (taxDouble != null ? taxDouble.doubleValue() : 0) + "</r>");
        xml.append("<s>" + (totalDouble != null ? totalDouble.doubleValue() : 0) + "</s>");
        xml.append("<t>" + (original_totalDouble != null ? original_totalDouble.doubleValue() : 0) + "</t>");
        xml.append("</tot>");

        return xml.toString();
    }

    /**
     * write topsheet (totals transfer list)
     * <p/>
     * writing chunk type 1008 - Total, original total, budgeted tax, budgeted revenue
     *
     * @throws IOException
     */
    public void load() throws IOException
    {
        offset = (int) stream.getFilePointer();
        writeTopsheet();

        exporter = new ChunkWriter(stream, sheet);
        chunks = exporter.writeRecords(offset);
    }

    private final void writeTopsheet() throws IOException
    {
        ArrayList budgetRows = sheet.getRows();

        if (budgetRows.size() < 3)
            throw new IOException("Not enough data to export");

        //last entry is grand total
        BudgetCategory aRow = (BudgetCategory) budgetRows.get(budgetRows.size() - 1);
        double total = aRow.getTotal();
        double original_total = aRow.getOriginalTotal();

        aRow = (BudgetCategory) budgetRows.get(1);
        double budgetedRevenueTotal = aRow.getOriginalTotal();
        aRow = (BudgetCategory) budgetRows.get(2);
        double budgetedTaxTotal = aRow.getOriginalTotal();

        BlockHeader block = new BlockHeader(stream);
        block.set(0, 1008, 1);

        block.write();
        stream.writeNumber(total);
        stream.writeNumber(original_total);
        stream.writeNumber(budgetedTaxTotal);
        stream.writeNumber(budgetedRevenueTotal);
        block.finish();
    }

    public ArrayList getChunks() throws IOException
    {
        return chunks;
    }
}
