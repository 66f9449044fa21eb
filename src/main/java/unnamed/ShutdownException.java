/*
 * Unchecked exception with no message or cause.
 */
package unnamed;

public class ShutdownException extends RuntimeException
{
    public ShutdownException ()
    {
        super ();
    }
}
