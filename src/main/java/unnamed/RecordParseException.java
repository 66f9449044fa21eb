/*
 * Unchecked exception with an empty body and the default constructor.
 */
package unnamed;

public class RecordParseException  extends RuntimeException {
}
