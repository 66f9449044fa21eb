/*
 * Unchecked exception with no state beyond what RuntimeException provides.
 */
package unnamed;

public class StateException2 extends RuntimeException
{
}
