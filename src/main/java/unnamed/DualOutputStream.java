/*
 * Sends each write, flush and close to two streams, primary first, so the second keeps a copy of
 * the output.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to two streams, so that a copy of the output is kept.
 */
public class DualOutputStream extends OutputStream {

    private final OutputStream primary;
    private final OutputStream copy;

    public DualOutputStream(OutputStream primary, OutputStream copy) {
        this.primary = primary;
        this.copy = copy;
    }

    @Override
    public void write(int b) throws IOException {
        // If primary throws, copy misses these bytes, so the two streams can differ after a
        // failure.
        primary.write(b);
        copy.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        primary.write(b, off, len);
        copy.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        primary.flush();
        copy.flush();
    }

    @Override
    public void close() throws IOException {
        // The finally block still closes copy when closing primary throws.
        try {
            primary.close();
        } finally {
            copy.close();
        }
    }
}
