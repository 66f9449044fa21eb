/*
 * Unchecked exception that declares no fields or constructors of its own.
 */
package unnamed;

public class SearchException extends RuntimeException {

}
