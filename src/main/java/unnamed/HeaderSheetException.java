/*
 * Unchecked exception with no state; HeaderSheetBuilder.getSheet returns null on catching it.
 */
package unnamed;

public class HeaderSheetException extends RuntimeException {
}
