/*
 * Unchecked exception that ToolsMenu catches and ignores around its menu code.
 */
package unnamed;

public class ToolsMenuException extends RuntimeException
{

}
