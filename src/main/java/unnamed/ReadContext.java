package unnamed;

import java.io.IOException;

/**
 * Reads back an object written by an ObjectWriter.
 */
public interface ReadContext {

    /**
     * @param seed The context passed to every ValueConverter.
     * @return The object that was written first.
     */
    Object read(Object seed) throws IOException;
}
