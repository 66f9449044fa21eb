package unnamed;

/**
 * Indicates a failure during the parsing of an expression.
 *
 */
public class ParseError
   extends RuntimeException
{
}
