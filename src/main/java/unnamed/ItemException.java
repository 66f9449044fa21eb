/*
 * Unchecked exception; LineItem2 catches it in clone, parsing, setters and comparisons.
 */
package unnamed;

public class ItemException extends java.lang.RuntimeException {
}
