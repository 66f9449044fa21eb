/*
 * Unchecked exception that adds no fields, constructors or messages.
 */
package unnamed;

public class ChunkHeaderException extends RuntimeException
{
}
