/*
 * Reads and writes the magic-key block of a budget file. writeKeys reads a block from the stream,
 * checks its flag, and turns the counted keys into an MGik XML element on a pipe. readKeys writes
 * to the stream: the start offset is recorded, then a block flagged 0x320, which is the 800
 * writeKeys expects. The key count follows, then one record per name-map key in HashMap order.
 * finishChunk sizes the chunk from that offset, so it must follow readKeys.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.HashMap;

public class MagicKeyChunk
{
	private ChunkHeader chunkWriter;
	private BudgetFile stream;
	private RowListModel keyManager = null;
	private int chunkOffset = 0;

	public MagicKeyChunk (BudgetFile stream, ChunkHeader chunkWriter)
		throws IOException
	{
		this.stream = stream;
		this.chunkWriter = chunkWriter;
	}	
	
	/**
	 * Only this constructor sets keyManager, which readKeys needs.
	 */
	public MagicKeyChunk (BudgetFile stream, RowListModel keyManager)
		throws IOException
	{
		this.stream = stream;
		this.keyManager = keyManager;
		
		this.chunkWriter = new ChunkHeader (stream);
		XorChecksum.computeChecksum ("MGik", (short)0);
	}

	public void writeKeys (PipedOutputStream output) throws IOException
	{
		int totalKeys;
		BlockHeader header = new BlockHeader (stream);

		header.read();

		if (header.flags != 800)
			throw new IOException ("Bad Magic Key Manager type");

		// The count is checked before the element opens, so bad data writes nothing to the pipe.
		totalKeys = stream.readMmbLong();

		if (totalKeys < 0)
			throw new IOException ("Bad Data");

		output.write ("<MGik id='12'>".getBytes());
		
		MagicKeyRecord magicKey = new MagicKeyRecord (stream, chunkWriter);
		
		for (int c = 0; c < totalKeys; ++c)
		{
			output.write (magicKey.readMagicKey().getBytes());
		}
		
		output.write ("</MGik>".getBytes());
	}
	
	public void readKeys () throws IOException
	{
		try
		{
			this.chunkOffset = (int)stream.getFilePointer();
			BlockHeader header = new BlockHeader (stream);
			
			header.set (0, 0x320, 1);
			header.write();

			HashMap map = keyManager.getNameMap();
			long totalKeys = (long)map.size();
			Object keys[] = null;
			
			stream.writeMmbLong ((int)totalKeys);

			keys = map.keySet().toArray();
			
			MagicKeyRecord magicKey = new MagicKeyRecord (stream);
			
			for (int c = 0; c < totalKeys; ++c)
			{
				magicKey.writeMagicKey (keyManager, (String)keys[c]);
			}

			header.finish();
		}
		
		catch (ChunkAbortException ex)
		{
			return;
		}
	}

	public ChunkHeader finishChunk () throws IOException
	{
		try
		{
			chunkWriter.setWidth (0);
			chunkWriter.setName ("MGik");
			chunkWriter.setHeight (0x1020);

			// Offset 400 with the pointer at 1000 gives a size of 600.
			int chunkSize = (int)stream.getFilePointer() - chunkOffset;
			
			chunkWriter.setChunkCode (chunkSize);
			chunkWriter.setStartOffset (chunkOffset);

			return chunkWriter;
		}
		
		catch (ChunkAbortException ex)
		{
			return null;
		}
	}	
}
