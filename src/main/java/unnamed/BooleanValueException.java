package unnamed;

/**
 * Exception caught by the BooleanValue methods
 */
public class BooleanValueException extends RuntimeException
{
   
}
