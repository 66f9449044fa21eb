/*
 * Unchecked exception that adds no fields or behaviour of its own.
 */
package unnamed;

public class NameMismatchError extends RuntimeException
{

}
