/*
 * Converts a budget file into one XML document streamed through a pipe. The constructor opens the
 * file read-only and creates a worker thread without starting it. main connects a PipedInputStream
 * to output, starts the worker, and copies every byte it receives into a file named after the
 * input with .export.xml appended. The worker writes the XML prolog, <doc> and an <FHdr> element
 * built from the file header, then calls readDirectory, which walks the chunk directory and hands
 * each recognised chunk to its own parser writing into the same pipe. The worker closes the pipe
 * on success and on IOException, and that close is what ends the copy loop in main.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;

public class MmbReader {

    public static final String version = "1.0.8";

    public static final String productName = "Classic MMB Read";

    /**
     * Record type constants, each equal to its numeric suffix.
     */
    public static final int RECORD_TYPE_0 = 0;
    public static final int RECORD_TYPE_1 = 1;
    public static final int RECORD_TYPE_2 = 2;
    public static final int RECORD_TYPE_3 = 3;
    public static final int RECORD_TYPE_4 = 4;
    public static final int RECORD_TYPE_5 = 5;
    public static final int RECORD_TYPE_6 = 6;
    public static final int RECORD_TYPE_7 = 7;
    public static final int RECORD_TYPE_8 = 8;
    public static final int RECORD_TYPE_9 = 9;
    public static final int RECORD_TYPE_10 = 10;
    public static final int RECORD_TYPE_11 = 11;
    public static final int RECORD_TYPE_12 = 12;
    public static final int RECORD_TYPE_13 = 13;
    public static final int RECORD_TYPE_14 = 14;

    public static final boolean DEBUG = false;

    /**
     * Set by the worker from the file header. readDirectory seeks to directoryOffset, so it must
     * run after the header has been read.
     */
    public int directoryOffset;
    public int headerVersion;
    public int headerLength;

    public BudgetFile reader;

    public MagicKeyChunk mgikRecords;
    /**
     * binfRecords, globalRecords, formatRecords, smgrRecords and unitRecords are set by
     * readDirectory when the matching chunk is met, and stay null otherwise.
     */
    public BudgetInfoWriter binfRecords;
    public GlobalManager globalRecords;
    public ExpressionStream exportParams;
    public FormatManager formatRecords;
    public SmgrChunk smgrRecords;
    public ConversionUnitManager unitRecords;

    /**
     * Most recent ExpP parser seen in the directory. A GlbM chunk receives whatever this holds
     * when that chunk is reached, which is null if no ExpP came before it.
     */
    public ExpressionStream lastExportParams;

    public ChunkReaderStub recordsRoot;
    public ChunkReaderStub accountsRoot;
    public ChunkReaderStub detailsRoot;

    /**
     * Write end of the pipe. A PipedInputStream must be connected to it before the worker writes,
     * as main does before calling start.
     */
    public PipedOutputStream output = new PipedOutputStream();
    public Thread worker;

    public MmbReader(String budgetPath) throws FileNotFoundException, IOException {

        //Init the file reader
        //
        reader = new BudgetFile(budgetPath, "r");

        System.out.println(productName + " " + version);

        // The thread is created here but not started; the caller starts it through getWorker after
        // connecting the pipe.
        worker = new Thread(new Runnable() {

                public void run(){

                    try {

                        //
                        //FHdr
                        //

                        int chunkCount = reader.readCount();

                        //Directory offset
                        directoryOffset = reader.readMmbLong();

                        // The header fields are read in a fixed order: count, directory offset,
                        // version, length, then two groups of small value, flags and size. They
                        // become elements a to j of <FHdr> in that order.
                        headerVersion = reader.readMmbShort();

                        headerLength = reader.readMmbLong();

                        int shrt1 = reader.readSmall();
                        int flgs1 = reader.readFlags();
                        int sze1 = reader.readSize();

                        int shrt2 = reader.readSmall();
                        int flgs2 = reader.readFlags();
                        int sze2 = reader.readSize();

                        StringBuffer buf = new StringBuffer();
                        // </doc> is written only after readDirectory returns, so when an
                        // IOException occurs the document is left without its closing tag.
                        output.write("<?xml version=\"1.0\"?><doc>".getBytes());

                        buf.append("<FHdr id='14'>");
                        buf.append("<a>" + String.valueOf(chunkCount) + "</a>");
                        buf.append("<b>" + String.valueOf(directoryOffset) + "</b>");
                        buf.append("<c>" + String.valueOf(headerVersion) + "</c>");
                        buf.append("<d>" + String.valueOf(headerLength) + "</d>");
                        buf.append("<e>" + String.valueOf(shrt1) + "</e>");
                        buf.append("<f>" + String.valueOf(flgs1) + "</f>");
                        buf.append("<g>" + String.valueOf(sze1) + "</g>");
                        buf.append("<h>" + String.valueOf(shrt2) + "</h>");
                        buf.append("<i>" + String.valueOf(flgs2) + "</i>");
                        buf.append("<j>" + String.valueOf(sze2) + "</j>");
                        buf.append("</FHdr>");

                        output.write(buf.toString().getBytes());

                        readDirectory();
                        output.write("</doc>".getBytes());

                        //Close the budget file
                        reader.close();

                        //Close the output stream
                        output.close();

                    } catch (IOException ex){
                        // On IOException the budget file and the pipe are closed here, and the
                        // trace goes to stdout.
                        ex.printStackTrace(System.out);
                        try {
                            reader.close();
                        } catch (IOException closeEx){
                        }
                        try {
                            output.close();
                        } catch (IOException closeEx){
                        }
                    }
                }
            }
        );
    }

    public Thread getWorker(){
        return worker;
    }

    public PipedOutputStream getOutput(){
        return output;
    }

    public final GlobalManager getGlobalRecords(){
        return globalRecords;
    }

    public final ExpressionStream getExportParams(){
        return exportParams;
    }

    public final ChunkReaderStub getRecordsRoot(){
        return recordsRoot;
    }

    public final void setAccountsRoot(ChunkReaderStub stub){
        try {
            accountsRoot = stub;
        } catch (ReaderException ex){
        }
    }

    public final void setDetailsRoot(ChunkReaderStub stub){
        try {
            detailsRoot = stub;
        } catch (ReaderException ex){
        }
    }
    /**
     * Create the chunk tree
     */
    public final void readDirectory() throws IOException {
        
        try {
            // The directory starts at the offset taken from the file header. A negative count is
            // rejected, and a count of zero yields no chunks.
            reader.seek(directoryOffset);

            int chunkCount = reader.readMmbLong();

            if (chunkCount < 0)
                throw new IOException("Bad Chunk Count");

            //Create and initialize the chunk stubs
            //
            ArrayList chunkList = new ArrayList();

            //initialize chunks
            //
            int chunkSubtypeCode = 0;

            for (int i=0; i < chunkCount; ++i){

                int ofs, len;
                // Each directory entry holds an offset and a length, a four-character name read as
                // two 2-character parts, then a type short and a version short.
                ofs = reader.readMmbLong();
                len = reader.readMmbLong();

                String tempName;
                tempName = reader.readString(2);

                // For L2 and L3 entries, the four bytes after the prefix are also read as the
                // subtype code. The position then moves back four bytes, so the name suffix and
                // the fields after it are read from those same bytes.
                if (tempName.equals("L2") || tempName.equals("L3")) {

                    // chunkSubtypeCode is not reset per entry, so an entry after an L2 or L3 one
                    // carries that entry's code. Entries before any such entry carry 0.
                    chunkSubtypeCode = reader.readMmbLong();

                    //advance back
                    reader.seek(reader.getFilePointer() - 4L);
                }

                String name = tempName + reader.readString(2);
                int typ = reader.readMmbShort();
                int verId = reader.readMmbShort();

                ChunkHeader c = new ChunkHeader(reader, ofs, len, name, typ, verId, chunkSubtypeCode);
                chunkList.add(c);
            }

            ChunkHeader chunks[] = (ChunkHeader[]) chunkList.toArray(new ChunkHeader[chunkList.size()]);

            // Chunks are handled in directory order, each after a seek to its own start offset.
            // This order decides which ExpP a later GlbM sees. Names starting with LI, and names
            // matching no branch, are passed over without output.
            for (int j=0; j < chunkCount; ++j){
            
                if (chunks[j].getName().equals("GlbM")){
                    reader.seek(chunks[j].startOffset);
                    // Parse Globals
                    globalRecords = new GlobalManager(reader, chunks[j]);
                    // Receives the parser of the last ExpP chunk before this one, or null.
                    globalRecords.setAttribWriter(lastExportParams);
                    globalRecords.writeTo(output);
                }

                else if (chunks[j].getName().equals("SMGR")){

                    reader.seek(chunks[j].startOffset);
                    smgrRecords = new SmgrChunk(reader, chunks[j]);
                    smgrRecords.writeTo(output);
                }

                else if (chunks[j].getName().equals("ObId")){
                    // Parse Object ID Lists
                    reader.seek(chunks[j].startOffset);
                    ObjectIdWriter objIdsWriter = new ObjectIdWriter(reader, chunks[j]);
                    objIdsWriter.writeIdList(output);
                }
                else if (chunks[j].getName().equals("ExpP"))
                {
                    reader.seek(chunks[j].startOffset);
                    // Parse Export Parameters
                    ExpressionStream p2 = new ExpressionStream(reader, chunks[j]);
                    p2.readExpressions(output);
                    // Kept so that a GlbM chunk later in the directory can use it.
                    lastExportParams = p2;
                }
                else if (chunks[j].getName().equals("Unit"))
                {
                    reader.seek(chunks[j].startOffset);
                    // Parse Conversion Units
                    unitRecords = new ConversionUnitManager(reader, chunks[j]);
                    unitRecords.writeXml(output);
                }
                else if (chunks[j].getName().equals("CurX"))
                {
                    reader.seek(chunks[j].startOffset);
                    // Parse Currency Exchange
                    CurrencyExchangeManager ch = new CurrencyExchangeManager(reader, chunks[j]);
                    ch.writeTo(output);
                }
                
                else if (chunks[j].getName().equals("FMGR"))
                {
                    reader.seek(chunks[j].startOffset);
                    // Parse Format
                    formatRecords = new FormatManager(reader, chunks[j]);
                    formatRecords.writeTo(output);
                }
                
                else if (chunks[j].getName().equals("MGik"))
                {
                    reader.seek(chunks[j].startOffset);
                    // Parse magic keys
                    MagicKeyChunk mgik = new MagicKeyChunk(reader, chunks[j]);
                    mgik.writeKeys(output);
                }
                else if (chunks[j].getName().equals("LIBH") ||
                (
                        chunks[j].getName().substring(0,2).equals("LI") ||
                        chunks[j].getName().equals("LIBE")
                ))
                {
                    // not exported
                }
                else if (chunks[j].getName().equals("BInf")){

                    reader.seek(chunks[j].startOffset);
                    binfRecords = new BudgetInfoWriter(reader, chunks[j]);
                    binfRecords.writeTo(output);
                }
                else if (chunks[j].getName().equals("FInf")){
                    // not exported
                }
                else if (chunks[j].getName().equals("GenA") ||
                (
                        chunks[j].getName().equals("CapS")
                    )){
                    // not exported
                }
                else if (chunks[j].getName().equals("ILGS")){
                    // not exported
                }
                else if (chunks[j].getName().equals("TopL"))
                {
                    reader.seek(chunks[j].startOffset);
                    TopsheetChunk ch = new TopsheetChunk(reader, chunks[j]);

                    // The topsheet output is wrapped in a fixed <TopS> element whose tp value is
                    // Integer.MAX_VALUE.
                    output.write("<TopS id='0' tp='2147483647'>".getBytes());
                    ch.writeTo(output);
                    output.write("</TopS>".getBytes());

                }   
                else if (chunks[j].getName().substring(0,2).equals("L2")){
                // Any remaining name starting with L2 is written as the ChunkWriter's child list
                // wrapped in <Acct id='1'>, with the chunk's depth as oid.
                reader.seek(chunks[j].startOffset);
                ChunkWriter amch = new ChunkWriter(reader, chunks[j]);

                output.write(("<Acct id='1' oid='" + chunks[j].depth + "'>").getBytes());
                    amch.writeChildList(output);
                output.write("</Acct>".getBytes());

                }

                else if (chunks[j].getName().substring(0,2).equals("L3")){
                    // L3 chunks are handled the same way as L2 ones, but wrapped in <Detl id='2'>.
                    reader.seek(chunks[j].startOffset);
                    ChunkWriter amch = new ChunkWriter(reader, chunks[j]);

                    output.write(("<Detl id='2' oid='" + chunks[j].depth + "'>").getBytes());
                    amch.writeChildList(output);
                    output.write("</Detl>".getBytes());
                }
            }

        } catch (ReaderException ex){
        }
    }

    /**
     * Entry point
     */
    public static void main(String[] args) {

        try {
            String outFile = null;

            // args[0] is a file name relative to AppDataSetup.budgetsDir. A missing argument ends
            // in the catch below with a printed stack trace.
            final MmbReader mmbReader = new MmbReader(AppDataSetup.budgetsDir + args[0]);

            PipedOutputStream out = mmbReader.getOutput();
            // The input end is connected before start, so the worker's first write already has a
            // reader. When this loop falls behind, the pipe's buffer fills and the worker's writes
            // block.
            PipedInputStream in = new PipedInputStream(out);
            mmbReader.getWorker().start();

            FileOutputStream fos = new FileOutputStream(AppDataSetup.budgetsDir + args[0] + ".export.xml");
            try {
                int bufInput;

                int ct = 0;

                // read returns -1 only after the worker has closed output and the buffer is
                // drained.
                while (-1 != (bufInput = in.read())){

                    fos.write(bufInput);
                }
            } finally {
                // Both streams are closed even if copying fails.
                in.close();
                fos.close();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
