/*
 * Unchecked exception without message or cause, caught throughout LicenseDialog2.
 */
package unnamed;

public class LicenseException3 extends RuntimeException
{

  public LicenseException3()
  {
  }
}
