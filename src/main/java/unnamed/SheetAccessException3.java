package unnamed;

/**
 * Exception type for when an attempt is made to access an invalid row or column
 */
public class SheetAccessException3 extends RuntimeException
{
}
