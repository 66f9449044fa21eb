package unnamed;

/**
 * Unchecked exception with no message, cause or state of its own.
 */
public class MenuActionException3 extends RuntimeException
{

    public MenuActionException3()
    {
    }
}
