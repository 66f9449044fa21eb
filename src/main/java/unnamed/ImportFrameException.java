/*
 * Unchecked exception, caught by the import frame's open and close listeners.
 */
package unnamed;

public class ImportFrameException extends RuntimeException {
}
