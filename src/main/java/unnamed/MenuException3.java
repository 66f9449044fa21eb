package unnamed;

/**
 * Unchecked exception with no message, cause or state of its own.
 */
public class MenuException3 extends RuntimeException
{

    public MenuException3()
    {
    }
}
