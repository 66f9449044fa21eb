/*
 * Unchecked exception with no members; ChunkWriter's writing methods catch it around their bodies.
 */
package unnamed;

public class ChunkException
    extends java.lang.RuntimeException {
}
