/*
 * Unchecked exception with no members; HeaderSheetBuilder2.getSheet returns null on catching it.
 */
package unnamed;

public class EmptyMarkerExceptionP extends RuntimeException {
}
