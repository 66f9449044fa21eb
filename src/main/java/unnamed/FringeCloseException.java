/*
 * Unchecked exception with no fields or message; BrokenFringeDialog's Close handler catches it.
 */
package unnamed;

public class FringeCloseException extends RuntimeException
{
}
