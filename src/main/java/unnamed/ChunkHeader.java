package unnamed;

import java.io.IOException;

/**
 * chunk header of the mmb file, used for reading and writing
 */

public class ChunkHeader
{
    /**
     * width is part of the checksum
     */
    public int startOffset;
    public String name;
    public int sizeInfo;
    public int width;
    public int height;
    public int typeCode;
    public byte checksum;
    public int chunkCode;
    public int subtypeCode;
    public int depth;
    public BudgetFile stream;

    /**
     * constructor for export to format
     */
    public ChunkHeader(BudgetFile stream, int offset, int chunkCode, String name, int width, int height, int depth)
    {
        startOffset = 0;
        this.name = null;
        sizeInfo = 0;
        this.width = 0;
        this.height = 0;
        typeCode = 0;
        checksum = 0;
        this.chunkCode = 0;
        subtypeCode = 0;
        this.depth = 0;
        this.stream = null;
        this.stream = stream;
        this.startOffset = offset;
        this.chunkCode = chunkCode;
        this.name = name;
        this.width = width;
        this.height = height;
        this.depth = depth;

        //checksum over the width bytes and the 4 name characters
        checksum = (byte) 0;
        checksum ^= (this.width & 0xff);
        checksum ^= ((this.width >> 8) & 0xff);

        for (int i = 0; i < 4; i++)
        {
            checksum ^= name.charAt(i);
        }
    }

    /**
     * Constructor for Import from mmb file
     */
    public ChunkHeader(BudgetFile stream)
    {
        startOffset = 0;
        name = null;
        sizeInfo = 0;
        width = 0;
        height = 0;
        typeCode = 0;
        checksum = 0;
        chunkCode = 0;
        subtypeCode = 0;
        depth = 0;
        this.stream = null;
        this.stream = stream;
    }

    /* getting name */
    public final String getName()
    {
        return name;
    }

    /* getting checksum */
    public final byte getChecksum()
    {
        return checksum;
    }


    /**
     * Reading header data from the mmb file - import
     *
     * @throws IOException
     */
    public final void readHeader() throws IOException
    {
        //move to the start offset
        stream.seek(startOffset);

        sizeInfo = stream.readMmbLong();
        typeCode = stream.readMmbShort();
        subtypeCode = stream.readMmbShort();
    }


    /**
     * sets the header data values
     *
     * @throws IOException
     */
    public final void setInfo(int mmTypeCode, int mmSubTypeCode, int DataSize) throws IOException
    {
        sizeInfo = mmTypeCode;
        typeCode = mmSubTypeCode;
        subtypeCode = DataSize;
    }


    /**
     * for exporting
     * Writing header data to the mmb file
     *
     * @throws IOException
     */
    public void writeHeader() throws IOException
    {
        stream.writeMmbLong(startOffset);
        stream.writeMmbLong(chunkCode);
        stream.writeString(name);
        stream.writeMmbShort((short) width);
        stream.writeMmbShort((short) height);
    }

    /**
     * for exporting
     */
    public void setStartOffset(int value)
    {
        startOffset = value;
    }

    /**
     * for exporting
     */
    public void setChunkCode(int value)
    {
        chunkCode = value;
    }

    /**
     * for exporting
     */
    public void setName(String value)
    {
        name = value;
    }

    /**
     * for exporting
     */
    public void setWidth(int value)
    {
        width = value;
    }

    /**
     * for exporting
     */
    public void setHeight(int value)
    {
        height = value;
    }

    /**
     * for exporting
     */
    public void setDepth(int value)
    {
        depth = value;
    }
}
