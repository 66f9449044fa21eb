/*
 * Unchecked exception with no message, cause or state of its own.
 */
package unnamed;

public class ActionException5 extends RuntimeException
{

    public ActionException5()
    {
    }
}
