package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds different type of subgroups
 * Xml string of this class is used for smgr node in mmb file
 * @see SubgroupRecord
 * 402 - SubGroup? (but this is not the node name)
 *   - this is not pool, just the one list for group
 */

public class SubgroupListChunk
{
    /**
     * Subgroup related data in java
     * array list of SubgroupRecord
     */
    private ArrayList entries;

    /**
     * Xml string will have subgroup data
     */
    private StringBuffer xml;
    /**
     * count value wrapper, set from the value read before the subgroup count
     */
    private Counter header;
    /**
     * Subgroup info are read/write to MMBFile stream
     */
    private BudgetFile stream;
    /**
     * is set - when write to mmb file - when read from mmb file this will be null
     */
    private RowListModel sheet;

    /**
     * use this only in export to mmb
     *
     * @throws IOException
     */
    public SubgroupListChunk(BudgetFile stream, RowListModel sheet) throws IOException
    {
        entries = new ArrayList();
        xml = new StringBuffer();
        this.sheet = null;
        this.stream = null;
        this.stream = stream;
        header = new Counter(-1);
        this.sheet = sheet;
    }

    /**
     * use this for import from mmb - header - file stream and checksum
     *
     * @throws IOException
     */
    public SubgroupListChunk(BudgetFile stream, byte checksum) throws IOException
    {
        this(-1, stream, checksum);
    }

    /**
     * count is passed to the counter wrapper
     *
     * @throws IOException
     */
    public SubgroupListChunk(int count, BudgetFile stream, byte checksum) throws IOException
    {
        entries = new ArrayList();
        xml = new StringBuffer();
        this.sheet = null;
        this.stream = null;
        this.stream = stream;
        header = new Counter(count);
        parseSubgroupList(checksum);
    }


    /**
     * Read Subgroup list from mmb file - this called from constructor
     * each Subgroup is child to SubgroupList
     *
     * @throws IOException
     */
    private void parseSubgroupList(byte checksum) throws IOException
    {
        BlockHeader blockHeader = new BlockHeader(stream);
        blockHeader.read();

        if (blockHeader.flags != 403)
            throw new IOException("Invalid SubgroupList ChunkType=" + blockHeader.flags);

        int max = stream.readMmbLong();
        //read always - to move stream pointer properly
        header.setValue(max);
        int count = stream.readMmbLong();

        xml.append("<SLst>");

        for (int i = 0; i < count; i++)
        {
            SubgroupRecord subgroup = new SubgroupRecord();
            subgroup.read(stream, checksum);
            entries.add(subgroup);

            xml.append("<li tp='402'>");
            xml.append("<b>" + subgroup.id + "</b>");
            if (CryptoUtil.isNullOrEmpty(subgroup.name) == true)
                xml.append("<c>" + "BLANK" + (i + 1) + "</c>");
            else
                xml.append("<c>" + XMLText.convertTo(subgroup.name) + "</c>");
            if (CryptoUtil.isNullOrEmpty(subgroup.code) == false)
                xml.append("<d>" + XMLText.convertTo(subgroup.code) + "</d>");
            if (CryptoUtil.isNullOrEmpty(subgroup.note) == false)
                xml.append("<e>" + XMLText.convertTo(subgroup.note) + "</e>");
            xml.append("<f>" + subgroup.order + "</f>");
            xml.append("<g>" + subgroup.color.getRGB() + "</g>");
            xml.append("<h>" + subgroup.parentId + "</h>");
            //add the amount related to this subgroup
            xml.append("<i>" + subgroup.amount + "</i>");
            xml.append("</li>");
        }

        xml.append("</SLst>");
    }

    /* get the xml data - stored in java string buffer */
    public StringBuffer getXml()
    {
        return xml;
    }

    /**
     * writes the SubgroupList chunk to the mmb stream
     *
     * @throws IOException
     */
    public void writeSubgroupList() throws IOException
    {
        BlockHeader blockHeader = new BlockHeader(stream);
        blockHeader.set(0, 403, 1);
        blockHeader.write();

        SparseObjectArray objects = sheet.getPrimaryList();

        //write max value of amount keys
        long bitMax = this.findMaxValue(objects);
        stream.writeMmbLong((int) bitMax);

        //write total number of objects in the list
        long objectsTotal = objects.count();
        stream.writeMmbLong((int) objectsTotal);

        SubgroupRecord subgroup = new SubgroupRecord();
        int objectsWritten = 0;

        //write each object into the mmb stream
        for (int i = 0; i < objects.capacity(); i++)
        {
            Account2 obj = (Account2) objects.get(i);
            if (obj != null)
            {
                if (objectsWritten >= objectsTotal) continue;
                subgroup.write(stream, obj);
                objectsWritten++;
            }
        }

        blockHeader.finish();
    }

    /**
     * support method to find the max. amount key from the sparse group
     */
    private final long findMaxValue(SparseObjectArray objects)
    {
        long max = 0;
        for (int i = 0; i < objects.capacity(); i++)
        {
            Account2 obj = (Account2) objects.get(i);
            if (obj != null)
                if (max < obj.getIndex())
                    max = obj.getIndex();
        }
        return max;
    }
}
