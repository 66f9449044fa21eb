/*
 * Maps budget line types to numbered record blocks. writeRecord picks a code from the line's type
 * and, for plain lines, from its class, writes a block header with that code, has one of six
 * codecs write the body, and finishes the header. formatRecord goes the other way: a block
 * header's code picks the codec whose XML output is wrapped in an <li> element tagged with the
 * code. Every codec shares the stream and ChunkHeader field set at construction.
 */
package unnamed;

import java.io.IOException;

public class ObjectRecordWriter2
{
	private BudgetFile stream = null;
	private ChunkHeader writer = null;
	private PageWriter chunkWriter = null;
	private ObjectRecordWriter dataWriter = null;
	private ChargeCodec linkWriter = null;
	private ValueRecord referenceWriter = null;
	private SummaryRecord listWriter = null;
	private ObjectRecordCodec styleWriter = null;
	private BlockHeader chunkHeader = null;
	public StringBuffer buffer = new StringBuffer();

	/**
	 * writeRecord needs chunkHeader, which only the stream-only constructor creates.
	 */
	public ObjectRecordWriter2 (BudgetFile stream, ChunkHeader writer) throws IOException
	{
		this.stream = stream;
		this.writer = writer;
		
		initWriters ();
	}

	public ObjectRecordWriter2 (BudgetFile stream) throws IOException
	{
		this.stream = stream;
		this.chunkHeader = new BlockHeader (stream);
		
		initWriters();
	}
	
	/**
	 * Builds every codec over the shared stream and ChunkHeader field, so both constructors set
	 * those fields before calling it.
	 */
	private final void initWriters () throws IOException
	{
		try
		{
			chunkWriter = new PageWriter (stream, writer);
			dataWriter = new ObjectRecordWriter (stream, writer);
			linkWriter = new ChargeCodec (stream, writer);
			referenceWriter = new ValueRecord (stream, writer);
			listWriter = new SummaryRecord (stream, writer);
			styleWriter = new ObjectRecordCodec (stream, writer);
		}
		
		catch (RecordWriteException ex)
		{
			return;
		}
	}
	
	public String formatRecord (BlockHeader header) throws IOException
	{
		try
		{
			buffer.delete (0, buffer.length());
			
			// The codes match writeRecord: 1001 account page, 1002 category, 1003 charge with its
			// link data, 1004 detail line, 1005 subtotal, 1006 subtotal adjustment, 1007
			// production total and 1009 production fringes. 1004 and 1006 both read through
			// referenceWriter, and any other code, such as 1008, throws.
			switch (header.flags)
			{
				case 1001:
					buffer.append ("<li tp='" + header.flags + "'>");
					// Only the page codec takes the header's count.
					buffer.append (chunkWriter.buildPageXml (header.count));
					break;
				case 1002:
					buffer.append ("<li tp='" + header.flags + "'>");
					buffer.append (dataWriter.serialize());
					break;
				case 1003:
					buffer.append ("<li tp='" + header.flags + "'>");
					buffer.append (dataWriter.serialize());
					buffer.append (linkWriter.toXml());
					break;
				case 1004:
					buffer.append ("<li tp='" + header.flags + "'>");
					buffer.append (referenceWriter.readXml());
					break;
				case 1005:
					buffer.append ("<li tp='" + header.flags + "'>");
					buffer.append (listWriter.readXml());
					break;
				case 1006:
					buffer.append ("<li tp='" + header.flags + "'>");
					buffer.append (referenceWriter.readXml());
					break;
				case 1007:
					buffer.append ("<li tp='" + header.flags + "'>");
					buffer.append (styleWriter.readObjectRecord());
					break;
				case 1009:
					buffer.append ("<li tp='" + header.flags + "'>");
					buffer.append (dataWriter.serialize());
					break;
				default:
					throw new IOException ("Unsupported class type.");
			}

			buffer.append ("</li>");
			// toString returns a new String, so the result does not change when the buffer is
			// reused on the next call.
			return buffer.toString();
		}
		
		catch (RecordWriteException ex)
		{
			return null;
		}
	}

	public void writeRecord (BudgetLine line, RowListModel idManager) throws IOException
	{
		try
		{
			switch (line.getType())
			{
				case BudgetLine.TYPE_PLAIN:
					// A plain line of none of these three classes writes no header.
					if (line instanceof BudgetCategory)
					{
						chunkHeader.set (0, 1002, 1);
						chunkHeader.write();
						dataWriter.writeRecord (line);
					}
					else if (line instanceof Account)
					{
						// Account pages are the only blocks written with 2 as the header's third
						// value.
						chunkHeader.set (0, 1001, 2);
						chunkHeader.write();
						chunkWriter.writePageChunk (line);
					}
					else if (line instanceof DetailLine)
					{
						chunkHeader.set (0, 1004, 1);
						chunkHeader.write();
						referenceWriter.write (line, idManager);
					}
					break;						
				case BudgetLine.TYPE_PRODUCTION_TOTAL:
					chunkHeader.set (0, 1007, 1);
					chunkHeader.write();
					styleWriter.writeObjectRecord (line);
					break;
				case BudgetLine.TYPE_CHARGE:
					// A charge writes two bodies under one header: the record, then its charge
					// data.
					chunkHeader.set (0, 1003, 1);
					chunkHeader.write();
					dataWriter.writeRecord (line);
					linkWriter.writeCharge (line, idManager);
					break;
				case BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT:
					chunkHeader.set (0, 1006, 1);
					chunkHeader.write();
					referenceWriter.write (line, idManager);
					break;
				case BudgetLine.TYPE_SUBTOTAL:
					chunkHeader.set (0, 1005, 1);
					chunkHeader.write();
					listWriter.write (line);
					break;
				case BudgetLine.CODE_PRODUCTION_FRINGES:
					chunkHeader.set (0, 1009, 1);
					chunkHeader.write();
					dataWriter.writeRecord (line);
					break;
				default:
					// The unsupported line's name, description and type go to standard output
					// before the throw.
					System.out.println ("Unsupported class type. " + line.getName());
					System.out.println ("Unsupported class type. " + line.describe());
					System.out.println ("Unsupported class type. " + line.getType());
					throw new IOException ("Unsupported class type.");
			}
	
			chunkHeader.finish();
		}
		
		catch (RecordWriteException ex)
		{
			return;
		}
	}

}
