/*
 * Writes and reads one object record: an id, a rounded total, an original total, a text and a 0/1
 * flag, followed in the instance form by a name and a short. writeRecordHeader and writeRecord
 * produce the layout that readRecordXml and serialize turn into elements <a> to <g>.
 */
package unnamed;

import com.bradania.util.EPMath;
import com.bradania.util.XMLText;

import java.io.IOException;

public class ObjectRecordWriter {

	public ChunkHeader output;

	public BudgetFile file;

	public StringBuffer buffer = new StringBuffer();

	public ObjectRecordWriter(BudgetFile file, ChunkHeader output) throws IOException {
		this.file = file;
		this.output = output;
	}

	/**
	 * Clears the buffer, then reads the fields writeRecord puts after the header; a null from
	 * readRecordXml is appended as the text "null".
	 */
	public String serialize() throws IOException {
		buffer.delete(0, buffer.length());

		buffer.append(readRecordXml(file, output));

		String s = CryptoUtil.readSecureStringByteLen(file, output.checksum);

		int u = file.readMmbShort();

		if (s != null && s.trim().length() > 0) {
			buffer.append("<f>" + XMLText.convertTo(s) + "</f>");
		}

		buffer.append("<g>" + u + "</g>");

		return buffer.toString();
	}

	/**
	 * Throws IOException for a negative id or a flag other than 0 or 1; a RecordException yields
	 * null.
	 */
	public static String readRecordXml(BudgetFile file, ChunkHeader header)
			throws IOException {
		try {

			Object buffer = null;

			long n;

			if ((n = file.readMmbLong()) < 0) {
				throw new IOException("Bad Object ID");
			}

			Double actual = file.readNumber();
			Double first = file.readNumber();

			String s = CryptoUtil.readSecureStringByteLen(file, header
					.getChecksum());

			int k = file.readMmbShort();

			if (k != 1 && k != 0) {
				throw new IOException("Bad boolean");
			}

			boolean canceled = (k == 1);

			StringBuffer sb = new StringBuffer();

			sb.append("<a>" + n + "</a>");
			sb.append("<b>" + ((actual != null) ? actual.doubleValue() : 0)
					+ "</b>");
			sb.append("<c>" + ((first != null) ? first.doubleValue() : 0)
					+ "</c>");

			if (s != null && s.trim().length() > 0) {
				sb.append("<d>" + XMLText.convertTo(s) + "</d>");
			}

			sb.append("<e>" + canceled + "</e>");

			return sb.toString();
		} catch (RecordException e) {
			return null;
		}
	}

	/**
	 * The header is only set to code 0x3ea with count 1, not written; the caller writes it.
	 */
	public BlockHeader beginChunk() throws IOException {
		try {

			BlockHeader cs = new BlockHeader(file);

			cs.set(0, 0x3ea, 1);

			return cs;
		} catch (RecordException e) {
			return null;
		}
	}

	public void writeRecord(BudgetLine row) throws IOException {
		try {

			writeRecordHeader(file, row);

			CryptoUtil.writeSecureStringByteLen(file, row.getName());

			file.writeMmbShort((short) 0);

		} catch (RecordException e) {
		}
	}

	public static void writeRecordHeader(BudgetFile file, BudgetLine row)
			throws IOException {
		try {

			file.writeMmbLong(row.getSeqNo());

			// Rounded with 0 digits; the original total below stays 0 for lines that are neither a
			// BudgetCategory nor an Account.
			file.writeNumber(EPMath.round(row.getTotal(), 0));

			double firstTotal = 0;

			if (row instanceof BudgetCategory) {
				firstTotal = ((BudgetCategory) row).getOriginalTotal();
			} else if (row instanceof Account) {
				firstTotal = ((Account) row).getOriginal();
			}

			file.writeNumber(firstTotal);

			CryptoUtil.writeSecureStringByteLen(file, row.describe());

			// Writes 1 only for a plain-type line that is not a DetailLine, which readRecordXml
			// reads back as true.
			file.writeMmbShort((short) (row.getType() == BudgetLine.TYPE_PLAIN
					&& !(row instanceof DetailLine) ? 1 : 0));

		} catch (RecordException e) {
		}
	}

}
