/*
 * Reads and writes one subgroup chunk of a budget file. The chunk holds a block header with flags
 * 402, then an id, three byte-length strings, a number, a short, a parent id and three colour
 * channels. read fills the public fields in that order. write takes the same slots from an
 * Account2 and closes with chunk.finish, so the two must keep matching field order.
 */
package unnamed;

import java.awt.Color;
import java.io.IOException;

public class SubgroupRecord { 

    public int id;
    public String name;
    public String code;
    public String note;
    public double amount;
    public int order;
    public int parentId;
    public Color color;
    public int red;
    public int green;
    public int blue;
    
    public void read(BudgetFile file, byte mode) throws IOException {
    	try {
	    	BlockHeader chunk = new BlockHeader(file);
	    	chunk.read();
	    	
		    if (chunk.flags != 402) {
				String msg = "Invalid Subgroup ChunkType=" + chunk.flags;
			    throw new IOException(msg);
			}
	    	
	    	id = file.readMmbLong();      

	      	name = CryptoUtil.readSecureStringByteLen(file, mode);
	      
	      	code = CryptoUtil.readSecureStringByteLen(file, mode);
	      
	      	note = CryptoUtil.readSecureStringByteLen(file, mode);
	      
	      	Double d = file.readNumber();

	      	// A null from readNumber (a missing or null marker) becomes 0.
	      	amount = (d == null) ? 0 : d.doubleValue();

		    order = file.readMmbShort();

		    parentId = file.readMmbLong();

		    red = file.readMmbUnsignedShort();

		    green = file.readMmbUnsignedShort();

		    blue = file.readMmbUnsignedShort();

	    	// Channels are stored as 16-bit values, and dividing by 256 keeps the high byte: 65280
	    	// (0xFF00) gives 255.
	    	color = new Color(red/256, green/256, blue/256);
	      
		}
		catch (SubgroupGuardException pe) {  	
       }

    }
    
    public void write(BudgetFile file, Account2 adj) throws IOException {
    
    	BlockHeader chunk = new BlockHeader(file);
    	chunk.set(0, 402, 1);
    	chunk.write();
    
    	id = adj.getSeqNo();
    	file.writeMmbLong(id);
    
    	CryptoUtil.writeSecureStringByteLen(file, adj.getName());
    
    	CryptoUtil.writeSecureStringByteLen(file, adj.describe());
    
    	CryptoUtil.writeSecureStringByteLen(file, adj.getDisplayId());
    
    	file.writeNumber(adj.getAmountsTotal());
    
    	// The order slot receives 1 when adj.isActive() is true, otherwise 0.
    	file.writeMmbShort((short)(adj.isActive()?1:0));
    
    	parentId = adj.getLines();
    	file.writeMmbLong(parentId);
    
    	Color cl = new Color(adj.getColor());
    	// Each 8-bit channel goes into the high byte, so 255 becomes 0xFF00, which read divides
    	// back to 255.
    	file.writeMmbShort((short)(cl.getRed()<<8));
    	file.writeMmbShort((short)(cl.getGreen()<<8));
    	file.writeMmbShort((short)(cl.getBlue()<<8));
    
    	chunk.finish();
    
    }

}
