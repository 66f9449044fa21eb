package unnamed;

/**
 * An internal unchecked exception caught by the accessors of CellReference.
 */
public class ReferenceException2 extends RuntimeException
{
}
