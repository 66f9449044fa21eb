/*
 * Unchecked exception NegationOperator.evaluate catches, returning null.
 */
package unnamed;

public class NegationException
   extends RuntimeException
{
}
