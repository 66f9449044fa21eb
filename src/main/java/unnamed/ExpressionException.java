/*
 * Unchecked exception type with no fields, message or behaviour of its own.
 */
package unnamed;

public class ExpressionException extends RuntimeException
{
}
