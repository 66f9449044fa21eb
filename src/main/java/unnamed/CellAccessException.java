package unnamed;

/**
 * Exception type for when an attempt is made to access an invalid cell
 */
public class CellAccessException extends RuntimeException
{
}
