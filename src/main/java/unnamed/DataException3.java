/*
 * Unchecked exception type with nothing beyond what RuntimeException already provides.
 */
package unnamed;

public class DataException3 extends RuntimeException
{

}
