/*
 * Converts a budget file's info block between binary chunks and a compact XML fragment. When
 * reading, writeTo checks the outer block code 0x3c0, then six methods read sub-chunks 0x3c1 to
 * 0x3c6 in a fixed order through one shared BlockHeader. Each method appends single-letter
 * elements to a StringBuffer, and the buffer is finally written to a pipe. When writing,
 * writeContents emits the same sub-chunks in the same order from a RowListModel, and endChunk then
 * records the block's offset and length. Report header text gets caret codes on write, and
 * topsheet lines are split back into segments on read.
 */
package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class BudgetInfoWriter {

	public static final int VERSION_NEW = 2;

	public static final int VERSION_LEGACY = 1;

	public static final boolean ENABLE_SIGNATURE = true;

	public static final boolean STRICT_MODE = false;

	public static final boolean DEBUG_OUTPUT = false;

	public static final char SEPARATOR_CHAR = '-';

	/**
	 * Stored verbatim by writePasswordChunk as the password sub-chunk's string; appendPassword
	 * also uses its length as the largest length it accepts, so this string sits exactly at that
	 * bound.
	 */
	public static final String HASH_KEY = "12FED9806874ACE0948763500399883FD09C87D98E4590F9D87D98A765480AF1";

	public static final int DEFAULT_PREFIX_CODE = 65;

	public BudgetFile file;

	public ChunkHeader chunkWriter;

	/**
	 * File position just before the outer 0x3c0 header, captured by writeContents; endChunk
	 * subtracts it from the final position, so endChunk is only meaningful after writeContents.
	 */
	public int headerOffset = 0;

	public String prefixChar;

	public int endRow;

	public int startRow;

	public Double margin;

	public int fillIndex;

	public int colorIndex;

	public boolean autoSave;

	public boolean showRuler;

	public boolean showGrid;

	public String password;

	public Double scale;

	public int pageMode;

	public long headerValue;

	/**
	 * Shared by every sub-chunk: each append method calls read on it and each write method calls
	 * set, write and finish, so the methods must run in chunk order 0x3c1 to 0x3c6.
	 */
	public BlockHeader chunkHeader = null;

	public RowListModel dataSource = null;

	public StringBuffer buffer = new StringBuffer();

	/**
	 * Running totals that countItems adds to and writeCountChunk stores; they start at zero.
	 */
	public int sectionCount = 0;

	public int rowCount = 0;

	public int cellCount = 0;

	/**
	 * Leaves chunkHeader null; writeTo creates its own BlockHeader before any append method uses
	 * it.
	 */
	public BudgetInfoWriter(BudgetFile file, ChunkHeader chunkWriter)
			throws IOException {
		this.file = file;
		this.chunkWriter = chunkWriter;
	}

	public BudgetInfoWriter(BudgetFile file, RowListModel dataSource)
			throws IOException {
		this.file = file;
		this.chunkWriter = new ChunkHeader(file);
		this.dataSource = dataSource;
		this.chunkHeader = new BlockHeader(file);
		XorChecksum.computeChecksum("BInf", (short) 0);
	}

	/**
	 * Reads the outer header, then the six sub-chunks in the order the writer emits them, and
	 * writes the XML as bytes in the platform default charset. A wrong code throws IOException; an
	 * InvalidDataException returns quietly with nothing written.
	 */
	public void writeTo(PipedOutputStream out) throws IOException {
		try {

			chunkHeader = new BlockHeader(file);

			chunkHeader.read();

			if (chunkHeader.flags != 0x3c0) {
				throw new IOException("Wrong Budget Info Type");
			}

			buffer.append("<BInf id='3'>");

			appendVersion(file);

			appendPassword(file, chunkWriter.getChecksum());

			appendPreferences(file, chunkWriter.getChecksum());

			appendDates(file);

			appendCounts(file);

			appendReport(file, chunkWriter.getChecksum());

			buffer.append("</BInf>");

			out.write(buffer.toString().getBytes());

		} catch (InvalidDataException e) {
			return;
		}
	}

	/**
	 * Reads sub-chunk 0x3c1 as one long; writeVersionChunk stores the constant 6 here, so its
	 * output reads back as <a>6</a>.
	 */
	public final void appendVersion(BudgetFile file) throws IOException {
		try {

			chunkHeader.read();

			if (chunkHeader.flags != 0x3c1) {
				throw new IOException("Bad Version");
			}

			headerValue = file.readMmbLong();

			buffer.append("<a>" + headerValue + "</a>");

		} catch (InvalidDataException e) {
			return;
		}
	}

	public final void appendPassword(BudgetFile sf, byte checksum)
			throws IOException {
		try {

			chunkHeader.read();

			if (chunkHeader.flags != 0x3c2) {
				throw new IOException("Bad Password Chunk");
			}

			String data = CryptoUtil.readSecureStringByteLen(sf, checksum);

			int dlen = data.length();

			// Rejects data shorter than 2 characters or longer than HASH_KEY.
			if (dlen < 2 || dlen > HASH_KEY.length()) {
				throw new IOException("Bad Password Data");
			}

			byte[] decrypted = new byte[33];
			byte[] encrypted = data.getBytes();

			byte[] b = CryptoUtil.decodePassword(encrypted);

			// Only a non-null decode result that is not all whitespace produces a <b> element.
			if (b != null) {
				String password = new String(b);

				if (password != null && password.trim().length() > 0) {
					buffer.append("<b>" + XMLText.convertTo(password) + "</b>");
				}
			}

		} catch (InvalidDataException e) {
			return;
		}
	}

	/**
	 * Reads sub-chunk 0x3c3 into instance fields, then emits them as <c> to <n>. Count 1 selects
	 * the default string reader, and any other count selects the byte-length reader. Count 3 or
	 * more adds a margin number and two shorts; writePreferenceChunk sets 3, so its output takes
	 * both extended branches. This method does not catch InvalidDataException.
	 */
	public final void appendPreferences(BudgetFile file, byte checksum)
			throws IOException {
		chunkHeader.read();

		if (chunkHeader.flags != 0x3c3) {
			throw new IOException("Bad Pref");
		}

		boolean hasNewFields = false;

		boolean hasAdvancedFields = false;

		if (chunkHeader.getCount() != 1) {
			hasNewFields = true;
		}

		if (chunkHeader.getCount() >= 3) {
			hasAdvancedFields = true;
		}

		int op = file.readMmbShort();

		// Values outside 0 to 2 leave pageMode at its previous value, 0 on a new writer.
		if (op >= 0 && op <= 2) {
			pageMode = op;
		}

		scale = file.readNumber();

		if (hasNewFields) {
			password = CryptoUtil.readSecureStringByteLen(file, checksum);
		} else {
			password = CryptoUtil.readSecureStringDefault(file);
		}

		// Positional and mirroring writePreferenceChunk: its first flag lands in showGrid, its
		// constant false in showRuler, its second flag in autoSave.
		showGrid = file.readBool();
		showRuler = file.readBool();
		autoSave = file.readBool();

		op = file.readMmbShort();

		if (isValidCode(op)) {
			colorIndex = op;
		}

		op = file.readMmbShort();

		if (isValidCode(op)) {
			fillIndex = op;
		}

		byte b = file.readByte();

		// Only NUL, space or hyphen is kept; any other byte leaves prefixChar unchanged, which on
		// a new writer means null and no <j> element.
		if (isValidChar(b)) {
			prefixChar = (char) b + "";
		}

		if (hasAdvancedFields) {
			margin = file.readNumber();

			startRow = file.readMmbShort();
			endRow = file.readMmbShort();
		}

		// Fields not read in this call, such as margin, startRow and endRow under a count below 3,
		// keep their current values, with a null number written as 0.
		buffer.append("<c>" + pageMode + "</c>");

		buffer.append("<d>" + ((scale != null) ? scale.doubleValue() : 0)
				+ "</d>");

		if (password != null && password.trim().length() > 0) {
			buffer.append("<e>" + XMLText.convertTo(password) + "</e>");
		}

		buffer.append("<f>" + showGrid + "</f>");
		buffer.append("<g>" + autoSave + "</g>");
		buffer.append("<h>" + colorIndex + "</h>");
		buffer.append("<i>" + fillIndex + "</i>");

		if (prefixChar != null && prefixChar.length() > 0) {
			buffer.append("<j>" + XMLText.convertTo(prefixChar) + "</j>");
		}

		buffer.append("<k>" + ((margin != null) ? margin.doubleValue() : 0)
				+ "</k>");

		buffer.append("<l>" + startRow + "</l>");
		buffer.append("<m>" + endRow + "</m>");
		buffer.append("<n>" + showRuler + "</n>");
	}

	/**
	 * Accepts every code, so colorIndex and fillIndex always take the value just read.
	 */
	public final boolean isValidCode(int code) {
		return true;
	}

	public final boolean isValidChar(byte b) {
		return (b == 0 || b == 32 || b == 45);
	}

	/**
	 * Reads sub-chunk 0x3c4. Two leading longs are always read but appear as <t> and <u> only when
	 * the count is below 2. At count 2 or more, which writeDateChunk writes, two six-long
	 * LongRecords follow, and their describe output is appended instead.
	 */
	public final void appendDates(BudgetFile file) throws IOException {
		try {

			chunkHeader.read();

			if (chunkHeader.flags != 0x3c4) {
				throw new IOException("Bad Date!!");
			}

			long creation = file.readMmbLong();
			long modified = file.readMmbLong();

			if (chunkHeader.count >= 2) {
				LongRecord creationDate = new LongRecord();

				creationDate.first = file.readMmbLong();
				creationDate.second = file.readMmbLong();
				creationDate.third = file.readMmbLong();
				creationDate.fourth = file.readMmbLong();
				creationDate.fifth = file.readMmbLong();
				creationDate.sixth = file.readMmbLong();

				buffer.append(creationDate.describe());

				LongRecord modifiedDate = new LongRecord();

				modifiedDate.first = file.readMmbLong();
				modifiedDate.second = file.readMmbLong();
				modifiedDate.third = file.readMmbLong();
				modifiedDate.fourth = file.readMmbLong();
				modifiedDate.fifth = file.readMmbLong();
				modifiedDate.sixth = file.readMmbLong();

				buffer.append(modifiedDate.describe());

			} else {
				buffer.append("<t>" + creation + "</t>");
				buffer.append("<u>" + modified + "</u>");
			}

		} catch (InvalidDataException e) {
			return;
		}
	}

	/**
	 * Reads sub-chunk 0x3c5 as three values for <v>, <w> and <x>; the local sectionCount shadows
	 * the field, which stays unchanged.
	 */
	public final void appendCounts(BudgetFile file) throws IOException {
		try {

			chunkHeader.read();

			if (chunkHeader.flags != 0x3c5) {
				throw new IOException("Bad Object Count");
			}

			int sectionCount = file.readMmbLong();

			int actCount = file.readMmbLong();

			int item_count = file.readMmbLong();

			buffer.append("<v>" + sectionCount + "</v>");
			buffer.append("<w>" + actCount + "</w>");
			buffer.append("<x>" + item_count + "</x>");

		} catch (InvalidDataException e) {
			return;
		}
	}

	/**
	 * Reads sub-chunk 0x3c6 as eight strings in fixed order. Count exactly 2, as writeReportChunk
	 * writes, selects the keyed readers: byte-length for the first four and readSecureString for
	 * the last four. Any other count uses the default and plain readers. It does not catch
	 * InvalidDataException.
	 */
	public final void appendReport(BudgetFile file, byte checksum)
			throws IOException {
		chunkHeader.read();

		if (chunkHeader.flags != 0x3c6) {
			throw new IOException("Bad Report chunk");
		}

		boolean hasNewFields = (chunkHeader.count == 2) ? true : false;

		String companyName, accountTitle, accountNumber, revision, remarks, topsheetHeader, reportHeader, reportfooter;

		if (hasNewFields) {
			companyName = CryptoUtil.readSecureStringByteLen(file, checksum);
		} else {
			companyName = CryptoUtil.readSecureStringDefault(file);
		}

		if (hasNewFields) {
			accountTitle = CryptoUtil
					.readSecureStringByteLen(file, checksum);
		} else {
			accountTitle = CryptoUtil.readSecureStringDefault(file);
		}

		if (hasNewFields) {
			accountNumber = CryptoUtil
					.readSecureStringByteLen(file, checksum);
		} else {
			accountNumber = CryptoUtil.readSecureStringDefault(file);
		}

		if (hasNewFields) {
			revision = CryptoUtil.readSecureStringByteLen(file, checksum);
		} else {
			revision = CryptoUtil.readSecureStringDefault(file);
		}

		if (hasNewFields) {
			remarks = CryptoUtil.readSecureString(file, checksum);
		} else {
			remarks = CryptoUtil.readPlainString(file);
		}

		if (hasNewFields) {
			topsheetHeader = CryptoUtil.readSecureString(file, checksum);
		} else {
			topsheetHeader = CryptoUtil.readPlainString(file);
		}

		if (hasNewFields) {
			reportHeader = CryptoUtil.readSecureString(file, checksum);
		} else {
			reportHeader = CryptoUtil.readPlainString(file);
		}

		if (hasNewFields) {
			reportfooter = CryptoUtil.readSecureString(file, checksum);
		} else {
			reportfooter = CryptoUtil.readPlainString(file);
		}

		if (companyName != null && companyName.trim().length() > 0) {
			buffer.append("<y>" + XMLText.convertTo(companyName) + "</y>");
		}

		// Unlike its neighbours, this element is emitted even when the string is blank.
		buffer.append("<z>" + XMLText.convertTo(accountTitle) + "</z>");

		if (accountNumber != null && accountNumber.trim().length() > 0) {
			buffer.append("<A>" + XMLText.convertTo(accountNumber)
					+ "</A>");
		}

		if (revision != null && revision.trim().length() > 0) {
			buffer.append("<B>" + XMLText.convertTo(revision) + "</B>");
		}

		if (remarks != null && remarks.trim().length() > 0) {
			buffer.append("<C>" + XMLText.convertTo(remarks) + "</C>");
		}

		String tag = "TH";

		if (topsheetHeader != null && topsheetHeader.trim().length() > 0) {
			// A list stays null when no line fell into it; the checks below guard each getter
			// call.
			HeaderLayout layout = new HeaderLayout(topsheetHeader);

			buffer.append("<" + tag + "DR>");

			if (layout.centerItems != null) {
				buffer.append(buildSegments(layout.getCenterItems(),
						"<LFT>", "</LFT>", "D"));
			}

			if (layout.leftItems != null) {
				buffer.append(buildSegments(layout.getLeftItems(), "<CTR>",
						"</CTR>", "E"));
			}

			if (layout.rightItems != null) {
				buffer.append(buildSegments(layout.getRightItems(), "<RGT>",
						"</RGT>", "F"));
			}

			buffer.append("</" + tag + "DR>");
		}

		if (reportHeader != null && reportHeader.trim().length() > 0) {
			buffer.append("<G>" + XMLText.convertTo(reportHeader) + "</G>");
		}

		if (reportfooter != null && reportfooter.trim().length() > 0) {
			buffer.append("<H>" + XMLText.convertTo(reportfooter) + "</H>");
		}
	}

	/**
	 * Builds openTag, then one element per segment with alignment in stl, style in just and the
	 * converted text as content, then closeTag. Example: segment (192, "L", "Budget") with tag D
	 * gives <D stl='192' just='L'>Budget</D>.
	 */
	private final String buildSegments(HeaderSegment[] segments,
			String openTag, String closeTag, String tag) {
		StringBuffer sb = new StringBuffer();

		sb.append(openTag);

		for (int i = 0; i < segments.length; i++) {
			sb.append("<" + tag + " stl='" + segments[i].alignment + "' just='"
					+ segments[i].style + "'>"
					+ XMLText.convertTo(segments[i].text) + "</" + tag + ">");
		}

		sb.append(closeTag);

		return sb.toString();
	}

	/**
	 * Writes the outer 0x3c0 block, then sub-chunks 0x3c1 to 0x3c6 in the order writeTo reads
	 * them, and finishes the outer header only after all six. The preference and date helpers let
	 * InvalidDataException reach this method's catch. That catch skips the remaining chunks and
	 * the finish call.
	 */
	public void writeContents() throws IOException {
		try {

			BlockHeader cw = new BlockHeader(file);

			cw.set(0, 0x3c0, 1);

			// Captured before the header is written, so the length endChunk computes includes the
			// outer header itself.
			headerOffset = (int) file.getFilePointer();

			cw.write();

			writeVersionChunk(file);

			writePasswordChunk(file);

			writePreferenceChunk(file);

			writeDateChunk(file);

			writeCountChunk(file);

			writeReportChunk(file);

			cw.finish();

		} catch (InvalidDataException e) {
			return;
		}
	}

	/**
	 * Sets the ChunkHeader's start to headerOffset and its code to the bytes written since then.
	 * Example: headerOffset 100 with the file pointer at 460 gives 360.
	 */
	public ChunkHeader endChunk() throws IOException {
		try {
			chunkWriter.setWidth(0);

			chunkWriter.setName("BInf");

			chunkWriter.setHeight(4128);

			int length = (int) file.getFilePointer() - headerOffset;

			chunkWriter.setChunkCode(length);

			chunkWriter.setStartOffset(headerOffset);

			return chunkWriter;
		} catch (InvalidDataException e) {
			return null;
		}
	}

	private final void writeVersionChunk(BudgetFile sw) throws IOException {
		try {

			chunkHeader.set(0, 0x3c1, 1);
			chunkHeader.write();

			sw.writeMmbLong(6);

			chunkHeader.finish();

		} catch (InvalidDataException e) {
			return;
		}
	}

	/**
	 * Sub-chunk 0x3c2 holds HASH_KEY as a byte-length secure string, with its characters
	 * unchanged.
	 */
	private final void writePasswordChunk(BudgetFile file) throws IOException {
		try {

			chunkHeader.set(0, 0x3c2, 1);
			chunkHeader.write();

			char[] key = toChars(HASH_KEY);

			CryptoUtil.writeSecureStringByteLen(file, new String(key));

			chunkHeader.finish();

		} catch (InvalidDataException e) {
			return;
		}
	}

	private final char[] toChars(String s) {
		return s.toCharArray();
	}

	/**
	 * Writes sub-chunk 0x3c3 with count 3. The order must match appendPreferences: short, number,
	 * string, three booleans, two shorts, one byte, number, two shorts.
	 */
	private final void writePreferenceChunk(BudgetFile file) throws IOException {
		chunkHeader.set(0, 0x3c3, 3);
		chunkHeader.write();

		BudgetSettings prefs = dataSource.getPrefs();

		int pageOption = 0;

		String fringeType = prefs.getFringeLabel();

		// "Sum of Fringe Percentage" gives 1, "Fringe total / Line total" gives 2, and anything
		// else gives 0; a null label throws NullPointerException.
		if (fringeType.equals("Sum of Fringe Percentage")) {
			pageOption = 1;
		}

		if (fringeType.equals("Fringe total / Line total")) {
			pageOption = 2;
		}

		file.writeMmbShort((short) pageOption);

		file.writeNumber(prefs.getPercentageCutoff());

		CryptoUtil.writeSecureStringByteLen(file, prefs.getFringeAccount());

		Boolean pref = prefs.getFlag("2");

		file.writeBool(pref.booleanValue());

		file.writeBool(false);

		pref = prefs.getFlag("3");

		file.writeBool(pref.booleanValue());

		file.writeMmbShort((short) prefs.getAccountWidth());

		file.writeMmbShort((short) prefs.getCategoryWidth());

		String separatorStr = prefs.getSeparatorText();

		// Writes only the first character, cast to a byte; null or empty text writes 0. Example:
		// "-" writes 45, which appendPreferences accepts.
		char promptChar = (separatorStr != null && separatorStr.length() > 0) ? separatorStr
				.charAt(0) : '\0';

		file.write((byte) promptChar);

		// Called after the write, so the position passed is the one just past the byte.
		ExportToMMB.mmbWriter.logObject(file.getFilePointer(), (byte) promptChar,
				"write(byte)");

		file.writeNumber(prefs.getSeparator());

		// Values above 8 become -1 and negatives pass through. Example: 12 becomes -1, while 5
		// stays 5.
		short option = (short) prefs.getAboveCutoff();

		if (option > 8) {
			option = -1;
		}

		file.writeMmbShort(option);

		option = (short) prefs.getBelowCutoff();

		if (option > 8) {
			option = -1;
		}

		file.writeMmbShort(option);

		chunkHeader.finish();
	}

	/**
	 * Writes sub-chunk 0x3c4 with count 2, matching appendDates' LongRecord branch. It holds two
	 * 4-byte timestamps, then year, month, day, hour, minute and second for creation and for
	 * modification.
	 */
	private final void writeDateChunk(BudgetFile sw) throws IOException {
		chunkHeader.set(0, 0x3c4, 2);
		chunkHeader.write();

		long creationDate = dataSource.getOptions().getCreationDate().getTime();

		ByteBuffer buffer = ByteBuffer.allocate(8);

		// Milliseconds become whole seconds; ByteBuffer is big-endian by default, so bytes 4 to 7
		// are the low 32 bits, most significant first.
		buffer.putLong(creationDate / 1000);

		byte[] b = buffer.array();

		for (int i = 4; i < 8; i++) {
			sw.write(b[i]);
		}

		// Taken from the file's own last-modified stamp via toFile, not from the data source;
		// File.lastModified gives 0 when the time cannot be read.
		long modifiedDate = sw.toFile().lastModified();

		buffer.clear();

		buffer.putLong(modifiedDate / 1000);

		b = buffer.array();

		for (int i = 4; i < 8; i++) {
			sw.write(b[i]);
		}

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(creationDate);

		// Year is stored as its offset from 1900, and MONTH stays zero-based as Calendar reports
		// it, in the default time zone.
		sw.writeMmbLong(calendar.get(Calendar.YEAR) - 1900);

		sw.writeMmbLong(calendar.get(Calendar.MONTH));

		sw.writeMmbLong(calendar.get(Calendar.DATE));

		sw.writeMmbLong(calendar.get(Calendar.HOUR_OF_DAY));

		sw.writeMmbLong(calendar.get(Calendar.MINUTE));

		sw.writeMmbLong(calendar.get(Calendar.SECOND));

		calendar.setTimeInMillis(modifiedDate);

		sw.writeMmbLong(calendar.get(Calendar.YEAR) - 1900);

		sw.writeMmbLong(calendar.get(Calendar.MONTH));

		sw.writeMmbLong(calendar.get(Calendar.DATE));

		sw.writeMmbLong(calendar.get(Calendar.HOUR_OF_DAY));

		sw.writeMmbLong(calendar.get(Calendar.MINUTE));

		sw.writeMmbLong(calendar.get(Calendar.SECOND));

		chunkHeader.finish();
	}

	private final void writeCountChunk(BudgetFile file) throws IOException {
		try {

			chunkHeader.set(0, 0x3c5, 1);
			chunkHeader.write();

			// Counters are added to here, not reset.
			countItems();

			file.writeMmbLong(sectionCount);

			file.writeMmbLong(rowCount);

			file.writeMmbLong(cellCount);

			chunkHeader.finish();

		} catch (InvalidDataException e) {
			return;
		}
	}

	/**
	 * Writes sub-chunk 0x3c6 with count 2 so appendReport picks the keyed readers. It holds four
	 * byte-length strings (title, latest history, number, revision) and four secure strings
	 * (remarks, topsheet header, report header, report footer).
	 */
	private final void writeReportChunk(BudgetFile file) throws IOException {
		try {

			chunkHeader.set(0, 0x3c6, 2);
			chunkHeader.write();

			BudgetRecord options = dataSource.getOptions();

			CryptoUtil.writeSecureStringByteLen(file, options.getTitle());

			CryptoUtil.writeSecureStringByteLen(file, options
					.getLatestHistory());

			CryptoUtil.writeSecureStringByteLen(file, options.getNumber());

			CryptoUtil.writeSecureStringByteLen(file, options
					.getRevision());

			CryptoUtil.writeSecureString(file, options.getRemarks());

			CryptoUtil.writeSecureString(file, buildHeaderText());

			ReportPageSettings settings = dataSource.getStyle();

			String s = encodeSections(settings.getReportHeaderLeft(),
					settings.getReportHeaderCenter(),
					settings.getReportHeaderRight());

			CryptoUtil.writeSecureString(file, s);

			String t = encodeSections(settings.getReportFooterLeft(),
					settings.getReportFooterCenter(),
					settings.getReportFooterRight());

			CryptoUtil.writeSecureString(file, t);

			chunkHeader.finish();

		} catch (InvalidDataException e) {
			return;
		}
	}

	// Each header line is written as '@', a justification code, the text and a newline
	private final String buildHeaderText() {
		// Produces exactly 18 lines: 2 center lines, then 8 rounds of one left and one right line.
		// A line past an array's end carries only the two prefix characters, and entries beyond
		// the fixed counts are dropped.
		ReportPageSettings settings = dataSource.getStyle();

		StringBuffer sb = new StringBuffer();

		String[] topsheetCenterHeader = settings.getTopsheetHeaderCenterLines();
		int usedTopsheetCenterHeaderLineCount = 2;
		int prefixChar = 64;
		// mapAlignment returns 1 to 4, so the justification is written as a control character;
		// parseLine subtracts 2 to get -1 to 2 back.
		int alignment = mapAlignment(settings.getTopsheetCenterJustification());
		char just = (char) alignment;

		for (int i = 0; i < usedTopsheetCenterHeaderLineCount; i++) {
			sb.append((char) prefixChar);
			sb.append(just);
			if (i < topsheetCenterHeader.length) {
				sb.append(topsheetCenterHeader[i]);
			}
			sb.append('\n');
		}

		String[] topsheetLeftHeader = settings.getTopsheetHeaderLeftLines();

		String[] topsheetRightHeader = settings.getTopsheetHeaderRightLines();

		int usedTopsheetLeftHeaderLineCount = 8;

		alignment = mapAlignment(settings.getTopsheetLeftJustification());
		just = (char) alignment;

		char otherJust = (char) mapAlignment(settings
				.getTopsheetRightJustification());

		// Left and right lines alternate, so left lines land at positions 2, 4, ... and right
		// lines at 3, 5, ... of the whole text.
		for (int i = 0; i < usedTopsheetLeftHeaderLineCount; i++) {
			sb.append((char) prefixChar);
			sb.append(just);
			if (i < topsheetLeftHeader.length) {
				sb.append(topsheetLeftHeader[i]);
			}
			sb.append('\n');

			sb.append((char) prefixChar);
			sb.append(otherJust);
			if (i < topsheetRightHeader.length) {
				sb.append(topsheetRightHeader[i]);
			}
			sb.append('\n');
		}

		return sb.toString();
	}

	/**
	 * Maps a setting to 1 to 4: 2 gives 2, 0 gives 3, 4 gives 1, and any other value gives 4.
	 */
	private final int mapAlignment(int alignment) {
		int token = 2;
		switch (alignment) {
		case 2:
			token = 0;
			break;
		case 0:
			token = 1;
			break;
		case 4:
			token = -1;
			break;
		default:
			break;
		}
		return token + 2;
	}

	private final String convertPlaceholders(String s) {
		StringReader reader = new StringReader(s);

		StringBuffer sb = new StringBuffer();
		StringBuffer keyBuf = new StringBuffer();

		try {
			char b = (char) reader.read();

			int pos = 0;
			int maxlen = s.length();

			// pos counts characters consumed, including those inside placeholders, and bounds the
			// loop by the string length.
			while (b != (char) -1 && pos < maxlen) {
				if (b == '{') {
					keyBuf.append(b);

					while (b != (char) -1) {
						b = (char) reader.read();
						keyBuf.append(b);
						pos++;

						if (b == '}') {
							break;
						}
					}

					// An unterminated placeholder is dropped
					if (b == (char) -1) {
						break;
					}

					String ph = keyBuf.toString();

					if (ph.equals("{T}") || ph.equals("{D}")) {
						sb.append("^D");
					} else if (ph.equals("{P}")) {
						sb.append("^N");
					} else if (ph.equals("{C}")) {
						sb.append("^C");
					} else if (ph.equals("{F}")) {
						sb.append("^F");
					} else if (ph.equals("{M}")) {
						sb.append("^M");
					} else if (ph.equals("{REV#}")) {
						sb.append("^R");
					} else if (ph.equals("{BT}")) {
						sb.append("^T");
					} else if (ph.equals("{V}")) {
						sb.append("^V");
					} else if (ph.equals("{BN}")) {
						sb.append("^P");
					} else {
						sb.append(ph);
					}
					keyBuf.delete(0, keyBuf.length());
				} else {
					sb.append(b);
				}

				b = (char) reader.read();

				pos++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Joins the non-empty sections, each run through convertPlaceholders and then
	 * TokenExpander.expandTokens, and follows each with its marker: ^< left, ^| center, ^> right.
	 * Example: left "Page {P}" alone becomes "Page ^N" before expansion, followed by "^<".
	 */
	private final String encodeSections(String left, String center,
			String right) {
		StringBuffer sb = new StringBuffer();
		String converted = "";

		if (left != null && left.length() > 0) {
			converted = convertPlaceholders(left);
			converted = TokenExpander.expandTokens(converted);
			sb.append(converted);
			sb.append("^<");
		}

		if (center != null && center.length() > 0) {
			converted = convertPlaceholders(center);
			converted = TokenExpander.expandTokens(converted);
			sb.append(converted);
			sb.append("^|");
		}

		if (right != null && right.length() > 0) {
			converted = convertPlaceholders(right);
			converted = TokenExpander.expandTokens(converted);
			sb.append(converted);
			sb.append("^>");
		}

		return sb.toString();
	}

	/**
	 * Adds one to sectionCount per plain category, rowCount per plain account within it, and
	 * cellCount per plain, subtotal or subtotal-adjustment detail. Example: one plain category
	 * with two plain accounts, one holding three plain details and a subtotal, adds 1, 2 and 4. A
	 * null or empty row list adds nothing.
	 */
	public void countItems() {
		BudgetCategory s = null;

		Account a = null;
		DetailLine item = null;

		int num_sections = 0, num_rows = 0, num_items = 0;

		ArrayList sections = null;
		ArrayList rows = null;
		ArrayList details = null;

		rows = dataSource.getRows();

		if (rows == null || rows.isEmpty()) {
			return;
		}

		for (int i = 0; i < rows.size(); i++) {
			// Rows must be BudgetCategory, line items Account and details DetailLine, or the casts
			// throw ClassCastException.
			s = (BudgetCategory) rows.get(i);

			if (s.getType() == BudgetLine.TYPE_PLAIN) {
				sectionCount++;

				sections = s.getLineItems();

				if (sections == null || sections.isEmpty()) {
					continue;
				}

				for (int j = 0; j < sections.size(); j++) {
					a = (Account) sections.get(j);

					if (a.getType() == BudgetLine.TYPE_PLAIN) {
						rowCount++;

						details = a.getDetails();

						if (details == null || details.isEmpty()) {
							continue;
						}

						for (int k = 0; k < details.size(); k++) {
							item = (DetailLine) details.get(k);

							if (item.getType() == BudgetLine.TYPE_PLAIN) {
								cellCount++;
							} else if (item.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT
									|| item.getType() == BudgetLine.TYPE_SUBTOTAL) {
								cellCount++;
							}
						}

					}
				}
			}
		}
	}

	private class HeaderLayout {
		public ArrayList<HeaderSegment> leftItems;

		public ArrayList<HeaderSegment> centerItems;

		public ArrayList<HeaderSegment> rightItems;

        public HeaderLayout(String topsheetHeader) {
			StringTokenizer tokenizer = new StringTokenizer(topsheetHeader,
					"\n");

			String next;

			int lineNum = 0;

			while (tokenizer.hasMoreTokens()) {
				next = tokenizer.nextToken();

				int[] f = parseLine(next);

				if (lineNum < 2) {
					if (leftItems == null) {
						leftItems = new ArrayList<HeaderSegment>();
					}

					if (f == null) {
						leftItems.add(new HeaderSegment());
					} else {
						// Removes the two prefix characters that parseLine decoded, keeping only
						// the text.
						next = next.substring(2);
						leftItems.add(new HeaderSegment(f[0], ChunkConstants
								.toJustificationCode(f[1]), next));
					}
				} else {
					if (lineNum % 2 == 0) {
						if (centerItems == null) {
							centerItems = new ArrayList<HeaderSegment>();
						}

						if (f == null) {
							centerItems.add(new HeaderSegment());
						} else {
							next = next.substring(2);
							centerItems.add(new HeaderSegment(f[0],
									ChunkConstants.toJustificationCode(f[1]),
									next));
						}
					} else {
						if (rightItems == null) {
							rightItems = new ArrayList<HeaderSegment>();
						}

						if (f == null) {
							rightItems.add(new HeaderSegment());
						} else {
							next = next.substring(2);
							rightItems.add(new HeaderSegment(f[0],
									ChunkConstants.toJustificationCode(f[1]),
									next));
						}

					}
				}

				lineNum++;
			}

		}

		/**
		 * Null, or a line under two bytes in the platform charset, yields null and a default
		 * segment. Otherwise the result is the first byte XOR 0x80 and the second byte minus 2.
		 * Example: '@' (64) with justification byte 3 gives {192, 1}.
		 */
		private final int[] parseLine(String line) {
			int stl, just;
			int[] ret = null;

			if (line == null) {
				return null;
			}

			byte[] data = line.getBytes();

			if (data.length < 2) {
				return null;
			}

			stl = data[0] ^ 0x80;
			just = data[1] - 2;

			ret = new int[2];

			ret[0] = stl;
			ret[1] = just;

			return ret;
		}

		/**
		 * The list must be non-null, as appendReport checks before calling.
		 */
		public final HeaderSegment[] getCenterItems() {
			try {

				HeaderSegment[] items = new HeaderSegment[centerItems.size()];
				centerItems.toArray(items);

				return items;
			} catch (InvalidDataException e) {
				return null;
			}
		}

		public final HeaderSegment[] getRightItems() {
			try {

				HeaderSegment[] items = new HeaderSegment[rightItems.size()];
				rightItems.toArray(items);

				return items;
			} catch (InvalidDataException e) {
				return null;
			}
		}

		public final HeaderSegment[] getLeftItems() {
			try {

				HeaderSegment[] items = new HeaderSegment[leftItems.size()];
				leftItems.toArray(items);

				return items;
			} catch (InvalidDataException e) {
				return null;
			}
		}

	}

	/**
	 * The no-argument form, used for unparsable lines, keeps alignment 0, style "L" and empty
	 * text.
	 */
	private class HeaderSegment {
		public int alignment = 0;

		public String style = "L";

		public String text = "";

		public HeaderSegment() {
		}

		public HeaderSegment(int alignment, String justify, String text) {
			this.style = justify;
			this.alignment = alignment;
			this.text = text;
		}
	}

}
