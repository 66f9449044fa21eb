package unnamed;

import java.io.IOException;

/**
 * Encodes an object and everything it refers to onto an output.
 */
public interface ObjectWriter {

    /**
     * @param value The object to write.
     * @param seed  The context passed to every ValueConverter.
     */
    void write(Object value, Object seed) throws IOException;
}
