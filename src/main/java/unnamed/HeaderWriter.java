package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HeaderWriter {
    // The 24 bytes BudgetFile.checkHeader reads: the PFM signature PfmFileFilter looks for, padded.
    public static final String HEADER_PREFIX = "** PFM binary file **\032\u0000\u0000";
    public static final String FORMAT_VERSION = "3.0";

    private static HashMap primaryTable;
        // Registered primary entries, keyed by registration number.
    private static HashMap secondaryTable;
        // Registered secondary entries, keyed by registration number.
    private static int primaryCount;
    private static int secondaryCount;
    
    static {
        primaryTable = new HashMap();
        secondaryTable = new HashMap();
        primaryCount = 0;
        secondaryCount = 0;
    }
        
    private BudgetFile file = null;
    private int headerOffset;
    private int endOffset;
    private int headerFlags;
    private int objectCount;

    private int formatA;
    private int formatB;

    private long magicA;           // packed 'M', 'm', 'B', 'a'
    private long versionA;

    private long magicB;           // packed 'M', 'm', 'B', 'a'
    private long versionB;

    public HeaderWriter(String filename, RowListModel rowListModel) {
        try {
            this.file = new BudgetFile(filename, "rw");
            
            initFields();

            writeHeaders(file);
            if (EPBudgeting.verbose)
                System.out.println("Headers are DONE");

            Object tempPrimaryKey = null;
            ArrayList chunks = new ArrayList();

            BudgetInfoWriter budgetInfoWriter = new BudgetInfoWriter(file, rowListModel);
            budgetInfoWriter.writeContents();
            chunks.add(budgetInfoWriter.endChunk());
            if (EPBudgeting.verbose)
                System.out.println("BUDGET INFO is DONE");

            GlobalManager globalManager = new GlobalManager(file, rowListModel);
            globalManager.save();
            chunks.add(globalManager.getHeader());
            if (EPBudgeting.verbose)
                System.out.println("GLOBALS is DONE");

            ConversionUnitManager conversionUnitManager = new ConversionUnitManager(file, rowListModel);
            conversionUnitManager.save();
            chunks.add(conversionUnitManager.startUnit());
            if (EPBudgeting.verbose)
                System.out.println("UNIT is DONE");

            MagicKeyChunk magicKeyChunk = new MagicKeyChunk(file, rowListModel);
            magicKeyChunk.readKeys();
            chunks.add(magicKeyChunk.finishChunk());
            if (EPBudgeting.verbose)
                System.out.println("Magic Key is DONE");

            CurrencyExchangeManager currencyExchangeManager = new CurrencyExchangeManager(file, rowListModel);
            currencyExchangeManager.save();
            chunks.add(currencyExchangeManager.getHeader());
            if (EPBudgeting.verbose)
                System.out.println("currency is DONE");

            TopsheetChunk topsheet = new TopsheetChunk(file, rowListModel);
            topsheet.load();
            chunks.addAll(topsheet.getChunks());
            if (EPBudgeting.verbose)
                System.out.println("topsheet, account, detail is DONE");

            FormatManager formatManager = new FormatManager(file, rowListModel);
            formatManager.save();
            chunks.add(formatManager.getHeader());
            if (EPBudgeting.verbose)
                System.out.println("FRINGE is DONE");

            SmgrChunk smgrChunk = new SmgrChunk(file, rowListModel);
            smgrChunk.writeChunk();
            chunks.add(smgrChunk.buildHeader());
            if (EPBudgeting.verbose)
                System.out.println("GROUP is DONE");

            ExpressionStream expressionStream = new ExpressionStream(file, rowListModel);
            expressionStream.writeSymbolTable();
            chunks.add(expressionStream.endSection());
            if (EPBudgeting.verbose)
                System.out.println("Expression is DONE");

            ObjectIdWriter objectIdWriter = new ObjectIdWriter(file, rowListModel);
            objectIdWriter.beginChunk();
            chunks.add(objectIdWriter.finishChunk());
            if (EPBudgeting.verbose)
                System.out.println("Object ID is DONE");

            endOffset = (int) file.getFilePointer();

            // number of chunks
            file.writeMmbLong(chunks.size());

            for (int i=0; i<chunks.size(); i++) {
                ChunkHeader currentChunk = (ChunkHeader) chunks.get(i);
                currentChunk.writeHeader();
            }

            // write the end offset into the header block
            file.seek(this.headerOffset);
            file.writeMmbLong(this.endOffset);
            
            if (EPBudgeting.verbose)
                System.out.println("PFM Headers is DONE");
        } catch(IOException e) {
            e.printStackTrace(System.out);
            MessageUtil.showWarningDialog(null, "Classic MMB Export", "117", "Export Failed: " + e.toString());
        }
        finally {
            try {
                file.close();
                file = null;
                if (primaryTable != null)
                    primaryTable.clear();
                if (secondaryTable != null)
                    secondaryTable.clear();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                MessageUtil.showWarningDialog(null, "MMB Export", "124", "Failed to close the file.");
            }
        }
    }

    private final void initFields() {
        endOffset = 0;
        headerFlags = 0;
        objectCount = 0;

        formatA = 7;
        magicA = magicValue();
        versionA  = versionValue();
        formatB = 7;
        magicB  = magicValue();
        versionB  = versionValue();
    }
    
    private final long magicValue() {
        return packChars('M', 'm', 'B', 'a');
    }
    
    private final long packChars(char a, char b, char c, char d) {
        return packShort(c, d) << 16 | packShort(a, b);
    }
    
    private final short packShort(char a, char b) {
        return (short) (b << 8 | a);
    }
    
    private final long versionValue() {
        return parseVersion("5.3");
    }

    private final long parseVersion(String format_version) {
        int aux = 0;
        int bux = 0;
        int cux = 0;
        int dux = 128; // fixed value = 128
        int firstDot = format_version.indexOf('.');
        aux = Integer.parseInt(format_version.substring(0, firstDot));
        String lastPart = format_version.substring(firstDot + 1);
        // the remaining part is cut at the position of the first dot
        bux = Integer.parseInt(lastPart.substring(0, firstDot));
        lastPart = lastPart.substring(firstDot);
        if (lastPart == null | (lastPart != null && lastPart.trim().length() == 0))
            cux = 0;
        else
            cux = Integer.parseInt(lastPart);
        return packBytes(aux, bux, dux, cux);
    }

    private final long packBytes(int a, int b, int c, int d) {
        return ((long) a << 24) + ((long) b << 16) + ((long) c << 8) + d;
    }

    private final void writeHeaders(BudgetFile stream) throws IOException {
        writeFileId(stream);
        writeHeaderBlock(stream);
    }

    private final void writeFileId(BudgetFile outputStream) throws IOException {
        outputStream.write(HEADER_PREFIX.getBytes());
        ExportToMMB.mmbWriter.logObject(outputStream.getFilePointer(),/* output position */
                        HEADER_PREFIX,
                        "doWriteFileID");                                             /* the method  */
    }

    private final void writeHeaderBlock(BudgetFile outputStream) throws IOException {
        outputStream.writeCount((int) this.parseVersion(HeaderWriter.FORMAT_VERSION));
        this.headerOffset = (int) outputStream.getFilePointer();
        outputStream.writeMmbLong(0);
        outputStream.writeMmbShort((short) this.headerFlags);
        outputStream.writeMmbLong(this.objectCount);
        outputStream.writeSmall((short) this.formatA);
        outputStream.writeFlags((int) this.magicA);
        outputStream.writeSize((int) this.versionA);
        outputStream.writeSmall((short) this.formatB);
        outputStream.writeFlags((int) this.magicB);
        outputStream.writeSize((int) this.versionB);
    }
    
    public void close() {
        try {
            this.file.close();
        } catch (Exception e) {
            e.printStackTrace();    
        }
    }
    
    public static int registerPrimary(IntList keys) {
        primaryCount++;
        primaryTable.put(new Long(primaryCount), keys);
        return primaryCount;
    }
    
    public static int registerSecondary(IntList keys) {
        secondaryCount++;
        secondaryTable.put(new Long(secondaryCount), keys);
        return secondaryCount;
    }

    public static HashMap getPrimaryTable() {
        return primaryTable;
    }
    
    public static HashMap getSecondaryTable() {
        return secondaryTable;
    }

}
