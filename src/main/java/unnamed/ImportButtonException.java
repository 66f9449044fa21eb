/*
 * Unchecked exception, caught by the import frame's cancel button action.
 */
package unnamed;

public class ImportButtonException extends RuntimeException {
}
