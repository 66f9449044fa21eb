/*
 * Unchecked exception type that carries no fields or message.
 */
package unnamed;

public class RowLimitException extends RuntimeException {
}
