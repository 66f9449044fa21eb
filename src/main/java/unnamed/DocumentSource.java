package unnamed;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

/**
 * A factory for the writer and reader of one encoded format.
 */
public interface DocumentSource {

    ObjectWriter createWriter(Writer out, Map<Class,ValueConverter> converters, Map<Class,String> cnMap);

    ReadContext createReader(Reader in, Map<Class,ValueConverter> converters, Map<String,Class> icMap);
}
