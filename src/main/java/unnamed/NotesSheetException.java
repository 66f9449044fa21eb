/*
 * Unchecked exception with no state; NotesSheet returns null or false on catching it.
 */
package unnamed;

public class NotesSheetException extends RuntimeException {
}
