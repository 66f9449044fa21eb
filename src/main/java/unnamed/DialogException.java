/*
 * Unchecked marker exception with no state, caught around the file chooser's dialog operations.
 */
package unnamed;

public class DialogException extends RuntimeException {
}
