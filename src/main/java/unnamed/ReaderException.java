/*
 * Unchecked marker exception caught in MmbReader's readDirectory and root setters.
 */
package unnamed;

public class ReaderException extends RuntimeException {
}
