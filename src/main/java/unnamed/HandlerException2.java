/*
 * Unchecked exception type adding no fields or constructors to RuntimeException.
 */
package unnamed;

public class HandlerException2 extends RuntimeException
{
}
