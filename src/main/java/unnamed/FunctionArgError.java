package unnamed;

/**
 * Indicates an attempt to pass an invalid value to a function.
 *
 */
public class FunctionArgError
    extends RuntimeException
{
}
