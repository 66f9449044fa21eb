/*
 * Unchecked exception with no message or cause.
 */
package unnamed;

public class LicenseException2 extends RuntimeException
{
    public LicenseException2 ()
    {
        super ();
    }
}
