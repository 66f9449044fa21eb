/*
 * Loads a library entry from a file made of a 3-byte prefix and three length-prefixed sections:
 * properties, accounts and notes, in that order. Each section is decrypted with a key label built
 * from the section name and the prefix, then inflated and SAX-parsed by its own handler. The
 * properties and accounts handlers fill one shared ProjectData, the accounts handler also fills
 * the fringe-pool list, and the notes handler collects notes text. Sections must be read in this
 * order, since each readSection starts where the previous one ended.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.InflaterInputStream;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ReportParser {

    private SAXParser xmlParser = new SAXParser();

    /**
     * The file is closed in the finally block on every path, including when decryption or parsing
     * throws.
     */
    public LibraryEntry parseFile(File aFile, String aFilepoint) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(aFile, "r");
        try {
            ReportParser parser = new ReportParser();
            ProjectData project = new ProjectData();
            StringBuilder notes = new StringBuilder();
            ArrayList fringePools = new ArrayList<>();

            PasswordCipher cipher = EPBudgeting.getCipherManager();

            // The first three bytes become part of every section's decryption label, so changing
            // the prefix changes all three decryptions.
            byte[] tag =  new byte[3];
            raf.read(tag);
            String prefix = new String(tag);

            // Each section adds a different extra byte count to its stored length: 10, 20 and 3.
            byte[] encryptedProperties = readSection(raf, 10);

            byte[] decryptedProperties = cipher.decrypt("prop@" + prefix, encryptedProperties);
            // Properties are parsed before accounts, so the accounts handler sees the project as
            // the properties filled it.
            parser.parseSection(decryptedProperties, new XmlLoadHandler(project));

            byte[] encryptedAccounts = readSection(raf, 20);

            byte[] decryptedAccounts = cipher.decrypt("acct@" + prefix, encryptedAccounts);
            parser.parseSection(decryptedAccounts, new LibraryXmlHandler(project, fringePools));

            byte[] encryptedNotes = readSection(raf, 3);

            byte[] decryptedNotes = cipher.decrypt("info@" + prefix, encryptedNotes);
            parser.parseSection(decryptedNotes, new NoteTextHandler(notes));

            LibraryEntry entry = new LibraryEntry(fringePools, project);
            if (notes.length() != 0) {
                // Non-empty notes are appended to the title after a dash, for example name and
                // notes become "name – notes".
                aFilepoint += " – " + notes;
            }

            entry.setTitle(aFilepoint);

            return entry;
        } finally {
            raf.close();
        }
    }

    /**
     * Reads a 4-byte big-endian length, adds extra and reads that many bytes; a stored 100 with
     * extra 20 reads 120 bytes.
     */
    private static byte[] readSection(RandomAccessFile raf, int extra) throws IOException {
        int size = raf.readInt() + extra;
        // Rejects a negative size or one larger than the whole file before allocating the array.
        if (size < 0 || size > raf.length()) {
            throw new IOException("Corrupt Data, section length=" + size);
        }
        byte[] data = new byte[size];
        raf.read(data);
        return data;
    }

    /**
     * Replaces the content handler on each call, so the parser instance can be reused for section
     * after section. The data is zlib-inflated as it is parsed; an InflateException is swallowed,
     * while SAX and I/O errors reach the caller.
     */
    private final void parseSection(byte[] data, ContentHandler handler) 
        throws SAXException, IOException
    {

        try
        {
            // no external entities or DTDs are loaded from the section data
            xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The handler is set after the features, just before parsing, so each section's events
            // go only to its own handler.
            xmlParser.setContentHandler(handler);
            ByteArrayInputStream bytesStream = new ByteArrayInputStream(data);
            // Sections are stored compressed, so the parser reads through an inflating stream, not
            // the raw bytes.
            InflaterInputStream inflaterStream = new InflaterInputStream(bytesStream);
            xmlParser.parse(new InputSource(inflaterStream));
            inflaterStream.close();
        }
        catch( InflateException iexan )
        {

        }
    }
}
