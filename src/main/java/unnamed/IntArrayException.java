/*
 * Unchecked exception type caught in GrowableIntArray's reading methods; it holds no state.
 */
package unnamed;

public class IntArrayException extends RuntimeException
{
}
