/*
 * Unchecked exception with no fields; ChargeCodec.createChunk catches it.
 */
package unnamed;

public class ChunkParseException extends RuntimeException {
}
