package unnamed;

import java.io.IOException;
import java.util.HashMap;

/**
 * Map of subgroup set id to its IntList of values
 * <p/>
 * used for reading subgroup pool
 * IntList - is a chain list to hold secondary flags
 * 404 - SubGroup - Pool
 */


public class SubgroupSetPool
{
    /**
     * stores the data in java
     */
    public HashMap sets;

    /**
     * xml String will be added for subgroup set pool
     */
    public StringBuffer xml;
    public int extraValue;
    public int count;

    /**
     * for exporting
     */
    public SubgroupSetPool()
    {
        sets = new HashMap();
        extraValue = 0;
        xml = new StringBuffer();
    }

    /**
     * Constructor for Import from mmb file
     * <p/>
     * Total sets - long value
     * For each set - id, number of entries, depth of chain list, then the entries
     *
     * @throws IOException
     */
    public SubgroupSetPool(BudgetFile stream, byte checksum) throws IOException
    {
        sets = new HashMap();
        xml = new StringBuffer();
        extraValue = 0;

        BlockHeader blockHeader = new BlockHeader(stream);
        blockHeader.read();

        if (blockHeader.flags != 404)
            throw new IOException("Invalid SubGroup Set Pool ChunkType=" + blockHeader.flags);

        count = stream.readMmbLong();

        xml.append("<ssp>");
        for (int i = 0; i < count; i++)
        {
            int group_id = stream.readMmbLong();
            int count = stream.readMmbLong();
            int depth = stream.readMmbLong();

            IntList group_list = null;

            xml.append("<li sid='" + group_id + "'>");
            for (int j = 0; j < count; j++)
            {
                int value = stream.readMmbLong();
                if (group_list == null)
                    group_list = new IntList(value);
                else
                    group_list = new IntList(group_list, value);

                xml.append("<a sid='" + group_id + "'>" + value + "</a>");
            }

            if (group_list != null)
            {
                while (group_list.depth != depth)
                {
                    if (group_list.depth < depth)
                        group_list.increment();
                    else
                        group_list.decrement();
                }
                sets.put(new Long(group_id), group_list);

                group_list = null;
            }
            xml.append("</li>");
        }

        extraValue = 0;
        if (blockHeader.getCount() >= 2)
        {
            //the below short is read to move the pointer
            extraValue = stream.readMmbShort();
            xml.append("<ucv>" + extraValue + "</ucv>");
        }

        xml.append("</ssp>");
    }

    public String getXml()
    {
        return xml.toString();
    }

    public void write(BudgetFile stream) throws IOException
    {
        BlockHeader blockHeader = new BlockHeader(stream);
        blockHeader.set(0, 404, 2);
        blockHeader.write();

        sets = HeaderWriter.getSecondaryTable();

        //write the total number of sets to the mmb file
        long setsCount = sets.size();
        stream.writeMmbLong((int) setsCount);

        //get the array of keys
        Object[] keys = sets.keySet().toArray();

        //write each of the set and its objects to the mmb file
        for (int i = 0; i < setsCount; i++)
        {
            IntList list = (IntList) sets.get(keys[i]);
            if (list != null)
            {
                stream.writeMmbLong(((Long) keys[i]).intValue());
                long listCount = list.size();
                stream.writeMmbLong((int) listCount);
                stream.writeMmbLong(list.depth);
                for (int j = 0; j < listCount; j++)
                {
                    stream.writeMmbLong((int) (long) list.get(j));
                }
            }
        }

        extraValue = 1;
        stream.writeMmbShort((short) extraValue);
        blockHeader.finish();
    }
}
