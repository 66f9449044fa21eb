/*
 * Unchecked exception built only without arguments, so it carries no message.
 */
package unnamed;

public class TableException extends RuntimeException {
    public TableException() { super(); }
}
