/*
 * Unchecked exception caught around CollectionSerializer's version, create and read steps.
 */
package unnamed;

public class CollectionException extends RuntimeException {
}
