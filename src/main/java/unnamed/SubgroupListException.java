/*
 * Unchecked exception that adds no fields, constructors or messages.
 */
package unnamed;

public class SubgroupListException extends RuntimeException
{
}
