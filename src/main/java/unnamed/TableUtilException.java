/*
 * Unchecked exception with no members, caught by the table helper methods.
 */
package unnamed;

public class TableUtilException extends RuntimeException{
}
