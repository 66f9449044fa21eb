/*
 * Unchecked exception that adds no fields, messages or constructors of its own.
 */
package unnamed;

public class ActionFailedException extends RuntimeException
{
}
