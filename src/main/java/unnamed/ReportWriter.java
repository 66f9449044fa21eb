/*
 * Writes a plain-text report to a file through a PrintWriter. It writes raw text, fixed-width
 * fields padded on the left or right, and CRLF line breaks. On close it writes character 26 and
 * then closes the stream. The padding string set by writePadded stays in effect for later
 * writeAligned calls.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

/**
 * A writer of printable reports.<br>
 */
public class ReportWriter {
    private PrintWriter writer;
    public Report context;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    /**
     * Pattern "0" prints no fraction digits and uses DecimalFormat's default half-even rounding:
     * 12.5 gives "12" and 13.5 gives "14".
     */
    public DecimalFormat numberFormat = new DecimalFormat("0");
    private String padding = " ";

    /**
     * Leaves the writer null; setWriter must supply one before any write.
     */
    public ReportWriter() {

    }

    public ReportWriter(Report context,
                        File file)
            throws IOException {
        this.context = context;
        // An existing file is overwritten. Output is buffered until close() closes the writer.
        writer = new PrintWriter(
                new FileOutputStream(file));
    }

    /**
     * Aligns the given String in a right or left justified field of the given length,
     * padding it with the given padding string.
     */
    public void writePadded(String text,
                            int align,
                            int length,
                            String padding)
            throws IOException {
        try {
            // Stored in the field, so this padding also applies to later writeAligned calls until
            // it is changed.
            this.padding = padding;
            writeAligned(text, align, length);
        } catch (ReportWriteException rwe) {
        }
    }

    public void writeAligned(String text,
                             int align,
                             int length)
            throws IOException {
        StringBuffer padBuf = new StringBuffer();
        int delta;

        // A null text yields a field made only of padding.
        if (text == null) {
            delta = length;
        } else {
            padBuf.append(text);
            delta = (length - text.length());
        }
        // Padding is added delta times, so a padding string longer than one character makes the
        // field wider than length. Right alignment of "42" in width 5 with a single space gives "
        // 42".
        if (delta > 0) {
            // align is determined by insertion order
            if (align == ALIGN_LEFT) {
                for (int i = 0; i < delta; i++) {
                    padBuf.append(padding);
                }
            } else {
                for (int i = 0; i < delta; i++) {
                    padBuf.insert(0, padding);
                }
            }
        } else if (delta < 0) {
            padBuf.delete(length - 1, text.length() - 1);
        }
        writer.print(padBuf.toString());
    }

    /**
     * Write the given string to the report.
     */
    public void write(String text)
            throws IOException {
        try {
            // PrintWriter does not throw on I/O failure; such errors show only through
            // getWriter().checkError().
            writer.print(text);
        } catch (ReportWriteException rwe) {
        }
    }

    public void newLine()
            throws IOException {
        try {
            // Always writes CRLF, whatever the platform's line separator.
            writer.print('\r');
            writer.print('\n');
        } catch (ReportWriteException rwe) {
        }
    }

    public void close()
            throws IOException {
        try {
            writer.print((char) 26); // Ctrl-Z end-of-file marker
            writer.close();
        } catch (ReportWriteException rwe) {
        }
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public void setWriter(PrintWriter writer) {
        try {
            this.writer = writer;
        } catch (ReportWriteException rwe) {
        }
    }
}
