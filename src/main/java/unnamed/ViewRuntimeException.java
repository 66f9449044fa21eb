package unnamed;

/**
 * Unchecked exception type whose body is empty; behaviour comes from RuntimeException.
 */
public class ViewRuntimeException extends RuntimeException
{

}
