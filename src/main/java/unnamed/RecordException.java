/*
 * Unchecked marker exception carrying no message or fields of its own.
 */
package unnamed;

public class RecordException extends RuntimeException {
}
