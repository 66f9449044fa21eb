/*
 * Unchecked exception with no state; the cell editor's methods catch it and return a default
 * value.
 */
package unnamed;

@SuppressWarnings("serial")
public class EditorAbortException extends RuntimeException {

}
