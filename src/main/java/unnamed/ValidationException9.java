/*
 * Unchecked exception with no message or cause.
 */
package unnamed;

public class ValidationException9 extends RuntimeException
{

    public ValidationException9()
    {
    }
}
