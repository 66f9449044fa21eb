package unnamed;

/**
 * Indicates a program limit was exceeded.
 */
public class LimitError extends RuntimeException
{

}
