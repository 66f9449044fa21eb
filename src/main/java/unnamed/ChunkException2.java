/*
 * Unchecked exception with no fields; PageWriter catches it and discards it.
 */
package unnamed;

public class ChunkException2 extends RuntimeException
{
}
