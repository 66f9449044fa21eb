/*
 * Unchecked exception caught throughout TopSheetReport, where each catch returns a fallback value
 * or does nothing.
 */
package unnamed;

public class TopSheetException extends RuntimeException {

}
