/*
 * Unchecked exception with no fields; IntRange2's setters catch and ignore it.
 */
package unnamed;

public class SheetStateException extends RuntimeException {
}
