/*
 * Unchecked marker exception; MagicKeyChunk's readKeys and finishChunk catch it and return.
 */
package unnamed;

public class ChunkAbortException extends RuntimeException
{}
