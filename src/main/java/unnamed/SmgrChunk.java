package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.BitSet;

/**
 * Subgroup manager chunk (SMGR) - For Import from mmb file
 * and for export to mmb file
 * <p/>
 * header - file stream and checksum, both used in reading subgroup pool
 *
 * 401 - Group Settings
 * 403 - SubGroup List
 * 404 - SubGroup Pool
 */

public class SmgrChunk
{
    /**
     * passed to SubgroupListChunk when writing
     */
    public RowListModel sheet;

    /**
     * Read from mmb file
     */
    public int defInCount;
    public int conInCount;
    public SubgroupSetPool subgroupSetPool;
    public SubgroupListChunk subgroupList;

    /**
     * main work stream assigned to subgroup list
     */
    public BudgetFile stream;
    public ChunkHeader header;

    public int startOffset;

    /**
     * Constructor to read from mmb file
     */
    public SmgrChunk(BudgetFile stream, ChunkHeader header) throws IOException
    {
        this.sheet = null;
        this.stream = stream;
        this.header = header;

        new BlockHeader(stream).read();
        defInCount = this.stream.readShort();
        conInCount = this.stream.readShort();

        //send checksum to subgroup set pool
        subgroupSetPool = new SubgroupSetPool(this.stream, this.header.getChecksum());

        //send checksum to subgroup list
        subgroupList = new SubgroupListChunk(this.stream, this.header.getChecksum());
    }

    /**
     * constructor used while writing smgr node in mmb file
     */
    public SmgrChunk(BudgetFile stream, RowListModel sheet) throws IOException
    {
        this.sheet = null;
        this.stream = null;
        this.stream = stream;
        this.sheet = sheet;

        subgroupSetPool = new SubgroupSetPool();
        subgroupList = new SubgroupListChunk(this.stream, sheet);
        header = new ChunkHeader(stream);

        XorChecksum.computeChecksum("SMGR", (short) 0);
    }

    public void writeTo(PipedOutputStream stream) throws IOException
    {
        stream.write(("<SMgr id='8' defIn='" + defInCount + "' conIn='" + conInCount + "'>").getBytes());

        stream.write(subgroupSetPool.getXml().toString().getBytes());
        stream.write(subgroupList.getXml().toString().getBytes());

        stream.write("</SMgr>".getBytes());
    }


    /**
     * Writes the group settings chunk (401), then the subgroup pool and the subgroup list
     *
     * @throws IOException
     */
    public void writeChunk() throws IOException
    {
        startOffset = (int) stream.getFilePointer();

        BlockHeader blockHeader = new BlockHeader(stream);
        int number = 4;
        blockHeader.set(number, 401, 1);
        blockHeader.write();

        BudgetSettings prefs = sheet.getPrefs();
        stream.writeMmbShort((short) prefs.getGroupUnmark());
        stream.writeMmbShort((short) prefs.getGroupConflict());

        blockHeader.finish();

        //writing subgroup pool to stream
        subgroupSetPool.write(stream);

        //writing subgroup list to mmb file
        subgroupList.writeSubgroupList();
    }

    public ChunkHeader buildHeader() throws IOException
    {
        header.setWidth(0);
        header.setName("SMGR");
        header.setHeight(4128);

        int chunkCode = (int) stream.getFilePointer() - startOffset;
        header.setChunkCode(chunkCode);
        header.setStartOffset(startOffset);

        return header;
    }

    /**
     * helper function - adds the bits of the active groups to the list and registers it;
     * returns -1 when there are no active groups
     */
    public static int writeSubgroupBits(BitSet activeGroups, SparseObjectArray objects, IntList list)
    {
        int key;

        if (activeGroups != null)
        {
            for (int i = 0; i < activeGroups.size(); i++)
            {
                if (activeGroups.get(i))
                {
                    Account2 obj = (Account2) objects.get(i);
                    if (obj != null)
                    {
                        list.add(obj.getIndex());
                        list.increment();
                    }
                }
            }
            key = HeaderWriter.registerSecondary(list);
        }
        else
        {
            key = -1;
        }
        return key;
    }
}
