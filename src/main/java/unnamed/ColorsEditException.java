package unnamed;

/**
 * Unchecked exception the color edit's name methods catch, returning null.
 */
public class ColorsEditException
   extends RuntimeException
{
}
