/*
 * Unchecked exception that ItemRegistry catches, turning a lookup into null, zero or nothing.
 */
package unnamed;

public class ItemLookupException extends RuntimeException {
}
