package unnamed;

/**
 * An internal unchecked exception for cell format errors.
 */
public class CellFormatException extends RuntimeException
{
}
