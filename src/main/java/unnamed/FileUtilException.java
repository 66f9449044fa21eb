/*
 * Unchecked exception with no fields or behaviour beyond RuntimeException.
 */
package unnamed;

public class FileUtilException
   extends RuntimeException
{
}
