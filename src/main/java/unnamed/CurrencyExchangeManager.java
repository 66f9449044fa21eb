/*
 * Moves the currency exchange table between the budget file and either XML or a workbook model.
 * writeTo reads a block flagged 600 holding base id, reversed base id and a currency count, then
 * streams a `<CurX>` element with one `<li>` per currency, each filled by a CurrencyRecord read
 * followed by a CurrencyInfo read. save writes that layout from the workbook's page cache and
 * records where it started. getHeader then fills the ChunkHeader with name "CurX", that start
 * offset and the byte length written since. getHeader therefore belongs after save; before it,
 * startPos is 0 and the size counts from the file's start.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.HashMap;

public class CurrencyExchangeManager {

    private ChunkHeader header;
    private BudgetFile file;
    private RowListModel workbook = null;
    /**
     * Set by save; getHeader measures the chunk size from this offset.
     */
    private int startPos = 0;

    /**
     * Reading constructor; workbook stays null, so save needs an instance from the other
     * constructor.
     */
    public CurrencyExchangeManager(BudgetFile targetFile, ChunkHeader incomingHeader) throws IOException {
        file = targetFile;
        header = incomingHeader;
    }

    public CurrencyExchangeManager(BudgetFile targetFile, RowListModel workbookModel) throws IOException {
        file = targetFile;
        workbook = workbookModel;


        header = new ChunkHeader(file);

        XorChecksum.computeChecksum("CurX", (short) 0);
    }

    /**
     * Reads from the file and writes XML into the pipe; any negative base, reversed or count value
     * throws IOException before a single byte reaches the pipe.
     */
    public void writeTo(PipedOutputStream pipedStream) throws IOException {
        BlockHeader chunk = new BlockHeader(file);
        chunk.read();
        int chunkFlags = chunk.flags;

        if (chunkFlags != 600) {
            throw new IOException("Wrong Currency Exchange Manger type");
        }

        long baseRate = file.readMmbLong();
        if (baseRate < 0) {
            throw new IOException("Corrupt Data");
        }

        long reversedBaseCurrency = file.readMmbLong();
        if (reversedBaseCurrency < 0) {
            throw new IOException("Corrupt Data");
        }

        long numOfCurrencies = file.readMmbLong();
        if (numOfCurrencies < 0) {
            throw new IOException("Corrupt Data");
        }

        // The id attribute is fixed at 6; hi carries the base currency value and ei the reversed
        // one.
        pipedStream.write(("<CurX id='" + 6 + "' hi='" + baseRate + "' ei='" + reversedBaseCurrency + "'>").getBytes());

        // One reader pair serves every currency; each call consumes the next record, so record and
        // info must alternate exactly in the file. A count of 0 yields an empty `<CurX>` element.
        CurrencyRecord currency = new CurrencyRecord(file, header);
        CurrencyInfo currencyInfo = new CurrencyInfo(file, header);

        for (int x = 0; x < numOfCurrencies; x++) {
            pipedStream.write("<li>".getBytes());
            pipedStream.write(currency.readCurrency().getBytes());
            pipedStream.write(currencyInfo.readXml().getBytes());
            pipedStream.write(("</li>").getBytes());
        }

        pipedStream.write("</CurX>".getBytes());
    }

    public void save() throws IOException {

        HashMap pageCache = workbook.getPageCache();
        int num_of_currencies = pageCache.size();

        int chunkHeaderLen = 12;

        startPos = (int) file.getFilePointer();

        BlockHeader chunk = new BlockHeader(file);
        chunk.set(chunkHeaderLen, 600, 1);

        chunk.write();

        Object[] keysList = pageCache.keySet().toArray();
        int baseCurrency = 0;
        int reversedBaseCurrency = 0;

        int foundBothBase = 0;

        // Stops after two flags are seen; a currency marked both base and reversed counts twice
        // and ends the scan at once. With no marked currency both ids are written as 0.
        for (int x = 0; x < keysList.length && foundBothBase < 2; x++) {
            CurrencyFormat currency = (CurrencyFormat) pageCache.get(keysList[x]);

            if (currency.getBase()) {
                baseCurrency = currency.getSeqNo();
                foundBothBase += 1;
            }
            if (currency.getReversed()) {
                reversedBaseCurrency = currency.getSeqNo();
                foundBothBase += 1;
            }
        }

        //base currency
        file.writeMmbLong(baseCurrency);

        //reversed BaseCurrency
        file.writeMmbLong(reversedBaseCurrency);

        //number of currencies
        file.writeMmbLong(num_of_currencies);

        // The header block is closed before the individual currency records follow it.
        chunk.finish();

        CurrencyFormat currency = null;
        CurrencyRecord writer = null;
        CurrencyInfo cinfo = null;

        // writes the currencies in sequence order
        for (int x = 0; x < num_of_currencies; x++) {

            // For each sequence number 0..n-1 the inner loop finds the first currency with that
            // seqNo, so seqNos 2, 0, 1 are written as 0, 1, 2. A seqNo outside 0..n-1 is never
            // written, and of duplicates only the first in key order is.
            for (int y = 0; y < num_of_currencies; y++) {
                currency = (CurrencyFormat) pageCache.get(keysList[y]);
                if (currency.getSeqNo() == x) {
                    writer = new CurrencyRecord(file, header);
                    writer.writeCurrency(currency);

                    cinfo = new CurrencyInfo(file, header);
                    cinfo.write(currency);

                    currency = null;
                    break;
                }
            }
        }
    }

    public ChunkHeader getHeader() throws IOException {
        try {
            // Width 0, name "CurX" and height 4128 are fixed; the chunk code is the bytes since
            // save began, e.g. start 1000 and pointer 1450 give 450.
            header.setWidth(0);
            header.setName("CurX");
            header.setHeight(4128);

            int curPos = (int) file.getFilePointer();
            int chunkSize = curPos - startPos;

            header.setChunkCode(chunkSize);
            header.setStartOffset(startPos);

            return header;

        } catch (CurrencyManagerException e) {
            return null;
        }
    }
} // end of class
