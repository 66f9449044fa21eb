/*
 * Moves object-id lists between a budget file stream and XML. writeIdList reads an id chunk, a
 * 0x65 block and then a 0x66 block, and writes it as XML to a pipe. For writing, addEntry collects
 * id and type pairs in static state shared by every instance. beginChunk writes an empty 0x65
 * block followed by a block of code 102, which is 0x66, holding those entries, and then clears
 * them. finishChunk records the chunk's name, size and start offset in the ChunkHeader.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;

public class ObjectIdWriter
{
	public BudgetFile stream = null;
	public ChunkHeader writer = null;
	public int chunkOffset = 0;
	public RowListModel keyManager = null;
	/**
	 * Static registry in which each element is a two-Integer array, id then object type; the
	 * bounds are written as the setters last stored them.
	 */
	private static ArrayList idEntries;
	private static int lowestId, highestId;
	private static Integer currentEntry[] = null;
	public StringBuffer buffer = new StringBuffer();
	
	static
	{
		try
		{
			idEntries = new ArrayList();
			highestId = 0;
			currentEntry = null;
		}
		
		catch (ObjectIdException ex)
		{}
	}
	
	public ObjectIdWriter (BudgetFile stream, ChunkHeader writer)
		throws IOException
	{
		this.stream = stream;
		this.writer = writer;
	}

	public ObjectIdWriter (BudgetFile stream, RowListModel keyManager)
		throws IOException
	{
		this.stream = stream;
		this.writer = new ChunkHeader (stream);
		this.keyManager = keyManager;
		XorChecksum.computeChecksum ("ObId", (short)0);
	}

	public void writeIdList (PipedOutputStream output) throws IOException
	{
		try
		{
			BlockHeader header = new BlockHeader (stream);
			
			header.read();
	
			if (header.flags != 0x65)
				throw new IOException ("Bad Object Mngr");
	
			header.read();
	
			if (header.flags != 0x66)
				throw new IOException ("Bad Rec List chunk");
	
			// The first two values are the entry count and the highest id. Each entry must have an
			// id and a parent within 0 to highestId, with 0x7fffffff also allowed as a parent, and
			// a non-negative child index.
			long totalIds = stream.readMmbLong ();
	
			if (totalIds < 0)
				throw new IOException ("Bad Element");
	
			long highestId = stream.readMmbLong ();
	
			if (highestId < 0)
				throw new IOException ("Highest element not found");
	
			long id = -1, previousId = -1;
			long parentIndex = -1;
			int childIndex = -1;
	
			output.write (("<ObId id='13' " +
				"nue='"+totalIds+"' " +
					"hoi='"+highestId+"' " +
						">").getBytes());
	
			for (int c = 0; c < totalIds; c++)
			{
				id = stream.readMmbLong ();
	
				if (id < 0 || (id > highestId || id <= previousId))
					throw new IOException ("Bad Object ID");
	
				childIndex = stream.readMmbShort ();
	
				if (childIndex < 0)
					throw new IOException ("Bad child idx");
	
				parentIndex = stream.readMmbLong ();
	
				if (parentIndex < 0 ||
					(parentIndex > highestId && parentIndex != 0x7fffffff))
				{
					throw new IOException ("Bad parent idx");
				}

				// The buffer is reused for each entry; id 5, child 0 and parent 2 give
				// <li><a>5</a><b>0</b><c>2</c></li>.
				buffer.delete (0, buffer.length());
				buffer.append ("<li>");
				buffer.append ("<a>" + id + "</a>");
				buffer.append ("<b>" + childIndex + "</b>");
				buffer.append ("<c>" + parentIndex + "</c>");
				buffer.append ("</li>");
	
				output.write (buffer.toString().getBytes());
			}
	
			output.write ("</ObId>".getBytes());
		}
		
		catch (ObjectIdException ex)
		{
			return;
		}
	}

	public void writeEntries () throws IOException
	{
		try
		{
			int xChunkSize = this.chunkOffset - ChunkConstants.CHUNK_COUNTER;
			
			BlockHeader header = new BlockHeader (stream);
			
			header.set (xChunkSize, 102, 1);
			header.write();
	
			int lowestId = ObjectIdWriter.lowestId;
			int highestId = ObjectIdWriter.highestId;
			
			stream.writeMmbLong (lowestId);
			stream.writeMmbLong (highestId);
	
			int entryId = 0;
			short objectKind = 0;
	
			// Each entry is written as its position in the list, its object type and its id.
			for (int c = 0; c < idEntries.size(); ++c)
			{
				currentEntry = (Integer[])idEntries.get (c);

				entryId = currentEntry[0].intValue();
				objectKind = currentEntry[1].shortValue();
	
				stream.writeMmbLong (c);
				stream.writeMmbShort (objectKind);
				stream.writeMmbLong (entryId);
			}

			header.finish();
		}
		
		catch (ObjectIdException ex)
		{
			return;
		}
	}
	
	public int skipValue (long value)
	{
		return 0;
	}
	
	/**
	 * Entries must be added before this call, which writes them and then empties the registry and
	 * zeroes both bounds.
	 */
	public void beginChunk () throws IOException
	{
		try
		{
			this.chunkOffset = (int)stream.getFilePointer();
			BlockHeader header = new BlockHeader (stream);
			
			header.set (0, 0x65, 1);
			header.write();
			header.finish();
			writeEntries();
	
			idEntries.clear();
			highestId = 0;
			lowestId = 0;
			currentEntry = new Integer [2];
		}
		
		catch (ObjectIdException ex)
		{
			return;
		}
	}
	
	/**
	 * Uses the offset that beginChunk stored, so a chunk begun at 1000 with the stream now at 1240
	 * gets chunk code 240. It needs a ChunkHeader, which the first constructor takes and the
	 * second builds.
	 */
	public ChunkHeader finishChunk () throws IOException
	{
		try
		{
			writer.setWidth (0);
			writer.setName ("ObId");
			writer.setHeight (0x1020);

			int chunkSize = (int)stream.getFilePointer() - chunkOffset;
			
			writer.setChunkCode (chunkSize);
			writer.setStartOffset (chunkOffset);

			return writer;
		}
		
		catch (ObjectIdException ex)
		{
			return null;
		}
	}	
	
	public static void addEntry (int id, int objectType)
	{
		try
		{
			currentEntry = new Integer [2];
			currentEntry[0] = new Integer (id);
			currentEntry[1] = new Integer (objectType);
	
			idEntries.add (currentEntry);
		}
		
		catch (ObjectIdException ex)
		{
			return;
		}
	}

	public static ArrayList getEntries ()
	{
		return idEntries;
	}
	
	public static int getLowestId ()
	{
		return lowestId;
	}
	
	public static int getHighestId ()
	{
		return highestId;
	}

	public static void setHighestId (int id)
	{
		highestId = id;
	}

	public static void setLowestId (int id)
	{
		lowestId = id;
	}
}
