/*
 * Reads and writes the unit-list chunk: a block tagged 0x01f4 holding the highest unit id and a
 * unit count, followed by that many ConversionUnit blocks. writeXml() reads the chunk back from
 * the file and streams each unit as an li element inside a Unit element to a pipe, passing the
 * chunk header's checksum as the string token. save() writes the chunk from the session's type map
 * and records where it started. startUnit() then fills the ChunkHeader with that start offset and
 * the byte length written since, so save() must run before startUnit().
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ConversionUnitManager
{
    private BudgetFile file;
    private RowListModel session = null;
    /**
     * Highest unit id, either read from the stream in writeXml() or computed by maxUnitId() in
     * save().
     */
    private int currentUnitId;
    /**
     * Supplies the token for reading strings, and startUnit() fills it in.
     */
    private ChunkHeader header;
    /**
     * Units parsed by writeXml(), kept in file order.
     */
    private ArrayList units;

    /**
     * Reading constructor: it stores the caller's header and no session, while save() relies on
     * the session that only the other constructor sets.
     */
    public ConversionUnitManager(BudgetFile file, ChunkHeader header) throws IOException {
        this.header = header;
        this.currentUnitId = 0;
        this.file = file;
    }

    public ConversionUnitManager(BudgetFile file, RowListModel session) throws IOException
    {
        this.currentUnitId = 0;
        this.file = file;
        this.session = session;
        this.header = new ChunkHeader(file);
        XorChecksum.computeChecksum("Unit", (short) (0));
    }

    public void writeXml(PipedOutputStream pos) throws IOException
    {
        try
        {
            BlockHeader block = new BlockHeader(file);
            block.read();
            // The block must carry flags 0x01f4, the value save() writes.
            if(block.flags != 0x01f4) { throw new IOException( "Invalid Chunk Type for ConversionUnitMgr="+block.flags );
            }
            this.currentUnitId = file.readMmbLong();
            if(currentUnitId < 0) { throw new IOException( "Corrupt Data, invalid currentUnitId="+currentUnitId );
            }
            int numCovUnit = file.readMmbLong();
            if(numCovUnit < 0) { throw new IOException("Corrupt Data, invalid numCovUnit="+numCovUnit);
            }

            this.units = new ArrayList();
            pos.write("<Unit id='7'>".getBytes());
            for(int i=0; i<numCovUnit; i++)
            {
                StringBuffer buffer = new StringBuffer();
                ConversionUnit unit = new ConversionUnit();
                unit.read(file,header.getChecksum());
                units.add(unit);
                buffer.append("<li>");
                buffer.append("<a>"+unit.id+"</a>");
                // A zero type is written as a BLANK marker carrying the position idx; otherwise
                // the type is emitted as one character, so type 65 gives A.
                if(unit.type == 0)
                {
                    buffer.append("<b idx='"+i+"'>BLANK</b>");
                }
                else
                {
                    buffer.append("<b>"+XMLText.convertTo(((char)unit.type)+"")+"</b>");
                }
                if(CryptoUtil.isNullOrEmpty(unit.nameOne))
                {
                    buffer.append("<c idx='"+i+"'>BLANK</c>");
                }
                else
                {
                    buffer.append("<c>"+XMLText.convertTo(unit.nameOne)+"</c>");
                }
                if(CryptoUtil.isNullOrEmpty(unit.nameTwo))
                {
                    buffer.append("<d idx='"+i+"'>BLANK</d>");
                }
                else
                {
                    buffer.append("<d>"+XMLText.convertTo(unit.nameTwo)+"</d>");
                }
                // The value element is always emitted, while f appears only when the third name is
                // non-empty.
                buffer.append("<e>"+XMLText.convertTo(unit.value+"")+"</e>");
                if(!CryptoUtil.isNullOrEmpty(unit.nameThree))
                {
                    buffer.append("<f>"+XMLText.convertTo(unit.nameThree)+"</f>");
                }
                buffer.append("<g>"+unit.flag+"</g>");
                buffer.append("</li>");
                pos.write(buffer.toString().getBytes());
            }
            pos.write("</Unit>".getBytes());
        }
        catch(UnitManagerException umex)
        {

        }
    }

    /**
     * File position where save() began, used by startUnit() to compute the chunk length.
     */
    private int startPos = 0;
    public void save() throws IOException
    {
        try
        {
            this.startPos = (int) file.getFilePointer();
            HashMap map = session.getTypeMap();
            Object [] ketsack = map.keySet().toArray();
            int numCovUnit = ketsack.length;
            int offset = 8;
            BlockHeader block = new BlockHeader(file);
            block.set(offset, 0x01f4, 0x0001);
            block.write();
            // The stored current id is the largest sequence number in the map.
            this.currentUnitId = maxUnitId(map);
            file.writeMmbLong(currentUnitId);
            file.writeMmbLong(numCovUnit);
            block.finish();
            UnitItem unitItem = null;
            ConversionUnit convUnit = null;
            // units are written in index order
            for(int idx=0; idx<numCovUnit; idx++)
            {
                // For each index the keys are searched for the item whose sequence number equals
                // it. An index with no such item writes nothing, so seqNos 0, 1 and 3 in a map of
                // three write only units 0 and 1.
                for(int i=0; i<ketsack.length; i++)
                {
                    unitItem = (UnitItem) map.get(ketsack[i]);
                    if(unitItem.getSeqNo() == idx)
                    {
                        convUnit = new ConversionUnit();
                        convUnit.write(file, unitItem, session);
                        break;
                    }
                }
            }
        }
        catch(UnitManagerException umex)
        {
        }
    }

    /**
     * Returns the largest getSeqNo() among the map's values, or 0 when the map is empty or no
     * value is positive.
     */
    private final int maxUnitId(HashMap map)
    {
        int id = 0;
        Object [] ketsack = map.keySet().toArray();
        UnitItem unitItem = null;
        for(int i=0; i<map.size(); i++)
        {
            unitItem = (UnitItem) map.get(ketsack[i]);
            if(id < unitItem.getSeqNo())
            {
                id = unitItem.getSeqNo();
            }
        }
        return id;
    }

    public ChunkHeader startUnit() throws IOException
    {
        try
        {
            header.setWidth(0);
            header.setName("Unit");
            header.setHeight(0x1020);
            // Length is the bytes written since save() began; a start of 100 and a current
            // position of 340 give 240, which is stored as the chunk code.
            int endPos = (int) file.getFilePointer();
            int length = endPos - startPos;
            header.setChunkCode(length);
            header.setStartOffset(startPos);
            return header;
        }
        catch(UnitManagerException umex)
        {
            return null;
        }
    }
}
