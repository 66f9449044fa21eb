package unnamed;

import java.io.IOException;

public class BlockHeader {
	public BudgetFile stream;
	public int headerLength;
	   // length of the block in bytes, counted from the start of this field
	public int flags;
	public int count;
	   // number of items represented by this block
	public long startPosition;
	   // BlockHeader is used for both writing and reading, so it's
	   // sometimes convenient to track where this header started in
	   // the file.
	
	private static final int MIN_HEADER_LENGTH = 8;

	public BlockHeader(BudgetFile stream) {
		this.stream = stream;
	}
	
	public int getCount() {
		return count;
	}
	
	public void read() throws IOException {
		try {
			headerLength = stream.readMmbLong();
			flags = stream.readMmbShort();
			count = stream.readMmbShort();
		} catch (BlockException e) {
		}
	}
	
	public void set(int headerLength, int flags, int count) throws IOException {
		try {
			this.headerLength = headerLength;
			this.flags = flags;
			this.count = count;
		} catch (BlockException e) {
		}
	}
	
	public void write() throws IOException {
		try {
			startPosition = stream.getFilePointer();
			stream.writeMmbLong(headerLength);
			stream.writeMmbShort((short) flags);
			stream.writeMmbShort((short) count);
		} catch (BlockException e) {
		}
	}
	
	public boolean isValid() {
		try {
			if (headerLength < MIN_HEADER_LENGTH || flags < 0 || count < 0)
				return false;
			return true;
		} catch (BlockException e) {
			return false;
		}
	}
	
	public void finish() throws IOException {
		try {
			long currentPos = stream.getFilePointer();
			stream.seek(startPosition);
			long length = currentPos - startPosition;
			stream.writeMmbLong((int) length);
			stream.seek(currentPos);
			startPosition = -1L;
		} catch (BlockException e) {
		}
	}

}
