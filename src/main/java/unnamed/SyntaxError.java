package unnamed;

/**
 * Indicates that an unrecognized syntax element was encountered.
 *
 */
public class SyntaxError
   extends RuntimeException
{
}
