/*
 * Unchecked exception that WindowMenu catches and ignores around its menu code.
 */
package unnamed;

public class WindowMenuException extends RuntimeException
{

}
