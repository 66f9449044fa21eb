/*
 * Unchecked marker exception caught in SummaryRecord's readXml, readHeader and write.
 */
package unnamed;

public class SummaryRecordException extends RuntimeException {
}
