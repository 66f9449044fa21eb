/*
 * Unchecked exception with no members; the validators catch it to return default results.
 */
package unnamed;

public class AbortException extends RuntimeException  {

}
