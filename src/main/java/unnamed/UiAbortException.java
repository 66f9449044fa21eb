/*
 * Unchecked exception that NetworkCheckDialog's handlers catch before returning quietly.
 */
package unnamed;

public class UiAbortException extends RuntimeException
{

    public UiAbortException()
    {
    }
}
