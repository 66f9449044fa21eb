/*
 * Reads and writes one conversion unit as a block tagged 0x01f5. read() parses an id, a type byte,
 * a factor, three secured strings and a counted list of non-negative ids into the public fields.
 * write() emits the same field order, built from a UnitItem and the session's rate list. Both
 * begin with a BlockHeader, and write() closes it with finish() after the ids. The token passed to
 * read() is forwarded to CryptoUtil for each string.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public class ConversionUnit {
    public long id;
    public int type;
    public double value;
    public String nameOne, nameTwo, nameThree;
    /**
     * Ids stored after the three names: read() fills them from the stream in order, while write()
     * fills them with the indexes of matching RateItems and leaves the field unset when nothing
     * matches.
     */
    public int[] frgIds;
    public int flag;
    public static final int FLAG_CLEAR = 0x0000;
    public static final int FLAG_SET = 0x0001;
    public ConversionUnit()
    {
    }

    /**
     * Reads a conversion unit chunk.
     * @param file
     * @param token
     * @throws IOException
     */
    public void read(final BudgetFile file, final byte token) throws IOException
    {
        try
        {
            BlockHeader block = new BlockHeader(file);
            block.read();
            // Any header whose flags differ from 0x01f5 is rejected before any field is read.
            if (block.flags != 0x01f5) {
                throw new IOException("The ChunkInfo is not for ConversionUnit");
            }
            this.id = file.readMmbLong();
            // Negative values from readMmbLong are treated as corruption; zero is accepted.
            if(id < 0) { throw new IOException( "Corrupt Data, conversionId="+id );
            }
            this.type = file.readByte();
            // readByte yields a signed value, so negatives are shifted into 0..255; for example
            // -56 becomes 200.
            this.type = (this.type < 0 ? type+256 : this.type);
            Double factor = file.readNumber();
            // A missing number leaves value at 0.0 instead of failing the read.
            if(factor == null)
            {
                this.value = 0.0;
            }
            else
            {
                this.value = factor.doubleValue();
            }
            // The flag becomes FLAG_SET once the numeric fields are read, whatever the names and
            // ids hold.
            this.flag = FLAG_SET;
            this.nameOne = CryptoUtil.readSecureStringByteLen(file, token);
            this.nameTwo = CryptoUtil.readSecureStringByteLen(file, token);
            this.nameThree = CryptoUtil.readSecureStringByteLen(file, token);
            // Count prefix for the id list; zero yields an empty frgIds array.
            int numIds = file.readMmbLong();
            if(numIds < 0) { throw new IOException( "Corrupt Data, numIds="+numIds );
            }
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for(int i=0; i<numIds; i++)
            {
                int frgId = file.readMmbLong();
                if(frgId < 0) { throw new IOException( "Corrupt Data, frgId="+frgId );
                }
                ids.add(frgId);
            }
            // The boxed list is copied into an int array sized exactly to the ids read.
            this.frgIds = new int[ids.size()];
            for(int i=0; i<frgIds.length; i++)
            {
                this.frgIds[i] = ids.get(i);
            }
        }
        catch(ConversionUnitException cue)
        {
        }
    }

    public void write(BudgetFile file, UnitItem unitItem, RowListModel session) throws IOException {
		
		/*
		 * Writes the conversion unit to file.
		 */
        try
        {
            BlockHeader block = new BlockHeader(file);
            // Flags 0x01f5 match the check in read().
            block.set(0x0000, 0x01f5, 0x0001);
            block.write();
            this.id = unitItem.getSeqNo();
            file.writeMmbLong((int)this.id);
            // The type byte is the first character of the unit's name, so getName() must be
            // non-empty or charAt(0) throws.
            file.writeByte(unitItem.getName().charAt(0));
            ExportToMMB.mmbWriter.logChar(file.getFilePointer(), unitItem.getName().charAt(0), "writeByte");
            file.writeNumber(unitItem.getFactor());
            CryptoUtil.writeSecureStringMax38(file, unitItem.getSingular());
            CryptoUtil.writeSecureStringMax38(file, unitItem.getPlural());

            // The third name is always the fixed text Hours, and nameThree keeps that value
            // afterwards.
            nameThree = "Hours";
            CryptoUtil.writeSecureStringByteLen(file, nameThree);

            long numIds = 0;
            SparseObjectArray sma = session.getSecondaryList();
            ArrayList<RateItem> rates = new ArrayList<RateItem>();

            if(sma != null)
            {
                // Each slot up to capacity is scanned, and empty slots and non-RateItem entries
                // are skipped. A rate matches when its detail's singular equals the unit's
                // singular, or failing that when the plurals are equal; two matching rates give
                // numIds 2.
                for(int i=0; i<sma.capacity(); i++)
                {
                    Object obj = sma.get(i);
                    if((obj != null)&&(obj instanceof RateItem))
                    {
                        RateItem rateItem = (RateItem)obj;
                        if(unitItem.getSingular().equals(rateItem.getDetail().getSingular()))
                        {
                            rates.add(rateItem);
                            numIds++;
                        }
                        else
                        {
                            if(unitItem.getPlural().equals(rateItem.getDetail().getPlural()))
                            {
                                rates.add(rateItem);
                                numIds++;
                            }
                        }
                    }
                }
            }
            if(rates.size() > 0)
            {
                // frgIds receives each matched rate's index in scan order.
                this.frgIds = new int[(int) numIds];
                if(frgIds != null && frgIds.length > 0)
                {
                    for(int i=0; i<frgIds.length; i++)
                    {
                        RateItem item = rates.get(i);
                        if(item != null)
                        {
                            this.frgIds[i] = item.getIndex();
                        }
                    }
                }
            }
            // With no matches only a zero count is written, and the loop never reads frgIds.
            file.writeMmbLong((int)numIds);
            for(int i=0; i<numIds; i++)
            {
                file.writeMmbLong(frgIds[i]);
            }
            block.finish();
		}
        catch(ConversionUnitException ex)
        {
        }
	}
}
