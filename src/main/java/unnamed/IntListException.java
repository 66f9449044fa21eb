/*
 * Unchecked exception with no fields; IntList catches it and discards it.
 */
package unnamed;

public class IntListException extends RuntimeException
{
}
