/*
 * Handles the format manager chunk. The reading constructor parses a version short, a structure
 * table flagged 705, a fringe list and two FringeContribPool tables in that fixed order, and
 * writeTo replays them as one `<FMgr>` element. save writes the matching layout inside a block
 * flagged 701 from a RowListModel, after which getHeader fills the ChunkHeader with name "FMGR",
 * start offset and byte size. The static chunkCache maps structure ids to IntList trees:
 * readChunkInfo fills it, writeChunk replaces it with HeaderWriter's primary table, and writeTo
 * and save each clear it at their end. Because it is static, every instance shares it.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.BitSet;
import java.util.HashMap;

public class FormatManager {

    public ChunkHeader header;
    public BudgetFile file;
    /**
     * Stays 4 until the reading constructor or save replaces it.
     */
    public int version = 4;
    public static HashMap chunkCache;
    /**
     * Left at 0 when the structure table block has a count below 2.
     */
    public int ucvVersion;
    public FringeContribPool afterTable;
    public FringeContribPool cftTable;
    public FringeExporter formatRecords;
    private String chunkInfo;
    private RowListModel workbook = null;

    private int startPos = 0;

    static {
        try {

            chunkCache = new HashMap();
        } catch (FormatException e) {
        }
    }

    /**
     * All parsing happens here, so a wrong flag or malformed stream surfaces as IOException at
     * construction rather than in writeTo.
     */
    public FormatManager(BudgetFile targetFile, ChunkHeader incomingHeader) throws IOException {

        file = targetFile;
        header = incomingHeader;
        // The header is read first because its checksum decodes the fringe list strings below.
        header.readHeader();

        version = file.readMmbShort();

        chunkInfo = readChunkInfo();

        formatRecords = new FringeExporter();
        formatRecords.readFringeList(file, header.getChecksum());

        afterTable = new FringeContribPool();
        afterTable.read(file);

        cftTable = new FringeContribPool();
        cftTable.read(file);

    }

    /**
     * Writing constructor: the pools start empty and chunkInfo stays null, so writeTo expects an
     * instance from the reading constructor.
     */
    public FormatManager(BudgetFile targetFile, RowListModel workbookModel) throws IOException {
        file = targetFile;
        workbook = workbookModel;


        header = new ChunkHeader(file);

        XorChecksum.computeChecksum("FMGR", (short) 0);

        formatRecords = new FringeExporter();

        afterTable = new FringeContribPool();
        cftTable = new FringeContribPool();
    }

    public void writeTo(PipedOutputStream pipedStream) throws IOException {
        try {

            pipedStream.write(("<FMgr id='9' pst='" + version + "'>").getBytes());

            pipedStream.write(this.chunkInfo.getBytes());

            pipedStream.write(formatRecords.getXml().toString().getBytes());

            pipedStream.write("<Aft fid='aft'>".getBytes());
            pipedStream.write(afterTable.getXml().toString().getBytes());
            pipedStream.write("</Aft>".getBytes());

            pipedStream.write("<Cft fid='cft'>".getBytes());
            pipedStream.write(cftTable.getXml().toString().getBytes());
            pipedStream.write("</Cft>".getBytes());

            pipedStream.write("</FMgr>".getBytes());

            // Trees cached by readChunkInfo are discarded once the XML has been written.
            chunkCache.clear();
        } catch (FormatException e) {
        }
    }

    /**
     * Each structure is stored as id, value count, target depth, then that many values; each value
     * becomes an `<a>` under `<li sid>` and is folded into an IntList tree cached under the id.
     */
    private final String readChunkInfo() throws IOException {

        BlockHeader blockHeader = new BlockHeader(file);
        blockHeader.read();

        int chunkInfoType = blockHeader.flags;

        if (chunkInfoType != 705) {
            throw new IOException("Corrupt Data, invalid chunkInfoType=" + chunkInfoType);
        }

        StringBuffer sb = new StringBuffer();

        sb.append("<Fsp fid='fsp'>");

        int count = file.readMmbLong(); //number of chunk structures to read

        int chunkIdentifier = 0;
        int depth = -1;
        int value = 0;

        for (int x = 0; x < count; x++) {
            chunkIdentifier = file.readMmbLong(); //chunk structure ID
            int size = file.readMmbLong(); //count of values in the structure
            depth = file.readMmbLong();

            IntList tree = null;

            sb.append("<li sid='" + chunkIdentifier + "'>");

            for (int y = 0; y < size; y++) {
                value = file.readMmbLong();
                // The first value starts the list and each later one wraps the list built so far,
                // so values 3, 5 give IntList(IntList(3), 5).
                if (tree == null) {
                    tree = new IntList(value);
                } else {
                    tree = new IntList(tree, value);
                }
                sb.append("<a>" + value + "</a>");
            }

            // A structure with zero values yields an empty `<li>` and no cache entry.
            if (tree != null) {
                // increment or decrement is called, one call per pass, until the tree's depth
                // equals the stored depth; tree depth 2 against stored depth 4 calls increment
                // while depth is below 4.
                while (tree.depth != depth) {
                    if (tree.depth < depth) {
                        tree.increment();
                    } else {
                        tree.decrement();
                    }
                }

                // A repeated id overwrites the tree cached for it earlier.
                chunkCache.put(new Long(chunkIdentifier), tree);

                tree = null;
            }
            sb.append("</li>");
        }

        ucvVersion = 0;
        // A count of 2 or more means a trailing ucv short follows; writeChunk sets count 2 and
        // writes 1 there.
        if (blockHeader.getCount() >= 2) {
            ucvVersion = file.readMmbShort();
            sb.append("<ucv ver='2'>" + ucvVersion + "</ucv>");
        }

        sb.append("</Fsp>");

        return sb.toString();
    }

    /**
     * Linear search: true only when version equals an entry of ChunkConstants.STEP_VALUES, false
     * otherwise.
     */
    private final boolean hasKnownFormat() {
        try {

            boolean isKnownPfmt = false;

            int[] compatFormats = ChunkConstants.STEP_VALUES;

            for (int x = 0; x < compatFormats.length; x++) {
                if (compatFormats[x] == version) {
                    isKnownPfmt = true;
                    break;
                }
            }

            return isKnownPfmt;

        } catch (FormatException e) {
            return false;
        }
    }

    public void save() throws IOException {
        try {

            // Captured before the block header so getHeader's size covers the whole chunk.
            startPos = (int) file.getFilePointer();

            BlockHeader chunk = new BlockHeader(file);
            chunk.set(0, 701, 1);
            chunk.write();

            // Stored as the budget id plus one; the import sets the budget id to it less one.
            version = workbook.getPrefs().getBudgetId() + 1;
            file.writeMmbShort((short) version);

            // writeChunk swaps chunkCache for HeaderWriter's primary table, so the written table
            // comes from that table and not from trees read earlier.
            writeChunk(file);

            formatRecords.writeFringeList(file, workbook);

            afterTable.writePending(file);

            cftTable.writePending(file);



            chunk.finish();

            chunkCache.clear();

        } catch (FormatException me) {
        }
    }

    /**
     * Structure ids are narrowed from Long to int, and every entry is written with depth 1
     * whatever depth its tree carries; the value count is the tree size.
     */
    public void writeChunk(BudgetFile targetFile) throws IOException {
        BlockHeader chunk = new BlockHeader(targetFile);
        chunk.set(0, 705, 2);
        chunk.write();

        chunkCache = HeaderWriter.getPrimaryTable();

        long numberOfChunks = chunkCache.size();
        targetFile.writeMmbLong((int) numberOfChunks);

        Object[] keys = chunkCache.keySet().toArray();

        for (int x = 0; x < numberOfChunks; x++) {

            IntList tree = (IntList) chunkCache.get(keys[x]);

            if (tree != null) {

                targetFile.writeMmbLong((int) ((Long) keys[x]).longValue());

                long treeSize = tree.size();
                targetFile.writeMmbLong((int) treeSize);

                long defaultDepth = 1L;
                targetFile.writeMmbLong((int) defaultDepth);

                for (int y = 0; y < treeSize; y++) {
                    Object value = tree.get(y);
                    // Tree values must be Long objects; anything else fails the cast with
                    // ClassCastException.
                    targetFile.writeMmbLong((int) ((Long) value).longValue());
                }

                tree = null;
            }
        }

        ucvVersion = 1;
        targetFile.writeMmbShort((short) ucvVersion);

        chunk.finish();

    }

    /**
     * Chunk size is the bytes since save began, e.g. start 200 and pointer 900 give 700; a
     * FormatException returns null.
     */
    public ChunkHeader getHeader() throws IOException {
        try {
            header.setWidth(0);
            header.setName("FMGR");
            header.setHeight(4128);

            int curPos = (int) file.getFilePointer();
            int chunkSize = curPos - startPos;

            header.setChunkCode(chunkSize);
            header.setStartOffset(startPos);

            return header;

        } catch (FormatException e) {
            return null;
        }
    }

    /**
     * For each set bit, looks up the template entry at that index and, if present, appends its
     * Fringe index to retList, then registers the list and returns HeaderWriter's id. A null bit
     * set returns -1 with nothing registered; bits 1 and 3 with only entry 3 present add one
     * index. bits.size() counts allocated bits, so trailing clear bits are visited too.
     */
    public static int encodeSelection(BitSet bits, SparseObjectArray template, IntList retList) {
        try {

            int chunkName = -1;

            if (bits != null) {

                Fringe entry;

                for (int x = 0; x < bits.size(); x++) {
                    if (bits.get(x)) {
                        entry = (Fringe) template.get(x);
                        if (entry != null) {
                            retList.add(entry.getIndex());
                        }
                    }
                }
                chunkName = HeaderWriter.registerPrimary(retList);
            }

            return chunkName;

        } catch (FormatException e) {
            return 0;
        }
    }
}
