/*
 * Unchecked exception that ConnectMenu catches and silently drops in each handler.
 */
package unnamed;

public class ConnectSessionException extends RuntimeException
{
}
